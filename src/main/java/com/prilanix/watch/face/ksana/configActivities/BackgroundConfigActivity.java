/*
 * Lets the phone user choose the watch face background and keeps that choice in sync with the
 * watch through the Wearable data layer. On each start it resolves the local node and a peer node
 * ID, registers for data changes, and reads the watch's config data item at a path built from the
 * peer ID. applySettingsFromConfigDataMap pulls out the background flag map, reads a separate
 * watch status item to decide whether the data-provider background is offered, then rebuilds the
 * spinner and attaches its selection listener once. A user selection rewrites the shared
 * mBackgroundDataMap so that only the chosen flag is true, sends it to the watch, and shows a
 * toast with the result; mDisableListeners keeps code-driven selections from being sent back.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.ImageAndNameAdapter;
import com.prilanix.watch.face.ksana.helpers.ImageAndNameItem;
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

import java.util.ArrayList;
import java.util.List;

public class BackgroundConfigActivity extends AppCompatActivity implements
        DataClient.OnDataChangedListener {

    private static final String TAG = "BgActivity";

    /**
     * Used as the intent extra key, as the saved-state key, and when handing the peer on to the
     * parent screen.
     */
    protected static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    /**
     * Node ID of the watch being configured. It is both the authority and a path suffix of every
     * data item read here, so nothing loads until it is set; null makes startUp fall back to the
     * first connected node.
     */
    private String mPeerID;

    /**
     * True while code changes the spinner selection, so the selection listener skips those changes
     * instead of sending them to the watch.
     */
    private boolean mDisableListeners = false;

    /**
     * Starts false, so the data-provider background stays hidden until the watch status item shows
     * support.
     */
    private boolean mProviderSupported = false;

    private Spinner      mBackgroundSpinner;
    /**
     * Boolean flags keyed by each Background's data map key. The listener edits it in place, and
     * the whole map is sent to the watch on every selection.
     */
    private DataMap      mBackgroundDataMap;
    private TextView     mAddProviderOnWatchMessageTextView;
    /**
     * Filled asynchronously by startUp; while it is null, onDataChanged applies no remote updates
     * because it cannot compare requester IDs.
     */
    private Node         mLocalNode;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Keeps the chosen peer so a recreated activity edits the same watch rather than picking a
        // connected node again.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_config);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        if (savedInstanceState == null) {
            // On a fresh start the peer comes from the launching intent. With no extras it is
            // null, so startUp falls back to the connected-node lookup.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                mPeerID = null;
            } else {
                mPeerID = bundle.getString(STRING_PEER_ID);
            }
        } else {
            mPeerID = (String) savedInstanceState.getSerializable(STRING_PEER_ID);
        }

        mBackgroundSpinner = findViewById(R.id.background_spinner);
        mAddProviderOnWatchMessageTextView = findViewById(R.id.background_add_provider_on_watch_message);
        // Wraps the layout's text in square brackets, e.g. "Add provider" becomes "[Add
        // provider]". Doing it in onCreate brackets it once per activity instance, not on every
        // start.
        String bracketedText = "[" + mAddProviderOnWatchMessageTextView.getText() + "]";

        mAddProviderOnWatchMessageTextView.setText(bracketedText);
    }

    // Setup appearance and spinner.
    private void setupBackgroundSpinnerState() {

        // Nothing is shown until a config has been applied; applySettingsFromConfigDataMap always
        // sets this map before calling here.
        if (mBackgroundDataMap == null) {
            return;
        }

        // Moves to the first position without animation before the adapter is replaced.
        mBackgroundSpinner.setSelection(0, false);

        List<ImageAndNameItem> items = new ArrayList<>();

        int imageID;

        // Builds one item per Background value in enum order, leaving out the data-provider entry
        // when the watch lacks support.
        for (ConfigValuesAndDefaults.Background background : ConfigValuesAndDefaults.Background.values()) {

            if (!mProviderSupported) {
                if (background == ConfigValuesAndDefaults.Background.DATA_PROVIDER_BG) {
                    continue;
                }
            }

            imageID = background.getDrawableResourceID();
            // A drawable ID of -1 marks a plain-colour background, so the item gets the colour and
            // no image; otherwise it gets the image and -1 as its colour.
            if (imageID == -1) {
                items.add(new ImageAndNameItem(background.getNameInUse(this), -1, null, background.getColor()));
            } else {
                items.add(new ImageAndNameItem(background.getNameInUse(this), imageID, null, -1));
            }
        }

        ImageAndNameAdapter adapter = new ImageAndNameAdapter(this, R.layout.image_and_name_item, R.layout.image_and_name_item_dropdown, R.id.item_name, R.id.item_image_view, items);

        mBackgroundSpinner.setAdapter(adapter);

        // Selects the first background whose flag is true, by enum ordinal; e.g. a true flag on
        // the value with ordinal 2 selects position 2. If no flag is true, the selection stays at
        // 0.
        for (ConfigValuesAndDefaults.Background background : ConfigValuesAndDefaults.Background.values()) {

            if (!mProviderSupported) {
                if (background == ConfigValuesAndDefaults.Background.DATA_PROVIDER_BG) {
                    // Without provider support the hint is hidden and the data-provider flag is
                    // never checked.
                    mAddProviderOnWatchMessageTextView.setVisibility(View.GONE);
                    continue;
                }
            }

            String key = background.getDataMapKey();
            if (mBackgroundDataMap.getBoolean(key)) {
                mBackgroundSpinner.setSelection(background.ordinal(), false);
                // The hint about adding a provider on the watch is shown only when the
                // data-provider background is the selected one.
                if (background == ConfigValuesAndDefaults.Background.DATA_PROVIDER_BG) {
                    mAddProviderOnWatchMessageTextView.setVisibility(View.VISIBLE);
                } else {
                    mAddProviderOnWatchMessageTextView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

  // Send the updated background config to the watch.
  private void putConfigUpdateMessage(Object configData) {

      // No update starts once the activity is going away, since the completion path shows toasts
      // owned by this activity.
      if (isDestroyed() || isFinishing()) {
          return;
      }

      // Passes the map to PhoneSideUtils under the BACKGROUND_DATAMAP key, the same key
      // applySettingsFromConfigDataMap reads, together with the peer ID. The returned task reports
      // success or failure.
      PhoneSideUtils.updateConfigDataMap(getApplicationContext(),
                                             "BACKGROUND_DATAMAP",
                                             configData,
                                             mPeerID,
                                             true)
                                             .addOnCompleteListener(new OnCompleteListener<DataItem>() {
                                                 @Override
                                                 public void onComplete(final Task<DataItem> task) {

                                                     // The lifecycle is checked on completion and again
                                                     // inside the posted runnable, because the activity
                                                     // can finish between the two.
                                                     if (isDestroyed() || isFinishing()) {
                                                         return;
                                                     }

                                                     // Posted to the UI thread so the toast is shown from
                                                     // the main thread whatever thread runs the
                                                     // completion callback.
                                                     runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             if (isDestroyed() || isFinishing()) {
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
        // Runs on every start, so the config is read from the watch again each time the screen
        // comes back to the foreground.
        startUp();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Cancels any pending toast and removes the data listener. This pairs with addListener in
        // startUp, so repeated start and stop cycles never stack listeners.
        mSettingsUpdateToastMessages.cancelToastMessage();

        // Stop listening for changes to the watch config.
        Wearable.getDataClient(
                getApplicationContext())
                .removeListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything; the only item handled is the action bar's home
        // button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Passes the peer ID upward so the parent screen keeps working with the same
                // watch.
                PhoneSideUtils.navigateToParent(
                        this,
                        STRING_PEER_ID,
                        mPeerID);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startUp() {

        // Establish local node.
        Wearable.getNodeClient(getApplicationContext()).
                getLocalNode().addOnSuccessListener(
                        new OnSuccessListener<Node>() {
                            @Override
                            public void onSuccess(Node node) {

                                // onDataChanged needs this ID to tell this device's own writes
                                // from another node's.
                                mLocalNode = node;
                            }
                        });
                // Registered before the local node is known, so data events that arrive first are
                // dropped by onDataChanged.
                Wearable.getDataClient(getApplicationContext()).addListener(BackgroundConfigActivity.this);

        // Establish our peer id if we do not have one yet.
        if (mPeerID == null) {
            // Takes the first connected node as the peer. With no nodes, nothing is fetched and
            // the spinner stays empty.
            Wearable.getNodeClient(getApplicationContext()).
                    getConnectedNodes().
                    addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                        @Override
                        public void onSuccess(List<Node> nodes) {
                            if (nodes != null && !nodes.isEmpty()) {
                                mPeerID = nodes.get(0).getId();
                                if (mPeerID != null) {
                                    fetchConfigAndApplySettings();
                                }
                            }
                        }
                    });
        } else {
            // A peer from the intent or saved state allows an immediate fetch.
            fetchConfigAndApplySettings();
        }
    }

    // Fetch config from watch on start.
    private void fetchConfigAndApplySettings() {

        if (mPeerID == null) {
            return;
        }

        // For peer "abc" this gives authority "abc" and path "/watch_face_config/Analogabc". The
        // ID is added to the path with no slash, and onDataChanged matches the same string.
        Uri configUri = new Uri.Builder()
                .scheme("wear").path("/watch_face_config/Analog" + mPeerID)
                .authority(mPeerID)
                .build();

        Wearable.getDataClient(getApplicationContext()).getDataItem(configUri).addOnCompleteListener(
                new OnCompleteListener<DataItem>() {
                    @Override
                    public void onComplete(Task<DataItem> task) {
                        // A failed read is dropped silently and the spinner keeps whatever it
                        // showed before.
                        if (task.isSuccessful()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    DataItem dataItem = task.getResult();

                                    if (dataItem == null || !dataItem.isDataValid()) return;

                                    // Freezes the item so its data stays usable on its own before
                                    // it is turned into a DataMap.
                                    DataItem configItem = dataItem.freeze();

                                    if (configItem == null || !configItem.isDataValid()) return;

                                    DataMap watchConfig = DataMapItem.fromDataItem(configItem).getDataMap();
                                    applySettingsFromConfigDataMap(watchConfig);
                                }
                            });
                        }
                    }
                });
    }

    // Listen for config change data messages, and apply any updates.
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // The buffer is released at the end whether or not its status succeeded.
        if (dataEvents.getStatus().isSuccess()) {

            // freezeIterable gives events that stay usable after dataEvents.release() below.
            for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {

                if (event.getType() == DataEvent.TYPE_CHANGED) {

                    DataItem dataItem = event.getDataItem();
                    if (dataItem == null || !dataItem.isDataValid()) continue;
                    Uri uri = dataItem.getUri();
                    uri.getAuthority();
                    String path = uri.getPath();

                    // Only this peer's config item matters, and the path is the one
                    // fetchConfigAndApplySettings reads.
                    if (path != null && path.equals("/watch_face_config/Analog" + mPeerID)) {
                        DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();
                        String requesterNodeID = dataMap.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID");
                        // Only apply updates requested by another node.
                        if (requesterNodeID != null && mLocalNode != null) {
                            // Updates with a missing requester ID, or that arrive before the local
                            // node is known, are not applied. When the requester is this node, the
                            // update is not applied either.
                            if (!requesterNodeID.equals(mLocalNode.getId())) {
                                // The call only posts work to the UI thread; the posted runnable
                                // sets and clears the flag again around its own spinner changes.
                                mDisableListeners = true;
                                applySettingsFromConfigDataMap(dataMap);
                                mDisableListeners = false;
                            }
                        }

                        // Handles at most one matching config event per buffer.
                        break;
                    }
                }
            }
        }

        dataEvents.release();
    }

    // Apply the config from the watch and set up the spinner and its listener.
    private boolean applySettingsFromConfigDataMap(final DataMap dataMapParam) {

        // Returns false with nothing applied for a null or empty map. True only means the work was
        // posted, not that the spinner was updated.
        if (dataMapParam == null || dataMapParam.isEmpty()) {
            return false;
        }

        runOnUiThread(new Runnable() {

            final DataMap config = dataMapParam;

            @Override
            public void run() {

                // Blocks the selection listener while this config is being applied.
                mDisableListeners = true;

                // Fall back to the defaults when the background data map is missing.
                mBackgroundDataMap = config.getDataMap("BACKGROUND_DATAMAP");
                if (mBackgroundDataMap == null || mBackgroundDataMap.isEmpty()) {
                    // Falls back to a copy of the shared default flag map, so the spinner always
                    // has a selection source.
                    mBackgroundDataMap = new DataMap();
                    mBackgroundDataMap.putAll(ConfigValuesAndDefaults.Background.BACKGROUND_DATAMAP_DEFAULT);
                }

                Uri.Builder builder = new Uri.Builder();
                // The status path has the peer ID appended with no slash, like the config path,
                // e.g. "/watch_face_config/Analog/wearable_status" + "abc".
                final String path = "/watch_face_config/Analog/wearable_status" + mPeerID;
                Uri uri = builder.scheme("wear").path(path).authority(mPeerID).build();
                Wearable.getDataClient(getApplicationContext()).getDataItem(uri).addOnCompleteListener(
                        new OnCompleteListener<DataItem>() {
                            @Override
                            public void onComplete(Task<DataItem> task) {

                                // If the status read fails, mProviderSupported keeps its previous
                                // value (false at first), and the spinner is still rebuilt below.
                                if (task.isSuccessful()) {

                                    mDisableListeners = true;

                                    DataItem dataItem = task.getResult();
                                    if (dataItem != null && dataItem.isDataValid()) {
                                        DataItem statusItem = dataItem.freeze();
                                        if (statusItem != null && statusItem.isDataValid()) {
                                            DataMap watchStatus = DataMapItem.fromDataItem(statusItem).getDataMap();

                                            mProviderSupported = isProviderSupported(watchStatus);
                                        }
                                    }
                                }

                                // The spinner is filled before the listener is attached, and both
                                // run whether or not the status read succeeded.
                                setupBackgroundSpinnerState();
                                setupBackgroundAlternativeListener();

                                mDisableListeners = false;
                            }
                        });

                // Cleared right after the status read starts. Its completion handler runs later
                // and sets and clears the flag itself.
                mDisableListeners = false;
            }
        });

        return true;
    }


    /**
     * Reports no support only when the status has a codename and an SDK level of 23 or lower. For
     * example, SDK 23 with a codename gives false and SDK 25 gives true; a null status or a
     * missing codename counts as supported.
     */
    private boolean isProviderSupported(DataMap watchStatus) {

        if (watchStatus != null) {
            String codeName = watchStatus.getString("WEARABLE_VERSION_CODENAME");
            int sdkInt = watchStatus.getInt("WEARABLE_VERSION_SDK_INT");
            if (codeName != null && sdkInt <= 23) {
                return false;
            }
        }

        return true;
    }

    /**
     * Attaches the selection listener the first time only. Later calls return early because the
     * listener is already set, so exactly one listener ever sends updates.
     */
    private void setupBackgroundAlternativeListener() {

        if (isDestroyed() || isFinishing()) {
            return;
        }


        // Later config applications reach here too, so this check keeps a second listener from
        // being attached.
        if (mBackgroundSpinner.getOnItemSelectedListener() != null) {
            return;
        }

        // Setup background change listener for alternatives.
        mDisableListeners = true;

        mBackgroundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                if (mDisableListeners) {
                    return;
                }

                // The layout after a config is applied reports the selection read from it; that is no change.
                if (mBackgroundDataMap.getBoolean(ConfigValuesAndDefaults.Background.values()[pos].getDataMapKey())) {
                    return;
                }

                // The selected item is matched to a Background by its trimmed display name, not by
                // position, so matching still works when the data-provider entry is left out of
                // the list.
                ImageAndNameItem selectedItem = (ImageAndNameItem) mBackgroundSpinner.getSelectedItem();

                for (ConfigValuesAndDefaults.Background background : ConfigValuesAndDefaults.Background.values()) {
                    String nameInUse = background.getNameInUse(BackgroundConfigActivity.this).trim();
                    String itemName = selectedItem.getName().trim();
                    // Every flag is cleared before the name comparison, so after the loop only the
                    // matching background's flag is true; e.g. picking a colour entry sets its key
                    // true and all others false.
                    mBackgroundDataMap.putBoolean(background.getDataMapKey(), false);

                    // This is where the selected item is found.
                    if (itemName.equals(nameInUse)) {

                        if (!mBackgroundDataMap.getBoolean(background.getDataMapKey())) {
                            mBackgroundDataMap.putBoolean(background.getDataMapKey(), true);
                            if (background.equals(ConfigValuesAndDefaults.Background.DATA_PROVIDER_BG)) {
                                mAddProviderOnWatchMessageTextView.setVisibility(View.VISIBLE);
                            } else {
                                mAddProviderOnWatchMessageTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (mBackgroundDataMap.getBoolean(background.getDataMapKey())) {
                            mBackgroundDataMap.putBoolean(background.getDataMapKey(), false);
                        }
                    }
                }

                // Sends the whole flag map, not just the changed key, so the watch receives a
                // complete background state.
                putConfigUpdateMessage(mBackgroundDataMap);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // From here on, only user selections (flag false) are sent to the watch.
        mDisableListeners = false;
    }
}
