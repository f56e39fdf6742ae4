/*
 * Lets the user pick a time zone for the additional clock of one watch-face content area. onCreate
 * reads that area's enum ordinal from the launching intent or saved state and fills a
 * WearableListView with one row per available continent time zone. It also maps the area to a pair
 * of config keys. Once the Google API client connects, the local node's config DataMap is fetched
 * and the stored zone is scrolled into view. A click writes the chosen zone ID into the nested
 * clock DataMap, overwrites that key in the node-specific config, and closes the screen on
 * success.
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
import com.prilanix.watch.face.ksana.shared.helpers.TimeZones;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class TimezoneWearableConfigActivity extends Activity implements
        WearableListView.ClickListener,
        WearableListView.OnScrollListener {

    private TextView mHeader;
    private TextView mHeaderTitle;
    /**
     * The area being configured, taken from mContentAreaPositionEnumOrdinal; it supplies the
     * header subtitle and chooses which pair of config keys is used.
     */
    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;
    /**
     * -1 means no area was received. Bundle.getInt returns 0 for a missing key, so only a null
     * extras bundle keeps -1; extras without the key select the first enum constant.
     */
    private int mContentAreaPositionEnumOrdinal = -1;
    private WearableListView mListView;
    private GoogleApiClient mGoogleApiClient;
    /**
     * This watch's node, which owns the config data item; it can be set by the lookup in
     * onConnected, in the startup update or in updateConfigDataItem.
     */
    private Node mLocalNode;
    /**
     * True only between onResume and onPause; onClick ignores clicks while it is false.
     */
    private boolean mResumed = false;
    /**
     * The nested clock DataMap read from the fetched config. It stays null until the fetch
     * succeeds, and onClick ignores clicks while it is null; a click edits it in place and writes
     * it back whole.
     */
    private DataMap mAdditionalClockDataMap;
    /**
     * Both keys are set in onCreate only for TOP_SOUTH, LEFT, RIGHT and BOTTOM; any other area
     * leaves them null.
     */
    private String mAdditionalClockDataMapConfigKey = null;
    private String mTimeZoneIdKey = null;
    /**
     * Shifted vertically in step with list scrolling, so the header moves with the rows.
     */
    private RelativeLayout mTopRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone_wearable_config);

        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);
        mListView = findViewById(R.id.settings_picker);

        BoxInsetLayout layout = findViewById(R.id.content);

        layout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            // Insets can be dispatched more than once, so this flag limits the halving to the
            // first square-screen dispatch; without it a 40 px margin would become 20, then 10,
            // and so on.
            private boolean mHeaderTitleMarginHalved = false;

            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // On square screens the header title's top margin is halved once. mHeaderTitle is
                // assigned later in onCreate, so this listener relies on insets being dispatched
                // after onCreate has finished.
                if (!insets.isRound() && !mHeaderTitleMarginHalved) {
                    mHeaderTitleMarginHalved = true;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            mHeaderTitle.getLayoutParams();
                    params.setMargins(
                            params.leftMargin,
                            params.topMargin/2,
                            params.rightMargin,
                            params.bottomMargin
                    );
                    mHeaderTitle.setLayoutParams(params);
                }
                // Calling the view's own handler keeps its default inset behaviour, which setting
                // a listener would otherwise replace.
                return view.onApplyWindowInsets(insets);
            }
        });

        // A fresh launch reads the intent extras, while recreation reads the value stored by
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mContentAreaPositionEnumOrdinal = extras.getInt(
                        "INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            }
        } else {
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt(
                    "INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        }

        // Returning here skips the list setup and the construction of the API client.
        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // The ordinal indexes values() directly, so a value outside the enum's range throws.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()
                [mContentAreaPositionEnumOrdinal];

        mHeaderTitle = findViewById(R.id.header_title);

        final TextView headerSubtitle = findViewById(R.id.header_subtitle);
        headerSubtitle.setText(mContentAreaPosition.getName(this));

        // The order of this list fixes each row's position, which the startup preselection later
        // looks up.
        final List<TimeZone> timeZoneList = TimeZones.AVAILABLE_CONTINENT_TIME_ZONES;

        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // Parallel arrays, all the same length as the zone list; index i describes the i-th zone.
        String[] settingNames = new String[timeZoneList.size()];
        String[] settingStatuses = new String[timeZoneList.size()];
        String[] settingsSubtitles = new String[timeZoneList.size()];
        Drawable[] settingIconDrawables = new Drawable[timeZoneList.size()];
        int[] settingIconDrawableTints = new int[timeZoneList.size()];
        int i = 0;
        int[] backgroundCircleTints = new int[timeZoneList.size()];

        // One formatter is reused for every row; its time zone is reset before each format call.
        SimpleDateFormat sdf24h = new SimpleDateFormat("ZZZZ");

        for(TimeZone timeZone : timeZoneList) {
            settingNames[i] = timeZone.getID();
            settingsSubtitles[i] = "";

            // The calendar holds the current instant in this zone, so the status shows the offset
            // in effect now; a zone on summer time shows its summer offset.
            GregorianCalendar tempCalendar = new GregorianCalendar(timeZone);
            tempCalendar.setTimeInMillis(System.currentTimeMillis());
            tempCalendar.setTimeZone(timeZone);

            //description
            sdf24h.setTimeZone(tempCalendar.getTimeZone());
            settingStatuses[i] = sdf24h.format(tempCalendar.getTime());

            settingIconDrawables[i] = getResources().getDrawable(R.drawable
                    .ic_time_zone_white_24dp);
            settingIconDrawableTints[i] = -1;
            // Every row gets the same accent-coloured background circle.
            backgroundCircleTints[i] = getResources().getColor(R.color.apptheme_accent_color);
            i++;
        }

        final CheckableWithHeadersSettingsListAdapter timeZoneListAdapter = new
                CheckableWithHeadersSettingsListAdapter(this, settingNames, settingStatuses,
                settingsSubtitles, settingIconDrawables, settingIconDrawableTints,
                backgroundCircleTints);

        mListView.setAdapter(timeZoneListAdapter);

        // Each area has its own nested DataMap in the config and its own key for the zone ID
        // inside it.
        if(mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
            mAdditionalClockDataMapConfigKey = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mTimeZoneIdKey = "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
        } else if(mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.LEFT)) {
            mAdditionalClockDataMapConfigKey = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mTimeZoneIdKey = "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
        } else if(mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT)) {
            mAdditionalClockDataMapConfigKey = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mTimeZoneIdKey = "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
        } else if(mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM)) {
            mAdditionalClockDataMapConfigKey = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP";
            mTimeZoneIdKey = "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID";
        }

        // The client is only built here; onStart connects it. Each connection looks up the local
        // node and then runs the startup update.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                                    @Override
                                    public void onResult(@NonNull NodeApi.GetLocalNodeResult
                                                                 getLocalNodeResult) {
                                        // If this lookup fails, no config is fetched, nothing is
                                        // preselected, and mAdditionalClockDataMap stays null, so
                                        // clicks are ignored.
                                        if (getLocalNodeResult.getStatus().isSuccess()) {
                                            mLocalNode = getLocalNodeResult.getNode();
                                            updateFromConfigDataMapOnStartup();
                                        }
                                    }
                                }
                        );
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Loads this node's config, keeps its nested clock DataMap, finds the row whose name matches
     * the stored zone ID and scrolls to it. It needs a connected client.
     */
    private void updateFromConfigDataMapOnStartup(){

        // The local node is requested again here; a failed lookup leaves nothing preselected.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                .setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult
                                                         getLocalNodeResult) {
                                if (!getLocalNodeResult.getStatus().isSuccess()) {
                                    return;
                                }
                                mLocalNode = getLocalNodeResult.getNode();

                                WearableSideUtil.fetchNodeSpecificConfigDataMap(
                                        mGoogleApiClient,
                                        mLocalNode,
                                        new WearableSideUtil.FetchConfigDataMapCallback() {
                                            @Override
                                            public void onConfigDataMapFetched(DataMap
                                                                                      newConfig) {
                                                // If the config has no entry under this key, the
                                                // result is null; that skips the preselection and
                                                // blocks clicks.
                                                mAdditionalClockDataMap =
                                                        newConfig
                                                                .getDataMap
                                                                        (mAdditionalClockDataMapConfigKey);

                                                int selectedPosition;

                                                String selectedTimeZoneId;

                                                if(mAdditionalClockDataMap != null &&
                                                        mTimeZoneIdKey != null) {
                                                    selectedTimeZoneId = mAdditionalClockDataMap.getString(mTimeZoneIdKey);

                                                    // Rows are named by zone ID, so the stored ID is
                                                    // matched against those names.
                                                    selectedPosition = ((CheckableWithHeadersSettingsListAdapter)
                                                            mListView.getAdapter()).getItemPositionByName(
                                                            selectedTimeZoneId);
                                                } else {
                                                    selectedPosition = -1;
                                                }

                                                // A negative position means no row was found, and
                                                // the list keeps its initial position.
                                                if(selectedPosition > -1) {
                                                    mListView.scrollToPosition(selectedPosition);
                                                    // The header is moved up by one central-view offset
                                                    // per row skipped, so that it matches the jump; for
                                                    // example, position 3 with a central top of 40 px
                                                    // gives a Y of -120.
                                                    mTopRelativeLayout.setY(
                                                            - selectedPosition * mListView.getCentralViewTop()
                                                    );
                                                }

                                            }
                                        }
                                );
                            }

                        }
                );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reconnects, which repeats the node lookup and the config fetch through
        // onConnected.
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
        // Only the area ordinal survives recreation; the config map and the selection are fetched
        // again after reconnecting.
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        // A click counts only while the activity is resumed, is not finishing, and its config has
        // been loaded; otherwise there would be no map to write into.
        if (!mResumed || isFinishing() || mAdditionalClockDataMap == null) {
            return;
        }

        CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder holder =
                (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;

        final CheckableWithHeadersSettingsItem settingItem =
                (CheckableWithHeadersSettingsItem) holder.itemView;

        // get click item name
        String clickedSettingName = null;

        // The item's name is matched against the adapter's names, so only a listed zone ID can be
        // saved.
        for (final String settingsName : ((CheckableWithHeadersSettingsListAdapter) mListView
                .getAdapter()).getSettingsNames()) {
            if (settingsName.equals(settingItem.getName())) {
                clickedSettingName = settingsName;
                break;
            }
        }

        if (clickedSettingName != null) {

            // The cached nested map is edited in place and then written back whole under the
            // area's config key, so the other entries it holds are sent along unchanged.
            mAdditionalClockDataMap.putString(mTimeZoneIdKey, clickedSettingName);
            updateConfigDataItem(
                    mAdditionalClockDataMap,
                    mAdditionalClockDataMapConfigKey,
                    new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(@NonNull final DataApi.DataItemResult dataItemResult) {
                    // runOnUiThread makes sure the toasts and the finish run on the main thread,
                    // whatever thread delivers the result.
                    runOnUiThread(
                            new Runnable() {
                        @Override
                        public void run() {

                            final String on =
                                    StringUtils.upperCase(
                                            getResources().getString(R.string.word_on));

                            if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                Toast.makeText(
                                        TimezoneWearableConfigActivity.this,
                                        getResources().getString(
                                                R.string.settings_updated_success),
                                        Toast.LENGTH_SHORT).show();
                                // Success closes the screen with its exit transition; on failure
                                // the screen stays open, so the user can pick again.
                                finishAfterTransition();

                            } else {
                                Toast.makeText(
                                        TimezoneWearableConfigActivity.this,
                                        getResources().getString(
                                                R.string.settings_updated_failure),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onScroll(int i) {

        // The header moves opposite to the scroll delta; scrolling the list 15 px moves the header
        // up 15 px.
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

    /**
     * Wraps one value into a single-key DataMap through CommUtils and overwrites only that key in
     * the local node's config. The callback receives the write result.
     */
    private void updateConfigDataItem(
            final Object value,
            final String configKey,
            final ResultCallback<DataApi.DataItemResult>
                    dataItemResultCallback
    ) {
        final DataMap configKeysToOverwrite = new DataMap();
        CommUtils.putValueIntoDataMap(configKey, value, configKeysToOverwrite);

        // If CommUtils puts nothing into the map, nothing is written and the callback never runs,
        // so the user sees no toast.
        if (configKeysToOverwrite.size() > 0) {
            if (mLocalNode == null) {
                // Local node not known yet: look it up before writing the config
                Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                // A failed lookup here also leaves the callback uncalled, and the
                                // click has no visible effect.
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();

                                    WearableSideUtil
                                            .overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                                                    mGoogleApiClient,
                                                    configKeysToOverwrite,
                                                    mLocalNode,
                                                    dataItemResultCallback
                                            );
                                }
                            }
                        });
            } else {
                // With the node already known, the write goes out directly without another lookup.
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(
                        mGoogleApiClient,
                        configKeysToOverwrite,
                        mLocalNode,
                        dataItemResultCallback
                );
            }
        }
    }
}
