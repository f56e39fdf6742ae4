/*
 * Receives messages from the paired handheld through the Wearable message API and acts on each one
 * according to its path. onCreate builds one GoogleApiClient for the Wearable API, which every
 * message shares. onMessageReceived connects that client when needed, looks up the local node and
 * then does one of several things: it rewrites the node-specific config, passes call, SMS,
 * battery, screenshot and config-applied data on as LocalBroadcastManager intents, writes default
 * config or status items, or opens the watch face picker. Writes go through WearableSideUtil and
 * report back through ResultCallbacks, and some of those callbacks start further writes in a fixed
 * order. onDestroy disconnects the client.
 */
package com.prilanix.watch.face.ksana.listenerServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.shared.systemInfo.AppInfoManager;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class WearableNetworkWearableSideListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener {

    /**
     * Built once in onCreate and reused by every message. It is connected on demand inside
     * onMessageReceived, not when it is built, and it is disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // The builder only creates the client; nothing connects it here, so the first message pays
        // the cost of connecting.
        mGoogleApiClient = new GoogleApiClient.Builder(WearableNetworkWearableSideListenerService.this)
                .addApi(Wearable.API)
                .build();
    }

    @Override
    public void onDestroy() {
        // Disconnect before super.onDestroy so the shared client is released while the service is
        // still in a valid state.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Connect a GoogleApiClient with the Wearable API
        GoogleApiClient googleApiClient = mGoogleApiClient;
        // blockingConnect holds the calling thread for up to 30 seconds. WearableListenerService
        // delivers messages on a background thread, which allows this wait. If the connection
        // fails, the message is dropped without any reply.
        if (!googleApiClient.isConnected()) {
            ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                return;
            }
        }

        // Get local node id
        NodeApi.GetLocalNodeResult getLocalNodeResult = Wearable.NodeApi.getLocalNode(googleApiClient).await();
        // await() blocks until the local node lookup finishes. A failed lookup drops the message,
        // because every branch below needs the node or its id.
        Status status = getLocalNodeResult.getStatus();
        if (!status.isSuccess()) {
            return;
        }
        Node node = getLocalNodeResult.getNode();
        String nodeId = node.getId();

        String messageEventPath = messageEvent.getPath();

        // The local node id is appended to the path, so this branch matches only config messages
        // addressed to this watch. A node id "n1" matches "/watch_face_config/Analog" + "n1" and
        // nothing else.
        if (messageEventPath.equals("/watch_face_config/Analog" + nodeId)) {
            // === message event - smartphone sends config data for this node,
            // wearable overwrites the keys in its node specific config ===

            byte[] messageEventData = messageEvent.getData();
            // The message payload is a serialized DataMap. Its keys are handed to WearableSideUtil
            // together with the local node so they land in this node's own config item.
            DataMap currentConfigDataMap = DataMap.fromByteArray(messageEventData);

            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(googleApiClient, currentConfigDataMap, node);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_call_info_message")) {
            // === message event - phone sends new call info, wearable sends local broadcast with it ===

            byte[] messageEventData = messageEvent.getData();
            DataMap phoneToWearableMessageDataMap = DataMap.fromByteArray(messageEventData);
            // The call info travels as a DataMap nested under CALL_INFO_DATAMAP inside the message
            // DataMap. Only that inner map is forwarded.
            DataMap callInfoDataMap = phoneToWearableMessageDataMap.getDataMap("CALL_INFO_DATAMAP");
            makeCallInfoChangedLocalBroadcast(callInfoDataMap);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_sms_info_message")) {
            // === message event - phone sends new sms info, wearable sends local broadcast with it ===

            byte[] messageEventData = messageEvent.getData();
            DataMap phoneToWearableMessageDataMap = DataMap.fromByteArray(messageEventData);
            // Same layout as the call message: the SMS data is nested under SMS_INFO_DATAMAP.
            DataMap smsInfoDataMap = phoneToWearableMessageDataMap.getDataMap("SMS_INFO_DATAMAP");
            makeSmsInfoChangedLocalBroadcast(smsInfoDataMap);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_battery_level_changed_message")) {
            // === message event - phone sends new battery level when it changes, wearable sends local broadcast with the level ===

            byte[] messageEventData = messageEvent.getData();
            DataMap phoneToWearableMessageDataMap = DataMap.fromByteArray(messageEventData);
            // DataMap.getFloat returns 0 when the key is absent, so a payload without
            // PHONE_BATTERY_LEVEL is broadcast as level 0.
            float phoneBatteryLevel = phoneToWearableMessageDataMap.getFloat("PHONE_BATTERY_LEVEL");
            makePhoneBatteryLevelChangedLocalBroadcast(phoneBatteryLevel);
        } else if (messageEventPath.equals("/watch_face_config/Analog")) {
            // === message event - Smartphone sends update config message to watch face,
            // wearable overwrites the keys in its node specific config ===

            byte[] messageEventData = messageEvent.getData();
            // The path without a node suffix carries the same kind of config payload as the
            // suffixed one, and the two are handled identically.
            DataMap rawDataDataMap = DataMap.fromByteArray(messageEventData);

            WearableSideUtil.overwriteKeysInNodeSpecificConfigDataMap(googleApiClient, rawDataDataMap, node);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_start_activity_message")) {
            // === message event - smartphone wants wearable to start activity ===

            byte[] messageEventData = messageEvent.getData();
            DataMap phoneToWearableMessageDataMap = DataMap.fromByteArray(messageEventData);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_notification_message")) {
            // === message event - from phone - notification info intended for wearable, ignored ===
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_screenshot_message")) {
            // === message event - phone sends screenshot requests ===

            byte[] messageEventData = messageEvent.getData();
            DataMap phoneToWearableMessageDataMap = DataMap.fromByteArray(messageEventData);
            DataMap screenshotRequestDataMap = phoneToWearableMessageDataMap.getDataMap("SCREENSHOT_REQUEST_DATAMAP");
            // The id of the node that sent the request is added to the request map. Whoever
            // handles the broadcast can then tell which node asked for the screenshot.
            screenshotRequestDataMap.putString("IN_DATAMAP_SCREENSHOT_REQUEST_SOURCE_NODE_ID", messageEvent.getSourceNodeId());
            makeNeedScreenshotForPresetLocalBroadcast(screenshotRequestDataMap);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_new_config_applied")) {
            // === message event - phone sends new config applied message ===

            makeNewConfigAppliedLocalBroadcast();
        } else if (messageEventPath.equals("/watch_face_config/Analog/wearable_status_reset")) {

            // Stores the current time in milliseconds under STATUS_TIMESTAMP on a separate thread.
            // The callback is empty, so a failed write goes unnoticed here.
            WearableSideUtil.updateStatusDataMapInSeparateThread(WearableNetworkWearableSideListenerService.this, "STATUS_TIMESTAMP",
                    System.currentTimeMillis(), true,
                    new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                        }
                    });
        } else if (messageEventPath.equals("/watch_face_config/Analog/reset")) {
            // === message event - Smartphone orders reset

            WearableSideUtil.putNodeSpecificDefaultConfigDataMapWithCallback(WearableNetworkWearableSideListenerService.this, googleApiClient,
                    node, true, new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                            // The phone battery request goes out whatever the outcome of the
                            // default config write, and before the success check.
                            WearableSideUtil.sendRequestPhoneBatteryStatusBroadcastMessage(googleApiClient);

                            // Vibrate only if the default config item was written
                            if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
                                // A 50 ms vibration confirms that the reset wrote a config item.
                                Utils.doBasicVibration(WearableNetworkWearableSideListenerService.this, 50L);
                            }
                        }
                    });
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_request_config")) {
            // === message event - Phone requests current watch config item

            WearableSideUtil.fetchNodeSpecificConfigDataMap(googleApiClient, node, new WearableSideUtil.FetchConfigDataMapCallback() {
                // Each step runs inside the previous step's callback: fetch the config, fill in
                // defaults, write it back, then publish the installed apps. This keeps the steps
                // in order without blocking.
                @Override
                public void onConfigDataMapFetched(DataMap currentConfigDataMap) {
                    // Fill in default values for any missing config keys
                    ConfigUtils.setDefaultValuesForMissingConfigKeys(currentConfigDataMap, WearableNetworkWearableSideListenerService.this);

                    // Writing the completed map back means the stored item, and so anything that
                    // reads it, holds a value for every known key.
                    WearableSideUtil.putNodeSpecificConfigDataItemWithCallback(googleApiClient, currentConfigDataMap, node, true, new ResultCallback<DataApi
                            .DataItemResult>() {

                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                            // The app list is gathered once the config write has returned,
                            // whatever its status.
                            AppInfoManager appInfoManager = new AppInfoManager(WearableNetworkWearableSideListenerService.this);
                            ArrayList<DataMap> appListAsDataMaps = appInfoManager.getLauncherAndNonLauncherAppsAsDataMaps();

                            // put a DataMap with the installed apps of the wearable
                            DataMap dataMapWithInstalledApps = new DataMap();
                            dataMapWithInstalledApps.putDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST",
                                    appListAsDataMaps);
                            // The map already holds the WEAR_APPS_DATAMAP_ARRAY_LIST key from the
                            // line above, so it is not empty here. The apps item is written even
                            // when the list has no entries.
                            if (!dataMapWithInstalledApps.isEmpty()) {
                                WearableSideUtil.putNodeSpecificWearableAppsDataItemWithCallback(googleApiClient, dataMapWithInstalledApps, node,
                                        true, new ResultCallback<DataApi.DataItemResult>() {
                                            @Override
                                            public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {

                                            }
                                        });
                            }
                        }
                    });
                }
            });
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_open_watch_face_picker")) {
            // === message event - Smartphone orders
            // opening watch face picker

            WearableSideUtil.openWatchFacePicker(this);
        } else if (messageEventPath.equals("/watch_face_config/Analog/handheld_to_wearable_open_watch_face_picker_unless_watch_face_active")) {
            // === message event - Smartphone orders opening watch face picker unless watch face is active

            // If watch face already active, don't open picker again.
            if (!WearableWatchFaceService.sIsWatchFaceActive) {
                // sIsWatchFaceActive is a static flag on the watch face service. The picker opens
                // only while that flag is false.
                WearableSideUtil.openWatchFacePicker(this);
            }
        } else if (messageEventPath.equals("/watch_face_config/Analog/reset_all")) {

            // reset_all chains three conditions. The default config write must succeed with a data
            // item before the status timestamp is written. That write must also succeed before the
            // watch vibrates and asks for the phone battery status. Plain reset, by contrast,
            // sends the battery request without any check.
            WearableSideUtil.putNodeSpecificDefaultConfigDataMapWithCallback(WearableNetworkWearableSideListenerService.this, googleApiClient, node, true, new
                    ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                            // Continue only if the default config item was written
                            if (dataItemResult.getStatus().isSuccess() && dataItemResult.getDataItem() != null) {
                                WearableSideUtil.updateStatusDataMapInSeparateThread(WearableNetworkWearableSideListenerService.this,
                                        "STATUS_TIMESTAMP", System.currentTimeMillis(), true, new
                                                ResultCallback<DataApi.DataItemResult>() {
                                                    @Override
                                                    public void onResult(@NonNull DataApi.DataItemResult dataItemResult) {
                                                        if (dataItemResult.getStatus().isSuccess() &&
                                                                dataItemResult.getDataItem() != null) {
                                                            Utils.doBasicVibration(WearableNetworkWearableSideListenerService.this, 50L);

                                                            WearableSideUtil.sendRequestPhoneBatteryStatusBroadcastMessage(googleApiClient);
                                                        }
                                                    }
                                                });
                            }
                        }
                    });

        }
    }

    /**
     * The connection callbacks do nothing. Connecting is done synchronously in onMessageReceived,
     * and its result is checked there.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

    }


    @Override
    public void onConnectionSuspended(int cause) {

    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    // === LOCALBROADCAST SENDING METHODS ===

    private void makeCallInfoChangedLocalBroadcast(DataMap callInfoDataMap) {
        Intent intent = new Intent("CALL_INFO_CHANGED");
        // The DataMap is turned into a Bundle because Intent extras cannot hold a DataMap.
        // Receivers read it back under the same key used in the message.
        intent.putExtra("CALL_INFO_DATAMAP", callInfoDataMap.toBundle());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void makeSmsInfoChangedLocalBroadcast(DataMap smsInfoDataMap) {
        Intent intent = new Intent("SMS_INFO_CHANGED");
        // Packed the same way as the call info, under SMS_INFO_DATAMAP.
        intent.putExtra("SMS_INFO_DATAMAP", smsInfoDataMap.toBundle());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void makeNewConfigAppliedLocalBroadcast() {
        // Carries no extras; the action alone tells receivers that the phone applied a new config.
        Intent intent = new Intent("NEW_CONFIG_APPLIED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void makeNeedScreenshotForPresetLocalBroadcast(DataMap screenshotRequestDataMap) {
        Intent intent = new Intent("SCREENSHOT_REQUEST");
        // The Bundle includes the source node id that was added in onMessageReceived.
        intent.putExtra("SCREENSHOT_REQUEST_DATAMAP", screenshotRequestDataMap.toBundle());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void makePhoneBatteryLevelChangedLocalBroadcast(float phoneBatteryLevel) {
        Intent intent = new Intent("PHONE_BATTERY_LEVEL_CHANGED");
        // The level is sent as a plain float extra under PHONE_BATTERY_LEVEL. A missing level
        // arrives as 0.
        intent.putExtra("PHONE_BATTERY_LEVEL", phoneBatteryLevel);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
