/*
 * Stand-in for the watch face renderer: its drawing is not in this tree. It is active while it
 * runs and answers the screenshot request that the listener service broadcasts for the phone's
 * "save preset" screen with a plain bitmap, sent back through WearableSideUtil.sendScreenshotMessage.
 * When the watch system starts it (the face is chosen), it writes the watch's status item and
 * fills the missing keys of its config item, as the listener's request_config path does.
 */
package com.prilanix.watch.face.ksana;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;

/**
 * Runs as a plain started Service. onCreate sets the flag, starts connecting the client, registers
 * the screenshot receiver and writes the status item. onConnected then rewrites this node's
 * config, and onDestroy undoes the receiver, the connection and the flag.
 */
public class WearableWatchFaceService extends Service implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Static, so there is one value for the whole process: it is true from an instance's onCreate
     * until its onDestroy.
     */
    public static boolean sIsWatchFaceActive = false;

    /**
     * Shared by the receiver and onConnected; it is built and connect() is called in onCreate, and
     * it is disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Answers each local SCREENSHOT_REQUEST broadcast with a black bitmap, sent to the node that
     * asked under the preset name it gave.
     */
    private final BroadcastReceiver mScreenshotRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The request arrives as a Bundle in the SCREENSHOT_REQUEST_DATAMAP extra; turning it
            // back into a DataMap lets its keys be read as the sender put them.
            DataMap screenshotRequestDataMap = DataMap.fromBundle(intent.getBundleExtra("SCREENSHOT_REQUEST_DATAMAP"));
            // ARGB_8888 takes 4 bytes per pixel, so each reply bitmap holds 320 × 320 × 4 =
            // 409,600 bytes.
            Bitmap screenshot = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            // A new bitmap starts transparent; eraseColor fills every pixel with opaque black.
            screenshot.eraseColor(Color.BLACK);
            WearableSideUtil.sendScreenshotMessage(mGoogleApiClient,
                    screenshotRequestDataMap.getString("IN_DATAMAP_SCREENSHOT_REQUEST_SOURCE_NODE_ID"),
                    screenshotRequestDataMap.getString("IN_DATAMAP_SCREENSHOT_REQUEST_PRESET_NAME"),
                    screenshot, new ResultCallback<MessageApi.SendMessageResult>() {
                        // The send result is not looked at, so a failed send is neither retried
                        // nor reported.
                        @Override
                        public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                        }
                    });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sIsWatchFaceActive = true;
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        // connect() returns at once; onConnected runs later, once the connection is made.
        mGoogleApiClient.connect();
        // Through LocalBroadcastManager, only broadcasts sent inside this app's process with the
        // action SCREENSHOT_REQUEST reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mScreenshotRequestReceiver,
                new IntentFilter("SCREENSHOT_REQUEST"));
        DataMap statusDataMap = new DataMap();
        // Only this one key is put into the status map, set to true.
        statusDataMap.putBoolean("WEARABLE_WATCHFACE_CHOSEN", true);
        WearableSideUtil.updateStatusDataMapInSeparateThread(this, statusDataMap, true, new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
            }
        });
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs on each connection: the local node is read first, then its config is fetched, then
        // the completed config is written back for that same node.
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                // If the local node cannot be read, nothing is fetched or written.
                if (!getLocalNodeResult.getStatus().isSuccess()) {
                    return;
                }
                final Node node = getLocalNodeResult.getNode();
                WearableSideUtil.fetchNodeSpecificConfigDataMap(mGoogleApiClient, node, new WearableSideUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        // The defaults are applied to the fetched map itself, and that same map is
                        // then written back.
                        ConfigUtils.setDefaultValuesForMissingConfigKeys(config, WearableWatchFaceService.this);
                        WearableSideUtil.putNodeSpecificConfigDataItemWithCallback(mGoogleApiClient, config, node, true,
                                new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * Suspension is ignored.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the client disconnects, so no screenshot request is
        // handled after the client is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mScreenshotRequestReceiver);
        mGoogleApiClient.disconnect();
        sIsWatchFaceActive = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service only runs when started.
        return null;
    }
}
