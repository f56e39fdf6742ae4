/*
 * Shows a watch-side list of content area minimize options and saves the tapped one into the local
 * node's config data map under the CONTENT_AREA_MINIMIZE_ENUM_ORDINAL key. The list is built right
 * away in onCreate. The Google API client connects in onStart, looks up the local node, and then
 * reads the stored ordinal to scroll the list to it. A tap is matched to an enum constant by its
 * display name, its ordinal is written through updateConfigDataItem, and the callback shows a
 * toast and closes the activity on success.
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
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.AutoMinimizeContentArea;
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
 * Acts as its list's click listener and scroll listener.
 */
public class MinimizeContentAreasWearableConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {
    private TextView mHeader;
    private WearableListView mListView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True only between onResume and onPause; onClick ignores taps while it is false.
     */
    private boolean mResumed = false;
    /**
     * Stays null until a node lookup succeeds; updateConfigDataItem looks the node up first while
     * it is still null.
     */
    private Node mLocalNode;
    private RelativeLayout mTopRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minimize_content_areas_config_activity);
        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mListView = findViewById(R.id.settings_picker);

        //We don't use the round / square shape of the watch here
        final BoxInsetLayout content = findViewById(R.id.content);
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return v.onApplyWindowInsets(insets);
            }
        });



        //For Wearable List View
        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);



        //Setup content of the list view
        String headers[] = new String[AutoMinimizeContentArea.values().length];
        // Each array is indexed by the constant's ordinal, so row n stands for ordinal n. That
        // number is both what gets saved and what the startup read scrolls to.
        String names[] = new String[AutoMinimizeContentArea.values().length];
        // No description is ever set, so every entry in this array stays null.
        String descriptons[] = new String[AutoMinimizeContentArea.values().length];
        Drawable[] drawables = new Drawable[AutoMinimizeContentArea.values().length];
        int[] actionIds = new int[AutoMinimizeContentArea.values().length];
        int[] accentColors = new int[AutoMinimizeContentArea.values().length];

        //For each content area we have an entry in the list
        for (AutoMinimizeContentArea contentArea : AutoMinimizeContentArea.values()) {
            headers[contentArea.ordinal()] = "";
            names[contentArea.ordinal()] = contentArea.getNameInUse(this);
            // Every row gets the same icon and the theme accent color, and actionIds holds -1 for
            // each row.
            drawables[contentArea.ordinal()] = getResources().getDrawable(R.drawable.minimize_accent_bg);
            actionIds[contentArea.ordinal()] = -1;
            accentColors[contentArea.ordinal()] =
                    getResources().getColor(R.color.apptheme_accent_color);
        }

        //set adapter to list view
        CheckableWithHeadersSettingsListAdapter adapter = new
                CheckableWithHeadersSettingsListAdapter(this, names, descriptons, headers,
                drawables, actionIds, accentColors);
        // The adapter is set here in onCreate, before the client connects in onStart, so the list
        // already exists when any stored ordinal is read.
        mListView.setAdapter(adapter);

        //Set up communication with the equivalent wearable face's service
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Only a successful lookup starts the startup read; if it fails, the list
                        // stays at its first row.
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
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
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Wearable.API)
                .build();

    }

    private void updateFromConfigDataMapOnStartup() {

        // Looks the node up again itself instead of using the one the caller has just stored, and
        // stops without any notice if this lookup fails.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                if (!getLocalNodeResult.getStatus().isSuccess()) {
                    return;
                }
                mLocalNode = getLocalNodeResult.getNode();
                WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode, new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap settingsDataMap) {
                        // This key string must match the one written in onClick. A missing key
                        // reads as 0.
                        int minimizeOrdinal = settingsDataMap.getInt("CONTENT_AREA_MINIMIZE_ENUM_ORDINAL");
                        // Ordinal 0 is the first row and is already in view, so no scroll is made.
                        if (minimizeOrdinal > 0) {
                            mListView.scrollToPosition(minimizeOrdinal);
                            // Moves the header up by one central view top per row; for example,
                            // ordinal 2 with a central view top of 50 gives a Y of -100.
                            int yTranslate = - (minimizeOrdinal * mListView.getCentralViewTop());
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
        // Each start connects the client, and the disconnect in onStop pairs with it.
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
        // Drops taps that come while the activity is paused or is already finishing.
        if (!mResumed || isFinishing()) {
            return;
        }
        CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder holder = (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;
        CheckableWithHeadersSettingsItem item = (CheckableWithHeadersSettingsItem) viewHolder.itemView;


        //Find which enum pointer is based on item's name
        int foundIndex = -1;
        // Compares display names in the current locale and takes the first match; if no name
        // matches, the tap does nothing.
        for (ConfigValuesAndDefaults.AutoMinimizeContentArea contentArea : ConfigValuesAndDefaults.AutoMinimizeContentArea.values()) {
            if (contentArea.getNameInUse(this).equals(item.getName())) {
                foundIndex = contentArea.ordinal();
                break;
            }
        }
        //Update config data map and return here
        if (foundIndex != -1) {
            // The ordinal goes out as a boxed Integer under the same literal key that the startup
            // read uses.
            updateConfigDataItem(foundIndex, "CONTENT_AREA_MINIMIZE_ENUM_ORDINAL",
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
                                    // node lookup fails.
                                    if (dataItemResult == null || !dataItemResult.getStatus().isSuccess()) {
                                        //Failed to update config
                                        Toast.makeText(MinimizeContentAreasWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                    } else {
                                        //Updated the config successfully
                                        Toast.makeText(MinimizeContentAreasWearableConfigActivity.this, getResources().getString(R.string.settings_updated_success), Toast.LENGTH_SHORT).show();
                                        // The activity closes only after a successful write; after
                                        // a failure it stays open for another try.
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
        // Shifts the header against the scroll delta so it moves with the list; a delta of 10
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
        // Holds only the one key and value for the overwrite. If putValueIntoDataMap adds nothing,
        // no write is made and callback is never called.
        DataMap configKeysToOverwrite = new DataMap();
        CommUtils.putValueIntoDataMap(keyName, keyValue, configKeysToOverwrite);

        /** Overwrite the given keys in the node specific config data map. */
        if (configKeysToOverwrite.size() > 0) {
            // If the node is not known yet, it is looked up first. If that lookup fails, the
            // callback is given a null result so the user is told the update failed.
            if (mLocalNode == null) {
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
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
                // With the node already known, the write goes out directly and callback receives
                // its result.
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
                        configKeysToOverwrite, mLocalNode, callback);
            }
        }
    }


}
