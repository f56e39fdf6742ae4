/*
 * Configuration screen on the watch for choosing what the north top content area shows, for the
 * content-area position whose ordinal arrives as an intent extra or from saved state. onCreate
 * fills a list with every NorthContentArea option, and when the GoogleApiClient connected in
 * onStart reports success, the local node is resolved and its stored config DataMap scrolls the
 * list to the current choice. A tap maps the item's displayed name back to an enum value and
 * writes its ID under "TOP_CONTENT_AREA_NORTH" through updateConfigDataItem. On success the screen
 * opens the monogram screen or finishes. A header layout above the list is moved by the list's
 * scroll deltas so that it scrolls away with the items.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.SquareSettingsItem;
import com.prilanix.watch.face.ksana.helpers.SquareSettingsListAdapter;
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

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as both the click listener and the scroll listener of its own WearableListView; onScroll
 * keeps the header in step with the list, and onClick performs the config write.
 */
public class UpperTopContentAreaConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private WearableListView mListView;

    /**
     * Stays -1 when no position was supplied, and onCreate then finishes before any view setup;
     * otherwise it indexes ContentAreaPositions.values() and is passed on to the app shortcuts
     * screen.
     */
    private int mContentAreaPositionEnumOrdinal = -1;

    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;

    /**
     * Set true in onResume and false in onPause; onClick ignores taps while it is false, so taps
     * during transitions write nothing.
     */
    private boolean mResumed = false;

    private boolean mHeaderMarginHalved = false;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Cached local node, filled by whichever node lookup succeeds first; updateConfigDataItem
     * reuses it and only queries the node API again while it is null.
     */
    private Node mLocalNode;

    private TextView mHeaderTitle;
    private RelativeLayout mTopRelativeLayout;
    /**
     * Enabled for every selection except DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA, both when the
     * stored value is loaded and when an item is tapped.
     */
    private Button mAddAppShortcutsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, since those views only exist once this layout
        // is inflated.
        setContentView(R.layout.activity_upper_top_content_area_wearable_config);

        final BoxInsetLayout contentLayout = findViewById(R.id.content);

        contentLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // On square screens the header's top margin is halved, for example 20 becomes 10.
                // This runs each time insets are applied, so the margin is halved only once.
                if (!windowInsets.isRound() && !mHeaderMarginHalved) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderTitle.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin / 2, params.rightMargin, params.bottomMargin);
                    mHeaderTitle.setLayoutParams(params);
                    mHeaderMarginHalved = true;
                }

                // Passing the insets on to the view's own handler keeps BoxInsetLayout's normal
                // inset padding after the margin tweak.
                return view.onApplyWindowInsets(windowInsets);
            }
        });

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getInt yields 0 when the key is absent, so an extras bundle without this
                // key selects the first position rather than the -1 that triggers finish.
                mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            }
        }
        else {
            // On re-creation the ordinal is read back from the saved bundle, where
            // onSaveInstanceState stored it.
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        }
        // Without a position there is nothing to configure, and the return keeps the remaining
        // setup, including the GoogleApiClient, from running.
        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // The ordinal must be a valid index into values(), or this lookup throws.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];

        mHeaderTitle = findViewById(R.id.setting_north_content_area_text_view_title);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mListView = findViewById(R.id.settings_picker);
        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // These parallel arrays are indexed by enum ordinal, so list position i is
        // NorthContentArea ordinal i; the startup scroll relies on that when it scrolls to a
        // stored option's ordinal.
        String[] namesArr = new String[ConfigValuesAndDefaults.NorthContentArea.values().length];
        String[] summariesArr = new String[ConfigValuesAndDefaults.NorthContentArea.values().length];
        String[] detailsArr = new String[ConfigValuesAndDefaults.NorthContentArea.values().length];
        Drawable[] iconsIDs = new Drawable[ConfigValuesAndDefaults.NorthContentArea.values().length];
        int[] colorsArr = new int[ConfigValuesAndDefaults.NorthContentArea.values().length];
        int[] stylesArr = new int[ConfigValuesAndDefaults.NorthContentArea.values().length];

        for (ConfigValuesAndDefaults.NorthContentArea northTopComplication : ConfigValuesAndDefaults.NorthContentArea.values()) {
            detailsArr[northTopComplication.ordinal()] = "";

            // The display name stored here is what onClick later compares against to find out
            // which option was tapped, so names must be unique for selection to work.
            namesArr[northTopComplication.ordinal()] = northTopComplication.getNameInUse(this);
            summariesArr[northTopComplication.ordinal()] = "";

            iconsIDs[northTopComplication.ordinal()] = getResources().getDrawable(northTopComplication.getDrawableResourceID());

            if (northTopComplication == ConfigValuesAndDefaults.NorthContentArea.DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA) {
            }
            colorsArr[northTopComplication.ordinal()] = -1;
        }

        // The adapter receives the names, summaries, icons and styles; stylesArr is left at its
        // default zeros.
        SquareSettingsListAdapter adapter = new SquareSettingsListAdapter(this, namesArr, summariesArr, iconsIDs, stylesArr);
        mListView.setAdapter(adapter);

        // Built here but connected only in onStart; onConnected resolves the local node and then
        // loads the stored selection.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                // On a failed lookup nothing is loaded, and the list stays at its
                                // first item.
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    updateFromConfigDataMapOnStartup();
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Wearable.API)
                .build();

        // Opens the app shortcuts screen for the same content-area position by forwarding the
        // ordinal under the same extra key.
        mAddAppShortcutsButton = findViewById(R.id.setting_north_content_area_add_app_shortcuts_button);
        mAddAppShortcutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = new Intent(UpperTopContentAreaConfigActivity.this, AppShortcutsWearableConfigActivity.class);
                launchIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                startActivity(launchIntent);
            }
        });
    }

    /**
     * Loads the stored north selection for this watch and mirrors it in the UI: scroll position,
     * header offset and button state.
     */
    private void updateFromConfigDataMapOnStartup() {

        // The local node is requested again here even though the caller has just stored it; a
        // failed lookup leaves the stored selection unshown.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        if (!getLocalNodeResult.getStatus().isSuccess()) {
                            return;
                        }
                        mLocalNode = getLocalNodeResult.getNode();

                        // The fetched DataMap is node-specific, so the stored choice comes from
                        // this watch's own config entry.
                        WearableSideUtil.fetchNodeSpecificConfigDataMap(
                                mGoogleApiClient,
                                mLocalNode,
                                new WearableSideUtil.FetchConfigDataMapCallback() {
                                    @Override
                                    public void onConfigDataMapFetched(final DataMap currentConfig) {

                                        // DataMap.getInt returns 0 when the key has never been
                                        // written; that number is then what getNorthContentArea
                                        // receives.
                                        ConfigValuesAndDefaults.NorthContentArea currentContentArea = ConfigValuesAndDefaults.NorthContentArea.getNorthContentArea(currentConfig.getInt("TOP_CONTENT_AREA_NORTH"));

                                        if (currentContentArea.ordinal() > -1) {
                                            // Position equals ordinal because the adapter arrays
                                            // were filled by ordinal.
                                            mListView.scrollToPosition(currentContentArea.ordinal());

                                            // The header offset is the central view top multiplied
                                            // by the item index. For example, a central view top
                                            // of 40 and ordinal 3 give Y = -120, which lifts the
                                            // header by the distance the list jumped;
                                            // scrollToPosition does not report this through
                                            // onScroll.
                                            mTopRelativeLayout.setY(
                                                    -(mListView.getCentralViewTop()* currentContentArea.ordinal()));

                                            if (currentContentArea.equals(ConfigValuesAndDefaults.NorthContentArea.DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA)) {
                                                mAddAppShortcutsButton.setEnabled(false);
                                            } else mAddAppShortcutsButton.setEnabled(true);
                                        }
                                    }
                                });
                    }
                }
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by the savedInstanceState branch of onCreate, so a re-created activity keeps
        // its position instead of finishing for lack of extras.
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start, paired with the disconnect in onStop, means that each return
        // to this screen reloads the stored selection through onConnected.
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

    // WearableListView click listener
    @Override
    public void onClick(WearableListView.ViewHolder c) {
        // Ignores taps while paused or finishing, so no write or follow-up activity launch begins
        // for a screen that is going away.
        if (!mResumed || isFinishing()) {
            return;
        }

        SquareSettingsListAdapter.SquareSettingsItemViewHolder viewHolder = (SquareSettingsListAdapter.SquareSettingsItemViewHolder) c;
        SquareSettingsItem settingsItem = (SquareSettingsItem) c.itemView;

        // Get north content area selection.
        ConfigValuesAndDefaults.NorthContentArea currentNorthContentArea = null;

        // The tapped item is identified only by its displayed text. The loop takes the first enum
        // whose name in use matches, and also updates the shortcuts button for it.
        String northContentAreaPickedName = settingsItem.getName().toString();

        for (ConfigValuesAndDefaults.NorthContentArea northContentAreaTypes : ConfigValuesAndDefaults.NorthContentArea.values()) {
            String northContentAreaTemp = northContentAreaTypes.getNameInUse(this);

            if (northContentAreaTemp.equals(northContentAreaPickedName)) {

                currentNorthContentArea = northContentAreaTypes;

                if (northContentAreaTypes.equals(ConfigValuesAndDefaults.NorthContentArea.DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA)) {
                    mAddAppShortcutsButton.setEnabled(false);
                }
                else mAddAppShortcutsButton.setEnabled(true);

                break;
            }
        }

        // A name that matches no option writes nothing and shows no toast.
        if (currentNorthContentArea == null) {
            return;
        }

        final ConfigValuesAndDefaults.NorthContentArea currentContentAreaFinal = currentNorthContentArea;

        // The option's ID, not its ordinal, is what gets stored; the startup load turns that
        // stored int back into an enum through getNorthContentArea.
        updateConfigDataItem(currentContentAreaFinal.getID(),
                "TOP_CONTENT_AREA_NORTH",
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(final DataApi.DataItemResult dataItemResult) {

                        // The write result can arrive off the main thread, and the toast and
                        // activity launches below need the UI thread.
                        UpperTopContentAreaConfigActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                String on = UpperTopContentAreaConfigActivity.this.getResources().getString(R.string.word_on);
                                on = StringUtils.upperCase(on);

                                // A null result comes from updateConfigDataItem when the node
                                // lookup fails, and it is reported here as a failure.
                                if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                    Toast.makeText(UpperTopContentAreaConfigActivity.this,
                                            UpperTopContentAreaConfigActivity.this.getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();

                                    // Monogram logo selection continues to its own config screen
                                    if (currentContentAreaFinal.ordinal() == ConfigValuesAndDefaults.NorthContentArea.DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID.ordinal()) {
                                        // This screen is not finished on this path, so backing out
                                        // of the monogram screen returns here.
                                        Intent launchIntent = new Intent(UpperTopContentAreaConfigActivity.this, MonogramWearableConfigActivity.class);
                                        UpperTopContentAreaConfigActivity.this.startActivity(launchIntent);
                                    }
                                    else
                                        UpperTopContentAreaConfigActivity.this.finishAfterTransition();
                                }
                                else {
                                    // The activity stays open after a failure, so the user can tap
                                    // again to retry.
                                    Toast.makeText(UpperTopContentAreaConfigActivity.this,
                                            UpperTopContentAreaConfigActivity.this.getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }
        );
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onScroll(int i) {
        // Moves the header by each scroll delta. For example, a header at Y -30 and a scroll of 15
        // end at -45, so it tracks the list in both directions.
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - i);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 with RESULT_OK is handled. The returned int, or -1 if it is missing,
        // is forwarded together with the position ordinal to the app shortcuts screen.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Intent launchIntent = new Intent(this, AppShortcutsWearableConfigActivity.class);

            int pickedIntValue = data.getIntExtra("KEY_SENT_IN_INT_VALUE", -1);
            launchIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
            launchIntent.putExtra("INT_CONTENT_AREA_TYPE_ID", pickedIntValue);
            startActivity(launchIntent);

            Toast.makeText(UpperTopContentAreaConfigActivity.this,
                    "Start app shortcuts chooser", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes one key and value into this node's config DataMap and reports the result through the
     * callback. If CommUtils adds nothing to the map, the method returns without calling the
     * callback, so no toast follows.
     */
    private void updateConfigDataItem(final Object dataItemValue,
                                     final String key,
                                     final ResultCallback<DataApi.DataItemResult> callback) {

        final DataMap valuesToOverwrite = new DataMap();

        CommUtils.putValueIntoDataMap(key, dataItemValue, valuesToOverwrite);

        // If we have some values to actually update...
        if (valuesToOverwrite.size() > 0) {

            // If the node lookup fails, the write is dropped and the callback receives null, so
            // a failure toast is shown.
            if (mLocalNode == null) {
                // Fetch the local node first if it is not known yet.
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                                            mGoogleApiClient,
                                            valuesToOverwrite,
                                            mLocalNode,
                                            callback);
                                } else {
                                    callback.onResult(null);
                                }
                            }
                        });
            } else {
                // A cached node skips the lookup, so the write starts at once.
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                        mGoogleApiClient,
                        valuesToOverwrite,
                        mLocalNode,
                        callback);
            }
        }
    }
}
