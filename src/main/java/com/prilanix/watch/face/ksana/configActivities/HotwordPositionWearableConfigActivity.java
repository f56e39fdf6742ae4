/*
 * Shows a watch-side settings list of hotword indicator positions and saves the tapped one into
 * the local node's config data map. The Google API client connects in onStart and disconnects in
 * onStop. Once it is connected, the local node is looked up, the stored position is read so the
 * list can be scrolled to it, and the list is built. A tap is matched to an enum constant by its
 * display name, and that constant's ordinal is written through updateConfigDataItem, whose
 * callback shows a toast and closes the activity on success. On round screens, positions without
 * horizontal gravity support are marked in the list and refused when tapped.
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
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.HotwordIndicatorPositions;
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
 * Acts as the click and scroll listener of its own list, so row taps come to onClick and scroll
 * deltas come to onScroll.
 */
public class HotwordPositionWearableConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {
    private TextView mHeader;
    private WearableListView mListView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True only between onResume and onPause; onClick ignores taps while it is false.
     */
    private boolean mResumed = false;
    /**
     * Stays null until a local node lookup succeeds, whether from onConnected, the startup read or
     * a write; updateConfigDataItem checks it to decide whether to look the node up first.
     */
    private Node mLocalNode;
    private RelativeLayout mTopRelativeLayout;
    /**
     * Boxed so it can stay null until the content view's window insets arrive. setupList treats
     * null as round, while onClick treats null as not round.
     */
    private Boolean mIsRound;
    /**
     * Created on the first refused tap and reused after that, so repeated taps do not each build a
     * new toast.
     */
    private Toast mToastNotSupportedOnRoundWatches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotword_wearable_config);
        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mListView = findViewById(R.id.settings_picker);

        //Set "isRound" accordingly
        final BoxInsetLayout content = findViewById(R.id.content);
        // Records the screen shape whenever insets are applied, then hands the insets to the
        // view's default handling so the box inset layout still lays itself out.
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                mIsRound = insets.isRound();
                return v.onApplyWindowInsets(insets);
            }
        });


        //For Wearable List View
        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);


        //For communication with the equivalent wearable face's service
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // The startup read and the list both wait for this lookup; if it fails,
                        // neither of them runs.
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    // updateFromConfigDataMapOnStartup only starts asynchronous
                                    // requests and returns, so setupList runs without waiting for
                                    // the stored position.
                                    updateFromConfigDataMapOnStartup();
                                    setupList();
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
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Wearable.API)
                .build();

    }

    /**
     * Fills parallel arrays indexed by each constant's ordinal, so list row n is the constant with
     * ordinal n. Because of this, the stored ordinal can serve as a scroll position and the tapped
     * ordinal can be saved as it is. Headers are empty, every row shares one icon and accent
     * color, and actionIds holds -1 for each row.
     */
    private void setupList() {
        String[] headers = new String[HotwordIndicatorPositions.values().length];
        String[] names = new String[HotwordIndicatorPositions.values().length];
        String[] descriptions = new String[HotwordIndicatorPositions.values().length];
        Drawable[] drawables = new Drawable[HotwordIndicatorPositions.values().length];
        int[] actionIds = new int[HotwordIndicatorPositions.values().length];
        int[] accentColors = new int[HotwordIndicatorPositions.values().length];

        for (HotwordIndicatorPositions position : HotwordIndicatorPositions.values()) {
            headers[position.ordinal()] = "";
            names[position.ordinal()] = position.getNameInUse(this);
            // A null shape counts as round here, so if insets have not yet arrived, the
            // square-only note appears on every position without horizontal support.
            if (mIsRound == null || mIsRound) {
                if (!position.isHorizontalGravitySupported()) {
                    // The note is wrapped in parentheses, so a message M is shown as (M).
                    descriptions[position.ordinal()] = "(" + ConfigValuesAndDefaults.HotwordIndicatorPositions.getOnlySquareScreensMessage(this) + ")";
                } else {
                    descriptions[position.ordinal()] = "";
                }
            } else {
                descriptions[position.ordinal()] = "";
            }
            drawables[position.ordinal()] = getResources().getDrawable(R.drawable.ic_hotword_position_white_24dp);
            actionIds[position.ordinal()] = -1;
            accentColors[position.ordinal()] =
                    getResources().getColor(R.color.apptheme_accent_color);
        }

        CheckableWithHeadersSettingsListAdapter adapter = new
                CheckableWithHeadersSettingsListAdapter(this, names, descriptions, headers,
                drawables, actionIds, accentColors);
        mListView.setAdapter(adapter);
    }

    /**
     * Reads the node specific config data map and moves the list and its header to the stored
     * position.
     */
    private void updateFromConfigDataMapOnStartup() {

        // This fetches the local node a second time, even though the caller has just set it.
        // Like the caller, it uses getNode() only after the status is a success.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                if (!getLocalNodeResult.getStatus().isSuccess()) {
                    return;
                }
                mLocalNode = getLocalNodeResult.getNode();
                WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode, new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap settingsDataMap) {
                        // DataMap.getInt returns 0 when the key is absent, so a missing setting
                        // behaves like the first position.
                        int hotwordPositionInList = settingsDataMap.getInt(ConfigValuesAndDefaults.HotwordIndicatorPositions.getConfigKey());
                        // Row 0 is already at the top, so only later rows need a scroll.
                        if (hotwordPositionInList > 0) {
                            mListView.scrollToPosition(hotwordPositionInList);
                            // Moves the header up by one central view top per row; for example, a
                            // stored 3 with a central view top of 40 gives a Y of -120.
                            int yTranslate = - (hotwordPositionInList * mListView.getCentralViewTop());
                            mTopRelativeLayout.setY(yTranslate);
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here starts the chain in onConnected, and the disconnect in onStop pairs with
        // it, so each start connects again.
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


    /*List view related callbacks*/

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Drops taps that come while the activity is not in the foreground or is already
        // finishing.
        if (!mResumed || isFinishing()) {
            return;
        }
        CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder holder = (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;
        CheckableWithHeadersSettingsItem item = (CheckableWithHeadersSettingsItem) viewHolder.itemView;
        boolean isHorizontalSupported = true;


        //Find which enum pointer and whether it supports horizontal gravity, based on item's name
        int foundIndex = -1;
        // The row only carries its text, so the constant is found by comparing display names in
        // the current locale. The first match wins, and if no name matches, foundIndex stays -1
        // and nothing is saved.
        for (ConfigValuesAndDefaults.HotwordIndicatorPositions position : ConfigValuesAndDefaults.HotwordIndicatorPositions.values()) {
            if (position.getNameInUse(this).equals(item.getName())) {
                foundIndex = position.ordinal();
                isHorizontalSupported = position.isHorizontalGravitySupported();
                break;
            }
        }

        //Update config data map and return here
        if (foundIndex != -1) {
            // Only a shape that is known to be round blocks the choice; with a null shape the tap
            // goes through, unlike the rule in setupList.
            if (mIsRound != null && mIsRound && !isHorizontalSupported) {
                if (mToastNotSupportedOnRoundWatches == null) {
                    mToastNotSupportedOnRoundWatches = Toast.makeText(this, getResources().getString(R.string.message_not_supported_on_round_watches), Toast.LENGTH_SHORT);
                }
                // Text toasts have no view from Android 11 on; the same toast shown again is updated in place.
                if (mToastNotSupportedOnRoundWatches.getView() == null || !mToastNotSupportedOnRoundWatches.getView().isShown()) {
                    mToastNotSupportedOnRoundWatches.show();
                }
                // The refused row is disabled and no write is made.
                item.setEnabled(false);
                return;
            }
            // The ordinal is passed boxed as the value, so the third position is saved as 2.
            updateConfigDataItem(foundIndex, ConfigValuesAndDefaults.HotwordIndicatorPositions.getConfigKey(),
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull final DataApi.DataItemResult dataItemResult) {
                            // The result may be delivered off the main thread, so the toasts and
                            // the finish are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String word_on = StringUtils.upperCase(getResources().getString(R.string.word_on));

                                    // A null result is what updateConfigDataItem passes when its
                                    // own node lookup fails.
                                    if (dataItemResult == null || !dataItemResult.getStatus().isSuccess()) {
                                        //Failed to update config
                                        Toast.makeText(HotwordPositionWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //Updated the config successfully
                                        Toast.makeText(HotwordPositionWearableConfigActivity.this, getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();

                                        // The activity closes only on success; after a failure the
                                        // list stays open so the user can try again.
                                        finishAfterTransition();
                                    }
                                }
                            });

                        }
                    }
            );
        }
    }


    @Override
    public void onAbsoluteScrollChange(int i) {
    }

    @Override
    public void onScroll(int i) {
        // Moves the header against the scroll delta so it travels with the list; a delta of 10
        // lowers its Y by 10.
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - i);
    }

    @Override
    public void onCentralPositionChanged(int i) {
    }

    @Override
    public void onScrollStateChanged(int i) {
    }



    /*Config Data Map related utility functions *********************************************************************************************/

    private void updateConfigDataItem(Object keyValue, String keyName, ResultCallback<DataApi.DataItemResult> callback) {
        // Builds a DataMap that holds just the given key and value for the overwrite call. If
        // putValueIntoDataMap adds nothing, the map stays empty, no write is made and callback is
        // never called, so no toast appears.
        DataMap configKeysToOverwrite = new DataMap();
        CommUtils.putValueIntoDataMap(keyName, keyValue, configKeysToOverwrite);

        /** Overwrite the given keys in the node specific config data map. */
        if (configKeysToOverwrite.size() > 0) {
            // This path exists for clicks that come before onConnected has set the node. If that
            // lookup fails, the write is skipped and the callback is given a null result, so the
            // failure toast appears.
            if (mLocalNode == null) {
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        if (getLocalNodeResult.getStatus().isSuccess()) {
                            mLocalNode = getLocalNodeResult.getNode();
                            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
                                    configKeysToOverwrite, mLocalNode, callback);
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
            } else {
                // With the node already known, the write goes out at once and callback receives
                // its result.
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
                        configKeysToOverwrite, mLocalNode, callback);
            }
        }
    }


}
