/*
 * The phone app's main screen. It lists the connected watches that have the watch face (the
 * config capability is reachable on them) and offers the others in a NodeListDialog; with none
 * that has it, the welcome dialog is posted. The chosen watch is asked for its config and is the
 * peer id handed to every settings screen opened from the entries; its status item's model,
 * release and manufacturer go to Help, feedback and Notifications (with the Wear 2 flag). The
 * accent colour and the presets (built-in and stored) are applied to the chosen watch's config
 * item from here.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.apprater.AppRater;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.ColorAndColorNameAdapter;
import com.prilanix.watch.face.ksana.helpers.ColorAndColorNameItem;
import com.prilanix.watch.face.ksana.helpers.NodeItem;
import com.prilanix.watch.face.ksana.helpers.NodeItemAdapter;
import com.prilanix.watch.face.ksana.helpers.NodeListDialog;
import com.prilanix.watch.face.ksana.helpers.PresetItem;
import com.prilanix.watch.face.ksana.otherActivities.AppIconActivity;
import com.prilanix.watch.face.ksana.otherActivities.HelpActivity;
import com.prilanix.watch.face.ksana.shared.communication.DataPaths;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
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
import java.util.Set;

/**
 * onCreate builds the views and calls onRefreshRequested. The node lookups feed showWatches, which
 * picks a watch through chooseWatch. chooseWatch fetches the status and config, whose results land
 * in applyStatus and applyConfig. Later changes arrive through onDataChanged while the screen is
 * started.
 */
public class CompanionMainConfigActivity extends AppCompatActivity
        implements
            NodeListDialog.WatchListActions,
            DataClient.OnDataChangedListener {

    /**
     * Read from the launching intent or from saved state, and put on every screen intent built
     * here.
     */
    protected static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    /**
     * Static, so there is one value per process: true from onStart to onStop.
     */
    public static boolean mIsCompanionMainConfigActivityActive = false;

    /**
     * Package-visible; onDestroy dismisses it when it is set.
     */
    AlertDialog mGenericAlertDialog;

    /** The entries: label and screen, each opened with the chosen watch's peer id. */
    private static final int[] ENTRY_LABELS = {
            R.string.companion_main_entry_ambient_mode, R.string.companion_main_entry_background,
            R.string.companion_main_entry_dial_numerals, R.string.companion_main_entry_force_english,
            R.string.companion_main_entry_interactivity, R.string.companion_main_entry_notifications,
            R.string.companion_main_entry_second_hand, R.string.companion_main_entry_snowfall,
            R.string.companion_main_entry_top_content_area, R.string.companion_main_entry_save_preset,
            R.string.companion_main_entry_import_preset, R.string.companion_main_entry_app_icon,
            R.string.companion_main_entry_help};
    /**
     * Index i here pairs with index i of ENTRY_LABELS. The button loop runs over
     * ENTRY_LABELS.length, so both arrays must keep the same order and length, currently 13 each.
     */
    private static final Class<?>[] ENTRY_SCREENS = {
            AmbientModeConfigActivity.class, BackgroundConfigActivity.class,
            DialNumeralsConfigActivity.class, ForceEnglishConfigActivity.class,
            InteractivityConfigActivity.class, NotificationsConfigActivity.class,
            SecondHandConfigActivity.class, SnowFallConfigActivity.class,
            TopContentAreaConfigActivity.class, SaveConfigActivity.class,
            ImportConfigActivity.class, AppIconActivity.class,
            HelpActivity.class};

    /**
     * Bound to the main looper, so the posted welcome dialog runs on the UI thread after the
     * current call returns.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from onResume to onPause, and read through isActivityVisible.
     */
    private boolean mIsActivityVisible;
    /**
     * Raised by one on each addToWelcomeDialogDisplayCount call.
     */
    private int mWelcomeDialogDisplayCount;

    /**
     * The chosen watch's node id, or null before one is chosen.
     */
    private String mPeerID;
    /** The chosen watch's status item (empty until it is read): the watch details for Help, feedback and Notifications. */
    private DataMap mStatusDataMap = new DataMap();
    private TextView mWatchNameTextView;
    private ListView mWatchListView;
    /**
     * Filled in showWatches with the connected watches that have the capability. mNodeItemAdapter
     * shows this same list object, so it is cleared and refilled in place and then the adapter is
     * notified.
     */
    private final List<NodeItem> mNodeItems = new ArrayList<>();
    private NodeItemAdapter mNodeItemAdapter;
    /**
     * Holds the connected watches without the capability; the node list dialog shows them through
     * its own adapter over this list.
     */
    private final List<NodeItem> mNodeItemsWithoutWatchFace = new ArrayList<>();
    private NodeItemAdapter mNodeItemsWithoutWatchFaceAdapter;
    private NodeListDialog mNodeListDialog;

    private Spinner mAccentColorSpinner;
    private ColorAndColorNameAdapter mAccentColorAdapter;
    /** The accent colour of the chosen watch's config; a selection of the same colour is not sent. */
    private Integer mAccentColor;
    /**
     * False until the spinner's first onItemSelected call, which is then skipped.
     */
    private boolean mIsInitialAccentColorSelectionReported;

    private ArrayAdapter<PresetItem> mPresetsAdapter;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    boolean isActivityVisible() {
        return mIsActivityVisible;
    }

    void addToWelcomeDialogDisplayCount() {
        mWelcomeDialogDisplayCount++;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the chosen watch across a recreation, so showWatches picks it again.
        savedInstanceState.putString(STRING_PEER_ID, mPeerID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companion_main_config);

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        // The watch to choose first: the one a caller (an up navigation, an import) names.
        if (savedInstanceState == null) {
            mPeerID = getIntent().getStringExtra(STRING_PEER_ID);
        } else {
            mPeerID = savedInstanceState.getString(STRING_PEER_ID);
        }

        mWatchNameTextView = findViewById(R.id.companion_main_watch_name);
        mWatchListView = findViewById(R.id.companion_main_watch_list);
        mNodeItemAdapter = createNodeItemAdapter(mNodeItems);
        mWatchListView.setAdapter(mNodeItemAdapter);
        mWatchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in the list view are positions in mNodeItems.
                chooseWatch(mNodeItems.get(position));
            }
        });
        mNodeItemsWithoutWatchFaceAdapter = createNodeItemAdapter(mNodeItemsWithoutWatchFace);
        mNodeListDialog = new NodeListDialog(this, mNodeItemsWithoutWatchFaceAdapter,
                R.string.node_list_dialog_title, R.string.phrase_install_watch_face_on_watch);

        // Accent colours: the same named colours the watch offers
        String[] colorHexStrings = getResources().getStringArray(R.array.accent_color_hex_string_array);
        // Names pair with hex strings by index, and the loop runs over the hex array's length.
        String[] colorNames = getResources().getStringArray(R.array.accent_color_name_string_array);
        List<ColorAndColorNameItem> colorItems = new ArrayList<>();
        for (int i = 0; i < colorHexStrings.length; i++) {
            colorItems.add(new ColorAndColorNameItem(colorHexStrings[i], colorNames[i]));
        }
        mAccentColorSpinner = findViewById(R.id.companion_main_accent_color_spinner);
        mAccentColorAdapter = new ColorAndColorNameAdapter(this, R.layout.accent_color_item,
                R.id.accent_color_item_label, R.id.accent_color_item_color, colorItems);
        mAccentColorSpinner.setAdapter(mAccentColorAdapter);
        mAccentColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int color = mAccentColorAdapter.getItem(position).getColor();
                // The spinner reports its first selection itself at its first layout. Nothing is
                // sent for that, before the watch's config was read, nor for the config's colour.
                boolean isInitialSelection = !mIsInitialAccentColorSelectionReported;
                // Set on the first call whatever happens next, so only that very first report is
                // treated as the layout's own.
                mIsInitialAccentColorSelectionReported = true;
                // mAccentColor is an Integer and color an int, so == unboxes it and compares
                // values. While mAccentColor is null, no config has been read for this watch and
                // nothing is sent.
                if (isInitialSelection || mAccentColor == null || mAccentColor == color) {
                    return;
                }
                // Stored before sending, so picking the same colour again is not resent.
                mAccentColor = color;
                // Only the ACCENT_COLOR key of the chosen watch's config is written.
                mSettingsUpdateToastMessages.doToastWhenDone(CompanionMainConfigActivity.this,
                        PhoneSideUtils.updateConfigDataMap(getApplicationContext(), "ACCENT_COLOR", color, mPeerID, true));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView presetsListView = findViewById(R.id.companion_main_presets_list);
        mPresetsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<PresetItem>());
        presetsListView.setAdapter(mPresetsAdapter);
        presetsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Presets are applied by their name.
                applyPreset(mPresetsAdapter.getItem(position).getName());
            }
        });

        LinearLayout entries = findViewById(R.id.companion_main_entries);
        for (int i = 0; i < ENTRY_LABELS.length; i++) {
            // Each button keeps its own screen class. The intent is built at click time, so it
            // carries the peer id chosen by then, not the one at creation.
            final Class<?> screen = ENTRY_SCREENS[i];
            Button button = new Button(this);
            button.setText(ENTRY_LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(createScreenIntent(screen));
                }
            });
            entries.addView(button);
        }
        Button shareButton = new Button(this);
        shareButton.setText(R.string.companion_main_entry_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = PhoneSideUtils.createShareAppChooserIntent(CompanionMainConfigActivity.this);
                // When no chooser intent is returned, nothing is started.
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
        });
        entries.addView(shareButton);
        Button feedbackButton = new Button(this);
        feedbackButton.setText(R.string.companion_main_entry_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at click time; before it arrives, the three values are null.
                PhoneSideUtils.createAndStartFeedbackOrHelpViaMailActivity(CompanionMainConfigActivity.this,
                        mStatusDataMap.getString("WEARABLE_MODEL"), mStatusDataMap.getString("WEARABLE_VERSION_RELEASE"),
                        mStatusDataMap.getString("WEARABLE_MANUFACTURER"), 1);
            }
        });
        entries.addView(feedbackButton);

        // The phone app's start: the worker for the watch's requests and the phone status jobs
        PhoneSideUtils.startOrStopWorkerServiceDependentOnConnection(getApplicationContext());
        PhoneSideUtils.scheduleBatteryLevelJobService(getApplicationContext());
        PhoneSideUtils.scheduleCallsSMSJobService(getApplicationContext());

        new AppRater(this, new AppRater.Callback() {
            @Override
            public void onHelpNeeded() {
                // Help opened from the rating dialog gets the same watch details as the Help
                // entry.
                startActivity(createScreenIntent(HelpActivity.class));
            }
        }).showRateDialogIfMeetConditions(true);

        // Starts the first lookup; no watch is chosen until it completes.
        onRefreshRequested();
    }

    /** A screen opened with the chosen watch's peer id; Help and Notifications also get its details. */
    private Intent createScreenIntent(Class<?> screen) {
        // The peer id may still be null here if no watch has been chosen yet.
        Intent intent = new Intent(this, screen).putExtra(STRING_PEER_ID, mPeerID);
        if (screen == HelpActivity.class) {
            intent.putExtra(HelpActivity.STRING_WATCH_NAME, mStatusDataMap.getString("WEARABLE_MODEL"))
                    .putExtra(HelpActivity.STRING_WATCH_VERSION, mStatusDataMap.getString("WEARABLE_VERSION_RELEASE"))
                    .putExtra(HelpActivity.STRING_WATCH_MANUFACTURER, mStatusDataMap.getString("WEARABLE_MANUFACTURER"));
        } else if (screen == NotificationsConfigActivity.class) {
            // Wear 2 by the rule of TopContentAreaConfigActivity.providerSupported
            boolean isWear2Watch = "N".equalsIgnoreCase(mStatusDataMap.getString("WEARABLE_VERSION_CODENAME"))
                    || mStatusDataMap.getInt("WEARABLE_VERSION_SDK_INT") > 23;
            // With an empty status, the codename is null (equalsIgnoreCase(null) is false) and the
            // SDK is 0, giving false. SDK 25 gives true, and codename "N" with SDK 23 also gives
            // true.
            intent.putExtra(NotificationsConfigActivity.STRING_WATCH_MODEL_NAME, mStatusDataMap.getString("WEARABLE_MODEL"))
                    .putExtra(NotificationsConfigActivity.BOOLEAN_IS_WEAR2_WATCH, isWear2Watch);
        }
        return intent;
    }

    private NodeItemAdapter createNodeItemAdapter(List<NodeItem> nodeItems) {
        // Both node lists share one layout and one set of phrases.
        return new NodeItemAdapter(this, R.layout.connected_node_item, R.layout.connected_node_item_dropdown,
                R.id.connected_node_item_label_text_view, R.id.connected_node_item_connection_label_text_view,
                getString(R.string.phrase_watch_connected), getString(R.string.phrase_watch_disconnected),
                getString(R.string.phrase_watch_face_installing), getString(R.string.phrase_checking_watch),
                getString(R.string.phrase_install_watch_face_on_watch), nodeItems);
    }

    /** Looks up the connected watches and which of them have the watch face. */
    @Override
    public void onRefreshRequested() {
        // Two lookups run in sequence: the connected nodes, then the nodes on which the config
        // capability is reachable. Only success is handled; on failure the lists keep their last
        // content.
        Wearable.getNodeClient(getApplicationContext()).getConnectedNodes()
                .addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                    @Override
                    public void onSuccess(final List<Node> nodes) {
                        Wearable.getCapabilityClient(getApplicationContext())
                                .getCapability(getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE)
                                .addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
                                    @Override
                                    public void onSuccess(CapabilityInfo capabilityInfo) {
                                        showWatches(nodes, capabilityInfo.getNodes());
                                    }
                                });
                    }
                });
    }

    private void showWatches(List<Node> connectedNodes, Set<Node> nodesWithWatchFace) {
        // The lookups finish asynchronously and may outlive the screen.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Ids are compared rather than Node objects.
        List<String> idsWithWatchFace = new ArrayList<>();
        for (Node node : nodesWithWatchFace) {
            idsWithWatchFace.add(node.getId());
        }
        mNodeItems.clear();
        mNodeItemsWithoutWatchFace.clear();
        for (Node node : connectedNodes) {
            NodeItem nodeItem = new NodeItem(node.getId(), node.getDisplayName(), node.isNearby(), true);
            // Each connected watch goes into exactly one of the two lists.
            if (idsWithWatchFace.contains(node.getId())) {
                nodeItem.setStatusAvailable(true);
                mNodeItems.add(nodeItem);
            } else {
                mNodeItemsWithoutWatchFace.add(nodeItem);
            }
        }
        mNodeItemAdapter.notifyDataSetChanged();
        mNodeItemsWithoutWatchFaceAdapter.notifyDataSetChanged();

        if (mNodeItems.isEmpty()) {
            // Posted rather than shown inline, so it opens after showWatches returns.
            mHandler.post(new ShowWelcomeDialogRunnable(this, getString(R.string.welcome_dialog_title),
                    String.format(getString(R.string.welcome_dialog_no_watch_with_x_message), getString(R.string.app_name)),
                    getString(R.string.welcome_dialog_open_wear_app_button)));
        } else {
            // A null peer id is looked up as "", which matches no watch. A miss gives -1, which
            // Math.max turns into 0, the first watch; for example, a saved id of a watch now gone
            // chooses the first listed one.
            int position = mNodeItemAdapter.getNodePositionByID(mPeerID == null ? "" : mPeerID);
            chooseWatch(mNodeItems.get(Math.max(position, 0)));
        }
        // Shown whenever a connected watch lacks the watch face, unless the dialog is already
        // open.
        if (!mNodeItemsWithoutWatchFace.isEmpty() && !mNodeListDialog.isShowing()) {
            mNodeListDialog.show();
        }
    }

    /** Makes the watch the peer of every screen opened from here and asks it for its config. */
    private void chooseWatch(NodeItem nodeItem) {
        mPeerID = nodeItem.getId();
        mWatchNameTextView.setText(nodeItem.getDisplayName());
        mWatchListView.setItemChecked(mNodeItems.indexOf(nodeItem), true);
        // Cleared so no value of the previous watch is sent or shown. Colour picks stay blocked
        // until applyConfig reads this watch's colour.
        mAccentColor = null;
        // Help, feedback and Notifications see empty details until this watch's status arrives.
        mStatusDataMap = new DataMap();
        PhoneSideUtils.fetchWearableStatusDataItemForPeerId(getApplicationContext(), mPeerID)
                .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        applyStatus(dataItem);
                    }
                });
        // Asks the watch to write its config; the written item comes in through onDataChanged.
        PhoneSideUtils.sendPathMessage(getApplicationContext(), mPeerID, DataPaths.PATH_HANDHELD_TO_WEARABLE_REQUEST_CONFIG);
        // Reads the item already stored for this peer; its answer can land before or after the
        // requested write.
        PhoneSideUtils.getConfigDataItemWithCallback(getApplicationContext(), mPeerID)
                .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        applyConfig(dataItem);
                    }
                });
    }

    private void applyConfig(DataItem dataItem) {
        // The fetch or event may arrive after the screen has closed.
        if (dataItem == null || !dataItem.isDataValid() || isDestroyed() || isFinishing()) {
            return;
        }
        // freeze() gives a lasting copy, because data items from an event buffer are only valid
        // until the buffer is released.
        DataMap config = DataMapItem.fromDataItem(dataItem.freeze()).getDataMap();
        // Without the key, mAccentColor stays null and spinner picks send nothing.
        if (!config.containsKey("ACCENT_COLOR")) {
            return;
        }
        mAccentColor = config.getInt("ACCENT_COLOR");
        int position = mAccentColorAdapter.getItemPositionByColor(mAccentColor);
        if (position > -1) {
            // The selection made here matches mAccentColor, so if onItemSelected fires for it, it
            // sends nothing.
            mAccentColorSpinner.setSelection(position);
        }
    }

    private void applyStatus(DataItem dataItem) {
        if (dataItem != null && dataItem.isDataValid()
                && dataItem.getUri().getPath().equals(DataPaths.PATH_WEARABLE_STATUS + mPeerID)) {
            mStatusDataMap = DataMapItem.fromDataItem(dataItem.freeze()).getDataMap();
        }
    }

    /** Lists the built-in and stored presets; a missing presets info is written with the built-in ones. */
    private void loadPresets() {
        PhoneSideUtils.getPresetsInfoDataItemWithCallback(getApplicationContext())
                .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        DataMap presetsInfo = null;
                        if (dataItem != null && dataItem.isDataValid()) {
                            presetsInfo = DataMapItem.fromDataItem(dataItem.freeze()).getDataMap();
                        }
                        // A missing or empty info is replaced by the defaults and written, so
                        // later reads find it.
                        if (presetsInfo == null || presetsInfo.isEmpty()) {
                            presetsInfo = PresetsInfo.getDefaultPresetInfo();
                            PhoneSideUtils.putPresetsInfo(getApplicationContext(), presetsInfo);
                        }
                        // The list is rebuilt, not merged, on each call.
                        mPresetsAdapter.clear();
                        for (DataMap preset : PresetsInfo.getWearablePresetDescriptionDataMapsArrayList(presetsInfo)) {
                            mPresetsAdapter.add(new PresetItem(preset.getString(PresetsInfo.KEY_INTERNAL_PRESET_NAME),
                                    preset.getString(PresetsInfo.KEY_INTERNAL_PRESET_DESCRIPTION),
                                    preset.getStringArrayList(PresetsInfo.KEY_INTERNAL_PRESET_TAGS),
                                    preset.getLong(PresetsInfo.KEY_INTERNAL_PRESET_SAVED_TIMESTAMP), null));
                        }
                    }
                });
    }

    /** Writes the stored config of the preset into the chosen watch's config. */
    private void applyPreset(final String presetName) {
        // With no chosen watch there is no config to write.
        if (mPeerID == null) {
            return;
        }
        // Captured so that choosing another watch while the chain runs does not change its target.
        final String peerId = mPeerID;
        mSettingsUpdateToastMessages.doToastWhenDone(CompanionMainConfigActivity.this, Wearable.getNodeClient(getApplicationContext()).getLocalNode()
                .continueWithTask(new Continuation<Node, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<Node> nodeTask) throws Exception {
                        // getResult throws if the local-node lookup failed, which fails the whole
                        // chain and so the task given to doToastWhenDone.
                        final String localNodeId = nodeTask.getResult().getId();
                        return PhoneSideUtils.fetchPresetConfig(getApplicationContext(), peerId, localNodeId, presetName)
                                .continueWithTask(new Continuation<DataItem, Task<DataItem>>() {
                                    @Override
                                    public Task<DataItem> then(@NonNull Task<DataItem> presetTask) throws Exception {
                                        DataItem presetItem = presetTask.getResult();
                                        if (presetItem == null || !presetItem.isDataValid()) {
                                            // The thrown exception fails the task given to
                                            // doToastWhenDone.
                                            throw new Exception("Preset not found: " + presetName);
                                        }
                                        DataMap presetConfig = DataMapItem.fromDataItem(presetItem.freeze()).getDataMap();
                                        // Replaces the peer's config with the preset's map,
                                        // passing the local node id along.
                                        return PhoneSideUtils.replaceConfigDataMap(getApplicationContext(), presetConfig, peerId, localNodeId, true);
                                    }
                                });
                    }
                }));
    }

    /** The chosen watch's config (written on request or by a preset) and status, and the presets info. */
    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            String path = event.getDataItem().getUri().getPath();
            // Deletions and events without a path are skipped.
            if (event.getType() != DataEvent.TYPE_CHANGED || path == null) {
                continue;
            }
            // Only the chosen watch's config is applied.
            if (path.equals(DataPaths.PATH_WEARABLE_CONFIG + mPeerID)) {
                applyConfig(event.getDataItem());
            } else if (path.startsWith(DataPaths.PATH_WEARABLE_STATUS)) {
                // Any status path passes here; applyStatus keeps only the chosen watch's.
                applyStatus(event.getDataItem());
            } else if (path.equals(PresetsInfo.Paths.PATH_PRESET_INFO)) {
                loadPresets();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsCompanionMainConfigActivityActive = true;
        // The listener is only registered while the screen is started; onStop removes it.
        Wearable.getDataClient(getApplicationContext()).addListener(this);
        // Reloaded on each start, so presets saved on other screens show up.
        loadPresets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsCompanionMainConfigActivityActive = false;
        mSettingsUpdateToastMessages.cancelToastMessage();
        // Matches the addListener in onStart, so no data events arrive while the screen is
        // stopped.
        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGenericAlertDialog != null) {
            mGenericAlertDialog.dismiss();
        }
        // Created in every onCreate, so it needs no null check here.
        mNodeListDialog.dismiss();
    }
}
