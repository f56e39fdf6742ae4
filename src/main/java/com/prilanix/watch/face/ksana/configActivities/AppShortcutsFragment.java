/*
 * Runs the phone-side picker for App Shortcuts: it finds a connected watch node, reads a DataItem
 * that lists the watch's apps, decodes each app's icon asset and lets the user pick a capped
 * number of apps in a multi-choice dialog. onCreate reads the arguments and onCreateView binds the
 * views. Each onStart then starts the node lookup and fetch. The fetch callback feeds
 * setupUIForWearApps, which fills the icon cache and wires the chooser. The icon cache and the
 * count of missing or skipped icons are compared against the app count to tell when every icon is
 * accounted for. Results and selections go to the host activity through
 * OnFragmentInteractionListener.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppShortcutsFragment extends Fragment {
    private static final String TAG = "AppShortcutsFr" ;

    /**
     * Host activity set in onAttach and cleared in onDetach; every call site checks it for null
     * because asynchronous callbacks can arrive after detach.
     */
    private OnFragmentInteractionListener mListener;
    private final boolean mDisableListeners = false;

     private static final String KEY_ARG_STRING_PEER_ID = "KEY_ARG_STRING_PEER_ID";
     private static final String KEY_ARG_POSITION_CONTENT_AREA = "KEY_ARG_POSITION_CONTENT_AREA";

    /**
     * Mirrors the requested enabled state so rows built later (constructAppShortcutLinearLayout,
     * setupCurrentAppShortcutsSelection) take the same state as the rest of the view.
     */
    private boolean mEnabled = true;
    /**
     * Upper limit on how many shortcuts the dialog offers; onCreate replaces this default from
     * resources whenever arguments are present.
     */
    private int mMaxNumberOfAppShortcuts = 2;

    private TextView mAppShortcutsLabelTextView;
    private TextView mAppShortcutsNoneSelectedTextView;
    private LinearLayout mAppShortcutsLinearLayout;
    private LinearLayout mAppShortcutsLinearLayoutAsList;

    /**
     * Id of the watch node the app list is read from; it comes from the arguments or is found in
     * startUp, and the fetch callback drops results while it is null.
     */
    private String mPeerID;

    /**
     * Kept so onStop can dismiss it and a new chooser can cancel one that is still showing.
     */
    private AlertDialog mWearAppsDialog;

    // DataMaps describing the Wear apps available as App Shortcuts.
    private ArrayList<DataMap> mWearAppsDataMapArrayList;
    /**
     * Decoded icons keyed by constructIconHashMapKey, so rows in setupCurrentAppShortcutsSelection
     * can look up the icon for a chosen app without its asset.
     */
    private final Hashtable<String, Bitmap> mWearAppsBitmapIcons  = new Hashtable<>();
    /**
     * Counts apps whose icon never reaches the cache (no asset, failed decode or key already
     * present). Added to the cache size, it must equal the app count before setup is reported
     * complete.
     */
    private int mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate = 0;

    /**
     * Current selection, set by the host through setupCurrentAppShortcutsSelection or by the
     * dialog's OK button; used to pre-check dialog items.
     */
    private ArrayList<DataMap> mCurrentlyChosenWearAppDataMapsArrayList;
    /**
     * Dialog item indexes that are checked; built when the chooser opens and read again by its OK
     * handler.
     */
    private ArrayList<Integer> mSelectedWearAppLabelItemIndexes;

    /**
     * Receives the wear-apps DataItem; the outer check avoids posting work to an activity that is
     * already gone, and the real handling is posted to the UI thread because it touches views.
     */
    private final OnCompleteListener<DataItem> mWearAppsOnCompleteListener = new OnCompleteListener<DataItem>() {
        @Override
        public void onComplete(@NonNull final Task<DataItem> task) {
            if (mPeerID != null &&
            task.isSuccessful() &&
            getActivity() != null &&
            !getActivity().isDestroyed() &&
            !getActivity().isFinishing() &&
            !isDetached()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State is checked again inside the Runnable because the activity or
                        // fragment may have finished or detached between posting it and running
                        // it. The answer may come before the view is first attached to the window
                        // (not yet "visible"); the views exist then and are set up all the same.
                        if (mPeerID != null &&
                        !mPeerID.isEmpty() &&
                        getActivity() != null &&
                        !getActivity().isDestroyed() &&
                        !getActivity().isFinishing() &&
                        !isDetached() &&
                        getView() != null) {
                            // getResult is only reached because the outer condition required
                            // task.isSuccessful().
                            DataItem dataItemReceived = task.getResult();
                            DataItem stagingWearDataItem;
                            boolean areAllAssetsWithingDataItemValid = false;
                            if (dataItemReceived != null && dataItemReceived.isDataValid()) {
                                if (dataItemReceived.getData() == null &&
                                    dataItemReceived.getAssets().size() > 0) {
                                    // Don't accept single DataItems containing just Assets.
                                    return;
                                }
                                // freeze gives a stable copy of the item, so reading it later on
                                // this thread does not depend on the original buffer.
                                stagingWearDataItem = dataItemReceived.freeze();
                                if (stagingWearDataItem != null &&
                                        stagingWearDataItem.isDataValid()) {
                                    String dataItemPath = stagingWearDataItem.getUri().getPath();
                                    // The item is accepted only when its URI path equals the fixed
                                    // config prefix directly followed by mPeerID; items for other
                                    // nodes or paths fall through to the empty result below.
                                    if (dataItemPath != null && !dataItemPath.isEmpty() &&  dataItemPath.equals("/watch_face_config/Analog/wearable_apps" + mPeerID)) {
                                        // Guards DataMapItem.fromDataItem against an item whose
                                        // numbered assets are not all present.
                                        areAllAssetsWithingDataItemValid = areAllAssetsWithingDataItemValid(stagingWearDataItem);
                                        if (areAllAssetsWithingDataItemValid) {
                                            DataMapItem dataMapApps = DataMapItem.fromDataItem(stagingWearDataItem);
                                            final DataMap wearAppsDataMap = dataMapApps.getDataMap();
                                            if (wearAppsDataMap != null) {
                                                setupUIForWearApps(wearAppsDataMap, true);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Any rejected or unreadable item ends here; an empty DataMap hides
                            // the shortcuts field and still reports setup to the listener.
                            setupUIForWearApps(new DataMap(), true);
                        }
                    }
                });
            }
        }
    };

    public AppShortcutsFragment() { /*Required empty constructor,*/ }

    /**
     * Returns true when the item has no data. Otherwise every asset must be stored under its index
     * as a string; an item with 3 assets needs keys "0", "1" and "2", and a missing "1" gives
     * false.
     */
    private boolean areAllAssetsWithingDataItemValid(final DataItem dataItem) {
        if (dataItem.getData() == null) {
            // If no data, it's only assets (if DataItem is valid),
            // which is expected behavior.
            return true;
        }
        for (int now = 0, assetsTotal = dataItem.getAssets().size(); now < assetsTotal; now++) {
            if (dataItem.getAssets().get(Integer.toString(now)) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Packs the peer id (may be null, in which case startUp looks up a node) and the content area
     * position into the arguments so they are restored with the fragment.
     */
    public static AppShortcutsFragment newInstance(final String peerID,
                                                   final ConfigValuesAndDefaults.ContentAreaPositions contentAreaPositions) {
        AppShortcutsFragment fragment = new AppShortcutsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ARG_STRING_PEER_ID, peerID);
        args.putSerializable(KEY_ARG_POSITION_CONTENT_AREA, contentAreaPositions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPeerID = getArguments().getString(KEY_ARG_STRING_PEER_ID);
            ConfigValuesAndDefaults.ContentAreaPositions contentAreaPositions =
                    (ConfigValuesAndDefaults.ContentAreaPositions) getArguments().get(KEY_ARG_POSITION_CONTENT_AREA);
            // The TOP_NORTH content area has its own limit resource; any other or missing position
            // uses the general one.
            mMaxNumberOfAppShortcuts = getResources().getInteger(R.integer.max_number_of_app_shortcuts);
            if (contentAreaPositions != null &&
                    contentAreaPositions.equals(ConfigValuesAndDefaults.ContentAreaPositions.TOP_NORTH)) {
                mMaxNumberOfAppShortcuts = getResources().getInteger(R.integer.max_number_of_app_shortcuts_top_north_content_area);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the app list is fetched again each time the fragment becomes
        // visible.
        startUp();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing the chooser here keeps it from staying on screen after the fragment stops.
        if (mWearAppsDialog != null) {
            mWearAppsDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_shortcuts,
                container, false);
        // Starts from the inflated root's own enabled state until doEnabled changes it.
        mEnabled = v.isEnabled();

        mAppShortcutsNoneSelectedTextView = v.findViewById(R.id.app_shortcuts_none_selected_frag);
        mAppShortcutsLabelTextView = v.findViewById(R.id.app_shortcuts_label_frag);
        mAppShortcutsLinearLayout = v.findViewById(R.id.app_shortcuts_linear_layout_frag);
        mAppShortcutsLinearLayoutAsList = v.findViewById(R.id.app_shortcuts_linear_layout_as_list_frag);

        return v;
    }

    /**
     * Walks the view tree depth-first, so every descendant gets the same state; image views also
     * get their drawable tinted by setImageEnabled.
     */
    private void enableDisableView(final View view, final boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ImageView ) {
            setImageEnabled(enabled, (ImageView)view);
        } else if ( view instanceof  ViewGroup ) {
            ViewGroup group = (ViewGroup)view;
            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }
    private void setImageEnabled(final boolean enabled, final ImageView imageView) {
        imageView.setEnabled(enabled);
        // mutate gives this view its own drawable state, so the gray filter does not spread to
        // other views that share the same drawable resource.
        Drawable drawable = imageView.getDrawable().mutate();
        if (enabled) {
            // Reset the color filter to the default state(s).
            drawable.setColorFilter(null);
        } else {
            // MULTIPLY with gray darkens every channel, so a disabled icon looks dimmed while
            // keeping its shape.
            drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }
    /**
     * Public entry for the host; the flag is stored even with no view yet, so rows built later
     * start in the requested state.
     */
    public void doEnabled(final boolean enable) {
        mEnabled  = enable;
        if ( getView() != null ) {
            enableDisableView(getView(), enable);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails fast with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * With a known peer id the fetch starts at once; otherwise the connected node list is queried
     * first and the fetch starts from its success callback.
     */
    private void startUp() {
        if ( mPeerID == null ) {
            //  retrieve the list of nodes connected to this device asynchronously

            Context context = getActivity();
            if (context == null) {
                context = getContext();
            }
            if (context == null) {
                return;
            }
            // Only a success listener is attached, so a failed node query leaves mPeerID null and
            // no fetch is made.
            Wearable.getNodeClient(context).getConnectedNodes().addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                @Override
                public void onSuccess(List<Node> connectedNodes) {
                    if (connectedNodes != null) {
                        ArrayList<Node> notNearbyConnectedNodes = new ArrayList<>();
                        for (Node connectedNode : connectedNodes) {
                            // The first nearby node in list order wins and the loop returns at
                            // once, so later nodes are never checked.
                            if (connectedNode.isNearby()) {
                                mPeerID = connectedNode.getId();
                                fetchWearApps(mPeerID, mWearAppsOnCompleteListener);
                                return;
                            }
                            notNearbyConnectedNodes.add(connectedNode);
                        }
                        // Falls back to the first connected node that is not nearby; an empty node
                        // list starts no fetch.
                        if (!notNearbyConnectedNodes.isEmpty()) {
                            // There were connected watches, but non which seem to be nearby.
                            // Try to use the first one.
                            mPeerID = notNearbyConnectedNodes.get(0).getId();
                            fetchWearApps(mPeerID, mWearAppsOnCompleteListener);
                        }
                    }
                }
            });
        } else {
            fetchWearApps(mPeerID, mWearAppsOnCompleteListener);
        }
    }
    private void fetchWearApps(final String deviceId,
                               final OnCompleteListener<DataItem> onCompleteListener) {
        // Returning early here means mWearAppsOnCompleteListener is never called for this start.
        if ( getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() ) {
            return;
        }
        // The application context is passed so the request does not hold onto the activity.
        PhoneSideUtils.getDataItemFromNode(getActivity().getApplicationContext(),
                "/watch_face_config/Analog/wearable_apps",
                deviceId,
                onCompleteListener);
    }

    // The DataMap contains an ArrayList with the App Shortcuts (WEAR_APPS_DATAMAP_ARRAY_LIST).
    private void setupUIForWearApps(final DataMap dataMap,
                                    final boolean callListener) {
        // Replaces the app list on every call; the chooser click listener is handed this same
        // list.
        mWearAppsDataMapArrayList = dataMap.getDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST");
        if (mWearAppsDataMapArrayList == null || mWearAppsDataMapArrayList.isEmpty()) {
            // No apps means nothing to pick, so the field is hidden and setup is still reported as
            // done.
            setAppShortcutsLayoutFieldVisibility(View.GONE);
            if (callListener &&
            mListener != null) {
                mListener.onAppShortcutsSetup();
            }
        } else {
            // The key names passed here are the same four fields setupCurrentAppShortcutsSelection
            // later uses to look up icons, so both sides build matching keys.
            initAppShortcutsIcons(dataMap, "KEY_ACTIVITY_NAME", "KEY_ACTION", "KEY_MIME_DATA_TYPE", "KEY_LABEL");
            setupRelatedAppsFieldClickListener(mWearAppsDataMapArrayList);
            setAppShortcutsLayoutFieldVisibility(View.VISIBLE);
        }
    }

    private void setAppShortcutsLayoutFieldVisibility(final int visibility) {
        mAppShortcutsLinearLayout.setVisibility(visibility);
    }

    private int fdAssetCalls = 0;

    private static final Executor sIconDecodeExecutor = Executors.newSingleThreadExecutor();

    /**
     * Loads each app's icon asset into mWearAppsBitmapIcons and reports completion once the cached
     * icons plus the skipped ones equal the app count. For example, 3 apps with one lacking an
     * asset give a count of 1 after the loop; when two icons decode, 2 + 1 = 3 and
     * onAppShortcutsSetup is called.
     */
    private void initAppShortcutsIcons(final  DataMap dataMap,
                                       final String keyActivityName,
                                       final String keyAction,
                                       final String keyMimeDataType,
                                       final String keyLabel) {
        final ArrayList<DataMap> wearAppsAsDataMaps = dataMap.getDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST");
        if (wearAppsAsDataMaps == null) {
            return;
        }

        // On a repeat call where every icon is already accounted for, no fetch is repeated and
        // setup is reported at once.
        if (mWearAppsBitmapIcons.size() + mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate == wearAppsAsDataMaps.size()) {
            // All icons are already retrieved, notify listener and return.
            if (mListener != null) {
                mListener.onAppShortcutsSetup();
            }
            return;
        }

        for (final DataMap wearAppDataMap : wearAppsAsDataMaps) {
            // The key joins activity name, action, MIME type and label, so two entries differing
            // in any of them get separate cache slots.
            final String iconInternalHashTableKey = constructIconHashMapKey(
                    wearAppDataMap.getString(keyActivityName),
                    wearAppDataMap.getString(keyAction),
                    wearAppDataMap.getString(keyMimeDataType),
                    wearAppDataMap.getString(keyLabel));

            Asset iconAsset = wearAppDataMap.getAsset("KEY_ICON_ASSET");
            if (iconAsset == null) {
                // An app without an icon asset still counts toward completion and later shows as a
                // text-only row.
                mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate++;
                continue;
            }

            final FragmentActivity activity = getActivity();
            // Without an activity there is no context for the DataClient, so the whole load is
            // reported as failed and the remaining apps are not processed.
            if (activity == null) {
                // Can't continue
                if (mListener != null) {
                    mListener.onAppShortcutsSetupFailure();
                }
                return;
            }
            // Listeners added without an executor run on the main thread, so the cache and counter
            // are only updated there even though decoding happens elsewhere.
            Wearable.getDataClient(activity).getFdForAsset(iconAsset)
                    .addOnSuccessListener(new OnSuccessListener<DataClient.GetFdForAssetResponse>() {
                        @Override
                        public void onSuccess(DataClient.GetFdForAssetResponse response) {
                            fdAssetCalls++;
                            final InputStream assetInputStream = response.getInputStream();
                            if (assetInputStream == null) {
                                return;
                            }

                            // Decoding is moved off the thread that delivered the asset; the
                            // stream stays open until the decode task completes.
                            Task<Bitmap> getBitmapFromInputStreamTask = getBitmapFromInputStream( assetInputStream);
                            getBitmapFromInputStreamTask.addOnCompleteListener(new OnCompleteListener<Bitmap>() {
                                @Override
                                public void onComplete(@NonNull Task<Bitmap> task) {
                                    Bitmap icon = null;
                                    if (task.isSuccessful()) {
                                        icon = task.getResult();
                                    }
                                    try {
                                        // The stream is closed whether decoding succeeded or
                                        // failed, since this callback runs in both cases.
                                        assetInputStream.close();
                                    } catch (IOException ignored) {
                                    }

                                    // A null icon comes from a failed or unreadable decode; a key
                                    // already present means an identical entry, and both cases
                                    // only bump the counter.
                                    if (icon != null &&
                                    !mWearAppsBitmapIcons.containsKey(iconInternalHashTableKey)) {
                                        // Don't reinsert icon if already there.
                                        mWearAppsBitmapIcons.put(iconInternalHashTableKey, icon);

                                    } else {
                                        mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate++;
                                    }
                                    // Checked after each icon, so exactly the callback that
                                    // completes the set reports the result.
                                    if (mWearAppsBitmapIcons.size() + mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate == wearAppsAsDataMaps.size()) {
                                        // All icons are retrieved, notify listener.
                                        if (mListener != null) {
                                            if (!mWearAppsBitmapIcons.isEmpty()) {
                                                mListener.onAppShortcutsSetup();
                                            }
                                            else {
                                                // there are Wear Apps mapped, but where no icons were loaded,
                                                // this sounds like a failure (besides also a strange use case).
                                                mListener.onAppShortcutsSetupFailure();
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed asset fetch reports failure right away, without waiting for
                            // the other icons.
                            if ( mListener != null ) {
                                mListener.onAppShortcutsSetupFailure();
                            }
                        }
                    });
        }
        // No asset fetch is pending when no app had an icon asset, so the listener is told here.
        if (mWearAppsBitmapIcons.size() + mNumberOfWearAppsBitmapIconsThatIsNullOrSeemsLikeDuplicate == wearAppsAsDataMaps.size()
                && mListener != null) {
            mListener.onAppShortcutsSetup();
        }

    }

    /**
     * BitmapFactory.decodeStream returns null for data it cannot decode, so the task can succeed
     * with a null result; an exception inside the call fails the task instead.
     */
    private Task<Bitmap> getBitmapFromInputStream(final InputStream inputStream) {
        final TaskCompletionSource<Bitmap> getBitmapFromInputStreamTaskCompletionSource = new TaskCompletionSource<>();

        // Decoding runs on a shared single-thread executor, off the thread that delivered the asset.
        Executor executor =  sIconDecodeExecutor;
        return Tasks.call(executor, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return BitmapFactory.decodeStream(inputStream);
            }
        });

    }

    /**
     * Empty and null parts are skipped, so activity "A", action "B", no MIME type and label "C"
     * give "ABC"; all four missing give an empty key.
     */
    private String constructIconHashMapKey(final String keyActivityName,
                                           final String keyAction,
                                           final String keyMimeDataType,
                                           final String keyLabel) {
        String iconInternalHashTableKey = "";
        if (keyActivityName != null && !keyActivityName.isEmpty()) {
            iconInternalHashTableKey += keyActivityName;
        }
        if (keyAction != null && !keyAction.isEmpty()) {
            iconInternalHashTableKey += keyAction ;
        }
        if (keyMimeDataType != null && !keyMimeDataType.isEmpty()) {
            iconInternalHashTableKey += keyMimeDataType;
        }
        if (keyLabel != null && !keyLabel.isEmpty()) {
            iconInternalHashTableKey += keyLabel;
        }
        return iconInternalHashTableKey;
    }
    /**
     * The list is captured when the listener is set, so the dialog opens with the apps from the
     * most recent setupUIForWearApps call.
     */
    private void setupRelatedAppsFieldClickListener(final ArrayList<DataMap> wearAppsArrayList) {
        mAppShortcutsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after the fragment is detached or being removed open nothing.
                if ( !isDetached() && !isRemoving() ) {
                    displayAppShortcutsChooserDialog(wearAppsArrayList);
                }
            }
        });
    }

    private void displayAppShortcutsChooserDialog(final ArrayList<DataMap> wearAppDataMaps) {
        if (isDetached() ||
        isRemoving() ||
        !isAdded()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null ||
        activity.isDestroyed() ||
        activity.isFinishing()
        ) {
            return;
        }

        // Item labels and checked flags share indexes with wearAppDataMaps, so index i in the
        // dialog is app i in the list.
        final CharSequence[] appShortcutsLabelItems = new CharSequence[wearAppDataMaps.size()];
        final boolean[] checkedAppShortcutsLabelItems = new boolean[wearAppDataMaps.size()];
        mSelectedWearAppLabelItemIndexes = new ArrayList<>();
        int itemIdx = 0;
        // Labels are read straight from KEY_LABEL; an app without one gives a null item text.
        for (int idx = 0 ; idx < wearAppDataMaps.size() ; idx++) {
            appShortcutsLabelItems[idx] = wearAppDataMaps.get(idx).getString("KEY_LABEL");
        }
        if (mCurrentlyChosenWearAppDataMapsArrayList != null) {
            // itemIdx tracks the outer loop position, so a match marks the dialog item for the
            // same app; the inner break stops at the first selected entry that matches.
            for (final DataMap wearAppDataMap : wearAppDataMaps) {
                for (final DataMap currentlyChosenwearAppDataMap : mCurrentlyChosenWearAppDataMapsArrayList) {
                    // An app counts as chosen when action and activity name match and the MIME
                    // types are both null or equal; the label is not compared.
                    if (wearAppDataMap.getString("KEY_ACTION") != null &&
                            wearAppDataMap.getString("KEY_ACTION").equals(currentlyChosenwearAppDataMap.getString("KEY_ACTION")) &&
                            wearAppDataMap.getString("KEY_ACTIVITY_NAME").equals(currentlyChosenwearAppDataMap.getString("KEY_ACTIVITY_NAME"))) {

                        final String keyMimeDataType = wearAppDataMap.getString("KEY_MIME_DATA_TYPE");
                        final String otherKeyMimeDataType = currentlyChosenwearAppDataMap.getString("KEY_MIME_DATA_TYPE");
                        if ((keyMimeDataType == null &&
                                otherKeyMimeDataType == null) ||
                                (keyMimeDataType != null &&
                                        otherKeyMimeDataType != null &&
                                        keyMimeDataType.equals(otherKeyMimeDataType))) {
                            checkedAppShortcutsLabelItems[itemIdx] = true;
                            mSelectedWearAppLabelItemIndexes.add(itemIdx);
                            break;
                        }
                    }
                }
                itemIdx++;
            }
        }

        final DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (activity.isDestroyed() ||
                activity.isFinishing()
                ) {
                    return;
                }
                // The selected indexes point into wearAppDataMaps, the list the dialog was built
                // from.
                final ArrayList<DataMap> selectedWearApps = constructSelectedWearAppsArrayList(mSelectedWearAppLabelItemIndexes, wearAppDataMaps);
                if (mListener != null) {
                    mListener.onAppShortcutsUpdated(selectedWearApps);
                }
                mCurrentlyChosenWearAppDataMapsArrayList = selectedWearApps;
                setupCurrentAppShortcutsSelection(mCurrentlyChosenWearAppDataMapsArrayList);
                // The "none selected" text follows the index list, so an empty choice shows it
                // even though the stored list holds one empty DataMap.
                if (mSelectedWearAppLabelItemIndexes.isEmpty()) {
                    mAppShortcutsNoneSelectedTextView.setVisibility(View.VISIBLE);
                } else {
                    mAppShortcutsNoneSelectedTextView.setVisibility(View.GONE);
                }
            }
        };

        final DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mWearAppsDialog.dismiss();
            }
        };

        // The title resource takes the maximum count as a format argument, so the user sees the
        // cap.
        final String dialogTitleFinal = String.format(getResources().getString(R.string.app_shortcuts_chooser_title), mMaxNumberOfAppShortcuts);

        // An already visible chooser is cancelled before a new one is built, so only one shows at
        // a time.
        if (mWearAppsDialog != null && mWearAppsDialog.isShowing()) {
            mWearAppsDialog.cancel();
        }
        if (!activity.isDestroyed() &&
        !activity.isFinishing()) {
            // Building and showing the dialog is posted to the UI thread; the index list passed
            // here is the one the OK handler reads later.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWearAppsDialog =
                            PhoneSideUtils.displayMultiChoiceDialog(appShortcutsLabelItems,
                                    checkedAppShortcutsLabelItems,
                                    mMaxNumberOfAppShortcuts,
                                    mSelectedWearAppLabelItemIndexes,
                                    okOnClickListener,
                                    cancelOnClickListener,
                                    dialogTitleFinal,
                                    activity);
                    if (mWearAppsDialog != null) {
                        mWearAppsDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Copies only the named fields of each selected app into a fresh DataMap, leaving the icon
     * asset out. With no selection the result holds one empty DataMap rather than being empty, and
     * setupCurrentAppShortcutsSelection skips that entry.
     */
    private  ArrayList<DataMap> constructSelectedWearAppsArrayList(final  ArrayList<Integer> selectedIndexes,
                                                                   final ArrayList<DataMap> wearAppsArrayList) {
        final ArrayList<DataMap> selectedWearApps = new ArrayList<>();
        for (int idx = 0 ; idx < selectedIndexes.size() ; idx++) {
            DataMap dataMap = wearAppsArrayList.get(selectedIndexes.get(idx));
            if (dataMap != null) {
                // Don't include asset in individual selected DataMaps.
                DataMap modifiedDataMap = new DataMap();
                modifiedDataMap.putStringArrayList("KEY_CATEGORIES", dataMap.getStringArrayList("KEY_CATEGORIES"));
                modifiedDataMap.putString("KEY_MIME_DATA_TYPE", dataMap.getString("KEY_MIME_DATA_TYPE"));
                modifiedDataMap.putString("KEY_ACTION", dataMap.getString("KEY_ACTION"));
                modifiedDataMap.putString("KEY_LABEL", dataMap.getString("KEY_LABEL"));
                modifiedDataMap.putString("KEY_PACKAGE_NAME", dataMap.getString("KEY_PACKAGE_NAME"));
                modifiedDataMap.putString("KEY_ACTIVITY_NAME", dataMap.getString("KEY_ACTIVITY_NAME"));
                modifiedDataMap.putInt("KEY_ICON_RESOURCE_ID", dataMap.getInt("KEY_ICON_RESOURCE_ID"));
                selectedWearApps.add(modifiedDataMap);
            }
        }
        if ( selectedWearApps.isEmpty() ) {
            selectedWearApps.add(new DataMap());
        }
        return selectedWearApps;
    }

    /**
     * Public so the host can pass the saved selection. Each non-empty DataMap becomes a row with
     * its cached icon, if any; a null list, missing views or no drawable row shows the "none
     * selected" text.
     */
    public void setupCurrentAppShortcutsSelection(final ArrayList<DataMap> wearAppDataMapsArrayList) {
        mCurrentlyChosenWearAppDataMapsArrayList = wearAppDataMapsArrayList;
        if (mCurrentlyChosenWearAppDataMapsArrayList != null &&
        mAppShortcutsLinearLayoutAsList != null) {
            // clear the linear layout
            mAppShortcutsLinearLayoutAsList.removeAllViews();
            boolean existsAtLeastOneNonEmptyDataMap = false;
            for (final DataMap wearAppDataMap : mCurrentlyChosenWearAppDataMapsArrayList) {
                if ( wearAppDataMap.isEmpty() ) {
                    continue;
                }
                String activityName = wearAppDataMap.getString("KEY_ACTIVITY_NAME");
                String action = wearAppDataMap.getString("KEY_ACTION");
                String mimeDataType = wearAppDataMap.getString("KEY_MIME_DATA_TYPE");
                String label = wearAppDataMap.getString("KEY_LABEL");

                final String iconInternalHashTableKey = constructIconHashMapKey(activityName, action, mimeDataType, label);

                // A cache miss gives a null icon, and the row is then built as text only.
                LinearLayout appShortcutLinearLayout = constructAppShortcutLinearLayout(label, mWearAppsBitmapIcons.get(iconInternalHashTableKey));
                if ( appShortcutLinearLayout == null ) {
                    continue;
                }

                mAppShortcutsLinearLayoutAsList.addView(appShortcutLinearLayout);
                appShortcutLinearLayout.setEnabled(mEnabled);
                // Reapplied to the whole list after each row is added, so new and existing rows
                // share the current enabled state and icon tint.
                enableDisableView(mAppShortcutsLinearLayoutAsList, mEnabled);

                existsAtLeastOneNonEmptyDataMap = true;
            }
            if (existsAtLeastOneNonEmptyDataMap) {
                mAppShortcutsNoneSelectedTextView.setVisibility(View.GONE);
                return;
            }
        }
        mAppShortcutsNoneSelectedTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null with no context, and the caller skips that app. Margins and sizes are whole dp
     * multiples, cast before multiplying: with one dp at 2.75 px, the top margin is 2 * 4 = 8 px
     * and the icon is 2 * 30 = 60 px square.
     */
    private LinearLayout constructAppShortcutLinearLayout(final CharSequence label, final Bitmap icon) {
        Context context = getActivity();
        if ( context == null ) {
            context = getContext();
        }
        if ( context == null ) {
            return null;
        }

        LinearLayout appShortcutLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float oneDpInPx = PhoneSideUtils.getOneDpInPx(context);
        appShortcutLinearLayout.setEnabled(mEnabled);
        appShortcutLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutLayoutParams.setMargins(0, (int) oneDpInPx * 4, 0, (int) oneDpInPx * 10);
        appShortcutLinearLayout.setLayoutParams(linearLayoutLayoutParams);

        TextView appShortcutTextView = new TextView(context);
        appShortcutTextView.setText(label);
        appShortcutTextView.setGravity(Gravity.CENTER_VERTICAL);
        appShortcutTextView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Rows reuse the label's color state list, so they match the label in enabled and disabled
        // states.
        appShortcutTextView.setTextColor(mAppShortcutsLabelTextView.getTextColors());

        if (icon != null) {
            int sizeAppShortcutIcon = (int) oneDpInPx * 30;
            ImageView appShortcutIconImageView = new ImageView(context);
            LinearLayout.LayoutParams iconLayoutParams =
                    new LinearLayout.LayoutParams(sizeAppShortcutIcon, sizeAppShortcutIcon);
            iconLayoutParams.setMargins(0, 0, (int) oneDpInPx * 14, 0);
            appShortcutIconImageView.setLayoutParams(iconLayoutParams);
            appShortcutIconImageView.setImageBitmap(icon);
            appShortcutLinearLayout.addView(appShortcutIconImageView);
        }
        appShortcutLinearLayout.addView(appShortcutTextView);
        return appShortcutLinearLayout;
    }

    /**
     * onAppShortcutsSetup reports that the list and icons are ready, or that there is nothing to
     * show. onAppShortcutsSetupFailure reports that icons could not be loaded.
     * onAppShortcutsUpdated carries the user's new choice without icon assets.
     */
    public interface OnFragmentInteractionListener {
        void onAppShortcutsSetup();
        void onAppShortcutsSetupFailure();
        void onAppShortcutsUpdated(final ArrayList<DataMap> wearAppDataMaps);
    }
}
