/*
 * Lets the user set four peek-card options on the watch, three through radio groups and one
 * through a switch, all stored in this node's config DataMap. After the API client connects and
 * the local node is known, the stored map is fetched and applied to the views with
 * mDisableListeners raised. Only then are the change listeners and the DataApi listener attached,
 * so startup values are not written back. Each user change writes one key through
 * updateConfigDataItem and shows a toast if the write fails. Incoming config data changes are
 * reapplied to the views on the UI thread in onDataChanged.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PeekCardsWearableConfigActivity extends Activity implements DataApi.DataListener {

    private GoogleApiClient mGoogleApiClient;

    //Keep the local node for which we have the local WearableConfig activity (for updating node-specific info)
    private Node mLocalNode;

    /**
     * Raised while applySettingsFromConfigDataMap sets the views from stored data, so the change
     * listeners skip writing those values back; the switch listener still updates its label.
     */
    private boolean mDisableListeners = false;

    private boolean mIsUpdatingConfig = false;

    private boolean mResumed = false;

    private RadioGroup mNotificationPeekCardSizeRadioGroup, mNotificationPeekCardOpacityRadioGroup, mNotificationPeekCardBackgroundVisibilityRadioGroup;

    private Switch mNotificationPeekCardsAmbientVisibilitySwitch;

    private RelativeLayout mTopRelativeLayout;
    private TextView mHeader;

    /**
     * Labels for the switch: setup passes mWordVisible as the checked text and mWordHidden as the
     * unchecked text.
     */
    private String mWordVisible, mWordHidden, mWordOn, mWordOff;

    /**
     * Maps each radio button id to the value stored under CARD_PEEK_MODE when that button is
     * checked. The same map is read in reverse when applying stored data: 1 checks the
     * short-height button and 0 checks the variable one.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Object> mCardPeekModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>(){{
        put(R.id.peek_card_height_short_radiobutton, 1);
        put(R.id.peek_card_height_variable_radiobutton, 0);
    }};

    /**
     * Same id-to-value scheme for PEEK_OPACITY_MODE: translucent is 1 and opaque is 0.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Object> mPeekOpacityModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>(){{
        put(R.id.peek_card_opacity_translucent_radiobutton, 1);
        put(R.id.peek_card_opacity_opaque_radiobutton, 0);
    }};

    /**
     * Same scheme for CARD_BACKGROUND_VISIBILITY, with the numbers the other way round from the
     * two maps above: interruptive is 0 and persistent is 1.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Object> mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend = new HashMap<Integer, Object>(){{
        put(R.id.peek_card_background_interruptive_radiobutton, 0);
        put(R.id.peek_card_background_persistent_radiobutton, 1);
    }};

    /**
     * Keyed by the switch's checked state rather than by a view id, for AMBIENT_PEEK_MODE: checked
     * stores 0 and unchecked stores 1.
     */
    HashMap<Boolean, Object> mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend = new HashMap<Boolean, Object>(){{
        put(true, 0);
        put(false, 1);
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peek_cards_wearable_config);

        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mWordVisible = getResources().getString(R.string.word_visible);
        mWordHidden = getResources().getString(R.string.word_hidden);
        mWordOn = getResources().getString(R.string.word_on);
        mWordOff = getResources().getString(R.string.word_off);

        mNotificationPeekCardSizeRadioGroup = findViewById(R.id.peek_card_height_readiogroup);
        mNotificationPeekCardOpacityRadioGroup = findViewById(R.id.peek_card_opacity_readiogroup);
        mNotificationPeekCardBackgroundVisibilityRadioGroup = findViewById(R.id.peek_card_background_visibility_readiogroup);
        mNotificationPeekCardsAmbientVisibilitySwitch = findViewById(R.id.peek_card_ambient_mode_on_or_off);

        mNotificationPeekCardsAmbientVisibilitySwitch.setTextColor(getResources().getColor(R.color.apptheme_text_color));
        // Only the connection callback drives startup. updateFromConfigDataMapOnStartup runs after
        // a successful local-node lookup, so if the lookup fails no stored settings are applied
        // and no listeners are attached. Suspension and connection failure are ignored.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                                .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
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
                    public void onConnectionSuspended(int cause) {}
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {}
                })
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Fetches the stored config for mLocalNode and, in the callback, applies it before wiring any
     * listeners; attaching them first would make the programmatic checks fire writes. The DataApi
     * listener is added last, so onDataChanged only runs once mLocalNode is set.
     */
    private void updateFromConfigDataMapOnStartup() {
        WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode,
                new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap startupConfigDataMap){
                        applySettingsFromConfigDataMap(startupConfigDataMap);

                        //Listeners are attached only after the fetched settings have been applied
                        setupRadioGroupListener(mNotificationPeekCardSizeRadioGroup,
                                "CARD_PEEK_MODE",
                                mCardPeekModeRadioButtonIDsAndValuesToSend);
                        setupRadioGroupListener(mNotificationPeekCardOpacityRadioGroup,
                                "PEEK_OPACITY_MODE",
                                mPeekOpacityModeRadioButtonIDsAndValuesToSend);
                        setupRadioGroupListener(mNotificationPeekCardBackgroundVisibilityRadioGroup,
                                "CARD_BACKGROUND_VISIBILITY",
                                mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend);
                        setupOnOffButtonListener(mNotificationPeekCardsAmbientVisibilitySwitch,
                                "AMBIENT_PEEK_MODE",
                                mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend,
                                mWordVisible, mWordHidden);

                        Wearable.DataApi.addListener(mGoogleApiClient, PeekCardsWearableConfigActivity.this);
                    }
                }
        );
    }

    /**
     * Installs a switch listener that first sets the label to onText or offText, then, unless
     * muted, writes the value mapped from the new checked state under configKey. For
     * AMBIENT_PEEK_MODE, turning the switch on writes 0 and turning it off writes 1.
     */
    private void setupOnOffButtonListener(final CompoundButton compoundButton, final String configKey,
                                          final Map<Boolean, Object> idsWithCorrespondingValueToSend,
                                          final String onText, final String offText) {

        compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    buttonView.setText(onText);
                }
                else {
                    buttonView.setText(offText);
                }

                // The label update above runs even when muted, so the text also follows
                // programmatic changes.
                if (mDisableListeners) {
                    return;
                }

                updateConfigDataItem(idsWithCorrespondingValueToSend.get(isChecked), configKey,
                        new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult dataItemResult) {
                                // The toast is posted to the UI thread; a successful result shows
                                // nothing.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                        } else {
                                            Toast.makeText(PeekCardsWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                mIsUpdatingConfig = false;
                            }
                        });
            }
        });
    }

    /**
     * A null or empty map returns early and leaves every view as it is. Otherwise each view is set
     * from its key with the listeners muted for the duration; the trailing number in each call is
     * that view's default.
     */
    private void applySettingsFromConfigDataMap(DataMap settingsConfigDataMap) {

        if (settingsConfigDataMap == null || settingsConfigDataMap.isEmpty()) {
            return;
        }

        //To not trigger the callbacks (listeners) on the Views
        mDisableListeners = true;

        setupRadioGroupState(mNotificationPeekCardSizeRadioGroup, "CARD_PEEK_MODE",
                settingsConfigDataMap, mCardPeekModeRadioButtonIDsAndValuesToSend, 1);
        setupRadioGroupState(mNotificationPeekCardOpacityRadioGroup, "PEEK_OPACITY_MODE",
                settingsConfigDataMap, mPeekOpacityModeRadioButtonIDsAndValuesToSend, 1);
        setupRadioGroupState(mNotificationPeekCardBackgroundVisibilityRadioGroup,
                "CARD_BACKGROUND_VISIBILITY", settingsConfigDataMap, mPeekBackgroundVisibilityModeRadioButtonIDsAndValuesToSend, 0);

        setupOnOffButtonState(mNotificationPeekCardsAmbientVisibilitySwitch,
                "AMBIENT_PEEK_MODE", settingsConfigDataMap, mPeekAmbientModeVisibilityTrueOrFalseAndValuesToSend, 1,
                mWordVisible, mWordHidden);

        // Must be reset after all four views are set, or later user changes would never be
        // written.
        mDisableListeners = false;
    }

    /**
     * Uses the stored value when present and defaultValue when the map is null or lacks the key.
     * It then sets the switch to the checked state of the map entry whose value matches, and sets
     * the matching label. Example: with no AMBIENT_PEEK_MODE entry, the default 1 matches the
     * false entry, so the switch is unchecked and reads offText. If no entry matches, the switch
     * is left untouched.
     */
    private void setupOnOffButtonState(
            final CompoundButton compoundButton,
            final String configKey,
            final DataMap configDataMap,
            final HashMap<Boolean, Object> idsWithCorrespondingValueToSend,
            Object defaultValue,
            final String onText,
            final String offText) {

        Object newValue = null;

        if (configDataMap != null) {
            newValue = configDataMap.get(configKey);
        }
        if (newValue != null) {
            defaultValue = newValue;
        }
        for (Map.Entry<Boolean, Object>  entry : idsWithCorrespondingValueToSend.entrySet()) {

            // Get the value that corresponds to the given checked state
            final Object value = entry.getValue();

            // If this is the one we need to check mark, check and exit
            if (defaultValue == value) {
                final Boolean key = entry.getKey();
                compoundButton.setChecked(key);
                if (compoundButton.isChecked()) {
                    compoundButton.setText(onText);
                }
                else {
                    compoundButton.setText(offText);
                }
                break;
            }
        }
    }

    /**
     * Selects the radio button whose mapped value equals the stored value under configKey.
     * defaultValue applies only when configDataMap is null; a non-null map without the key returns
     * early and leaves the group unchanged. Example: a stored CARD_PEEK_MODE of 0 checks the
     * variable-height button.
     */
    private void setupRadioGroupState(final RadioGroup radioGroup, final String configKey,
                                      final DataMap configDataMap,
                                      final Map<Integer, Object> idsWithCorrespondingValueToSend,
                                      Object defaultValue) {

        Object newValue = defaultValue;

        if (configDataMap != null) {
            newValue = configDataMap.get(configKey);
        }
        if (newValue == null) {
            return;
        }
        for (Map.Entry<Integer, Object>  entry : idsWithCorrespondingValueToSend.entrySet()) {

            // Get the value that corresponds to the given id of radio button
            final Object value = entry.getValue();

            // If this is the one we need to check mark, check and exit
            if (newValue.equals(value)) {
                final int key = entry.getKey();
                radioGroup.check(key);
                break;
            }
        }
    }

    // Sends the value belonging to the checked radio button to the config data item
    private void setupRadioGroupListener(final RadioGroup radioGroup, final String configKey,
                                         final Map<Integer, Object> idsWithCorrespondingValueToSend) {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (mDisableListeners) {
                    return;
                }

                // The group's checked id is looked up among the map keys. An id absent from the
                // map, such as -1 when the selection is cleared, sends nothing.
                for (Map.Entry<Integer, Object>  entry : idsWithCorrespondingValueToSend.entrySet()) {
                    if (checkedId == entry.getKey()) {
                        updateConfigDataItem(entry.getValue(), configKey,
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                        // Failure, including a null result, shows a toast on the
                                        // UI thread; success is silent.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String uppercaseLabel = StringUtils.upperCase(getResources().getString(
                                                        R.string.word_on));
                                                if (dataItemResult != null && dataItemResult.getStatus().isSuccess()) {
                                                } else {
                                                    Toast.makeText(PeekCardsWearableConfigActivity.this, getResources().getString(R.string.settings_updated_failure), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        mIsUpdatingConfig = false;
                                    }
                                });
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Connecting here starts the chain in onConnected that fetches the local node and then the
        // stored settings, so each start repeats it and reapplies the stored settings.
        super.onStart();
        mGoogleApiClient.connect();
    }

    /**
     * The DataApi listener can only be removed through a connected client. It was added only after
     * the startup fetch, so removal is skipped when the client is disconnected.
     */
    @Override
    protected void onStop() {
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
        }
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

    /**
     * Builds a one-key DataMap from configKey and newValue through CommUtils; if nothing was put
     * into it, no write happens and callback is never invoked. Otherwise the key is written into
     * this node's config, fetching the local node first when mLocalNode is still null.
     */
    private void updateConfigDataItem(Object newValue, final String configKey, ResultCallback<DataApi.DataItemResult> callback) {
        DataMap configKeysToOverwrite = new DataMap();

        CommUtils.putValueIntoDataMap(configKey, newValue, configKeysToOverwrite);
        if (configKeysToOverwrite.size() > 0) {
            // If that lookup fails, the write is dropped and callback is not called, so no failure
            // toast appears.
            if (mLocalNode == null){
                Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                            @Override
                            public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                if (getLocalNodeResult.getStatus().isSuccess()) {
                                    mLocalNode = getLocalNodeResult.getNode();
                                    WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
                                            configKeysToOverwrite, mLocalNode, callback);
                                }
                            }
                        });
            }
            else {
                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,
                        configKeysToOverwrite, mLocalNode, callback);
            }
        }
    }

    // Incoming changes of the config data items:
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The buffer is frozen into a copy before iterating, so its items remain usable after the
        // release at the end of the method.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            DataItem dataItem = event.getDataItem();
            String dataItemPath = dataItem.getUri().getPath();
            final DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

            // Accepts this node's own config path, which is the shared prefix followed by the
            // local node id, and also the shared path without an id; items on any other path are
            // ignored.
            if (dataItemPath.equals("/watch_face_config/Analog" + mLocalNode.getId()) ||
                    dataItemPath.equals("/watch_face_config/Analog") ) {

                // Deleted items carry no settings to show, so they are skipped.
                if (event.getType() == DataEvent.TYPE_DELETED) {
                    continue;
                }

                if (event.getType() == DataEvent.TYPE_CHANGED) {

                    mLocalNode.getId();

                    // Find node from which the incoming change came:
                    final String sourceNodeID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");

                    // Only changes stamped with a requester node id are applied. They are applied
                    // on the UI thread through applySettingsFromConfigDataMap, which mutes the
                    // listeners so the shown values are not written back again.
                    if (sourceNodeID != null) {
                        runOnUiThread(new Runnable() { public void run() { applySettingsFromConfigDataMap(dataMap);} });
                    }
                }
            }
        }
        dataEvents.release();
    }
}
