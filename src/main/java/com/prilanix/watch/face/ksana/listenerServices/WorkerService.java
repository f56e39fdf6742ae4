package com.prilanix.watch.face.ksana.listenerServices;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prilanix.watch.face.ksana.configActivities.AdditionalClockConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.TopContentAreaConfigActivity;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

/**
 * The phone's side of the watch-to-phone messages. While it runs, it turns each
 * wearable_to_handheld message into what its reader on the phone expects: a local broadcast, an
 * opened screen, or an answer message sent back to the watch the message came from. It also
 * schedules the battery and the calls/SMS jobs.
 */
public class WorkerService extends Service {

    private static final String STRING_PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    private final MessageClient.OnMessageReceivedListener mMessageListener = new MessageClient.OnMessageReceivedListener() {
        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            String path = messageEvent.getPath();
            String sourceNodeId = messageEvent.getSourceNodeId();
            if (path.equals("/watch_face_config/Analog/wearable_to_handheld_response_for_screenshot_datamap_message")) {
                // The watch wraps the serialized screenshot map under one key; it is unwrapped
                // here and handed to the save screen as a bundle.
                DataMap messageDataMap = DataMap.fromByteArray(messageEvent.getData());
                byte[] screenshotBytes = messageDataMap.get("SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY");
                Intent intent = new Intent("SCREENSHOT_RESPONSE");
                intent.putExtra("SCREENSHOT_RESPONSE_BUNDLE", DataMap.fromByteArray(screenshotBytes).toBundle());
                LocalBroadcastManager.getInstance(WorkerService.this).sendBroadcast(intent);
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_permissions_needs_to_be_granted")) {
                DataMap messageDataMap = DataMap.fromByteArray(messageEvent.getData());
                DataMap permissionDataMap = messageDataMap.getDataMap("KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED_DATAMAP");
                if (permissionDataMap == null) {
                    return;
                }
                // An open content area screen takes the request by broadcast; otherwise the
                // screen is opened with the request in its extras.
                if (TopContentAreaConfigActivity.mIsTopContentAreaConfigActivityActive) {
                    Intent intent = new Intent("ACTION_PERMISSION_REQUEST");
                    intent.putExtra("KEY_INTENT_PERMISSION_REQUEST_BUNDLE", permissionDataMap.toBundle());
                    LocalBroadcastManager.getInstance(WorkerService.this).sendBroadcast(intent);
                } else {
                    Intent intent = createActivityIntent(TopContentAreaConfigActivity.class, sourceNodeId);
                    intent.putExtra("KEY_INTENT_PERMISSION_REQUEST_BUNDLE", permissionDataMap.toBundle());
                    startActivity(intent);
                }
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_start_config_activity_message")) {
                startActivity(createActivityIntent(CompanionMainConfigActivity.class, sourceNodeId));
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_open_upper_content_area_activity_message")) {
                startActivity(createActivityIntent(TopContentAreaConfigActivity.class, sourceNodeId));
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_open_additional_clock_config_activity_message")) {
                DataMap messageDataMap = DataMap.fromByteArray(messageEvent.getData());
                DataMap clockDataMap = messageDataMap.getDataMap("KEY_INTENT_OPEN_ADDITIONAL_CLOCK_CONFIG_ON_PHONE_DATAMAP");
                Intent intent = createActivityIntent(AdditionalClockConfigActivity.class, sourceNodeId);
                if (clockDataMap != null) {
                    intent.putExtra("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL",
                            clockDataMap.getInt("KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL"));
                }
                startActivity(intent);
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_request_for_phone_battery_status_message")) {
                PhoneSideUtils.sendBatteryLevelUpdateMessage(WorkerService.this, sourceNodeId);
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_request_for_sms_info_datamap_message")) {
                PhoneSideUtils.sendUnreadSmsCountUpdateMessage(WorkerService.this, sourceNodeId, getContentResolver());
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_request_for_call_info_datamap_message")) {
                PhoneSideUtils.sendMissedCallsUpdateMessage(WorkerService.this, sourceNodeId, getContentResolver());
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_open_ksana_help_message")) {
                openMailWithWatchDetails(sourceNodeId, 0);
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_open_ksana_feedback_message")) {
                openMailWithWatchDetails(sourceNodeId, 1);
            } else if (path.equals("/watch_face_config/Analog/wearable_to_handheld_open_google_play_message")) {
                // A service has no task of its own, so the store page opens in a new one.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    };

    /**
     * The phone screens take the watch's node id as PEER_ID; started from a service they need a
     * new task.
     */
    private Intent createActivityIntent(Class<?> activityClass, String peerId) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(STRING_PEER_ID, peerId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Fills the help or feedback mail (requestType 0 or 1) with the watch details from the watch's
     * status item; without that item the mail helper puts in its own placeholders.
     */
    private void openMailWithWatchDetails(String peerId, final int requestType) {
        PhoneSideUtils.fetchWearableStatusDataItemForPeerId(this, peerId).addOnCompleteListener(new OnCompleteListener<DataItem>() {
            @Override
            public void onComplete(@NonNull Task<DataItem> task) {
                DataMap statusDataMap = new DataMap();
                if (task.isSuccessful() && task.getResult() != null) {
                    statusDataMap = DataMapItem.fromDataItem(task.getResult().freeze()).getDataMap();
                }
                PhoneSideUtils.createAndStartFeedbackOrHelpViaMailActivity(WorkerService.this,
                        statusDataMap.getString("WEARABLE_MODEL"),
                        statusDataMap.getString("WEARABLE_VERSION_RELEASE"),
                        statusDataMap.getString("WEARABLE_MANUFACTURER"), requestType);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.getMessageClient(this).addListener(mMessageListener);
        PhoneSideUtils.scheduleBatteryLevelJobService(this);
        PhoneSideUtils.scheduleCallsSMSJobService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Wearable.getMessageClient(this).removeListener(mMessageListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
