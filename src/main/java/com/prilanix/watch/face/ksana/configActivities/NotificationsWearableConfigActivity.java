/*
 * Presents a one-row settings list on the watch, and tapping its only row opens
 * PeekCardsWearableConfigActivity. onCreate builds the list adapter from index-aligned arrays and
 * also builds a Wearable API client, which onStart connects and onStop disconnects. Once the
 * client is connected, the local node is requested asynchronously and kept in mLocalNode. Taps are
 * honoured only while the activity is resumed, and scrolling the list drags the title layout along
 * with it.
 */
package com.prilanix.watch.face.ksana.configActivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsItem;
import com.prilanix.watch.face.ksana.helpers.CheckableWithHeadersSettingsListAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Acts as its own list click and scroll listener; onCreate registers both on mListView.
 */
public class NotificationsWearableConfigActivity extends Activity implements WearableListView.ClickListener, WearableListView.OnScrollListener {

    private WearableListView mListView;

    private GoogleApiClient mGoogleApiClient;

    //Keep the local node for which we have the local WearableConfig activity (for updating node-specific info)
    private Node mLocalNode;

    /**
     * True only between onResume and onPause; onClick ignores taps while it is false.
     */
    private boolean mResumed = false;

    /**
     * Title container that onScroll shifts vertically so it moves with the list.
     */
    private RelativeLayout mTopRelativeLayout;
    private TextView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications_wearable_config);

        mHeader = findViewById(R.id.header);
        mTopRelativeLayout = findViewById(R.id.top_relative_layout);

        mListView =  findViewById(R.id.settings_picker);

        final BoxInsetLayout content = findViewById(R.id.content);
        // Hands the insets straight back to the view's own handling, so the BoxInsetLayout applies
        // them as it would without a listener.
        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                return v.onApplyWindowInsets(insets);
            }
        });
        mListView.setHasFixedSize(true);
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // These arrays are parallel: index i of each one describes row i of the list, so all must
        // have the same length, here 1 for the single peek-cards row.
        String[] headers;
        String[] names;
        String[] descriptions;
        Drawable[] icons;
        int[] uncheckedIconIds;
        int[] checkedIconIds;

        headers = new String[1];
        names = new String[1];
        descriptions = new String[1];
        icons = new Drawable[1];
        uncheckedIconIds = new int[1];
        checkedIconIds = new int[1];

        headers[0] = "";
        names[0] = getResources().getString(R.string.setting_peek_cards_label);
        descriptions[0] = "";
        icons[0] = getResources().getDrawable(R.drawable.ic_notification_peek_card_db_36dp);
        uncheckedIconIds[0] = -1;
        // The checked slot receives a resolved color int from getColor, not a resource id, while
        // the unchecked slot gets -1.
        checkedIconIds[0] = getResources().getColor(R.color.apptheme_accent_color);

        CheckableWithHeadersSettingsListAdapter adapter =
                new CheckableWithHeadersSettingsListAdapter(NotificationsWearableConfigActivity.this, names, descriptions,
                        headers, icons, uncheckedIconIds, checkedIconIds);
        mListView.setAdapter(adapter);

        // The client is built but not connected here; onStart connects it. When it connects, the
        // local node is fetched asynchronously, so mLocalNode stays null until that call succeeds
        // and remains null if it fails. Suspension and connection failure are ignored.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Wearable.NodeApi.getLocalNode(mGoogleApiClient)
                                .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                                    @Override
                                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                                        if (getLocalNodeResult.getStatus().isSuccess()) {
                                            mLocalNode = getLocalNodeResult.getNode();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {}
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {}
                })
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        //Ignore clicks while paused or finishing
        if (!mResumed || isFinishing()) {
            return;
        }

        // Retrieve the data items we displayed.
        CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder castedViewHolder;
        castedViewHolder = (CheckableWithHeadersSettingsListAdapter.SettingsItemViewHolder) viewHolder;

        // The row is identified by the label on its item view, which requires the adapter to
        // inflate CheckableWithHeadersSettingsItem rows.
        final CheckableWithHeadersSettingsItem view = (CheckableWithHeadersSettingsItem) viewHolder.itemView;
        final String settingName = view.getName().toString();

        // The row label and this check read the same string resource, so the match holds in any
        // locale.
        if (settingName.equals(getResources().getString(R.string.setting_peek_cards_label))) {
            Intent intent = new Intent(this, PeekCardsWearableConfigActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onTopEmptyRegionClick() {}

    /**
     * scroll is the change since the last callback, and subtracting it keeps the title moving with
     * the content; for example, a scroll of 12 raises the title by 12 pixels.
     */
    @Override
    public void onScroll(int scroll) {
        //Scroll the top element on the screen (title)
        mTopRelativeLayout.setY(mTopRelativeLayout.getY() - scroll);
    }

    @Override
    public void onAbsoluteScrollChange(int scroll) {}
    @Override
    public void onScrollStateChanged(int scrollState) {}
    @Override
    public void onCentralPositionChanged(int centralPosition) {}
}
