/*
 * Lets the user pick a watch face accent colour on the wearable. Named colours are read from two
 * string-array resources, sorted by hue and shown in a WearableListView. Once the Google API
 * client connects, the local node is looked up, its node-specific config DataMap is fetched and
 * the list scrolls to the stored ACCENT_COLOR. Tapping an item writes that colour back into the
 * local node's config and closes the activity on success, or shows a toast on failure. The client
 * is connected in onStart and disconnected in onStop, and taps are ignored until the activity has
 * resumed and the client is connected.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.ColorItem;
import com.prilanix.watch.face.ksana.helpers.ColorListAdapter;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own list click and scroll listener, so list events land directly in this activity's
 * state and views.
 */
public class AccentColorWearableConfigActivity extends Activity implements
        WearableListView.ClickListener, WearableListView.OnScrollListener {

    /**
     * Accent colour as an ARGB int. It stays at its current value when the stored config value is
     * neither an Integer nor a parseable String.
     */
    int mAccentColor;

    private WearableListView mListView;

    private TextView mHeader;

    private RelativeLayout mTopRelativeLayout;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set true on suspension and cleared again in onConnected.
     */
    private boolean mConnectionSuspended = false;
    /**
     * Set in onResume; onClick drops taps while this is false.
     */
    private boolean mResumed = false;
    /**
     * Filled by the local node lookups. updateConfigDataItem looks the node up itself when this is
     * still null.
     */
    private Node mLocalNode;
    /**
     * Tracks the item at the list centre; -1 until the list first reports a central position.
     */
    private int mCentralPosition = -1;

    /**
     * Sorts in place, with each map expected to hold one colour name mapped to its hex string.
     * Colours are ordered by descending hue, then saturation, then value. For example, blue
     * #0000FF (hue 240) sorts before red #FF0000 (hue 0).
     */
    private void sortColorItemsByHue(List<Map<String, String>> colorItems) {

        Collections.sort(colorItems, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                String colorName; String colorHexString;

                // -1 marks a colour that was not resolved; the HSV comparison runs only when both
                // sides are resolved.
                int color1 = -1, color2 = -1;

                // Sort by hue
                Iterator iterator1 = map1.entrySet().iterator();
                colorName = null;
                colorHexString = null;
                // If a map had several entries, only the last one iterated would be kept.
                while (iterator1.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iterator1.next();
                    colorName = (String) mapEntry.getKey();
                    colorHexString = (String) mapEntry.getValue();
                }
                // Tries the value as a colour string first, then the key as a colour name, then
                // the value with a leading "#" added.
                if(colorName != null && colorHexString != null) {
                    try {
                        color1 = Color.parseColor(colorHexString);
                    } catch (IllegalArgumentException e) {
                        try {
                            color1 = Color.parseColor(colorName);
                        } catch (IllegalArgumentException e1) {
                            color1 = Color.parseColor("#" + colorHexString);
                        }
                    }
                }

                Iterator iterator2 = map2.entrySet().iterator();
                colorName = null;
                colorHexString = null;
                while (iterator2.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iterator2.next();
                    colorName = (String) mapEntry.getKey();
                    colorHexString = (String) mapEntry.getValue();
                }
                if(colorName != null && colorHexString != null) {
                    try {
                        color2 = Color.parseColor(colorHexString);
                    } catch (IllegalArgumentException e) {
                        try {
                            color2 = Color.parseColor(colorName);
                        } catch (IllegalArgumentException e1) {
                            color2 = Color.parseColor("#" + colorHexString);
                        }
                    }
                }

                // Compares hue, then saturation, then value, and stops at the first component that
                // differs.
                if(color1 != -1 && color2 != -1) {
                    float[] hsv1 = new float[3];
                    float[] hsv2 = new float[3];
                    Color.colorToHSV(color1, hsv1);
                    Color.colorToHSV(color2, hsv2);
                    for(int i = 0; i < 3; i++ ) {
                        if(hsv1[i] != hsv2[i]) {
                            // The larger component returns -1 so that it sorts first, giving
                            // descending order.
                            return (hsv1[i] > hsv2[i]) ? -1 : 1;
                        }
                    }
                }
                // Reached when all three HSV components match or either colour is unresolved, so
                // those items keep their relative order.
                return 0;

            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accent_color_wearable_config);

        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mListView = findViewById(R.id.color_picker);

        // The listener just hands insets back to the view's own handling.
        final BoxInsetLayout contentLayout = findViewById(R.id.content);
        contentLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                return view.onApplyWindowInsets(windowInsets);
            }
        });

        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // The hex and name arrays are paired by index.
        String[] colorHexStringArray = getResources().getStringArray(R.array.accent_color_hex_string_array);
        String[] colorNameStringArray = getResources().getStringArray(R.array.accent_color_name_string_array);

        List<Map<String, String>> colorItems = new ArrayList<>();

        // Stops at the shorter array, so any extra entries in the longer one are dropped.
        for (int i = 0; i < colorHexStringArray.length && i < colorNameStringArray.length; i++ ) {
            // A separate one-entry map per colour, so two entries with the same name still become
            // two list items.
            Map<String, String> colorNameHexItem = new HashMap<>();
            colorNameHexItem.put(colorNameStringArray[i], colorHexStringArray[i]);
            colorItems.add(colorNameHexItem);
        }

        // Sorting happens before the adapter is built, so adapter positions follow hue order; the
        // startup scroll depends on those positions.
        sortColorItemsByHue(colorItems);

        mListView.setAdapter(new ColorListAdapter(
                this,
                colorItems));

        // Built here but only connected in onStart; the callbacks below run after each successful
        // connect.
        mGoogleApiClient = new GoogleApiClient.Builder(AccentColorWearableConfigActivity.this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        mConnectionSuspended = false;
                        // Get the local node
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                                .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                                    @Override
                                    public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                        // The saved colour is applied only once a local node is
                                        // known; otherwise the list keeps its initial position.
                                        if (getLocalNodeResult.getStatus().isSuccess()) {
                                            mLocalNode = getLocalNodeResult.getNode();
                                            updateFromConfigDataMapOnStartup();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        mConnectionSuspended = true;
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                    }
                })
                .addApi(Wearable.API)
                .build();
    }


    /**
     * Reads the saved colour and scrolls the list to it. ACCENT_COLOR may be stored as an Integer
     * or as a colour String, and both forms are accepted.
     */
    private void updateFromConfigDataMapOnStartup() {
        // Get the local node
        Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        // The local node is looked up again here even though onConnected already
                        // set it; on failure the stored colour is not applied.
                        if (!getLocalNodeResult.getStatus().isSuccess()) {
                            return;
                        }
                        mLocalNode = getLocalNodeResult.getNode();
                        WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, mLocalNode, new WearableSideUtil.FetchConfigDataMapCallback() {
                            @Override
                            public void onConfigDataMapFetched(DataMap config) {

                                // Read as Object because the stored type may be either int or
                                // String.
                                Object valueObject = config.get("ACCENT_COLOR");

                                if(valueObject instanceof Integer) {
                                    mAccentColor = (Integer)valueObject;
                                } else if(valueObject instanceof String) {
                                    try{
                                        mAccentColor = Color.parseColor((String) valueObject);
                                    } catch (IllegalArgumentException e) {
                                        // Ignore
                                    }
                                }

                                ColorListAdapter adapter = ((ColorListAdapter)mListView.getAdapter());

                                int itemPositionForColor = adapter.getItemPositionForColor(mAccentColor);
                                // Jumps the list so the saved colour sits at the centre.
                                mListView.scrollToPosition(adapter.getItemPositionForColor(mAccentColor));

                                // Moves the top layout up as if the list had scrolled to that
                                // item; for example, position 3 with a central view top of 40
                                // gives y = -120. onScroll then keeps it in step with later
                                // scrolling.
                                mTopRelativeLayout.setY(-(itemPositionForColor * mListView.getCentralViewTop()));
                            }
                        });
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop. Connecting triggers onConnected, which loads the saved
        // colour.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Drops taps before resume or while disconnected, so nothing is written without a live
        // client.
        if (!mResumed || mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }
        ColorListAdapter.ColorItemViewHolder holder = (ColorListAdapter.ColorItemViewHolder)viewHolder;
        // Each list item view is a ColorItem, and its colour is what gets saved.
        updateConfigDataItem(((ColorItem)holder.itemView).getColor());
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /** Moves the top layout along with the list scroll. */
    @Override
    public void onScroll(int scroll) {
        // Subtracts each scroll delta so the header moves with the list; a scroll of 10 moves it
        // 10 pixels up.
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - scroll);
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onCentralPositionChanged(int centralPosition) {
        // Only recorded here.
        mCentralPosition = centralPosition;
    }

    // Create a data map and put data in it
    private void updateConfigDataItem(final int color) {
        final DataMap configKeysToOverwrite = new DataMap();
        // The map sent carries only this key.
        configKeysToOverwrite.putInt("ACCENT_COLOR", color);

        // With a known node the write goes ahead directly; otherwise the node is looked up first
        // and the same write and result handling follow.
        if (mLocalNode != null) {
            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient, configKeysToOverwrite, mLocalNode, new ResultCallback<DataApi.DataItemResult>()  {
                @Override
                public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                    if (dataItemResult.getStatus().isSuccess()) {
                        AccentColorWearableConfigActivity.this.finishAfterTransition();
                    } else {
                        if (dataItemResult.getStatus().isCanceled()) {

                        } else if (dataItemResult.getStatus().isInterrupted()) {

                        }
                        // Canceled, interrupted and other failures all end in the same toast.
                        Toast toast = Toast.makeText(AccentColorWearableConfigActivity.this, getResources().getString(R.string.phrase_problem_updating_settings), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        } else {
            // Also stores the looked-up node, so later taps can use the direct path.
            Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                        @Override
                        public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                            // If this lookup fails, nothing is written and the failure toast is shown.
                            if (getLocalNodeResult.getStatus().isSuccess()) {
                                mLocalNode = getLocalNodeResult.getNode();
                                WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMapWithCallback(mGoogleApiClient,configKeysToOverwrite, mLocalNode, new ResultCallback<DataApi.DataItemResult>()  {
                                    @Override
                                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                        if (dataItemResult.getStatus().isSuccess()) {
                                            AccentColorWearableConfigActivity.this.finishAfterTransition();
                                        } else {
                                            if (dataItemResult.getStatus().isCanceled()) {

                                            } else if (dataItemResult.getStatus().isInterrupted()) {

                                            }
                                            Toast toast = Toast.makeText(AccentColorWearableConfigActivity.this, getResources().getString(R.string.phrase_problem_updating_settings), Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                });
                            } else {
                                Toast toast = Toast.makeText(AccentColorWearableConfigActivity.this, getResources().getString(R.string.phrase_problem_updating_settings), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
        }
    }

}
