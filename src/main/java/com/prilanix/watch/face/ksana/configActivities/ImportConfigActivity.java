/*
 * Lets the user import a shared watch face preset from a text code onto one or more reachable
 * watches chosen with checkboxes. The code can arrive through a deep link's "q" query parameter or
 * be pasted from the clipboard. A text watcher and the checkbox listeners keep the import button
 * enabled only when there is a code and at least one watch is checked. On each start, a capability
 * query rebuilds the watch list, and a status data item for each watch supplies its label. On
 * import, the decoded DataMap gets defaults for missing keys and is written per checked node,
 * followed by a path message, a toast and finishing the activity.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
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
 * Activity to import a shared watch face preset.
 */
public class ImportConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener {

    private static final String TAG = "ImpoActivity";
    /**
     * Read from the extras or saved state under STRING_LOCAL_ID and written back in
     * onSaveInstanceState.
     */
    private String mLocalPeerID;

    /**
     * Serves as the intent extra key, the saved-state key for mPeerID, and the extra handed to
     * CompanionMainConfigActivity after a deep-link import.
     */
    public static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    public static final String STRING_LOCAL_ID = "LOCAL_ID";

    // Request code for launching the Play Services Connection Resolution via startActivityForResult
    private static final int REQUEST_RESOLVE_CONNECTION_ERROR = 1001;

    /**
     * Saved-state key for mResolvingConnectionError, so a resolution already in progress is not
     * started again after recreation.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private boolean mResolvingConnectionError = false;
    /**
     * The watch this screen was opened for. It is kept as "" rather than null, so string checks on
     * it cannot throw.
     */
    private String mPeerID;

    // Dialog to show Play Services error in case of mResolvingConnectionError
    private static final String DIALOG_ERROR = "dialog_error";

    /**
     * Raw value of the deep link's "q" parameter. Any non-null value, even "", makes
     * isOpenedFromDeepLink true.
     */
    private String mGetQueryParameterContentWithImportCode;
    private LinearLayout mConnectedWatchesLinearLayout;
    /**
     * Node ids whose checkboxes should be checked. This list is seeded from extras or saved state,
     * grown by auto-checking a lone watch, changed by the checkbox listeners and saved on
     * rotation, so the selection outlives a rebuild of the list.
     */
    private ArrayList<String> mCheckedPeerIds = new ArrayList<>();
    public static final String STRING_ARRAY_LIST_WITH_CHECKED_PEER_IDS = "ARRAY_WITH_CHECKED_PEER_IDS";

    private ClipboardManager mClipboardManager;
    private EditText mImportCodeEditText;
    private Button mClearImportCodeButton;
    private Button mPasteImportCodeFromClipboardButton;
    private Button mImportButton;
    private Button mCancelImportButton;
    private float mInitialIImportCodeEditTextTextSize;

    /**
     * Nodes from the latest capability result, minus a non-nearby "cloud" entry. getCheckedNodes
     * maps checkbox tags back onto these, so a checkbox whose node is not in this list never
     * counts as checked.
     */
    private final List<Node> mConnectedAndNearbyNodes = new ArrayList<>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Play Services resolution request is handled. Its flag is cleared whatever the
        // result, so a later failure can start a new resolution, but the watch list is rebuilt
        // only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_RESOLVE_CONNECTION_ERROR:
                // If we received a RESULT_OK, start up again.
                mResolvingConnectionError = false;

                if (resultCode == RESULT_OK) {
                    startUp();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_import_config);

        // Only ACTION_VIEW intents are read as deep links. Uri.getQueryParameter returns null when
        // "q" is absent and "" when it is present but empty.
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                mGetQueryParameterContentWithImportCode = uri.getQueryParameter("q");

            }
        }

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // A fresh launch reads the peer id, preselected ids and local id from the intent extras,
        // while recreation reads them from the bundle written in onSaveInstanceState. Both paths
        // turn null into "" or an empty list.
        if (savedInstanceState == null) {
            // Retrieves the extras from the intent
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mPeerID = "";
            } else {
                mPeerID = extras.getString(STRING_PEER_ID);
                if (mPeerID == null) {
                    mPeerID = "";
                }

                mCheckedPeerIds = extras.getStringArrayList(STRING_ARRAY_LIST_WITH_CHECKED_PEER_IDS);
                if (mCheckedPeerIds == null) {
                    mCheckedPeerIds = new ArrayList<>();
                }

                mLocalPeerID = extras.getString(STRING_LOCAL_ID);
            }
            mResolvingConnectionError = false;
        } else {
            // Retrieves the value of 'extras' from the bundle only if we are restoring from an
            // instance of this class
            mPeerID = savedInstanceState.getString(STRING_PEER_ID);
            if (mPeerID == null) {
                mPeerID = "";
            }

            mCheckedPeerIds = savedInstanceState.getStringArrayList(STRING_ARRAY_LIST_WITH_CHECKED_PEER_IDS);

            if (mCheckedPeerIds == null) {
                mCheckedPeerIds = new ArrayList<>();
            }

            mLocalPeerID = savedInstanceState.getString(STRING_LOCAL_ID);

            mResolvingConnectionError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        }

        // When the activity was opened for a specific watch and nothing is preselected, that watch
        // is checked by default once its checkbox appears.
        if (mPeerID != null && !mPeerID.isEmpty() && mCheckedPeerIds != null &&  mCheckedPeerIds.isEmpty()) {
            mCheckedPeerIds.add(mPeerID);
        }

        mConnectedWatchesLinearLayout = findViewById(R.id.import_preset_to_these_watches_linearlayout);

        mClearImportCodeButton = findViewById(R.id.clear_import_code);
        mPasteImportCodeFromClipboardButton = findViewById(R.id.paste_from_clipboard);
        if (mPasteImportCodeFromClipboardButton != null) {
            mPasteImportCodeFromClipboardButton.setEnabled(false);
        }
        mImportButton = findViewById(R.id.import_button);
        mCancelImportButton = findViewById(R.id.cancel_import_button);
        // Import starts disabled. It is enabled once a code is present and a watch checkbox is
        // checked, either here for a deep-link code or later by the watcher and checkbox code.
        mImportButton.setEnabled(false);
        mImportCodeEditText = findViewById(R.id.import_code_edittext);

        if (mGetQueryParameterContentWithImportCode != null && !mGetQueryParameterContentWithImportCode.isEmpty()) {
            mImportCodeEditText.setText(mGetQueryParameterContentWithImportCode);
            mImportButton.setEnabled(true);
        }

        // Clear is only useful with text in the field, and paste only into an empty field. The
        // clipboard check below then turns paste off again when there is nothing to paste.
        if (mImportCodeEditText.getText().length() == 0) {
            mClearImportCodeButton.setEnabled(false);
            mPasteImportCodeFromClipboardButton.setEnabled(true);
        } else {
            mPasteImportCodeFromClipboardButton.setEnabled(false);
        }

        String lastCopiedDataFromClipboardString = getLastCopiedTextFromClipboard();
        if (lastCopiedDataFromClipboardString.isEmpty()) {
            mPasteImportCodeFromClipboardButton.setEnabled(false);
        } else {
            if (mImportCodeEditText.getText().length() == 0) {
                mPasteImportCodeFromClipboardButton.setEnabled(true);
            }
        }

        // Setting the text from a deep link, paste or clear all pass through this watcher, which
        // keeps the three buttons in sync with the field.
        mImportCodeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // An empty field turns import and clear off. Paste is offered again only when the
                // clipboard still holds text.
                if (s.length() == 0) {
                    mImportButton.setEnabled(false);
                    mClearImportCodeButton.setEnabled(false);
                    String lastCopiedDataFromClipboard = getLastCopiedTextFromClipboard();
                    if (!lastCopiedDataFromClipboard.isEmpty()) {
                        mPasteImportCodeFromClipboardButton.setEnabled(true);
                    }
                } else {

                    // A non-empty field only enables import when some watch is checked. It never
                    // disables import here, so the checkbox listeners handle unchecking.
                    List<Node> checkedNodes = getCheckedNodes();
                    if (!checkedNodes.isEmpty()) {
                        mImportButton.setEnabled(true);
                    }

                    mClearImportCodeButton.setEnabled(true);
                    mPasteImportCodeFromClipboardButton.setEnabled(false);

                }

            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        setupButtonListeners();
    }

    /**
     * Returns the trimmed text of the first clipboard item when the primary clip is plain text or
     * HTML, and "" otherwise. It never returns null, so callers can call isEmpty directly.
     */
    private String getLastCopiedTextFromClipboard() {
        String lastCopiedDataFromClipboardString = "";

        if (mClipboardManager != null && mClipboardManager.hasPrimaryClip()) {
            ClipDescription clipDesc = mClipboardManager.getPrimaryClipDescription();

            if (clipDesc != null && (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
                ClipData clipData = mClipboardManager.getPrimaryClip();

                if (clipData != null) {
                    // A clip with a matching MIME type is read at index 0 only, so text from any
                    // further items is ignored.
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        CharSequence clipItemCharSequence = item.getText();

                        if (clipItemCharSequence != null) {
                            String clipItemString = clipItemCharSequence.toString();
                            String clipItemStringTrimmed = clipItemString.trim();

                            if (clipItemStringTrimmed != null) {
                                lastCopiedDataFromClipboardString = clipItemStringTrimmed;
                            }
                        }
                    }
                }
            }
        }

        return lastCopiedDataFromClipboardString;
    }

    /**
     * A code counts as valid only if, after trimming, Utils.unGZipAndBase64DecodeDataMapString
     * yields a non-null DataMap that holds an "ACCENT_COLOR" key. Null, blank, undecodable text or
     * a map without that key all give false.
     */
    private boolean isImportCodeValid(String importCode) {
        if (importCode != null) {
            String importCodeTrimmed = importCode.trim();
            if (!importCodeTrimmed.isEmpty()) {
                DataMap importedConfigDataMap = Utils.unGZipAndBase64DecodeDataMapString(importCodeTrimmed);

                if (importedConfigDataMap != null) {
                    if (importedConfigDataMap.containsKey("ACCENT_COLOR")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the ids and flag that onCreate restores on recreation. mCheckedPeerIds reflects
        // the checkbox state at this moment, because the checkbox listeners edit it directly.
        outState.putString(STRING_PEER_ID, mPeerID);
        outState.putString(STRING_LOCAL_ID, mLocalPeerID);
        outState.putStringArrayList(STRING_ARRAY_LIST_WITH_CHECKED_PEER_IDS, mCheckedPeerIds);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingConnectionError);
    }

    /**
     * Attaches handlers to the clear, paste, import and cancel buttons. It is called once from
     * onCreate, after the views have been found.
     */
    private void setupButtonListeners() {

        if (isDestroyed() || isFinishing()) {
            return;
        }

        mClearImportCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    public void run() {

                        if (isDestroyed() || isFinishing()) {
                            return;
                        }

                        // Clearing the text fires the text watcher, which disables import and
                        // clear and may enable paste.
                        mImportCodeEditText.setText("");
                    }
                });

            }
        });

        // Pasting replaces the field with the clipboard text, which fires the text watcher. It
        // then shows at most one toast: "empty" when there was nothing to paste, or "invalid" when
        // the pasted text fails isImportCodeValid.
        mPasteImportCodeFromClipboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                // Marks that the empty-clipboard toast was already shown, so the invalid-code
                // toast is skipped for the same paste.
                boolean exactBoolean = false;

                String lastCopiedDataFromClipboard = getLastCopiedTextFromClipboard();
                if (lastCopiedDataFromClipboard != null) {
                    lastCopiedDataFromClipboard = lastCopiedDataFromClipboard.trim();

                    mImportCodeEditText.setText(lastCopiedDataFromClipboard);

                    if (lastCopiedDataFromClipboard.isEmpty()) {
                        exactBoolean = true;

                        runOnUiThread(new Runnable() {

                            public void run() {

                                if (isDestroyed() || isFinishing()) {
                                    return;
                                }

                                Toast.makeText(ImportConfigActivity.this, getResources().getString(R.string.import_paste_from_clipboard_empty), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                // The invalid toast does not remove the pasted text. The field keeps it, so the
                // user can still see and edit it.
                if (!exactBoolean && !isImportCodeValid(lastCopiedDataFromClipboard)) {
                    runOnUiThread(new Runnable() {

                        public void run() {

                            if (isDestroyed() || isFinishing()) {
                                return;
                            }

                            Toast.makeText(ImportConfigActivity.this, getResources().getString(R.string.import_paste_from_clipboard_code_invalid), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });

        mImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Decodes the trimmed field text once. The decoded map is reused for the write, so
                // the code is not parsed a second time.
                Editable editableText = mImportCodeEditText.getText();

                String importCode;
                DataMap importedConfigDataMap = null;
                boolean importCodeValid = false;
                boolean pastedSomething = false;

                if (editableText != null) {
                    importCode = editableText.toString();
                    importCode = importCode.trim();

                    if (!importCode.isEmpty()) {
                        importedConfigDataMap = Utils.unGZipAndBase64DecodeDataMapString(importCode);

                        pastedSomething = true;

                        if (importedConfigDataMap != null) {
                            // Only a code that could not be decoded at all counts as "pasted something"
                            pastedSomething = false;
                            // A map that decodes but lacks "ACCENT_COLOR" is not imported, and
                            // because pastedSomething is now false, no toast is shown for it
                            // either.
                            importCodeValid = importedConfigDataMap.containsKey("ACCENT_COLOR");

                        }
                    }
                }

                // The map is completed with defaults for missing keys before it is sent, so every
                // checked watch receives the same full map.
                if (importCodeValid) {

                    //prepare importedConfigDataMap here

                    ConfigUtils.setDefaultValuesForMissingConfigKeys(importedConfigDataMap, ImportConfigActivity.this);

                    // send config data for each checked node
                    List<Node> checkedNodes = getCheckedNodes();
                    if (!checkedNodes.isEmpty()) {

                        // Each checked node is handled independently. The local node id is looked
                        // up first, then the map is written for that node, and the message, toast
                        // and possible navigation follow only when the write yields a valid
                        // DataItem.
                        for (Node checkedNode : checkedNodes) {

                            final String nodeId = checkedNode.getId();

                            // Anonymous listeners can only capture effectively final locals, so
                            // the map is copied into a final variable.
                            final DataMap importedConfigDataMapFinal = importedConfigDataMap;

                            // The phone's own node id is fetched each time and passed as localId
                            // to the write.
                            Wearable.getNodeClient(getApplicationContext()).getLocalNode().addOnSuccessListener(new OnSuccessListener<Node>() {
                                @Override
                                public void onSuccess(Node localNode) {
                                    String localId = localNode.getId();

                                    PhoneSideUtils.replaceConfigDataMap(getApplicationContext(), importedConfigDataMapFinal, nodeId,
                                            localId, true)
                                            .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                                                @Override
                                                public void onSuccess(DataItem dataItem) {

                                                    // The write runs even if the activity is already
                                                    // closing. This guard only skips the follow-up
                                                    // message, vibration, toast and navigation.
                                                    if (isDestroyed() || isFinishing()) {
                                                        return;
                                                    }

                                                    if (dataItem.isDataValid()) {
                                                        // The message is sent only after the write reports
                                                        // valid data, so the watch is notified of a config
                                                        // that is already stored.
                                                        PhoneSideUtils.sendPathMessage(getApplicationContext(), nodeId, "/watch_face_config/Analog/handheld_to_wearable_new_config_applied");

                                                        Utils.doBasicVibration(ImportConfigActivity.this, 50);

                                                        final String nodeName = checkedNode.getDisplayName();
                                                        String displayName;

                                                        // Falls back to the node id when the watch has no
                                                        // display name, so the toast always names something.
                                                        if (nodeName == null) {
                                                            displayName = nodeId;
                                                        } else {
                                                            displayName = nodeName;
                                                        }

                                                        final String nodeNameFinal = displayName;

                                                        runOnUiThread(new Runnable() {

                                                            public void run() {

                                                                if (isDestroyed() || isFinishing()) {
                                                                    return;
                                                                }

                                                                String importedMessageString = String.format(getResources().getString(R.string.import_shared_preset_imported_to_x), nodeNameFinal);

                                                                Toast.makeText(ImportConfigActivity.this, importedMessageString, Toast.LENGTH_LONG).show();
                                                            }
                                                        });

                                                        // Only a deep-link launch may open the main config
                                                        // screen, and only when
                                                        // CompanionMainConfigActivity.mIsCompanionMainConfigActivityActive
                                                        // is false. The chosen node id is passed as
                                                        // STRING_PEER_ID.
                                                        if (isOpenedFromDeepLink()) {
                                                            if (!CompanionMainConfigActivity.mIsCompanionMainConfigActivityActive) {
                                                                runOnUiThread(new Runnable() {

                                                                    public void run() {

                                                                        if (isDestroyed() || isFinishing()) {
                                                                            return;
                                                                        }

                                                                        Intent intent = new Intent(ImportConfigActivity.this, CompanionMainConfigActivity.class);

                                                                        intent.putExtra(STRING_PEER_ID, nodeId);

                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                            }
                                                        }

                                                        // Finishing happens on this node's first successful
                                                        // write. Callbacks for nodes whose writes complete
                                                        // later stop at the isDestroyed/isFinishing guard
                                                        // above.
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                            });

                        }
                    }

                } else {
                    // This toast is shown only for non-empty text that could not be decoded at
                    // all. An empty field does nothing when import is clicked.
                    if (pastedSomething) {
                        runOnUiThread(new Runnable() {

                            public void run() {

                                if (isDestroyed() || isFinishing()) {
                                    return;
                                }

                                String importedMessageString = getResources().getString(R.string.import_message_pasted_something_but_could_not_create_config);
                                Toast.makeText(ImportConfigActivity.this, importedMessageString, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }
        });

        mCancelImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the list of checked nodes by walking the CheckBox children of the watch layout. It
     * matches each checked box's tag, a node id string, against mConnectedAndNearbyNodes. Other
     * child views, such as the "no watches" TextView, are skipped.
     */
    private List<Node> getCheckedNodes() {

        List<Node> checkedNodes = new ArrayList<>();

        int childCount = mConnectedWatchesLinearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mConnectedWatchesLinearLayout.getChildAt(i);

            if (childView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) childView;
                Object checkBoxTagObject = checkBox.getTag();
                boolean isChecked = checkBox.isChecked();

                if (isChecked) {
                    for (Node connectedAndNearbyNode : mConnectedAndNearbyNodes) {
                        // The contains check keeps each node in the result once, even if two
                        // checkboxes carry the same tag.
                        if (connectedAndNearbyNode.getId().equals(checkBoxTagObject)
                                && !checkedNodes.contains(connectedAndNearbyNode)) {
                            checkedNodes.add(connectedAndNearbyNode);
                        }
                    }
                }
            }
        }

        return checkedNodes;
    }


    /**
     * Returns a failed Task for a null or empty id instead of throwing, so callers only need to
     * attach listeners. Otherwise it asks the DataClient for one data item addressed to that node.
     */
    private Task<DataItem> fetchWearableStatusDataItemForPeerId(String peerID) {
        Task<DataItem> result;

        if (peerID == null || peerID.isEmpty()) {
            result = Tasks.forException(new IllegalArgumentException("peerID must not be null or empty."));
        } else {
            Uri.Builder builder = new Uri.Builder();
            String fullPath = "/watch_face_config/Analog/wearable_status"
                    + peerID;
            Uri uri = builder.scheme("wear").path(fullPath).authority(peerID).build();

            DataClient dataClient = Wearable.getDataClient(getApplicationContext());

            result = dataClient.getDataItem(uri);
        }

        return result;
    }

    /**
     * Runs from onStart and after a successful resolution. If the activity is going away, the list
     * is not rebuilt.
     */
    private void startUp() {
        // Stop if the activity has been destroyed
        if (isDestroyed() || isFinishing()) {
            return;
        }

        setupConnectedWatchesList();
    }

    private void setupConnectedWatchesList() {

        // Queries only the reachable nodes that advertise the config capability, named by a string
        // resource. All UI work happens in the success listener, so a failed query leaves the
        // previous list in place.
        CapabilityClient capabilityClient = Wearable.getCapabilityClient(getApplicationContext());

        capabilityClient.getCapability(getResources().getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
            @Override
            public void onSuccess(CapabilityInfo capabilityInfo) {

                Set<Node> connectedWatches = capabilityInfo.getNodes();

                // The node list and its checkboxes are cleared because onStart runs this again on
                // each return to the activity.
                mConnectedAndNearbyNodes.clear();
                mConnectedWatchesLinearLayout.removeAllViews();

                // Labels already used in this rebuild. Labels are added as status callbacks
                // arrive, so which of two same-named watches gets the id suffix depends on
                // callback order.
                final ArrayList<String> addedWatchNames = new ArrayList<String>();
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);


                getResources().getDimension(R.dimen.one_dp_in_px);


                // Nodes are recorded in mConnectedAndNearbyNodes right away inside this loop.
                // Their checkboxes, though, are created later in each node's status callback, so
                // the list can hold nodes whose checkbox does not exist yet.
                for (final Node connectedWatch : connectedWatches) {

                    String displayName = connectedWatch.getDisplayName();
                    String nodeId = connectedWatch.getId();

                    if ((displayName.equals("cloud") || nodeId.equals("cloud")) && !connectedWatch.isNearby()) {
                        // This is the cloud connection, and we're not connected nearby. Skip this
                        continue;
                    }

                    mConnectedAndNearbyNodes.add(connectedWatch);

                    // fetch status data for a peer-ID here
                    Task<DataItem> dataItemTask = fetchWearableStatusDataItemForPeerId(nodeId);

                    // Only a success with a valid DataItem adds a checkbox. A watch whose status
                    // item is missing, invalid or failed to load stays in mConnectedAndNearbyNodes
                    // but gets no checkbox.
                    dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                        @Override
                        public void onSuccess(DataItem dataItem) {

                            DataMap wearableStatusDataMap = null;
                            String modelNameFinal = null;
                            if (dataItem != null && dataItem.isDataValid()) {
                                DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);

                                wearableStatusDataMap = dataMapItem.getDataMap();

                                String modelName = null;

                                if (wearableStatusDataMap != null && !wearableStatusDataMap.isEmpty()) {
                                    modelName = wearableStatusDataMap.getString("WEARABLE_MODEL");
                                    modelNameFinal = modelName;
                                }

                                String watchName;

                                String connectedWatchName = connectedWatch.getDisplayName();

                                // The label comes from the display name, or from the node id when
                                // the name is null or empty.
                                if (connectedWatchName == null || connectedWatchName.isEmpty()) {
                                    watchName = connectedWatch.getId();
                                } else {
                                    watchName = connectedWatchName;
                                }

                                // When the label is just the id, the model name from the watch's
                                // status map is used if present. For example, a node with id "abc"
                                // and WEARABLE_MODEL "X" is shown as "X".
                                if (watchName.equals(connectedWatch.getId())) {
                                    if (modelName != null && !modelName.isEmpty()) {
                                        watchName = modelName;
                                    }
                                }

                                // A repeated label gets the node id in parentheses. For example, a
                                // second watch labelled "X" with id "def" appears as "X (def)", so
                                // the two rows can be told apart.
                                if (addedWatchNames.contains(watchName)) {
                                    watchName = watchName + " (" + connectedWatch.getId() + ")";
                                }

                                CheckBox checkBox = new CheckBox(ImportConfigActivity.this);

                                checkBox.setLayoutParams(marginLayoutParams);

                                checkBox.setText(watchName);

                                // A capability result with exactly one node is auto-checked by
                                // adding its id to mCheckedPeerIds. That id is then saved along
                                // with the user's own choices.
                                if (connectedWatches.size() == 1) {
                                    // if there's only one connected watch, check it
                                    if (!mCheckedPeerIds.contains(connectedWatch.getId())) {
                                        mCheckedPeerIds.add(connectedWatch.getId());
                                    }
                                }

                                // A checked watch (auto-checked, preselected or kept from before)
                                // with a code present enables import.
                                if (mCheckedPeerIds.contains(connectedWatch.getId())) {
                                    checkBox.setChecked(true);
                                    if (mImportCodeEditText.length() > 0) {
                                        mImportButton.setEnabled(true);
                                    }
                                } else {
                                    checkBox.setChecked(false);
                                }

                                mConnectedWatchesLinearLayout.addView(checkBox);

                                addedWatchNames.add(watchName);

                                // The tag holds the node id, and it is the only link
                                // getCheckedNodes and the checkbox listener use to find a box's
                                // node.
                                checkBox.setTag(connectedWatch.getId());

                                final String finalModelName = modelNameFinal;

                                // Each toggle re-derives the import button state from all
                                // checkboxes. It then adds or removes this box's node id in
                                // mCheckedPeerIds, without duplicates, so saved state follows the
                                // user's choices.
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                        List<Node> checkedNodes = getCheckedNodes();
                                        if (checkedNodes.isEmpty()) {
                                            mImportButton.setEnabled(false);
                                        } else {
                                            if (mImportCodeEditText.length() > 0) {
                                                mImportButton.setEnabled(true);
                                            }
                                        }

                                        for (final Node nearbyNode : mConnectedAndNearbyNodes) {

                                            String watchName;

                                            String connectedWatchName = nearbyNode.getDisplayName();

                                            if (connectedWatchName == null) {
                                                watchName = nearbyNode.getId();
                                            } else {
                                                watchName = connectedWatchName;
                                            }

                                            boolean nameEqualsId = watchName.equals(nearbyNode.getId());

                                            String nodeId = nearbyNode.getId();

                                            // Only the node whose id equals the toggled box's tag
                                            // is updated. The other iterations change nothing.
                                            if (nodeId.equals(buttonView.getTag())) {
                                                if (isChecked) {
                                                    if (!mCheckedPeerIds.contains(nearbyNode.getId())) {
                                                        mCheckedPeerIds.add(nearbyNode.getId());

                                                    }
                                                } else {

                                                    mCheckedPeerIds.remove(nearbyNode.getId());
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                // With no usable nodes, the layout is replaced by a red "no connected watches"
                // message. Since getCheckedNodes ignores TextViews, import stays disabled.
                if (mConnectedAndNearbyNodes.isEmpty()) {
                    mConnectedWatchesLinearLayout.removeAllViews();

                    mConnectedWatchesLinearLayout.setVisibility(View.VISIBLE);
                    TextView textView = new TextView(ImportConfigActivity.this);
                    textView.setTextColor(Color.RED);
                    textView.setLayoutParams(marginLayoutParams);
                    String noConnectedWatchesString = getResources().getString(R.string.no_connected_watches);
                    textView.setText(noConnectedWatchesString);

                    mConnectedWatchesLinearLayout.addView(textView);
                }

                // Sets the import state from the checkboxes present right now. Boxes added later
                // by the status callbacks enable import themselves when they are checked and a
                // code is present.
                List<Node> checkedNodes = getCheckedNodes();
                mImportButton.setEnabled(!checkedNodes.isEmpty() && mImportCodeEditText.length() > 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on every start refreshes the watch list after returning from another screen,
        // which is why the list is cleared before it is rebuilt.
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @SuppressWarnings("unused")
    public void onConnectionFailedBak(ConnectionResult result) {
        if (mResolvingConnectionError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                mResolvingConnectionError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_CONNECTION_ERROR);
            } catch (IntentSender.SendIntentException e) {
                mResolvingConnectionError = false;
            }
        } else {
            final int errorCode = result.getErrorCode();
            if (errorCode == ConnectionResult.API_UNAVAILABLE) {
                PhoneSideUtils.displayNoAndroidWearCompanionAppInstalledAlert(this,
                        "com.google.android.wearable.app")
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                mResolvingConnectionError = false;
                            }
                        });
            } else {
                // Show an error dialog
                mResolvingConnectionError = true;
                showErrorDialog(result.getErrorCode());
            }
            Wearable.getDataClient(getApplicationContext()).removeListener(this);
        }
    }


    /**
     * Creates a dialog for an error message
     */
    private void showErrorDialog(final int errorCode) {
        // Check if activity has already been destroyed or is finishing and don't fire the
        // dialogFragment because it will crash otherwise
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Create a fragment for the error dialog
        final ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        final Bundle args = new Bundle();
        // The error code travels in the fragment arguments, so a recreated fragment can rebuild
        // the same dialog.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);

        runOnUiThread(new Runnable() {
            public void run() {
                dialogFragment.show(getSupportFragmentManager(), "errordialog");
            }
        });
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    protected void onErrorDialogDismissed() {
        // Clearing the flag lets a later connection failure start a new resolution or dialog.
        mResolvingConnectionError = false;
    }

    /**
     * A fragment to display an error dialog
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {}

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            // Without arguments or an attached activity, a plain default dialog is returned
            // instead of the Play Services one.
            if (getArguments() == null || getActivity() == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);

            // The Play Services dialog carries REQUEST_RESOLVE_CONNECTION_ERROR, so any resolution
            // it launches reports back through onActivityResult.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_CONNECTION_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Tells the activity the dialog is gone, but only while the fragment is still
            // attached.
            if (getActivity() != null) {
                ((ImportConfigActivity) getActivity()).onErrorDialogDismissed();
            }
        }
    }

    /**
     * True only for an ACTION_VIEW launch whose URI carried a "q" parameter, even an empty one.
     * After import, only such a launch may navigate on to the main config screen.
     */
    private boolean isOpenedFromDeepLink() {

        return mGetQueryParameterContentWithImportCode != null;
    }

    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEventBuffer) {

    }
}
