/*
 * Lets the user pick a daily step goal for one content area of the watch face from a fixed list,
 * and stores it in this watch's node-specific config data map through the Wearable Data API.
 * onCreate reads the content-area ordinal, fills the list from a string-array resource and maps
 * the area to its config key. On each connect, started in onStart, the local node is looked up and
 * the stored goal scrolls the list to its row. A tap parses the row's goal and writes it under
 * that key through updateConfigDataItem; on success it shows a toast and closes the screen, while
 * the header is moved by hand so it scrolls with the list.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class StepCounterGoalConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private WearableListView mListView;

    /**
     * Index into ContentAreaPositions.values(); -1 means no area was passed, and onCreate then
     * finishes at once. It is also written in onSaveInstanceState, so a recreated activity keeps
     * its area.
     */
    private int mContentAreaPositionEnumOrdinal = -1;
    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;

    /**
     * Goal last read from or written to the config. A value of 0 or less is treated as no stored
     * goal when choosing a row to scroll to.
     */
    private long mCurrentStepGoal;

    private TextView mHeader;
    private TextView mHeaderTitle;
    /**
     * Container of the header; its Y is shifted with each list scroll so the header travels with
     * the rows.
     */
    private RelativeLayout mTopRelativeLayout;

    /**
     * True only between onResume and onPause; onClick drops taps outside that window.
     */
    private boolean mResumed = false;

    /**
     * Config map key of the chosen area's goal, set in onCreate from the area position and used
     * both to read and to write the goal.
     */
    private String mStepGoalConfigKeyForContentArea = null;
    private String mTimeZoneIdKey = null;

    /**
     * This watch's Wearable node, which selects the node-specific config map. It stays null until
     * a getLocalNode lookup succeeds.
     */
    private Node mLocalNode;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_step_counter_goal_config_activity);

        mHeader = findViewById(R.id.header);

        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mListView = findViewById(R.id.settings_picker);

        final BoxInsetLayout contentArea = findViewById(R.id.content);

        contentArea.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            // Guards the halving, so a later insets dispatch does not shrink the already halved
            // margin again (for example 20 to 10 to 5).
            private boolean mHeaderTitleMarginHalved = false;

            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (!insets.isRound() && !mHeaderTitleMarginHalved) {
                    mHeaderTitleMarginHalved = true;

                    RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) mHeaderTitle.getLayoutParams();

                    // Only the top margin changes: a 24 px top margin becomes 12 px on a square
                    // screen, and round screens keep it as is.
                    headerLayoutParams.setMargins(headerLayoutParams.leftMargin, headerLayoutParams.topMargin / 2, headerLayoutParams.rightMargin, headerLayoutParams.bottomMargin);
                    mHeaderTitle.setLayoutParams(headerLayoutParams);
                }
                // Hands the insets on to the view's own handling, so the layout still applies them
                // after the margin change.
                return v.onApplyWindowInsets(insets);
            }
        });

        // A fresh start takes the ordinal from the intent extras, and a recreation takes it from
        // the saved state. Bundle.getInt returns 0 for an absent key, so -1 survives only when the
        // intent carries no extras at all.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            }
        } else {
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        }

        // Without an area there is no key to edit. Calling finish inside onCreate makes the system
        // skip onStart, so the unbuilt client is never connected.
        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // The ordinal must be a valid index into values(); an out-of-range value throws
        // ArrayIndexOutOfBoundsException here.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];

        mHeaderTitle = findViewById(R.id.header_title);
        TextView mHeaderSubtitle = findViewById(R.id.header_subtitle);

        mHeaderSubtitle.setText(mContentAreaPosition.getName(this));
        // One list row is built for each entry of this resource array, in the same order.
        String stepGoalsArray[] = getResources().getStringArray(R.array.setting_step_goals_array);

        // WearableListView is a RecyclerView, and a fixed size lets it skip re-measuring itself
        // when the items change.
        mListView.setHasFixedSize(true);

        // This activity receives both taps, through onClick, and scroll deltas, through onScroll.
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // Parallel arrays for the adapter, where index i of each describes row i. Headers stay
        // null entries, resIds are -1, and every row shares one icon and the accent colour.
        String settingsNamesStringArray[] = new String[stepGoalsArray.length];
        String settingsValuesStringArray[] = new String[stepGoalsArray.length];
        String settingsHeadersStringArray[] = new String[stepGoalsArray.length];
        Drawable icons[] = new Drawable[stepGoalsArray.length];
        int resIds[] = new int[stepGoalsArray.length];
        int settingsColorsIntArray[] = new int[stepGoalsArray.length];

        SimpleDateFormat simpleDateFormatOffset = new SimpleDateFormat("ZZZZ");

        for (int i = 0; i < stepGoalsArray.length; i++) {
            // Names stay empty and the goal strings go into the values array. Whatever the adapter
            // returns from getSettingsNames must parse with Long.valueOf in onClick.
            settingsNamesStringArray[i] = "";
            settingsValuesStringArray[i] = stepGoalsArray[i];
            icons[i] = getResources().getDrawable(R.drawable.ic_step_counter_goal_white_24dp);
            resIds[i] = -1;
            settingsColorsIntArray[i] = getResources().getColor(R.color.apptheme_accent_color);
        }

        CheckableWithHeadersSettingsListAdapter mAdapter = new CheckableWithHeadersSettingsListAdapter(this, settingsValuesStringArray, settingsHeadersStringArray,
                settingsNamesStringArray, icons, resIds, settingsColorsIntArray);

        mListView.setAdapter(mAdapter);

        // Each of the four handled positions has its own goal key in the shared config map, so the
        // areas keep separate goals.
        if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
            mStepGoalConfigKeyForContentArea = "TOP_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.LEFT)) {
            mStepGoalConfigKeyForContentArea = "LEFT_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT)) {
            mStepGoalConfigKeyForContentArea = "RIGHT_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM)) {
            mStepGoalConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL";
        }

        // Build a GoogleApiClient for the Wearable API
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectedHint) {
                        // Every connect, triggered by onStart, repeats the local-node lookup and
                        // the startup refresh, so coming back to the screen re-syncs the list
                        // position. A failed lookup loads nothing and leaves the node as it was.
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    updateFromConfigDataMapOnStartup();
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Looks up the local node again, fetches this node's config map and scrolls the list to the
     * row that holds the stored goal. All of it runs in callbacks that arrive after this method
     * has returned.
     */
    private void updateFromConfigDataMapOnStartup() {
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                if (!getLocalNodeResult.getStatus().isSuccess()) {
                    return;
                }
                mLocalNode = getLocalNodeResult.getNode();

                WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode,
                        new WearableSideUtil.FetchConfigDataMapCallback() {
                            @Override
                            public void onConfigDataMapFetched(DataMap config) {
                                // DataMap.getLong gives 0 for a missing key, and the check below
                                // treats that as no stored goal, which leaves the list at its
                                // first row.
                                mCurrentStepGoal = config.getLong(mStepGoalConfigKeyForContentArea);

                                int indexOfCurrentStepGoal = -1;

                                if (mCurrentStepGoal > 0) {
                                    // The row is found by the goal's decimal text (a goal of 10000
                                    // is looked up as "10000"); -1 means no row has that text.
                                    indexOfCurrentStepGoal = ((CheckableWithHeadersSettingsListAdapter) mListView.getAdapter()).getItemPositionByName(mCurrentStepGoal + "");
                                }

                                if (indexOfCurrentStepGoal > -1) {
                                    mListView.scrollToPosition(indexOfCurrentStepGoal);
                                    // Moves the header up by one central-row offset per row
                                    // jumped, so it does not stay in place while the list jumps.
                                    // For example, index 3 with getCentralViewTop() of 40 puts the
                                    // header at y -120.
                                    mTopRelativeLayout.setY(-(indexOfCurrentStepGoal * mListView.getCentralViewTop()));
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the client to the visible lifetime, and
        // onConnected then drives the config load.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        // Taps that arrive while the screen is paused or closing are dropped, so no write or toast
        // follows them.
        if (!mResumed || isFinishing()) {
            return;
        }

        CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder typedViewHolder = (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;
        CheckableWithHeadersSettingsItem clickedCheckableWithHeadersSettingsItem = (CheckableWithHeadersSettingsItem) viewHolder.itemView;

        CheckableWithHeadersSettingsListAdapter adapter = (CheckableWithHeadersSettingsListAdapter) mListView.getAdapter();
        // Scans the adapter's names for the one equal to the tapped row's name and parses it;
        // without a match the goal stays -1. A match that is not a whole number makes Long.valueOf
        // throw NumberFormatException.
        String allSettingsValuesStringArray[] = adapter.getSettingsNames();

        long selectedStepGoal = -1;
        for (String stepGoalStringValue : allSettingsValuesStringArray) {
            if (stepGoalStringValue.equals(clickedCheckableWithHeadersSettingsItem.getName())) {
                selectedStepGoal = Long.valueOf(stepGoalStringValue);
                break;
            }
        }

        // The goal is stored before the write completes, so the field holds the new value even if
        // the write fails.
        mCurrentStepGoal = selectedStepGoal;

        // The write result comes back through this callback; a null result means the local node
        // could not be found.
        updateConfigDataItem(mCurrentStepGoal, mStepGoalConfigKeyForContentArea, new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(@NonNull final DataApi.DataItemResult dataItemResult) {
                // Toasts and finishing are posted to the UI thread, because the result callback is
                // handled from there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String SELECTED_STRING = StringUtils.upperCase(getResources().getString(R.string.word_on));
                        // Failure keeps the screen open so another goal can be picked, while
                        // success closes it with the exit transition.
                        if (dataItemResult == null || !dataItemResult.getStatus().isSuccess()) {
                            Toast.makeText(StepCounterGoalConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(StepCounterGoalConfigActivity.this, getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();
                            finishAfterTransition();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    // Moves the header together with the scrolled list
    @Override
    public void onScroll(int scroll) {
        // scroll is the change since the last call, so subtracting it keeps the header in step
        // with the list. For example, y -40 with a scroll of 10 gives -50.
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - scroll);
    }

    @Override
    public void onAbsoluteScrollChange(int i) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int i) {

    }

    /**
     * Builds a one-key DataMap holding the new value, overwrites only that key in this node's
     * config map, and reports through callback. If putValueIntoDataMap adds nothing, no write
     * happens and callback is never called.
     */
    private void updateConfigDataItem(Object newValueForConfigKey, String configKeyToChangeValueFor, ResultCallback<DataApi.DataItemResult> callback) {
        DataMap configKeysToOverwrite = new DataMap();

        CommUtils.putValueIntoDataMap(configKeyToChangeValueFor, newValueForConfigKey, configKeysToOverwrite);

        if (configKeysToOverwrite.size() > 0) {
            // mLocalNode can still be null if an item is tapped before the startup lookup has
            // returned. If this lookup fails, the callback receives null.
            if (mLocalNode == null) {
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeysToOverwrite, mLocalNode, callback);
                                } else {
                                    callback.onResult(null);
                                }
                            }
                        }
                );
            } else {
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeysToOverwrite, mLocalNode, callback);
            }
        }
    }
}
