/*
 * Phone-side screen that saves the watch's current configuration as a named user preset with a
 * screenshot preview. The watch peer id comes from the launching intent or the saved state.
 * Pressing the screenshot button sends a request to that watch, and the reply arrives as a local
 * broadcast that fills mScreenshotImageBytes, shows the image and enables the naming section. Save
 * then reads the presets-info data item, falling back to the default presets, and the peer's
 * config data item, and checks the preset limit and any name clash, asking before a replace.
 * putPresetConfigToNetwork writes the config and screenshot under the preset's path and, once that
 * write succeeds, stores the updated preset list and reports back through SaveCallback.
 * mScreenshotImageBytes, mPeerID and mModelNameForPeerID are shared between the button handlers,
 * the receiver and the asynchronous data-layer callbacks.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SaveConfigActivity extends AppCompatActivity implements DataClient.OnDataChangedListener {

    /**
     * Extra key for the watch node id in the launching intent; onSaveInstanceState reuses it as
     * the saved-state key so both sources are read the same way.
     */
    public static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    /**
     * Key for the phone's own node id, used both as an intent extra and as a saved-state key.
     */
    public static final String STRING_LOCAL_ID = "LOCAL_ID";

    /**
     * Key for the screenshot bytes, shared by the intent extras and the saved instance state.
     */
    private static final String BYTE_ARRAY_SCREENSHOT = "ARRAY_SCREENSHOT";

    private static final String TAG = "SaveActivity";

    /**
     * Id of the watch whose configuration is saved. It is set to "" when the intent has no extras;
     * it is matched against connected nodes and used as the authority and path suffix of the
     * status data item.
     */
    private String mPeerID;
    /**
     * Local node id. If neither the intent nor the saved state supplies it, startUp fills it in
     * asynchronously from the node client.
     */
    private String mLocalPeerID;
    private Node mLocalNode;

    /**
     * Watch model read from the status data item; it only replaces the device name when that name
     * is just the node id.
     */
    private String mModelNameForPeerID;

    /**
     * Minimum trimmed name length, read from resources in onCreate and checked by the name watcher
     * on every edit.
     */
    private int mMinNameLength;
    /**
     * Upper limit on stored presets, checked in saveToPresets before a new name is added.
     */
    private int mMaxNumberOfPresets;

    /**
     * Holds the name, description, tags and save controls. It stays disabled until screenshot
     * bytes exist.
     */
    private RelativeLayout mStepTwoPresetNamingRelativeLayout;

    private Button mRequestScreenshotButton;
    private Button mSaveButton;
    private Button mCancelButton;

    private ImageView mPreviewScreenshotImageView;
    private ProgressBar mSaveScreenshotProgressbar;
    private TextView mExplainTapOnWatchTextView;

    /**
     * Screenshot for the preset; null means none yet. Set from the extras, the saved state or the
     * broadcast receiver. It is saved in onSaveInstanceState, so a recreated screen keeps the
     * image, and it is written with the preset as an asset.
     */
    private byte[] mScreenshotImageBytes;
    private EditText mSaveNameEditText;
    private EditText mSaveDescriptionEditText;
    private EditText mSaveTagsEditText;

    /**
     * Decodes the bytes into the preview image and hides the waiting text and spinner; with null
     * bytes nothing changes on screen.
     */
    private void setScreenshot(byte[] imageBytes){
        if (imageBytes != null){
            Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            BitmapDrawable d = new BitmapDrawable(getResources(), bm);
            mPreviewScreenshotImageView.setImageDrawable(d);
            mExplainTapOnWatchTextView.setVisibility(View.INVISIBLE);
            mSaveScreenshotProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_config);

        // A first launch reads the intent; a recreation reads the bundle that onSaveInstanceState
        // filled under the same three keys.
        if (savedInstanceState == null){
            Bundle extrasBundle = getIntent().getExtras();
            if (extrasBundle == null){
                // With no extras the peer id is empty, which makes setupModelNameForPeerId return
                // early and leaves mLocalPeerID null so startUp looks it up.
                mPeerID = "";
                mScreenshotImageBytes = null;
            }else {
                mPeerID = extrasBundle.getString(STRING_PEER_ID);
                mLocalPeerID = extrasBundle.getString(STRING_LOCAL_ID);
                mScreenshotImageBytes = extrasBundle.getByteArray(BYTE_ARRAY_SCREENSHOT);
            }
        } else {
            mPeerID = savedInstanceState.getString(STRING_PEER_ID);
            mLocalPeerID = savedInstanceState.getString(STRING_LOCAL_ID);
            mScreenshotImageBytes = savedInstanceState.getByteArray(BYTE_ARRAY_SCREENSHOT);
        }
        // Read here once; saveToPresets compares the stored preset count against it.
        mMaxNumberOfPresets = getResources().getInteger(R.integer.max_number_of_presets);

        mStepTwoPresetNamingRelativeLayout = findViewById(R.id.save_step_two_relativelayout);

        mRequestScreenshotButton = findViewById(R.id.save_send_screenshot_request_button);
        mPreviewScreenshotImageView = findViewById(R.id.save_screenshot_image_view);
        mExplainTapOnWatchTextView = findViewById(R.id.save_tap_on_watch_explaination);
        mSaveScreenshotProgressbar = findViewById(R.id.save_screenshot_progressbar);

        mSaveButton = findViewById(R.id.save_button);
        mCancelButton = findViewById(R.id.save_cancel_button);

        // Cancel closes the screen without writing anything.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Resources res = getResources();
        // Word appended after each length range in the three hints below.
        String words_character = res.getString(R.string.word_characters);

        mSaveTagsEditText = findViewById(R.id.save_tags_edittext);
        int maxTagLength = res.getInteger(R.integer.max_preset_tags_total_character_length);
        // Keeps the layout's own hint if there is one, otherwise uses the optional word, then adds
        // the allowed range. For example, with a limit of 100 the hint ends in ", 0 - 100 "
        // followed by the characters word.
        CharSequence tagHintCS = mSaveTagsEditText.getHint();
        String tagHint = (tagHintCS != null)? tagHintCS.toString(): "";
        if (tagHint.isEmpty()){
            tagHint = res.getString(R.string.word_optional);
        }
        tagHint = tagHint + ", 0 - " + maxTagLength + " " + words_character;
        mSaveTagsEditText.setHint(tagHint);

        mSaveDescriptionEditText = findViewById(R.id.save_description_edittext);
        // Same hint building as for tags, with the description length limit as the upper bound.
        int maxDescriptionLength = res.getInteger(R.integer.max_preset_description_length);
        CharSequence descHintCS = mSaveDescriptionEditText.getHint();
        String descHint = (descHintCS != null)? descHintCS.toString(): "";
        if (descHint.isEmpty()){
            descHint = res.getString(R.string.word_optional);
        }
        descHint = descHint + ", 0 - " + maxDescriptionLength + " " + words_character;
        mSaveDescriptionEditText.setHint(descHint);

        mSaveNameEditText = findViewById(R.id.save_name_edittext);
        // Kept in a field because the text watcher reads it on every edit, after onCreate has
        // returned.
        mMinNameLength = res.getInteger(R.integer.min_preset_name_length);
        int maxNameLength = res.getInteger(R.integer.max_preset_name_length);
        CharSequence nameHintCS = mSaveNameEditText.getHint();
        String nameHint = (nameHintCS != null)? nameHintCS.toString(): "";
        if (nameHint.isEmpty()){
            // The name is the only field whose fallback hint says required rather than optional;
            // its range starts at the minimum length instead of 0.
            nameHint = res.getString(R.string.word_required);
        }
        nameHint = nameHint + ", " + mMinNameLength + " - " + maxNameLength + " " + words_character;
        mSaveNameEditText.setHint(nameHint);
        // The save button is enabled only while the trimmed name is at least the minimum length.
        mSaveNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CharSequence inputCS = s;
                // Trimming makes a whitespace-only name count as empty. Example with a minimum of
                // 3: "  ab " trims to "ab" (length 2) and disables Save, while " abc" trims to
                // "abc" and enables it.
                String in = (inputCS != null)? inputCS.toString().trim(): "";
                if (in.isEmpty()){
                    mSaveButton.setEnabled(false);
                }else if (in.length() >= mMinNameLength){
                    mSaveButton.setEnabled(true);
                }else {
                    mSaveButton.setEnabled(false);
                }
            }
        });

        // A screenshot already passed in or restored is shown right away and unlocks naming;
        // otherwise the spinner and explanation are hidden and the naming section stays disabled
        // until the receiver delivers bytes.
        if (mScreenshotImageBytes != null){
            setScreenshot(mScreenshotImageBytes);
            Utils.enableDisableView(mStepTwoPresetNamingRelativeLayout, true);
        }else {
            mSaveScreenshotProgressbar.setVisibility(View.GONE);
            mExplainTapOnWatchTextView.setVisibility(View.INVISIBLE);
            Utils.enableDisableView(mStepTwoPresetNamingRelativeLayout, false);
        }

        // Only the screenshot action is received. The watch response is relayed through a local
        // broadcast with this action. Registered once here and unregistered in onDestroy, so a
        // response that arrives while the screen is stopped (the user is tapping the watch) is
        // still shown, and each response is handled once.
        IntentFilter newFilter = new IntentFilter("SCREENSHOT_RESPONSE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPresetScreenshotReceiver, newFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys onCreate reads from a non-null savedInstanceState.
        outState.putString(STRING_PEER_ID, mPeerID);
        outState.putString(STRING_LOCAL_ID, mLocalPeerID);
        outState.putByteArray(BYTE_ARRAY_SCREENSHOT, mScreenshotImageBytes);
    }

    /**
     * startUp runs on every start, so the click listeners are redone each time the screen becomes
     * visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        startUp();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate and unregistered here.
        if (mPresetScreenshotReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPresetScreenshotReceiver);
        }
        super.onDestroy();
    }

    /**
     * Asynchronously reads the watch's status data item and stores its WEARABLE_MODEL entry. The
     * result can arrive after the screenshot button is pressed, in which case that press still
     * uses the display name or raw id.
     */
    private void setupModelNameForPeerId(){
        final String peerId = mPeerID;
        // Nothing is looked up for an empty or missing peer id or while the screen is closing.
        if (peerId == null || peerId.isEmpty() || isDestroyed() || isFinishing()){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the screen can start finishing between
                // posting and running.
                if (mPeerID != null && !mPeerID.isEmpty() &&
                        !isDestroyed() && !isFinishing()){
                    Uri.Builder builder = new Uri.Builder();
                    String WEARABLE_STATUS_PATH = "/watch_face_config/Analog/wearable_status" + mPeerID;
                    final Uri wearableStatusUri = builder.scheme("wear")
                            .path(WEARABLE_STATUS_PATH).authority(mPeerID).build();
                    Wearable.getDataClient(getApplicationContext()).getDataItem(wearableStatusUri)
                            .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                                @Override
                                public void onSuccess(DataItem dataItem) {
                                    if (dataItem != null && dataItem.isDataValid()){
                                        // The data item is frozen into a stable copy before its
                                        // map is read, and validity is checked on both the live
                                        // and the frozen item.
                                        DataItem frozenDataItem = dataItem.freeze();

                                        if (frozenDataItem != null && frozenDataItem.isDataValid()){
                                            DataMapItem dataMapItem = DataMapItem.fromDataItem(frozenDataItem);
                                            DataMap statusDataMap = dataMapItem.getDataMap();
                                            // An empty map is skipped; if the key is absent,
                                            // getString yields null and the model name stays
                                            // unset.
                                            if (statusDataMap != null && !statusDataMap.isEmpty()){
                                                mModelNameForPeerID =
                                                        statusDataMap.getString("WEARABLE_MODEL");
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Runs on each onStart: it fetches the local node id when still unknown, refreshes the model
     * name and installs the screenshot and save click handlers.
     */
    private void startUp(){
        if (isDestroyed() || isFinishing()){
            return;
        }
        // Only queried when the id did not come from the intent or saved state; the result lands
        // asynchronously in both fields.
        if (mLocalPeerID == null){
            Wearable.getNodeClient(getApplicationContext()).getLocalNode().addOnSuccessListener(new OnSuccessListener<Node>() {
                @Override
                public void onSuccess(Node localNode) {
                    mLocalNode = localNode;
                    mLocalPeerID = mLocalNode.getId();
                }
            });
        }

        setupModelNameForPeerId();

        // Looks up the connected nodes, confirms the target watch is reachable, shows the spinner
        // and sends the screenshot request.
        mRequestScreenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDestroyed() || isFinishing()){
                    return;
                }

                Wearable.getNodeClient(getApplicationContext()).getConnectedNodes().addOnSuccessListener(
                        new OnSuccessListener<List<Node>>() {
                            @Override
                            public void onSuccess(List<Node> connectedPeerIDs) {
                                if (isDestroyed() || isFinishing()){
                                    return;
                                }
                                Resources res = getResources();
                                String nameOfCompanionDevice = res.getString(R.string.word_watch);
                                String companionDeviceId = "";
                                boolean hasCompanion = false;
                                // Only the node whose id equals mPeerID counts. It is accepted
                                // when neither its display name nor its id is "cloud", or when it
                                // is nearby. Example: a matching node with display name "cloud"
                                // that is not nearby leaves hasCompanion false, so the
                                // no-connection toast appears.
                                for (Node peerInfo : connectedPeerIDs) {
                                    if (peerInfo.getId().equals(mPeerID)) {
                                        companionDeviceId = peerInfo.getId();
                                        if ((!peerInfo.getDisplayName().equals("cloud") &&
                                                !peerInfo.getId().equals("cloud")) ||
                                                peerInfo.isNearby()){
                                            nameOfCompanionDevice = peerInfo.getDisplayName();
                                            // Falls back to the node id when no display name is
                                            // given.
                                            if (nameOfCompanionDevice == null){
                                                nameOfCompanionDevice = peerInfo.getId();
                                            }
                                            hasCompanion = true;
                                        }
                                    }
                                }
                                // Without a reachable target a toast is shown and the method
                                // returns before any request is sent or the spinner appears.
                                if (!hasCompanion){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed() && !isFinishing()){
                                                Resources res = getResources();
                                                String msg = res.getString(R.string.no_connection_to_watch) + "!";
                                                Toast t = Toast.makeText(SaveConfigActivity.this, msg, Toast.LENGTH_SHORT);
                                                t.setGravity(Gravity.CENTER, 0, 0);
                                                t.show();
                                            }
                                        }
                                    });
                                    return;
                                }

                                // When the display name is only the node id, the model name from
                                // the status item is shown instead. Example: display name "abc"
                                // equal to id "abc" and model "X" puts "X" into the message.
                                if (nameOfCompanionDevice.equals(companionDeviceId)){
                                    if (mModelNameForPeerID != null){
                                        if (!mModelNameForPeerID.equals(nameOfCompanionDevice)){
                                            nameOfCompanionDevice = mModelNameForPeerID;
                                        }
                                    }
                                }

                                // The watch name is passed as the format argument of the
                                // request-sent message.
                                String sendRequestToWatchString = String.format(
                                        res.getString(R.string.save_screenshot_request_sent_to_watch_x_tap_for_screenshot),
                                        nameOfCompanionDevice);
                                mExplainTapOnWatchTextView.setText(sendRequestToWatchString);
                                // The explanation text is set now but kept hidden until the send
                                // succeeds; the spinner shows while the request is in flight.
                                mExplainTapOnWatchTextView.setVisibility(View.INVISIBLE);
                                mSaveScreenshotProgressbar.setVisibility(View.VISIBLE);

                                // The request carries the token "PRESET_PREVIEW_NAME_ID";
                                // mPresetScreenshotReceiver accepts only responses that echo the
                                // same token.
                                DataMap inputData = new DataMap();
                                inputData.putString("IN_DATAMAP_SCREENSHOT_REQUEST_PRESET_NAME",
                                        "PRESET_PREVIEW_NAME_ID");
                                // Only the task's success or failure is used here; its Integer
                                // result is not read.
                                PhoneSideUtils.sendScreenshotRequestMessage(
                                        getApplicationContext(), mPeerID, inputData).addOnCompleteListener(
                                        new OnCompleteListener<Integer>() {
                                            @Override
                                            public void onComplete(@NonNull final Task<Integer> task) {
                                                if (isDestroyed() || isFinishing()){
                                                    return;
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isDestroyed() && !isFinishing()){
                                                            // On success the tap-on-watch text appears and the
                                                            // spinner keeps running until setScreenshot hides it
                                                            // when the image arrives. On failure both are hidden
                                                            // and a failure toast is shown.
                                                            if (task.isSuccessful()){
                                                                mExplainTapOnWatchTextView.setVisibility(View.VISIBLE);
                                                            }else {
                                                                mExplainTapOnWatchTextView.setVisibility(View.INVISIBLE);
                                                                mSaveScreenshotProgressbar.setVisibility(View.GONE);
                                                                Toast.makeText(SaveConfigActivity.this,
                                                                        getResources().getString(R.string.save_request_screenshot_failure),
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                                }
                        });


            }
        });


        // Validates that a screenshot exists, collects the trimmed fields and hands them to
        // saveToPresets with a callback that closes the screen on success.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDestroyed() || isFinishing()){
                    return;
                }
                // A null or zero-length screenshot blocks saving with a toast, even when the save
                // button is enabled.
                if (mScreenshotImageBytes == null || mScreenshotImageBytes.length == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed() && !isFinishing()){
                                Toast.makeText(
                                        SaveConfigActivity.this,
                                        getResources().getString(R.string.screenshot_missing),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    return;
                }

                // One Editable variable is reused for all three fields; each value is trimmed, and
                // a null text becomes "".
                Editable inputCS = mSaveTagsEditText.getText();
                String tags = (inputCS != null)? inputCS.toString().trim(): "";

                inputCS = mSaveDescriptionEditText.getText();
                String description = (inputCS != null)? inputCS.toString().trim(): "";

                inputCS = mSaveNameEditText.getText();
                String name = (inputCS != null)? inputCS.toString().trim(): "";

                // An empty trimmed name does nothing; the text watcher normally keeps the button
                // disabled in that case.
                if (!name.isEmpty()){
                    saveToPresets(name, description, tags, mScreenshotImageBytes,
                            new SaveCallback() {
                                @Override
                                public void onSaveDone(boolean success) {
                                    if (isDestroyed() || isFinishing()){
                                        return;
                                    }
                                    if (success) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isDestroyed() && !isFinishing()) {
                                                    Toast.makeText(SaveConfigActivity.this,
                                                            getResources().getString(R.string.word_saved),
                                                            Toast.LENGTH_SHORT).show();
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSaveDone(final boolean success, final String message) {
                                    if (isDestroyed() || isFinishing()){
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed() && !isFinishing()){
                                                if (message != null && !message.isEmpty()){
                                                    Toast.makeText(SaveConfigActivity.this, message, Toast.LENGTH_SHORT).show();
                                                }
                                                if (success){
                                                    finish();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        });

    }

    /**
     * Handles the "SCREENSHOT_RESPONSE" local broadcast. It reads the bundle from
     * "SCREENSHOT_RESPONSE_BUNDLE", keeps only replies carrying the preview token, stores the
     * bytes and updates the screen on the UI thread.
     */
    private final BroadcastReceiver mPresetScreenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null){
                return;
            }
            if (intent.getAction().equals("SCREENSHOT_RESPONSE")){
                Bundle extras = intent.getBundleExtra("SCREENSHOT_RESPONSE_BUNDLE");
                final String screenshotPresetNameStr = extras.getString(
                        "IN_DATAMAP_SCREENSHOT_RESPONSE_PRESET_NAME");
                // Replies with any other preset-name token are ignored, so only the reply to this
                // screen's preview request is taken.
                if (screenshotPresetNameStr != null &&
                        screenshotPresetNameStr.equals("PRESET_PREVIEW_NAME_ID")){
                    // The field is set before the UI update, so the save handler sees the new
                    // bytes. If the image key is absent, null is stored, setScreenshot shows
                    // nothing and the save handler later rejects the save.
                    mScreenshotImageBytes = extras.getByteArray(
                            "IN_DATAMAP_SCREENSHOT_RESPONSE_IMAGE_BYTES");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScreenshot(mScreenshotImageBytes);
                            Utils.enableDisableView(mStepTwoPresetNamingRelativeLayout, true);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onDataChanged(DataEventBuffer eventBuffer) {

    }

    /**
     * Turns free text into a list of distinct tags. Commas become spaces, whitespace runs collapse
     * to one space, dots are removed, and the result is split on spaces. ImmutableSet keeps the
     * first occurrence of each tag in input order. Example: "red, blue.  red" becomes "red blue
     * red", then [red, blue]. Matching is case-sensitive, so "Red red" keeps both.
     */
    private ArrayList<String> stringTagsToArrayList(String tags){
        ArrayList<String> filteredTags = new ArrayList<>();
        // Null input gives an empty list, and so does text that is empty after filtering.
        if (tags == null){
            return filteredTags;
        }
        String filteredTagsStr = tags.replaceAll(",", " ").
                replaceAll("\\s+", " ").replaceAll("\\.", "").trim();
        if (filteredTagsStr.isEmpty()){
            return filteredTags;
        }
        ImmutableSet<String> uniqueTagsSet =
                ImmutableSet.copyOf(Arrays.asList(filteredTagsStr.split(" ")));
        List<String> uniqueTagsList = uniqueTagsSet.asList();
        if (uniqueTagsList != null && !uniqueTagsList.isEmpty()){
            filteredTags = new ArrayList<>(uniqueTagsList);
        }

        return filteredTags;
    }

    /**
     * Validates the name, refuses built-in preset names, then chains two asynchronous reads: the
     * presets info and then the peer's config. Depending on limits and name clashes it stops, asks
     * before replacing, or writes through putPresetConfigToNetwork.
     */
    private void saveToPresets(final String presetName, final String presetDescription,
                               final String presetTags, final byte[] screenshotImageBytes,
                               final SaveCallback saveCallback){

        // A null or blank name reports false through the one-argument callback, which leaves the
        // screen open.
        if (presetName == null){
            saveCallback.onSaveDone(false);
            return;
        }

        final String name = presetName.trim();
        if (name.isEmpty()){
            saveCallback.onSaveDone(false);
            return;
        }

        // Description and tags are trimmed, but a null value stays null.
        final String description = (presetDescription != null)?
                presetDescription.trim(): presetDescription;
        final String tags = (presetTags != null)? presetTags.trim(): presetTags;

        // Built-in names get an alert and a return without any callback, so nothing is written and
        // the screen stays open.
        if (PresetsInfo.isDefaultPreset(name)){
            PhoneSideUtils.displayAlertMessage(
                    this,
                    "Built-in preset",
                    String.format(
                            getResources().getString(R.string.save_x_is_a_built_in_preset),
                            name),
                    getResources().getString(android.R.string.ok));
            return;
        }

        // First read: the shared presets-info item that lists all stored presets.
        PhoneSideUtils.getPresetsInfoDataItemWithCallback(
                getApplicationContext()).addOnCompleteListener(
                new OnCompleteListener<DataItem>() {
                    @Override
                    public void onComplete(@NonNull Task<DataItem> presetsTask) {

                        DataItem dataItem = null;
                        DataItem frozenDataItem;
                        DataMap presetInfoDataMap = null;
                        // Each step in this chain must pass; any failure leaves presetInfoDataMap
                        // null, which the next step replaces with the defaults.
                        if (presetsTask.isSuccessful() && (dataItem = presetsTask.getResult()) != null &&
                                dataItem.isDataValid() && (frozenDataItem = dataItem.freeze()) != null &&
                                frozenDataItem.isDataValid()){
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(frozenDataItem);
                            presetInfoDataMap = dataMapItem.getDataMap();
                        }


                        // A missing or empty presets-info map is replaced by a new map holding the
                        // default preset info, so the list starts from the built-in presets.
                        if (presetInfoDataMap == null || presetInfoDataMap.isEmpty()){
                            presetInfoDataMap = new DataMap();
                            presetInfoDataMap.putAll(PresetsInfo.getDefaultPresetInfo());
                        }

                        // Final reference so the nested callback and the later write can use and
                        // update the same map.
                        final DataMap presetInfoDataMapCopy = presetInfoDataMap;

                        // Second read: the current configuration of the target watch, which
                        // becomes the body of the new preset.
                        PhoneSideUtils.getConfigDataItemWithCallback(
                                SaveConfigActivity.this.getApplicationContext(),
                                mPeerID).addOnCompleteListener(
                                new OnCompleteListener<DataItem>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DataItem> task) {
                                        DataItem configDataItem = null;
                                        DataMap fetchedConfigDataMap = null;
                                        // Only this inner callback checks whether the screen is
                                        // closing before continuing.
                                        if (isDestroyed() || isFinishing()){
                                            return;
                                        }
                                        if (task.isSuccessful() && (configDataItem = task.getResult()) != null &&
                                                configDataItem.isDataValid() &&
                                                (configDataItem = configDataItem.freeze()) != null &&
                                                configDataItem.isDataValid()){
                                            DataMapItem dataMapItem = DataMapItem.fromDataItem(configDataItem);
                                            fetchedConfigDataMap = dataMapItem.getDataMap();
                                        }

                                        // Without a readable configuration there is nothing to
                                        // save, so false is reported.
                                        if (fetchedConfigDataMap == null){
                                            saveCallback.onSaveDone(false);
                                            return;
                                        }

                                        final DataMap fetchedConfigDataMapCopy = fetchedConfigDataMap;

                                        ArrayList<DataMap> savedPresetDataMaps =
                                                presetInfoDataMapCopy.getDataMapArrayList("WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST");

                                        // Names of the stored presets, skipping entries that have
                                        // no name, used for the limit check and the replace check.
                                        ArrayList<String> presetNamesArrayList = new ArrayList<>();
                                        for (DataMap presetDataMap: savedPresetDataMaps){
                                            String name = presetDataMap.getString(
                                                    "INTERNAL_PRESET_NAME");
                                            if (name != null){
                                                presetNamesArrayList.add(name);
                                            }
                                        }

                                        // A full list shows an alert and returns without calling
                                        // the callback, so the screen stays open. Overwriting an
                                        // existing name adds no preset, so it is still allowed.
                                        if (!presetNamesArrayList.contains(name) &&
                                                savedPresetDataMaps.size() >= mMaxNumberOfPresets){
                                            // Example with a limit of 10 and 10 stored presets: a
                                            // new name stops here with this alert, while one of
                                            // the ten existing names goes on to the replace
                                            // dialog.
                                            final String msg = String.format(
                                                    getResources().getString(R.string.reached_maximum_number_of_presets_x_alert),
                                                    mMaxNumberOfPresets);

                                            PhoneSideUtils.displayAlertMessage(SaveConfigActivity.this, "Maximum number of presets", msg,
                                                    getResources().getString(android.R.string.ok));
                                            return;
                                        }

                                        // An empty name list ends with a false result, so no
                                        // preset is written.
                                        if (!presetNamesArrayList.isEmpty()){
                                            if (presetNamesArrayList.contains(name)){
                                                // A clashing name asks for confirmation. Yes writes
                                                // the preset, replacing the old entry in place;
                                                // Cancel only dismisses, with no callback, so the
                                                // screen stays open.
                                                final MaterialAlertDialogBuilder builder =
                                                        new MaterialAlertDialogBuilder(SaveConfigActivity.this);
                                                builder.setTitle(String.format(getResources().getString(
                                                        R.string.preset_with_name_x_already_exists_replace
                                                ), name));
                                                builder.setPositiveButton(android.R.string.yes,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                putPresetConfigToNetwork(
                                                                        name,
                                                                        description,
                                                                        tags,
                                                                        screenshotImageBytes,
                                                                        fetchedConfigDataMapCopy,
                                                                        presetInfoDataMapCopy,
                                                                        saveCallback);
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.setNegativeButton(android.R.string.cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                // The dialog is shown through runOnUiThread, as the
                                                // other UI updates in this class are.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        builder.create().show();
                                                    }
                                                });

                                            }else {
                                                // A new name within the limit is written without
                                                // asking.
                                                putPresetConfigToNetwork(
                                                        name,
                                                        description,
                                                        tags,
                                                        screenshotImageBytes,
                                                        fetchedConfigDataMapCopy,
                                                        presetInfoDataMapCopy,
                                                        saveCallback);
                                            }
                                        }else {
                                            saveCallback.onSaveDone(false);
                                        }
                                    }
                                });
                    }
                });

    }

    /**
     * Writes one data item at the preset's path holding the whole fetched config plus the
     * screenshot asset. After that write succeeds it inserts or replaces the preset's entry in the
     * presets-info list, stores the list and reports success with a message.
     */
    private void putPresetConfigToNetwork(final String name, final String description,
                                          final String tags, final byte[] screenshotImageBytes,
                                          final DataMap fetchedConfigDataMapCopy,
                                          final DataMap presetInfoDataMapCopy,
                                          final SaveCallback saveCallback){
        PutDataMapRequest request = PutDataMapRequest.create(
                PresetsInfo.Paths.createPathForPreset(name));
        // Marks the request urgent so the data layer syncs it promptly instead of batching it.
        request.setUrgent();
        DataMap datamapRequest = request.getDataMap();
        Asset previewImageAsset = Asset.createFromBytes(screenshotImageBytes);
        // The config is copied first and the asset added after, so "PRESET_PREVIEW_ASSET" replaces
        // any entry of that name from the config.
        datamapRequest.putAll(fetchedConfigDataMapCopy);
        datamapRequest.putAsset("PRESET_PREVIEW_ASSET", previewImageAsset);
        // Only success is handled here; the preset list is updated only after the preset item
        // itself has been written.
        Wearable.getDataClient(getApplicationContext()).putDataItem(request.asPutDataRequest()).addOnSuccessListener(
                new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        // A new ArrayList is built from the stored list so entries can be removed
                        // and inserted before it is put back into the map.
                        ArrayList<DataMap> savedPresetDataMaps =
                                new ArrayList<>(presetInfoDataMapCopy.getDataMapArrayList("WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST"));
                        // Stays -1 when no stored entry has this name; with several matches the
                        // last index found wins.
                        int oldIndexOfSameName = -1;
                        for (int i = 0; i < savedPresetDataMaps.size(); i++){
                            DataMap presetDataMap = savedPresetDataMaps.get(i);
                            if (presetDataMap == null){
                                continue;
                            }
                            String presetName = presetDataMap.getString(
                                    "INTERNAL_PRESET_NAME");
                            if (presetName != null){
                                if (presetName.equals(name)){
                                    oldIndexOfSameName = i;
                                }
                            }
                        }

                        // Description entry for the preset: name, trimmed description, filtered
                        // tags, the current time in milliseconds, and a flag marking it as
                        // user-saved.
                        DataMap presetDataMap = new DataMap();
                        presetDataMap.putString("INTERNAL_PRESET_NAME", name);
                        presetDataMap.putString("INTERNAL_PRESET_DESCRIPTION", description);
                        presetDataMap.putStringArrayList("INTERNAL_PRESET_TAGS",
                                stringTagsToArrayList(tags));
                        presetDataMap.putLong("INTERNAL_PRESET_SAVED_TIMESTAMP",
                                System.currentTimeMillis());
                        presetDataMap.putBoolean("INTERNAL_IS_USER_SAVED_PRESET",
                                true);

                        // A replaced entry keeps its position and a new one is appended. Example:
                        // [A, B, C] saving B gives [A, B', C]; saving D gives [A, B, C, D].
                        if (oldIndexOfSameName != -1){
                            savedPresetDataMaps.remove(oldIndexOfSameName);
                            savedPresetDataMaps.add(oldIndexOfSameName, presetDataMap);
                        }else {
                            savedPresetDataMaps.add(presetDataMap);
                        }

                        // The updated list goes back into the same map that was read earlier, or
                        // into the defaults map when the read found nothing.
                        presetInfoDataMapCopy.putDataMapArrayList(
                                "WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST",
                                savedPresetDataMaps);

                        // Stores the updated presets info, then reports success with the saved
                        // message, which closes the screen through the two-argument callback.
                        PhoneSideUtils.putPresetsInfo(
                                SaveConfigActivity.this,
                                presetInfoDataMapCopy);
                        saveCallback.onSaveDone(true,
                                getResources().getString(R.string.word_saved));
                    }
                });
    }

    /**
     * Result channel from the save steps back to the save button handler. The one-argument form
     * acts only on success; the two-argument form can also carry a message to show.
     */
    interface SaveCallback{
        void onSaveDone(final boolean success);
        void onSaveDone(final boolean success, final String message);
    }
}
