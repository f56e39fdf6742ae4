/*
 * Phone-side settings screen that turns a connected watch's dial numerals on or off and picks
 * Arabic or Roman numerals. On start it resolves the watch's node id from the launching intent,
 * the saved state or the first connected node. It then reads that watch's config data item and
 * fills the switch and radio group from the nested dial-numerals map, falling back to defaults.
 * Change listeners are attached only after that first successful read, so the initial fill does
 * not trigger them. Each user change edits the shared mDialNumeralsDataMap, sends the whole map
 * through PhoneSideUtils and shows a toast with the outcome. While the screen is started, config
 * changes requested by another node are applied again as they arrive.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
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
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

/**
 * Registered as a DataClient listener from onStart until onStop, so remote config changes reach it
 * only while the screen is started.
 */
public class DialNumeralsConfigActivity extends AppCompatActivity
        implements
        DataClient.OnDataChangedListener{

    private static final String TAG = "DailNActivity";

    /**
     * The same key reads the peer id from the launching intent, stores it across recreation and
     * passes it back when navigating up.
     */
    protected static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    private SwitchCompat mDialNumeralsSwitch;
    private RadioGroup mDialNumeralsTypeRadioGroup;

    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;

    /**
     * Node id of the watch being configured; it forms both the authority and the tail of the
     * config data item path.
     */
    private String mPeerID;
    /**
     * Filled asynchronously in startUp; until it arrives, onDataChanged applies no incoming change
     * because the requester cannot be compared.
     */
    private Node mLocalNode;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    /**
     * Holds the on/off flag and the numeral type ordinal; listeners are attached only after
     * applySettingsFromConfigDataMap sets it, so they never see it null.
     */
    private DataMap mDialNumeralsDataMap;

    final private boolean mDisableListeners = false;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeping the id means a recreated screen does not have to rediscover the watch.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings activity for the wearable
        setContentView(R.layout.activity_dial_numerals_config);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        // A fresh launch takes the id from the intent and a recreation takes it from the saved
        // state; an intent without the key leaves it null, which makes startUp use the first
        // connected node.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mPeerID = null;
            } else {
                mPeerID = extras.getString(STRING_PEER_ID);
            }
        } else {
            mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
        }

        mDialNumeralsTypeRadioGroup = findViewById(R.id.dial_numerals_type_radio_group);

        // Disable the radio buttons by default.
        // Fine-tuned immediately depending on whether
        // the user wants the dial numerals ticks or not.
        for (int i = 0; i < mDialNumeralsTypeRadioGroup.getChildCount(); i++) {
            mDialNumeralsTypeRadioGroup.getChildAt(i).setEnabled(false);
        }

        mDialNumeralsSwitch = findViewById(R.id.dial_numerals_on_off_switch);

        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);
    }

    /**
     * Maps the stored ordinal to a button, e.g. an ordinal equal to ROMAN.ordinal() checks the
     * Roman button; an ordinal matching neither type leaves the current selection as it is.
     */
    private void setupDialNumerallsTypeRadiogroupState() {
        int ordinal = mDialNumeralsDataMap.getInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL");
        if (ordinal == ConfigValuesAndDefaults.NUMERALS_TYPE.ARABIC.ordinal()) {
            mDialNumeralsTypeRadioGroup.check(R.id.dial_numerals_type_arabic_radio_button);
        } else if (ordinal == ConfigValuesAndDefaults.NUMERALS_TYPE.ROMAN.ordinal()) {
            mDialNumeralsTypeRadioGroup.check(R.id.dial_numerals_type_roman_radio_button);
        }
    }

    private void setupDialNumeralsTypeRadioGroupListener() {
        mDialNumeralsTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the type key unchanged, but the map is still sent below.
                if (checkedId == R.id.dial_numerals_type_arabic_radio_button) {
                    mDialNumeralsDataMap.putInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL", ConfigValuesAndDefaults.NUMERALS_TYPE.ARABIC.ordinal());
                } else if (checkedId == R.id.dial_numerals_type_roman_radio_button) {
                    mDialNumeralsDataMap.putInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL", ConfigValuesAndDefaults.NUMERALS_TYPE.ROMAN.ordinal());
                }
                // The whole nested map is sent, not just the changed key, so the on/off flag
                // travels with every type change.
                putDialNumeralsConfigUpdateMessage(mDialNumeralsDataMap);
            }
        });
    }

    /**
     * Radio buttons are enabled only while numerals are on, so the type cannot be changed while
     * they are off.
     */
    private void setupDialNumeralsOnOffState() {
        boolean isOn = mDialNumeralsDataMap.getBoolean("DIAL_NUMERALS_ON_OR_OFF");
        mDialNumeralsSwitch.setChecked(isOn);
        if (isOn) {
            mDialNumeralsSwitch.setText(mSwitchOnText);
        } else {
            mDialNumeralsSwitch.setText(mSwitchOffText);
        }
        for (int i = 0; i < mDialNumeralsTypeRadioGroup.getChildCount(); i++) {
            mDialNumeralsTypeRadioGroup.getChildAt(i).setEnabled(isOn);
        }
    }

    private void setupDialNumeralsOnOffListener() {
        mDialNumeralsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Keeps the same enable-and-label rule as setupDialNumeralsOnOffState, now for a
                // user change.
                for (int i = 0; i < mDialNumeralsTypeRadioGroup.getChildCount(); i++) {
                    mDialNumeralsTypeRadioGroup.getChildAt(i).setEnabled(isChecked);
                }
                if (isChecked) {
                    mDialNumeralsSwitch.setText(mSwitchOnText);
                } else {
                    mDialNumeralsSwitch.setText(mSwitchOffText);
                }

                mDialNumeralsDataMap.putBoolean("DIAL_NUMERALS_ON_OR_OFF", isChecked);
                putDialNumeralsConfigUpdateMessage(mDialNumeralsDataMap);

            }
        });
    }

    /**
     * Sends newConfig under the "DIAL_NUMERALS_DATAMAP" key for mPeerID and reports the result
     * with a success or failure toast.
     */
    private void putDialNumeralsConfigUpdateMessage(Object newConfig) {

        // No update is sent once the activity is going away.
        if(   isDestroyed()
                ||    isFinishing()) {
            return;
        }

        Task<DataItem> task = PhoneSideUtils.updateConfigDataMap(
                getApplicationContext(),
                "DIAL_NUMERALS_DATAMAP",
                newConfig,
                mPeerID,
                true
        );

        task.addOnCompleteListener(new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {

                if(   isDestroyed()
                        ||    isFinishing()) {
                    return;
                }

                // The toast is shown from the UI thread, and the state is checked again inside the
                // runnable because it may run after the check above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(   isDestroyed()
                                ||    isFinishing()) {
                            return;
                        }
                        if (task.isSuccessful()) {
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
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any showing toast so it does not stay up after the screen is hidden.
        mSettingsUpdateToastMessages.cancelToastMessage();

        // Pairs with addListener in startUp; each onStart adds the listener again.
        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated; the only action is the up arrow enabled in onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow returns to the parent screen and carries the peer id along.
            case android.R.id.home:
                navigateToParent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigateToParent() {
        PhoneSideUtils.navigateToParent(this, STRING_PEER_ID, mPeerID);
    }

    /**
     * Runs on every onStart, so the config is read again and the listeners are set again each time
     * the screen becomes visible.
     */
    private void startUp() {

        Wearable.getDataClient(getApplicationContext()).addListener(this);

        // With no peer id, the first connected node is used; if none is connected, nothing loads
        // and the radio buttons stay disabled.
        if (mPeerID == null) {
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes()
                    .addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                        @Override
                        public void onSuccess(List<Node> nodes) {

                            if ((nodes == null)
                                    || (nodes.isEmpty())
                            ) {
                                return;
                            }

                            mPeerID = nodes.get(0).getId();
                            fetchConfigApplySettingAndSetListeners();
                        }
                    }
                    );
        } else {
            fetchConfigApplySettingAndSetListeners();
        }

        // Runs independently of the config read, so mLocalNode may still be null when the first
        // data change arrives.
        Wearable.getNodeClient(getApplicationContext()).getLocalNode()
                .addOnSuccessListener(new OnSuccessListener<Node>() {
                    @Override
                    public void onSuccess(Node node) {
                        mLocalNode = node;
                    }
                });
    }

    private void fetchConfigApplySettingAndSetListeners() {

        if (mPeerID == null) {
            return;
        }

        Uri uri =
                new Uri.Builder()
                        .scheme(PutDataRequest.WEAR_URI_SCHEME)
                        .path("/watch_face_config/Analog" + mPeerID)
                        .authority(mPeerID)
                        .build();
        Task<DataItem> dataItemTask =
                Wearable.getDataClient(getApplicationContext()).getDataItem(uri);

        dataItemTask.addOnCompleteListener(new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {

                // A failed read leaves the controls in their layout state and attaches no
                // listeners.
                if (   isDestroyed()
                    || isFinishing()
                    || !task.isSuccessful()
                ) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(   isDestroyed()
                                ||    isFinishing()) {
                            return;
                        }
                        DataItem result = task.getResult();
                        if (result != null && result.isDataValid()) {

                            // The frozen copy stays usable independently of the task's result.
                            DataItem item = result.freeze();
                            if (item == null || !item.isDataValid()) {
                                return;
                            }
                            DataMap config = DataMapItem.fromDataItem(item).getDataMap();
                            // Listeners are attached only when a non-empty config was applied.
                            if (applySettingsFromConfigDataMap(config)) {
                                setupListeners();
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        if (dataEvents.getStatus().isSuccess()) {
            // Events are frozen so they remain readable after the buffer is released at the end.
            for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem item = event.getDataItem();
                    if (item != null  && item.isDataValid()) {
                        item.getUri().getAuthority();
                        String path = item.getUri().getPath();

                        // Only this watch's config item counts, and the loop stops at the first
                        // match, so later events for the same path in this buffer are ignored.
                        if (    (path != null)
                                && (path.equals("/watch_face_config/Analog" + mPeerID))) {
                            DataMap config = DataMapItem.fromDataItem(item).getDataMap();

                            String requesterNodeId = config.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");

                            // Only apply changes requested by another node.
                            if ((requesterNodeId != null)
                                    && (mLocalNode != null)
                                    && (!requesterNodeId.equals(mLocalNode.getId()))
                            ) {
                                // Nothing is applied when the requester id or the local node is
                                // unknown.
                                if (applySettingsFromConfigDataMap(config)) {
                                    setupListeners();
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The buffer is released on every path, including a failed status.
        dataEvents.release();
    }

    /**
     * Returns false only for a null or empty config; a missing or empty nested map falls back to
     * the defaults and still returns true.
     */
    private boolean applySettingsFromConfigDataMap(final DataMap config) {
        if ((config == null) || (config.isEmpty())) {
            return false;
        }

        mDialNumeralsDataMap = config.getDataMap("DIAL_NUMERALS_DATAMAP");
        if (   (mDialNumeralsDataMap == null)
            || (mDialNumeralsDataMap.isEmpty())
        ) {
            // use the default config values
            mDialNumeralsDataMap = new DataMap();
            mDialNumeralsDataMap.putAll(ConfigValuesAndDefaults.DIAL_NUMERALS_DATAMAP_DEFAULT);
        }
        mDialNumeralsSwitch.setOnCheckedChangeListener(null);
        mDialNumeralsTypeRadioGroup.setOnCheckedChangeListener(null);
        setupDialNumeralsOnOffState();
        setupDialNumerallsTypeRadiogroupState();

        return true;
    }

    private void setupListeners() {
        setupDialNumeralsOnOffListener();
        setupDialNumeralsTypeRadioGroupListener();
    }

}
