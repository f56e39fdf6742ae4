/*
 * Phone-side settings screen that switches a single FORCE_ENGLISH flag in a connected watch's
 * config. It resolves the watch's node id, reads the config data item, sets the switch from the
 * top-level FORCE_ENGLISH value and attaches the switch listener only after that read succeeds.
 * Flipping the switch sends just the boolean under the FORCE_ENGLISH key through PhoneSideUtils
 * and shows a toast with the outcome. While the screen is started, changes requested by another
 * node update the switch. mDisableListeners keeps those programmatic updates from being sent back.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prilanix.watch.face.ksana.R;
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
 * Registered as a DataClient listener from onStart until onStop.
 */
public class ForceEnglishConfigActivity extends AppCompatActivity
        implements
            DataClient.OnDataChangedListener {

    private static final String TAG = "ForceEActivity";

    protected static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    /**
     * True only while applySettingsFromConfigDataMap sets the switch from a config, so the
     * listener ignores that programmatic change.
     */
    private boolean mDisableListeners;
    private SwitchCompat mForceEnglishSwitch;

    private CharSequence mSwitchOnText;
    private CharSequence mSwitchOffText;

    /**
     * Node id of the watch being configured; it forms both the authority and the tail of the
     * config data item path.
     */
    private String mPeerID;
    /**
     * Filled asynchronously in startUp; while null, onDataChanged applies nothing.
     */
    private Node mLocalNode;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeping the id means a recreated screen does not have to rediscover the watch.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***** The settings activity for the wearable *****/
        setContentView(R.layout.activity_force_english_config);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        // A fresh launch takes the id from the intent and a recreation takes it from the saved
        // state; an intent without the key leaves it null, so startUp falls back to the first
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

        TextView forceEnglishTextBody = findViewById(R.id.force_english_text_body);
        // The explanation string contains HTML markup that is rendered into styled text.
        forceEnglishTextBody.setText(Html.fromHtml(getResources().getString(R.string.setting_force_english_explanation), Html.FROM_HTML_MODE_LEGACY));

        mForceEnglishSwitch = findViewById(R.id.force_english_on_off_switch);

        mSwitchOnText = getResources().getString(R.string.word_on);
        mSwitchOffText = getResources().getString(R.string.word_off);
    }

    // Show the switch
    private void setupForceEnglishOnOffState(DataMap config) {
        // Reads the flag from the top level of the config map, not from a nested map.
        boolean isForceEnglishOn = config.getBoolean("FORCE_ENGLISH");
        mForceEnglishSwitch.setChecked(isForceEnglishOn);
        if (isForceEnglishOn) {
            mForceEnglishSwitch.setText(mSwitchOnText);
        } else {
            mForceEnglishSwitch.setText(mSwitchOffText);
        }
    }

    private void setupForceEnglishOnOffListener() {

        mForceEnglishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Skips the label update and the send while the state is being applied from a
                // config.
                if (mDisableListeners) {
                    return;
                }

                if (isChecked) {
                    mForceEnglishSwitch.setText(mSwitchOnText);
                } else {
                    mForceEnglishSwitch.setText(mSwitchOffText);
                }

                // Only the bare boolean is sent, boxed into the Object parameter, not a whole map.
                putForceEnglishConfigUpdateMessage(isChecked);
            }
        });
    }

    private void putForceEnglishConfigUpdateMessage(Object newConfig) {

        // No update is sent once the activity is going away.
        if(   isDestroyed()
                ||    isFinishing()) {
            return;
        }

        Task<DataItem> task = PhoneSideUtils.updateConfigDataMap(
                getApplicationContext(),
                "FORCE_ENGLISH",
                newConfig,
                mPeerID,
                true);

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
     * Runs on every onStart, so the config is read again and the listener is set again each time
     * the screen becomes visible.
     */
    private void startUp() {

        Wearable.getDataClient(getApplicationContext()).addListener(this);

        // With no peer id, the first connected node is used; if none is connected, nothing loads
        // and no listener is attached.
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

                            fetchConfigAndApplySettingsAndAddListeners();
                        }
                    }
                    );
        } else {
            fetchConfigAndApplySettingsAndAddListeners();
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

    private void fetchConfigAndApplySettingsAndAddListeners() {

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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed read leaves the switch in its layout state with no listener
                        // attached.
                        if (task.isSuccessful()) {
                            DataItem result = task.getResult();
                            if (result != null && result.isDataValid()) {

                                DataItem item = result.freeze();
                                if (item == null || !item.isDataValid()) {
                                    return;
                                }

                                DataMap config = DataMapItem.fromDataItem(item).getDataMap();
                                // The listener is attached only when a non-empty config was
                                // applied.
                                if (applySettingsFromConfigDataMap(config)) {
                                    setupListeners();
                                }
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
                        // match.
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
                                applySettingsFromConfigDataMap(config);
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
     * Returns false only for a null or empty config; otherwise it returns true as soon as the
     * switch update has been run or posted.
     */
    private boolean applySettingsFromConfigDataMap(final DataMap config) {
        if ((config == null) || (config.isEmpty())) {
            return false;
        }

        // Keep the switch listener from sending the applied state back as an update.
        mDisableListeners = true;
        // On the UI thread, runOnUiThread runs the block at once, so the flag is set and cleared
        // around setChecked in one pass; from another thread the flag stays set until the posted
        // block runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupForceEnglishOnOffState(config);
                mDisableListeners = false;
            }
        });

        return true;
    }


    /**
     * Only one control exists, so one listener is set.
     */
    private void setupListeners() {
        setupForceEnglishOnOffListener();
    }

}
