/*
 * Shows the step goal currently set for one content area of the watch face, and links to the goal
 * picker and to the app-shortcut settings for that area. After the client connects in onStart, the
 * local node is looked up and this node's config data map is fetched. The goal is then shown, its
 * text is made tappable, and the activity registers as a Data API listener. Later changes to the
 * config item that another node requested are applied on the UI thread, and onResume also
 * refetches when the client is already connected and the node is known.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class StepCounterWearableConfigActivity extends Activity implements
        DataApi.DataListener {

    /**
     * -1 means no area was passed, and onCreate then finishes. The value is saved in
     * onSaveInstanceState and forwarded to both launched activities.
     */
    private int mContentAreaPositionEnumOrdinal = -1;
    private boolean mResumed = false;
    private boolean mDisableListeners = false;

    private TextView mHeader;
    private TextView mStepCounterGoalValue;
    private RelativeLayout mTopRelativeLayout;

    /**
     * Set by the lookup in onConnected. onDataChanged reads its id to match the node-specific path
     * and to skip updates this node requested.
     */
    private Node mLocalNode;
    private GoogleApiClient mGoogleApiClient;

    private ConfigValuesAndDefaults.ContentAreaPositions mContentAreaPosition;
    /**
     * Config key of this area's goal, chosen in onCreate and read in
     * setupCurrentStepCounterGoalState.
     */
    private String mStepCounterGoalConfigKeyForContentArea;
    private boolean mIsUpdatingConfig = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_counter_wearable_config);

        // Bundle.getInt returns 0 for an absent key, so -1 remains only when the intent has no
        // extras.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mContentAreaPositionEnumOrdinal = extras.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
            }
        } else {
            mContentAreaPositionEnumOrdinal = savedInstanceState.getInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL");
        }

        if (mContentAreaPositionEnumOrdinal == -1) {
            finish();
            return;
        }

        // An out-of-range ordinal throws ArrayIndexOutOfBoundsException here.
        mContentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.values()[mContentAreaPositionEnumOrdinal];

        if (mContentAreaPosition == null) {
            finish();
            return;
        }

        // Each handled position maps to its own key in the shared config map.
        if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH)) {
            mStepCounterGoalConfigKeyForContentArea = "TOP_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.LEFT)) {
            mStepCounterGoalConfigKeyForContentArea = "LEFT_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT)) {
            mStepCounterGoalConfigKeyForContentArea = "RIGHT_CONTENT_AREA_STEP_COUNTER_GOAL";
        } else if (mContentAreaPosition.equals(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM)) {
            mStepCounterGoalConfigKeyForContentArea = "BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL";
        }

        mHeader = findViewById(R.id.header);

        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mStepCounterGoalValue = findViewById(R.id.step_counter_goal_value);

        TextView mHeaderSubtitle = findViewById(R.id.header_subtitle);

        mHeaderSubtitle.setText(mContentAreaPosition.getName(this));

        // Build a GoogleApiClient for the Wearable API
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectedHint) {
                        // Each connect looks up the local node and only then loads the config;
                        // nothing is loaded if the lookup fails.
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    fetchConfigDataMap();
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

        // Opens the app-shortcut settings with the step-counter content-area type id and this
        // area's ordinal, so that screen knows which area and type it edits.
        Button addShortcutsButton = findViewById(R.id.step_counter_add_app_shortucts_button);

        addShortcutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startAppShortcutsWearConfigActivityIntent = new Intent(StepCounterWearableConfigActivity.this, AppShortcutsWearableConfigActivity.class);
                startAppShortcutsWearConfigActivityIntent.putExtra("INT_CONTENT_AREA_TYPE_ID", ConfigValuesAndDefaults.ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getID());
                startAppShortcutsWearConfigActivityIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                startActivity(startAppShortcutsWearConfigActivityIntent);
            }
        });
    }

    /**
     * Loads this node's config map and shows it, then enables the goal tap target and starts
     * listening for data changes. The tap target and the listener are set up only once the fetch
     * callback runs, so the goal text is not tappable before a value is shown.
     */
    private void fetchConfigDataMap() {
        WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        applySettingsFromConfigDataMap(config);
                        setupSelectStepGoalClickListener();

                        Wearable.DataApi.addListener(mGoogleApiClient, StepCounterWearableConfigActivity.this);
                    }
                });
    }

    private void applySettingsFromConfigDataMap(DataMap config) {
        // A null or empty map leaves whatever is already on screen.
        if (config == null || config.isEmpty()) {
            return;
        }

        // mDisableListeners is true only while the config values are being written into the views.
        mDisableListeners = true;
        setupCurrentStepCounterGoalState(config);
        mDisableListeners = false;
    }

    private void setupCurrentStepCounterGoalState(DataMap config) {

        // Falls back to STEP_COUNTER_GOAL_DEFAULT when the key is missing, so some goal is always
        // shown.
        long currentStepCounterGoal = config.getLong(mStepCounterGoalConfigKeyForContentArea, ConfigValuesAndDefaults.STEP_COUNTER_GOAL_DEFAULT);

        mStepCounterGoalValue.setText(Long.toString(currentStepCounterGoal));
    }

    private void setupSelectStepGoalClickListener() {
        mStepCounterGoalValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets the same ordinal so it writes to the same area's goal key.
                Intent goalPickerIntent = new Intent(StepCounterWearableConfigActivity.this, StepCounterGoalConfigActivity.class);
                goalPickerIntent.putExtra("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
                startActivity(goalPickerIntent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client lives from onStart to onStop, and each connect re-runs the lookup and the
        // fetch.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INT_CONTENT_AREA_POSITION_ENUM_ORDINAL", mContentAreaPositionEnumOrdinal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When not yet connected, the onConnected path does the fetch instead. Without a local
        // node, as after a failed lookup, there is nothing to fetch.
        if (mGoogleApiClient.isConnected() && mLocalNode != null) {
            fetchConfigDataMap();
        }
        mResumed = true;
    }

    // DataApi.DataListener
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Each event is frozen into a copy, so its data stays readable until dataEvents.release()
        // runs at the end.
        for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEvents)) {
            DataItem item = dataEvent.getDataItem();
            String dataItemPath = item.getUri().getPath();
            final DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
            // Accepts both the node-specific path (the base path followed by this node's id) and
            // the base path itself. Deletions are ignored.
            if ((dataItemPath.equals("/watch_face_config/Analog" + mLocalNode.getId()) || dataItemPath.equals("/watch_face_config/Analog")) && !(dataEvent.getType() == DataEvent.TYPE_DELETED)) {
                if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                    String myNodeId = mLocalNode.getId();
                    // Updates whose requester id is missing or equals this node's id are skipped.
                    String requesterNodeId = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                    // Only apply changes requested by other nodes
                    if (requesterNodeId != null && !requesterNodeId.equals(myNodeId)) {
                        // The TextView is only touched on the UI thread, so applying the map is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applySettingsFromConfigDataMap(dataMap);
                            }
                        });
                    }
                }
            }
        }
        // Frees the buffer's data; the DataMaps already taken from the frozen events are not
        // affected.
        dataEvents.release();
    }
}
