package com.prilanix.watch.face.ksana.configActivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmbientModeConfigActivity extends AppCompatActivity
        implements DataClient.OnDataChangedListener{

    /**
     * The extra key under which the launching intent supplies the watch's node ID. It is also used
     * as the key in the saved instance state.
     */
    public static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    private static final String TAG = "AmbientActivity";
    private String mPeerID;
    private Node mLocalNode;

    /* Data map used to store the ambient mode settings. */
    private DataMap mAmbientModeDataMap;


    /** RadioGroup used to select the ambient mode type. */
    private RadioGroup mAmbientModeTypesRadioGroup;

    private int mShortAnimationDuration;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    /**
     * Boolean that when true will disable both data changed listeners plus the onCheck listeners
     * on the radio groups.
     */
    private final boolean mDisableListeners = false;




    /** HashMap of ambient mode radio button IDs and their DataMap keys. */
    private final HashMap<Integer, String> mAmbientModeTypeRadioButtonIDsAndKeysForValuesToSend =
            new HashMap<Integer, String>() {{
                put(R.id.ambient_mode_display_everything_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING");
                put(R.id.ambient_mode_display_watch_hands_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS");
                put(R.id.ambient_mode_display_watch_hands_markers_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_MARKERS");
                put(R.id.ambient_mode_type_display_24_digital_watch_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK");
                put(R.id.ambient_mode_type_display_24_digital_watch_date_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_DATE");
                put(R.id.ambient_mode_type_display_24_digital_watch_steps_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_STEPS");
                put(R.id.ambient_mode_type_display_24_digital_watch_battery_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_BATTERY");
                put(R.id.ambient_mode_type_display_12_digital_watch_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK");
                put(R.id.ambient_mode_type_display_12_digital_watch_date_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_DATE");
                put(R.id.ambient_mode_type_display_12_digital_watch_steps_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_STEPS");
                put(R.id.ambient_mode_type_display_12_digital_watch_battery_radio_button,
                        "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_BATTERY");
                put(R.id.ambient_mode_display_nothing_radio_button,
                        "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_NOTHING");
            }};

    // This listener applies the retrieved config DataItem to the widgets and then sets up the listeners.
    private final OnCompleteListener<DataItem> mDataItemOnCompleteListener =
            new OnCompleteListener<DataItem>() {
                @Override
                public void onComplete(Task<DataItem> task) {
                    // The task can complete after the activity has gone. Checking here avoids
                    // posting work for a dead activity.
                    if (task.isSuccessful() && !isDestroyed() && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity can finish between posting
                                // and running the Runnable.
                                if (!isDestroyed() && !isFinishing()) {
                                    // We have got our data.
                                    DataItem dataItem = task.getResult();
                                    if (dataItem != null) {
                                        if (dataItem.isDataValid()) {
                                            // Freezing gives a copy that stays valid after the
                                            // task's result is no longer backed by the data
                                            // client.
                                            DataItem result = dataItem.freeze();
                                            if (result.isDataValid()) {
                                                /*
                                                 * This drives the updating of the widget for
                                                 * initial start up.
                                                 */
                                                DataMap dataMap = DataMapItem.fromDataItem(result).getDataMap();
                                                // Set up widgets and if successful we can set up listeners.
                                                if (applySettingsFromConfigDataMap(dataMap)) {
                                                    // The radio listener is attached only after the
                                                    // initial state is applied. Checking buttons during
                                                    // setup therefore does not send an update back to
                                                    // the watch.
                                                    if (!mDisableListeners) {
                                                        setupListeners();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            };

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Store the peer ID, so we can use it the next time we load the activity.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override // AppCompatActivity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ambient_mode_config);


        // Up/back action bar button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        if (savedInstanceState == null) {
            Intent launchIntent = getIntent();
            Bundle extras = launchIntent.getExtras();
            if (extras == null) {
                // Null makes startUp look up the first connected node and use its ID as the peer.
                mPeerID = null;
            } else {
                mPeerID = extras.getString(STRING_PEER_ID);
            }
        } else {
            // Reads back the peer ID stored by onSaveInstanceState, so a recreated activity keeps
            // talking to the same watch without re-reading the launch intent.
            mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
        }

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);


        // Must be found before startUp runs from onStart, since the data item callback writes into
        // this group.
        mAmbientModeTypesRadioGroup =
                findViewById(R.id.ambient_mode_types_radio_group);
    }

    /**
     * This will loop over the Map and check each RadioButton in the RadioGroup whose DataMap key
     * is set to true in the supplied DataMap.
     *
     * @param radioGroup the RadioGroup which contains the correct RadioButtons that should be
     *                   checked or not using the Map values
     * @param configDataMap the DataMap containing the ambient mode settings
     * @param radioButtonIDsAndDataMapKeys the Map which contains both the resource ID of each of
     *                                     the RadioButtons stored in the HashMap and their
     *                                     corresponding value
     */
    private void setupRadioGroupState(
            RadioGroup radioGroup,
            DataMap configDataMap,
            Map<Integer, String> radioButtonIDsAndDataMapKeys) {
        // Loop through our HashMap keys and set the RadioGroup based on the values of the HashMap.
        for (Map.Entry<Integer, String> entry : radioButtonIDsAndDataMapKeys.entrySet()) {
            String valueOfWatchHand = entry.getValue();
            int resourceIdOfRadioButton = entry.getKey();
            // A key missing from the map reads as false, so its button is left unchecked. If more
            // than one key is true, the one visited last by the HashMap's iteration order ends up
            // checked.
            if (configDataMap.getBoolean(valueOfWatchHand)) {
                radioGroup.check(resourceIdOfRadioButton);
            }
        }
    }

    /**
     * Sets up the listeners when you use a RadioGroup. This is generic and should support listeners
     * for all kinds of RadioGroups and their radio buttons, which are assigned key-pair values in
     * the supplied Map parameter.
     *
     * @param radioGroup The RadioGroup from which the user selects a radio button from.
     * @param idsWithCorrespondingValueToSend The Map or HashMap which is used to store the key-pair
     *                                        values. The key is always the resource id of the
     *                                        RadioButton on the RadioGroup. The value corresponds
     *                                        to a unique string key. This is then used to
     *                                        update the DataMap for the respective RadioGroup. For
     *                                        example in this activity that DataMap is
     *                                        {@link AmbientModeConfigActivity#mAmbientModeDataMap}
     */
    private void setupRadioGroupListener(
            RadioGroup radioGroup,
            Map<Integer, String> idsWithCorrespondingValueToSend) {




        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Loop through our HashMap keys.
                        for (Map.Entry entry : idsWithCorrespondingValueToSend.entrySet()) {
                            // If the radio button the user has selected is in the Map update the
                            // DataMap correctly.
                            if (checkedId == (int) entry.getKey()) {
                                // Every key in the map is written on each change, the selected one
                                // true and all others false. This keeps exactly one ambient mode
                                // set in the DataMap that is sent.
                                mAmbientModeDataMap.putBoolean(
                                        (String) entry.getValue(), true);
                                // Otherwise set the keys value to be false.
                            } else {
                                mAmbientModeDataMap.putBoolean(
                                        (String) entry.getValue(), false);
                            }
                        }
                        // The whole ambient-mode map is sent after each selection, not only the
                        // changed key.
                        putConfigUpdateMessage(mAmbientModeDataMap);
                    }
                });
    }

    // Sends an updated DataMap
    private void putConfigUpdateMessage(Object dataMap) {
        // Nothing is sent once the activity is finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            // The map is sent under the key "AMBIENT_MODE_DATAMAP", the same key
            // applySettingsFromConfigDataMap reads it back from.
            Task<DataItem> putConfigDataItemTask =
                    PhoneSideUtils.updateConfigDataMap(
                            getApplicationContext(),
                            "AMBIENT_MODE_DATAMAP",
                            dataMap,
                            mPeerID,
                            true);

            // Notify the user by showing a Toast whether the update succeeded or failed.
            putConfigDataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
                @Override
                public void onComplete(@NonNull final Task<DataItem> task) {
                    // The update result may arrive after the activity has finished. The toast is
                    // then skipped rather than shown over another screen.
                    if (!isDestroyed() && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked on the UI thread because the activity can finish
                                // before the Runnable runs.
                                if (!isDestroyed() && !isFinishing()) {
                                    if (task.isSuccessful()) {
                                        mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                                    } else {
                                        mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the config is re-read each time the activity becomes visible
        // again.
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending settings toast so it does not linger after this screen is hidden.
        mSettingsUpdateToastMessages.cancelToastMessage();
        if (!mDisableListeners) {
            // Pairs with addListener in startUp. The listener is registered for each visible
            // period and removed when the activity stops.
            Wearable.getDataClient(getApplicationContext()).removeListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            // Navigate back to parent activity
            PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }



    private void startUp() {
        if (!mDisableListeners) {
            // Registered on every onStart and removed in onStop, so remote changes are only
            // received while the activity is visible.
            Wearable.getDataClient(getApplicationContext()).addListener(this);
        }
        // The connected-node lookup is asynchronous, so mPeerID is still null when the check below
        // runs in this same call; the lookup fetches the first connected node's config itself.
        if (mPeerID == null) {
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes()
                    .addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                        @Override
                        public void onSuccess(List<Node> connectedNodes) {
                            if (connectedNodes != null) {
                                if (!connectedNodes.isEmpty()) {
                                    mPeerID = connectedNodes.get(0).getId();
                                    Wearable.getDataClient(getApplicationContext()).getDataItem(new Uri.Builder().scheme("wear")
                                            .path("/watch_face_config/Analog" + mPeerID).authority(mPeerID).build())
                                            .addOnCompleteListener(mDataItemOnCompleteListener);
                                }
                            }
                        }
                    });
        }

        if (mPeerID != null) {
            Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path("/watch_face_config/Analog"
                            + mPeerID)
                    .authority(mPeerID)
                    .build();
            Wearable.getDataClient(getApplicationContext())
                    .getDataItem(uri)
                    .addOnCompleteListener(
                            mDataItemOnCompleteListener);
        }

        // This is how we store the ID of the node running the activity, when we receive a
        // DataMap we check if the ID of the update requester is the same as the ID of the
        // current node. If they are the same the update came from this node and is not applied again.
        Wearable.getNodeClient(getApplicationContext())
                .getLocalNode().addOnSuccessListener(new OnSuccessListener<Node>() {
            @Override
            public void onSuccess(Node node) {
                mLocalNode = node;
            }
        });
    }

    @Override // DataClient.OnDataChangedListener
    public void onDataChanged(@NonNull DataEventBuffer dataEvents) {
        if (!mDisableListeners) {
            if (dataEvents.getStatus().isSuccess()) {
                // Frozen copies are iterated so the items stay usable independently of the buffer,
                // which is released at the end.
                for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEvents)) {
                    if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                        DataItem dataItem = dataEvent.getDataItem();
                        if (dataItem.isDataValid()) {
                            String path = dataItem.getUri().getPath();
                            if (path != null) {
                                // Only the config item for the current peer is handled. The path
                                // must be built exactly as in startUp, or no remote change is ever
                                // applied.
                                if (path.equals(
                                        "/watch_face_config/Analog"
                                                + mPeerID)) {
                                    DataMap dataMap =
                                            DataMapItem.fromDataItem(dataItem).getDataMap();
                                    // The sender writes its own node ID into the map. Updates
                                    // whose ID matches this node are skipped, so a change made
                                    // here is not applied to the widgets a second time.
                                    String nodeID = dataMap.getString(
                                            "WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                                    if (nodeID != null) {
                                        // While getLocalNode has not yet answered, or when the map
                                        // has no requester ID, the change is dropped rather than
                                        // applied.
                                        if (mLocalNode != null) {
                                            if (!nodeID.equals(mLocalNode.getId())) {
                                                if (applySettingsFromConfigDataMap(dataMap)) {
                                                    setupListeners();
                                                }
                                            }
                                        }
                                    }
                                    // Only the first event with the matching path in a buffer is
                                    // handled. Later events for the same item in that buffer are
                                    // ignored.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The buffer is released on every path, including when listeners are disabled or the
        // status failed, since it holds data that must be freed by the receiver.
        dataEvents.release();
    }

    /**
     * Reads the supplied {@link DataMap} and, if it is not null or empty, applies all the
     * settings of this activity.
     *
     * @param configDataMap {@link DataMap} containing watch face configurations/settings.
     * @return whether any were updated returns true if so and false if not
     */
    private boolean applySettingsFromConfigDataMap(DataMap configDataMap) {
        // If the DataMap is null or empty then we don't need to update anything.
        if (configDataMap != null && !configDataMap.isEmpty()) {
            // Set up the widgets.
            mAmbientModeDataMap = configDataMap.getDataMap(
                    "AMBIENT_MODE_DATAMAP");
            // A config without an ambient-mode sub-map, or with an empty one, falls back to a
            // copy of the shared default. The radio group always reflects some state in that case.
            if (mAmbientModeDataMap == null || mAmbientModeDataMap.isEmpty()) {
                mAmbientModeDataMap = new DataMap();
                mAmbientModeDataMap.putAll(ConfigValuesAndDefaults.AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT);
            }

            // This will setup the multiple choice bits.
            // Main radio group for the display types seen while in ambient mode.
            mAmbientModeTypesRadioGroup.setOnCheckedChangeListener(null);
            setupRadioGroupState(
                    mAmbientModeTypesRadioGroup,
                    mAmbientModeDataMap,
                    mAmbientModeTypeRadioButtonIDsAndKeysForValuesToSend);


            // Return true as the settings have been updated.
            return true;
        }
        // False means nothing was applied, and the caller then does not attach the radio
        // listeners.
        return false;
    }

    private void setupListeners() {

        // The listener updates mAmbientModeDataMap and sends it with the
        // putConfigUpdateMessage method.
        setupRadioGroupListener(
                mAmbientModeTypesRadioGroup,
                mAmbientModeTypeRadioButtonIDsAndKeysForValuesToSend);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the options menu is displayed even though nothing is inflated into it.
        return true;
    }
}
