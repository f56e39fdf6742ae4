/*
 * Phone-side screen for choosing the watch apps used as shortcuts at one position of a watch face
 * content area, with the choice synced to a watch node through the Wearable Data Layer. onCreate
 * reads the clicked button id, content area id, peer node id and title from the launch extras or
 * saved state, sets the images and subtitle for that position, and derives the config key for it,
 * finishing at once when no key applies. startUp, run on every onStart, registers the data
 * listener, settles the peer id and adds AppShortcutsFragment, which then calls back into this
 * activity. Setup callbacks fetch the watch config and hand the list stored under the key to the
 * fragment, and update callbacks write the new list back and show a toast with the result.
 * onCreate must set mConfigKeyForWearAppsDataMapArrayList and mCurrentContentArea before any
 * fragment is added, because addAppShortcutsFragment and the config listener read both.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.prilanix.watch.face.ksana.util.SettingsUpdateToastMessages;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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
import java.util.Set;

 /*
 * This class is a middle part that manages instances of classes that handle
 * the actual choosing of AppShortcuts for a certain ContentArea.
 */


public class AppShortcutsConfigActivity extends AppCompatActivity
        implements DataClient.OnDataChangedListener,
        AppShortcutsFragment.OnFragmentInteractionListener {

    /**
     * Keys shared by the launching intent extras and the saved instance state; the peer key
     * matches the wearable watch face PEER_ID extra name, so a caller using that extra is read the
     * same way.
     */
    public static final String INT_CLICKED_VIEW_ID = "CLICKED_VIEW_ID";
    public static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";
    public static final String INT_CONTENT_AREA_ID = "CONTENT_AREA_ID";
    public static final String CHARSEQUENCE_TITLE = "TITLE";

    private static final String TAG = "AppShortAc";

    /**
     * Request code given to startResolutionForResult and checked in onActivityResult, so that only
     * a finished resolution restarts startUp.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    /**
     * Data map key of the app list for the chosen position; it stays null unless onCreate matches
     * one of the position buttons, and a null key makes onCreate finish the activity.
     */
    private String mConfigKeyForWearAppsDataMapArrayList = null;
    private String mPeerID;
    private Integer mClickedViewId;
    private Integer mContentAreaId;

    /**
     * Set while a connection resolution is pending, so onConnectionFailedBak does not start a
     * second one.
     */
    private boolean mResolvingError = false;

    private SettingsUpdateToastMessages mSettingsUpdateToastMessages;

    /**
     * Holds the list most recently read from the watch config under the position key; it is null
     * until a config fetch has completed.
     */
    private ArrayList<DataMap> mCurrentlyChosenWearAppDataMapsArrayList;
    private ConfigValuesAndDefaults.ContentArea mCurrentContentArea;

    private CharSequence mTitle = "";

    @Override
    public void onStart() {
        // startUp runs on every start, not just on creation, so the data listener added there is
        // balanced by the removal in onStop.
        super.onStart();

        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any toast still on screen and unregisters the data listener, so callbacks stop
        // while the activity is stopped.
        mSettingsUpdateToastMessages.cancelToastMessage();
        Wearable.getDataClient(getApplicationContext()).removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only non-null values are saved; on restore getInt returns 0 for a missing key, so the
        // ids come back as 0 rather than null.
        if (mClickedViewId != null) {
            savedInstanceState.putInt(INT_CLICKED_VIEW_ID, mClickedViewId);
        }

        if (mPeerID != null) {
            savedInstanceState.putString(STRING_PEER_ID, mPeerID);
        }

        if (mContentAreaId != null) {
            savedInstanceState.putInt(INT_CONTENT_AREA_ID, mContentAreaId);
        }

        if ((mTitle != null) && (mTitle != "")) {
            savedInstanceState.putCharSequence(CHARSEQUENCE_TITLE, mTitle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_shortcuts);

        mSettingsUpdateToastMessages = new SettingsUpdateToastMessages(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On a fresh launch the values come from the intent; with no extras, ids of -1 match none
        // of the position buttons, so no config key is set and the activity finishes further down.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras == null) {
                mClickedViewId = -1;
                mContentAreaId = -1;
                mPeerID = "";
                mTitle = "";
            } else {
                // A missing extra gives 0 for the ints and null for the strings, and those
                // defaults reach the same finish path.
                mClickedViewId = extras.getInt(INT_CLICKED_VIEW_ID);
                mContentAreaId = extras.getInt(INT_CONTENT_AREA_ID);
                mPeerID = extras.getString(STRING_PEER_ID);
                mTitle = extras.getCharSequence(CHARSEQUENCE_TITLE);
            }
        } else {
            mClickedViewId = savedInstanceState.getInt(INT_CLICKED_VIEW_ID);
            mContentAreaId = savedInstanceState.getInt(INT_CONTENT_AREA_ID);
            mPeerID = savedInstanceState.getString(STRING_PEER_ID);
            mTitle = savedInstanceState.getCharSequence(CHARSEQUENCE_TITLE);
        }

        // Everything below depends on this lookup; when it returns null the view setup is skipped,
        // the key stays null and the activity finishes.
        mCurrentContentArea = ConfigValuesAndDefaults.ContentArea.getContentAreaById(
                mContentAreaId);

        if ((mClickedViewId != null) && (mCurrentContentArea != null)) {
            Resources resources = getResources();

            ImageView positionIndicatorImageView =
                    findViewById(R.id.position_drawable);

            ImageView contentAreaDisplayImageView =
                    findViewById(R.id.content_img);

            // The round drawable is shown first for every position; -1 means the area has none.
            // The top-lower branch below replaces it with the rectangle drawable.
            int roundDrawableResourceID =
                    mCurrentContentArea.getRoundDrawableResourceID();

            if ((roundDrawableResourceID != -1) &&
                    (contentAreaDisplayImageView != null)) {
                contentAreaDisplayImageView.
                        setImageResource(roundDrawableResourceID);
            }

            // Each position branch sets the indicator shape, its content description and the
            // subtitle, then picks the config key; for example, a tap on the left button stores
            // the key for LEFT.
            if (mClickedViewId.equals(R.id.left_content_settings_image_button)) {
                String leftContentAreaDescriptionString =
                        resources.getString(R.string.setting_content_area_left_label);

                if (positionIndicatorImageView != null) {
                    positionIndicatorImageView.
                            setImageResource(R.drawable.left_content_label_shape);
                    positionIndicatorImageView.
                            setContentDescription(leftContentAreaDescriptionString);
                }

                if (actionBar != null) {
                    actionBar.setSubtitle(leftContentAreaDescriptionString);
                }

                mConfigKeyForWearAppsDataMapArrayList =
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.LEFT);
            } else if (mClickedViewId.equals(
                    R.id.activity_top_content_area_lower_settings_image_button)) {
                String topSouthContentAreaDescriptionString =
                        resources.getString(R.string.setting_content_area_top_lower_label);

                if (positionIndicatorImageView != null) {
                    positionIndicatorImageView.
                            setImageResource(R.drawable.top_content_label_shape_south);
                    positionIndicatorImageView.
                            setContentDescription(topSouthContentAreaDescriptionString);
                }

                int rectangleDrawableResourceID =
                        mCurrentContentArea.getRectangleDrawableResourceID();

                if ((rectangleDrawableResourceID != -1) && (contentAreaDisplayImageView != null)) {
                    contentAreaDisplayImageView.
                            setImageResource(rectangleDrawableResourceID);

                    // Dimension resources come back as float pixels, and the int cast drops any
                    // fraction, so the view gets the rectangle size the rectangle image needs.
                    contentAreaDisplayImageView.getLayoutParams().width = (int)
                            getResources().getDimension(R.dimen.content_area_rectangle_width);

                    contentAreaDisplayImageView.getLayoutParams().height = (int)
                            getResources().
                                    getDimension(R.dimen.content_area_rectangle_height);
                }

                if (actionBar != null) {
                    actionBar.setSubtitle(topSouthContentAreaDescriptionString);
                }

                mConfigKeyForWearAppsDataMapArrayList =
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH);
            } else if (mClickedViewId.equals(R.id.right_content_settings_image_button)) {
                String rightContentAreaDescriptionString =
                        resources.getString(R.string.setting_content_area_right_label);

                if (positionIndicatorImageView != null) {
                    positionIndicatorImageView.
                            setImageResource(R.drawable.right_content_label_shape);
                    positionIndicatorImageView.
                            setContentDescription(rightContentAreaDescriptionString);
                }

                if (actionBar != null) {
                    actionBar.setSubtitle(rightContentAreaDescriptionString);
                }

                mConfigKeyForWearAppsDataMapArrayList =
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.RIGHT);
            } else if (mClickedViewId.equals(R.id.bottom_content_settings_image_button)) {
                String bottomContentAreaDescriptionString =
                        resources.getString(R.string.setting_content_area_bottom_label);

                if (positionIndicatorImageView != null) {
                    positionIndicatorImageView.
                            setImageResource(R.drawable.bottom_content_label_shape);
                    positionIndicatorImageView.
                            setContentDescription(bottomContentAreaDescriptionString);
                }

                if (actionBar != null) {
                    actionBar.setSubtitle(bottomContentAreaDescriptionString);
                }

                mConfigKeyForWearAppsDataMapArrayList =
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM);
            } else {
                // An unrecognised button id shows the empty drawable and leaves the key null, so
                // the check below finishes the activity.
                if (contentAreaDisplayImageView != null) {
                    contentAreaDisplayImageView.
                            setImageResource(R.drawable.display_nothing_round_content_area);
                }

                String contentAreaDescriptionString =
                        resources.getString(R.string.content_area_nothing);

                if (positionIndicatorImageView != null) {
                    positionIndicatorImageView.
                            setContentDescription(contentAreaDescriptionString);
                }
            }
        }

        // The sentinel returned for a position without wear apps is handled like a null key: the
        // activity finishes and returns before setting the title or adding the fragment.
        if ((mConfigKeyForWearAppsDataMapArrayList == null) ||
                mConfigKeyForWearAppsDataMapArrayList.
                        equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {
            finish();
            return;
        }

        setTitle(mTitle);

        // With a known peer the fragment is added here, and startUp adds it again from onStart,
        // but the existing fragment found in the container stops a second copy.
        if ((mPeerID != null) && !mPeerID.isEmpty())
            addAppShortcutsFragment();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to the parent through PhoneSideUtils and passes the peer id under the
        // same extra key, so the parent screen can keep talking to the same watch.
        if (item.getItemId() == android.R.id.home) {
            PhoneSideUtils.navigateToParent(this,
                    STRING_PEER_ID,
                    mPeerID);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When the result has a resolution, it is started and the flag stays set until
     * onActivityResult; if sending the intent fails the flag is cleared. Without a resolution the
     * data listener is removed.
     */
    public void onConnectionFailedBak(ConnectionResult result) {
        if (mResolvingError) {
            return;
        }

        if (result.hasResolution()) {
            try {
                mResolvingError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                mResolvingError = false;
            }
        } else {
            mResolvingError = false;

            Wearable.getDataClient(getApplicationContext()).removeListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful resolution restarts setup; startUp registers the listener again and
        // adds the fragment if a peer is known.
        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_OK) {
            startUp();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void putConfigUpdateMessage(String path, Object object) {
        // The write finishes asynchronously, so the activity state is checked before sending,
        // again on completion and again on the UI thread. Any of these checks can drop the result
        // toast if the activity is closing.
        if (!isDestroyed() && !isFinishing())
            PhoneSideUtils.updateConfigDataMap(
                    getApplicationContext(),
                    path, object, mPeerID, true)
                    .addOnCompleteListener(new OnCompleteListener<DataItem>() {
                        @Override
                        public void onComplete(@NonNull final Task<DataItem> task) {
                            if (!isDestroyed() && !isFinishing())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed() && !isFinishing()) {
                                            if (!task.isSuccessful()) {
                                                mSettingsUpdateToastMessages.doSettingsUpdateFailureToast();
                                            } else {
                                                mSettingsUpdateToastMessages.doSettingsUpdatedToast();
                                            }
                                        }
                                    }
                                });
                        }
                    });
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // The events are not read; the buffer is released so it does not hold data layer
        // resources.
        dataEvents.release();
    }

    @Override
    public void onAppShortcutsSetup() {
        // Both setup outcomes fetch the stored config, so the fragment is given the current
        // selection whether its own setup worked or not.
        fetchWearConfig(mPeerID, mConfigOnCompleteListener);
    }

    @Override
    public void onAppShortcutsSetupFailure() {
        fetchWearConfig(mPeerID, mConfigOnCompleteListener);
    }

    @Override
    public void onAppShortcutsUpdated(ArrayList<DataMap> chosenWearApps) {
        // The chosen list is written under this position's key for the peer, and the completion
        // handler reports success or failure with a toast.
        putConfigUpdateMessage(mConfigKeyForWearAppsDataMapArrayList, chosenWearApps);
    }

    private void startUp() {
        // Registration happens on every start and pairs with the removal in onStop.
        Wearable.getDataClient(getApplicationContext()).addListener(this);

        if ((mPeerID != null) && !mPeerID.isEmpty()) {
            addAppShortcutsFragment();
        } else {
            // Without a known peer, use the single reachable node that can change the config
            Wearable.getCapabilityClient(getApplicationContext())
                    .getCapability(getResources().getString(R.string.wearable_capability_to_change_config),
                            CapabilityClient.FILTER_REACHABLE)
                    .addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
                        @Override
                        public void onSuccess(CapabilityInfo capabilityInfo) {
                            if (capabilityInfo != null) {
                                Set<Node> connectedNodes = capabilityInfo.getNodes();

                                // Zero reachable nodes, or more than one, leave the peer id empty
                                // and add no fragment, because a single target cannot be chosen.
                                if (connectedNodes.size() == 1) {
                                    mPeerID = connectedNodes.iterator().next().getId();

                                    addAppShortcutsFragment();
                                }
                            }
                        }
                    });
        }
    }

    private void addAppShortcutsFragment() {
        // A fragment commit after the state is saved throws IllegalStateException; the existing
        // container fragment check keeps repeat calls from onCreate, onStart and the capability
        // callback to a single add.
        if (!isDestroyed() && !isFinishing() && !getSupportFragmentManager().isStateSaved()) {
            AppShortcutsFragment appShortcutsFragment =
                    (AppShortcutsFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.app_shortcuts_fragment_container);

            if (appShortcutsFragment == null) {
                // The key is mapped back to its position by comparing it with each position's key;
                // if none match, the position stays null and is passed to the fragment that way.
                ConfigValuesAndDefaults.ContentAreaPositions contentAreaPosition = null;

                if (mConfigKeyForWearAppsDataMapArrayList.equals(
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.LEFT))) {
                    contentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.LEFT;
                } else if (mConfigKeyForWearAppsDataMapArrayList.equals(
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH))) {
                    contentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH;
                } else if (mConfigKeyForWearAppsDataMapArrayList.equals(
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.RIGHT))) {
                    contentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.RIGHT;
                } else if (mConfigKeyForWearAppsDataMapArrayList.equals(
                        mCurrentContentArea.getWearAppsConfigKeyForPosition(
                                ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM))) {
                    contentAreaPosition = ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM;
                }

                appShortcutsFragment =
                        AppShortcutsFragment.newInstance(mPeerID,
                                contentAreaPosition);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.app_shortcuts_fragment_container,
                                appShortcutsFragment)
                        .commit();

                // Runs the add at once, so later lookups by container id, such as in
                // updateUIFromConfigDataMap, find the fragment straight away.
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    private void fetchWearConfig(String peerId,
                                 OnCompleteListener<DataItem> onCompleteListener) {
        // Reads the config data item for the given peer through PhoneSideUtils, and the result
        // goes to the listener passed in.
        PhoneSideUtils
                .getDataItemFromNode(getApplicationContext(),
                        "/watch_face_config/Analog",
                        peerId,
                        onCompleteListener);
    }

    private void updateUIFromConfigDataMap(final DataMap configDataMap) {
        // The fragment manager and the fragment are used here, so the work is posted to the UI
        // thread whatever thread delivers the config.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This replaces the field with the list now stored under this position's key, so
                // the fragment always gets what the watch config holds.
                mCurrentlyChosenWearAppDataMapsArrayList = configDataMap.
                        getDataMapArrayList(mConfigKeyForWearAppsDataMapArrayList);

                AppShortcutsFragment appShortcutsFragment =
                        (AppShortcutsFragment)
                                getSupportFragmentManager()
                                .findFragmentById(R.id.app_shortcuts_fragment_container);

                if (appShortcutsFragment != null) {
                    appShortcutsFragment.setupCurrentAppShortcutsSelection(
                            mCurrentlyChosenWearAppDataMapsArrayList);
                }
            }
        });
    }

    /**
     * One listener serves both setup callbacks. It reads the item only if the task succeeded and
     * the activity is still live, and it takes an immutable snapshot with freeze() before reading
     * it.
     */
    private final OnCompleteListener<DataItem> mConfigOnCompleteListener =
            new OnCompleteListener<DataItem>() {
                @Override
                public void onComplete(@NonNull Task<DataItem> task) {
                    if (!isDestroyed() && !isFinishing() && task.isSuccessful()) {
                        DataItem dataItem = task.getResult();

                        if ((dataItem != null) && dataItem.isDataValid()) {
                            DataItem frozenDataItem = dataItem.freeze();

                            if ((frozenDataItem != null) && frozenDataItem.isDataValid()) {
                                String dataItemPath = frozenDataItem.getUri().getPath();

                                // Only an item whose path is the config path with the peer id
                                // appended is accepted; for peer "abc" that is
                                // "/watch_face_config/Analogabc", and items at any other path are
                                // ignored.
                                if ((dataItemPath != null) &&
                                        dataItemPath.equals(
                                                "/watch_face_config/Analog" +
                                                        mPeerID)) {
                                    // The map is read from the frozen item and handed to
                                    // updateUIFromConfigDataMap, which passes the list under the
                                    // position key to the fragment.
                                    DataMap configDataMap =
                                            DataMapItem.fromDataItem(frozenDataItem).
                                                    getDataMap();

                                    updateUIFromConfigDataMap(configDataMap);
                                }
                            }
                        }
                    }
                }
            };
}
