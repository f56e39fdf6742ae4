/*
 * Phone-side settings screen for a watch face's snowfall option: a switch turns snowfall on or
 * off, and a radio group picks one restriction (all the time, or one of four holiday dates). On
 * each start it listens for Wearable data changes, reads the watch face config data item for the
 * peer node, and fills the controls from its nested snowfall map. Only then are the change
 * listeners attached, so on the first load, filling the controls is not sent back as an update.
 * Each user change rewrites the shared mSnowFallDataMap and pushes the whole map through
 * PhoneSideUtils, followed by a success or failure toast. Config changes made by other nodes are
 * re-applied as they arrive.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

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

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnowFallConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener {
    /**
     * Extra key used for the launching intent, the saved instance state and the peer id handed
     * back on up-navigation.
     */
    static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private static final String TAG
            = "SnowyActivity";

    private final boolean mDisableListeners = false;

    /**
     * Node id of the watch whose config is edited; it is both the authority and the path suffix of
     * the config data item URI. It is null when the intent has no extras or the extras lack the
     * key.
     */
    private String mPeerID;
    /**
     * Filled asynchronously in startUp; until then onDataChanged ignores every incoming update.
     */
    private Node mLocalNode;
    /**
     * Nested snowfall map edited in place by both listeners and sent whole on every change.
     */
    private DataMap mSnowFallDataMap;

    private SwitchCompat mSnowFallSwitch;
    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;
    private RadioGroup mSnowFallRestrictionRadioGroup;

    private int mShortAnimationDuration;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    /**
     * Radio button id to boolean config key. Each change writes all five keys, with only the
     * selected button's key true. HashMap iteration order is unspecified, so if several keys are
     * true in stored data, whichever is iterated last ends up checked.
     */
    private final HashMap<Integer, String> mSnowFallRestrictionRadioButtonIDsAndKeysForValuesToSend =
            new HashMap<Integer, String>() {{
                put(R.id.snowfall_restriction_none_christmas_right_now_radio_button, "SNOWFALL_ALL_THE_TIME");
                put(R.id.snowfall_restriction_christmas_24_radio_button, "SNOWFALL_CHRISTMAS_24");
                put(R.id.snowfall_restriction_christmas_25_radio_button, "SNOWFALL_CHRISTMAS_25");
                put(R.id.snowfall_restriction_christmas_jan_6_radio_button, "SNOWFALL_CHRISTMAS_JAN_6");
                put(R.id.snowfall_restriction_christmas_jan_7_radio_button, "SNOWFALL_CHRISTMAS_JAN_7");
            }};

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keeps the resolved peer id so a recreated activity targets the same watch without the
        // original intent.
        bundle.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_snow_fall_config);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(SnowFallConfigActivity.this);

        // A fresh launch takes the peer id from the intent; a recreation restores it from the
        // saved state.
        if (bundle == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mPeerID = null;
            } else {
                mPeerID = extras.getString(STRING_PEER_ID);
            }
        } else {
            // Reads the saved value as a Serializable first and falls back to getString under the
            // same key when that gives null or an empty string.
            mPeerID = (String) bundle.getSerializable(STRING_PEER_ID);
            if (mPeerID == null || mPeerID.isEmpty()) {
                mPeerID = bundle.getString(STRING_PEER_ID);
            }
        }

        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Restriction buttons stay disabled until a loaded config with snowfall switched on
        // enables them.
        mSnowFallRestrictionRadioGroup = this.findViewById(R.id.snowfall_restriction_radio_group);
        for (int i = 0; i < mSnowFallRestrictionRadioGroup.getChildCount(); i++) {
            mSnowFallRestrictionRadioGroup.getChildAt(i).setEnabled(false);
        }

        // The calendar starts at the current moment, and only its month and day are overwritten
        // per button. FORMAT_NO_YEAR hides the year, so each label is just the locale's
        // month-and-day text, such as "Dec 25" or "25 Dec".
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        gregorianCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 25);
        String snowFallDateText =
                DateUtils.formatDateTime(this,
                        gregorianCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        RadioButton snowfallRestrictChristmas25RadioButton = this.findViewById(R.id.snowfall_restriction_christmas_25_radio_button);
        snowfallRestrictChristmas25RadioButton.setText(snowFallDateText);

        // The same calendar is reused. Each set replaces the previous month and day, so the order
        // of these blocks does not matter.
        gregorianCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 24);
        snowFallDateText =
                DateUtils.formatDateTime(this,
                        gregorianCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        RadioButton snowfallRestrictChristmas24RadioButton = this.findViewById(R.id.snowfall_restriction_christmas_24_radio_button);
        snowfallRestrictChristmas24RadioButton.setText(snowFallDateText);

        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 6);
        snowFallDateText =
                DateUtils.formatDateTime(this,
                        gregorianCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        RadioButton snowfallRestrictChristmasJan6RadioButton = this.findViewById(R.id.snowfall_restriction_christmas_jan_6_radio_button);
        snowfallRestrictChristmasJan6RadioButton.setText(snowFallDateText);

        gregorianCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        gregorianCalendar.set(Calendar.DAY_OF_MONTH, 7);
        snowFallDateText =
                DateUtils.formatDateTime(this,
                        gregorianCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        RadioButton snowfallRestrictChristmasJan7RadioButton = this.findViewById(R.id.snowfall_restriction_christmas_jan_7_radio_button);
        snowfallRestrictChristmasJan7RadioButton.setText(snowFallDateText);

        // Its label is switched between the two localized words loaded below, to match its checked
        // state.
        mSnowFallSwitch = findViewById(R.id.snowfall_on_off_switch);
        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);
    }

    /**
     * Checks every button whose key is true in the map. A missing key reads as false, so a map
     * with no true key leaves the group's current selection unchanged.
     */
    private void setupSnowFallRadioGroupState(RadioGroup snowFallRadioGroup, DataMap dataMap, Map<Integer, String> idsWithCorrespondingValueToSend) {
        for (Map.Entry<Integer, String> integerStringEntry : idsWithCorrespondingValueToSend.entrySet()) {
            String key = integerStringEntry.getValue();
            int value = integerStringEntry.getKey();
            if (dataMap.getBoolean(key)) {
                snowFallRadioGroup.check(value);
            }
        }
    }

    /**
     * Selecting a button writes all five flags. For example, picking the Dec 24 button sets
     * SNOWFALL_CHRISTMAS_24 true and the other four keys false, then sends the whole map.
     */
    private void setupSnowFallRadioGroupListener(RadioGroup snowFallRadioGroup, Map<Integer, String> idsWithCorrespondingValueToSend) {
        snowFallRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                for (Map.Entry<Integer, String> integerStringEntry : idsWithCorrespondingValueToSend.entrySet()) {
                    if (checkedId == integerStringEntry.getKey()) {
                        mSnowFallDataMap.putBoolean(integerStringEntry.getValue(), true);
                    } else {
                        mSnowFallDataMap.putBoolean(integerStringEntry.getValue(), false);
                    }
                }
                putSnowFallConfigUpdateMessage(mSnowFallDataMap);
            }
        });
    }

    /**
     * A null map is treated as switched off. The restriction buttons' enabled state always follows
     * the switch.
     */
    private void setupSnowfallOnOffButtonState(CompoundButton onOffButton, DataMap dataMap) {
        boolean isChecked = false;
        if (dataMap != null) {
            isChecked = dataMap.getBoolean("SNOWFALL_ON_OR_OFF", ConfigValuesAndDefaults.SNOWFALL_ON_OR_OFF_DEFAULT);
        }
        onOffButton.setChecked(isChecked);
        if (isChecked) {
            onOffButton.setText((mSwitchOnText));
        } else {
            onOffButton.setText((mSwitchOffText));
        }
        for (int i = 0; i < mSnowFallRestrictionRadioGroup.getChildCount(); i++) {
            mSnowFallRestrictionRadioGroup.getChildAt(i).setEnabled(isChecked);
        }
    }

    private void setupSnowFallOnOffListener(CompoundButton onOffButton) {
        onOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // RadioGroup returns -1 when nothing is checked, which matches no id, so all five
                // restriction flags are then written as false.
                int checkedRadioButton = mSnowFallRestrictionRadioGroup.getCheckedRadioButtonId();
                for (Map.Entry<Integer, String> integerStringEntry : mSnowFallRestrictionRadioButtonIDsAndKeysForValuesToSend.entrySet()) {
                    if (checkedRadioButton == integerStringEntry.getKey()) {
                        mSnowFallDataMap.putBoolean(integerStringEntry.getValue(), true);
                    } else {
                        mSnowFallDataMap.putBoolean(integerStringEntry.getValue(), false);
                    }
                }
                for (int i = 0; i < mSnowFallRestrictionRadioGroup.getChildCount(); i++) {
                    mSnowFallRestrictionRadioGroup.getChildAt(i).setEnabled(isChecked);
                }
                if (isChecked) {
                    onOffButton.setText((mSwitchOnText));
                } else {
                    onOffButton.setText((mSwitchOffText));
                }
                // The switch value is stored beside the restriction flags, so the watch receives
                // both in one update.
                mSnowFallDataMap.putBoolean("SNOWFALL_ON_OR_OFF", isChecked);
                putSnowFallConfigUpdateMessage(mSnowFallDataMap);
            }
        });
    }

    private void crossfade(boolean showAlarm, View viewToCrossFadeIn) {

        // Fade the view in when shown, out otherwise.
        final float shown = showAlarm ? 1f : 0f;
        final float notShown = showAlarm ? 0f : 1f;
        viewToCrossFadeIn.setAlpha(notShown);
        viewToCrossFadeIn.setVisibility(View.VISIBLE);
        viewToCrossFadeIn.animate()
                .alpha(shown)
                .setDuration(mShortAnimationDuration)
                .setListener(null);
    }

    /**
     * Sends the snowfall map as the "SNOWFALL_DATAMAP" entry of the peer's config. The activity's
     * state is checked before sending, when the task completes, and again inside the UI runnable,
     * because it can be finishing or destroyed at each of those points; a toast is shown only
     * while it is alive.
     */
    private void putSnowFallConfigUpdateMessage(final Object configValue) {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        PhoneSideUtils.updateConfigDataMap(getApplicationContext(),
                "SNOWFALL_DATAMAP", configValue, mPeerID, true)
                .addOnCompleteListener(new OnCompleteListener<DataItem>() {
                    @Override
                    public void onComplete(final Task<DataItem> task) {
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        // The toast work is handed to runOnUiThread, and it re-checks the
                        // activity's state before reporting the task's outcome.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isDestroyed() || isFinishing()) {
                                    return;
                                } else if (task.isSuccessful()) {
                                    mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                                } else {
                                    mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, paired with the listener removal in onStop, so data-change
        // callbacks arrive only while the screen is visible.
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending toast so it does not appear after the screen is left.
        mSettingsUpdateToastMessages.cancelToastMessage();

        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the options menu without inflating any items; the up arrow is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Passes the peer id back under the same extra key so the parent screen keeps
            // targeting the same watch.
            PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the data listener, resolves the peer if needed and asynchronously requests the
     * config {@link DataMap} holding the current settings for the watchface.
     */
    private void startUp() {
        Wearable.getDataClient(getApplicationContext()).addListener(this);

        // The first connected node arrives asynchronously, so the config fetch below in this same
        // call still sees null and is skipped; once the id is known, startUp runs again to fetch.
        if (mPeerID == null) {
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes()
                    .addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                        @Override
                        public void onSuccess(List<Node> connectedNodes) {
                            if (connectedNodes == null || connectedNodes.isEmpty()) {
                                return;
                            }
                            mPeerID = connectedNodes.get(0).getId();
                            Wearable.getDataClient(getApplicationContext()).removeListener(SnowFallConfigActivity.this);
                            startUp();
                        }
                    });
        }

        if (mPeerID != null) {
            final Uri uri = new Uri.Builder()
                    .scheme("wear")
                    .path("/watch_face_config/Analog" + mPeerID)
                    .authority(mPeerID)
                    .build();

            Wearable.getDataClient(getApplicationContext()).getDataItem(uri)
                    .addOnCompleteListener(
                            new OnCompleteListener<DataItem>() {
                                @Override
                                public void onComplete(Task<DataItem> task) {
                                    if (task.isSuccessful()) {
                                        DataItem dataItem = task.getResult();
                                        if (dataItem != null && dataItem.isDataValid()) {
                                            // freeze() gives a persistent copy of the item, which
                                            // is read again for validity before the map is
                                            // extracted.
                                            DataItem configDataItem = dataItem.freeze();
                                            if (configDataItem != null && configDataItem.isDataValid()) {
                                                DataMap dataMap = DataMapItem.fromDataItem(configDataItem).getDataMap();
                                                // Listeners are attached only after a non-empty
                                                // config was applied. A failed or empty read leaves
                                                // the buttons disabled and the controls unwired.
                                                if (applySettingsFromConfigDataMap(dataMap)) {
                                                    setupListeners();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                    );
        }

        // The local node id is what onDataChanged compares against, to tell this device's own
        // writes from another node's.
        Wearable.getNodeClient(getApplicationContext()).getLocalNode()
                .addOnSuccessListener(new OnSuccessListener<Node>() {
                    @Override
                    public void onSuccess(Node node) {
                        mLocalNode = node;
                    }
                });
    }

    @Override  // OnDataChangedListener
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Events are frozen into copies before use, because the buffer is released at the end of
        // this method.
        if (dataEvents.getStatus().isSuccess()) {
            for (DataEvent dataEvent : FreezableUtils.freezeIterable(dataEvents)) {
                if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem dataItem = dataEvent.getDataItem();
                    if (dataItem != null && dataItem.isDataValid()) {
                        final String authority = dataItem.getUri().getAuthority();
                        final String path = dataItem.getUri().getPath();
                        // Only the config item for the current peer is handled. The loop stops at
                        // the first matching event, whether or not its settings are applied.
                        if (path != null && path.equals("/watch_face_config/Analog" + mPeerID)) {
                            DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

                            // Only apply updates that were requested by another node.
                            final String messageSenderID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                            // Applies an update only when it names a requester and that requester
                            // is not this device. Updates with no requester id, or those arriving
                            // before the local node is known, are skipped.
                            if (messageSenderID != null && mLocalNode != null && !messageSenderID.equals(mLocalNode.getId())) {
                                applySettingsFromConfigDataMap(dataMap);
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Release runs whatever the status, so the buffer is freed even when the event batch
        // reported failure.
        dataEvents.release();
    }

    /**
     * Returns false for a null or empty config, which keeps listeners unattached. A missing or
     * empty snowfall entry falls back to the shared default map, and the switch is applied before
     * the radio group.
     */
    private boolean applySettingsFromConfigDataMap(DataMap configDataMap) {
        if (configDataMap == null || configDataMap.isEmpty()) {
            return false;
        }
        mSnowFallDataMap = configDataMap.getDataMap("SNOWFALL_DATAMAP");
        if (mSnowFallDataMap == null || mSnowFallDataMap.isEmpty()) {
            // a copy, so the switch and radio listeners leave the shared default as it is
            mSnowFallDataMap = new DataMap();
            mSnowFallDataMap.putAll(ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT);
        }
        mSnowFallSwitch.setOnCheckedChangeListener(null);
        mSnowFallRestrictionRadioGroup.setOnCheckedChangeListener(null);
        setupSnowfallOnOffButtonState(mSnowFallSwitch, mSnowFallDataMap);
        setupSnowFallRadioGroupState(mSnowFallRestrictionRadioGroup, mSnowFallDataMap, mSnowFallRestrictionRadioButtonIDsAndKeysForValuesToSend);
        setupListeners();
        return true;
    }

    /**
     * Must run after applySettingsFromConfigDataMap, because both listeners write into
     * mSnowFallDataMap, which is null until a config has been applied.
     */
    private void setupListeners() {
        setupSnowFallOnOffListener(mSnowFallSwitch);
        setupSnowFallRadioGroupListener(mSnowFallRestrictionRadioGroup, mSnowFallRestrictionRadioButtonIDsAndKeysForValuesToSend);
    }
}
