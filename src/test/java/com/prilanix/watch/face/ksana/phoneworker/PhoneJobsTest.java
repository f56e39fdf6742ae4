/*
 * Robolectric tests of the phone-side battery and calls/SMS jobs and of WorkerService, judged
 * through the local broadcasts the watch half sends. setUp records every broadcast of three
 * actions in watchBroadcasts. Each test then seeds state (call log and SMS rows through
 * PhoneRecordsProvider, a sticky battery broadcast), starts services and calls deliver() so
 * messages cross the data layer before the asserts run. received() reads the first broadcast of an
 * action, so results are checked in arrival order. The second test plays the watch with a
 * GoogleApiClient on the same local node, then checks which phone activities start and what config
 * is stored.
 */
package com.prilanix.watch.face.ksana.phoneworker;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.AdditionalClockConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.TopContentAreaConfigActivity;
import com.prilanix.watch.face.ksana.listenerServices.MissedCallsSmsJobService;
import com.prilanix.watch.face.ksana.listenerServices.SendBatteryLevelJobService;
import com.prilanix.watch.face.ksana.listenerServices.WorkerService;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The battery and calls/SMS jobs, and the watch's requests answered by WorkerService. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /**
     * JUnit makes a new instance for each test, so watchBroadcasts starts empty in every test
     * while context is the shared Robolectric application.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /** The local broadcasts the watch half makes from the phone's messages. */
    private final List<Intent> watchBroadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // Only these three actions are recorded, so watchBroadcasts.size() counts just the
        // broadcasts the asserts care about.
        IntentFilter filter = new IntentFilter("CALL_INFO_CHANGED");
        filter.addAction("SMS_INFO_CHANGED");
        filter.addAction("PHONE_BATTERY_LEVEL_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                watchBroadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Scale is 100, so the level is already a percentage: level 42 becomes 42f in
     * PHONE_BATTERY_LEVEL. The broadcast is sticky, so a service that reads the battery state
     * later still gets this value.
     */
    private void setBatteryLevel(int level) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void deliver() throws Exception {
        // A message can bounce between the main looper and the listener service several times
        // before it turns into a local broadcast, so three rounds are run. The last idle runs
        // whatever the final listener round posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WearableDataLayer.awaitListenerService(context);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the bundle extra of the first recorded intent with this action, which is null if
     * that extra is absent. A missing broadcast fails the test with the action named instead of a
     * NullPointerException.
     */
    private Bundle received(String action, String extra) {
        for (Intent intent : watchBroadcasts) {
            if (intent.getAction().equals(action)) {
                return intent.getBundleExtra(extra);
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * isNew 1 marks a call not yet seen. The row goes through the resolver into the calls table of
     * PhoneRecordsProvider.
     */
    private void insertCall(String number, long date, int type, int isNew) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, isNew);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Every SMS gets the same address and date. read 0 counts as unread.
     */
    private void insertSms(String body, int read) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "+1555");
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, 1000L);
        values.put(Telephony.Sms.READ, read);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    @Test
    public void jobsAreScheduledAndSendTheRealCountsAndBatteryLevel() throws Exception {
        Robolectric.setupContentProvider(PhoneRecordsProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(PhoneRecordsProvider.class, "sms");
        // With both permissions granted the job can read the rows and reports
        // HAS_READ_CALL_LOG_PERMISSION as true.
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS);
        insertCall("+1111", 100L, CallLog.Calls.MISSED_TYPE, 1);
        insertCall("+2222", 200L, CallLog.Calls.MISSED_TYPE, 1);
        insertCall("+3333", 300L, CallLog.Calls.MISSED_TYPE, 0);   // already seen
        // New but incoming, so it must not count. Only +1111 and +2222 are missed and new, which
        // gives the expected count of 2.
        insertCall("+4444", 400L, CallLog.Calls.INCOMING_TYPE, 1);
        // Three messages with two unread give SMS_COUNT_ALL 3 and SMS_COUNT_UNREAD 2.
        insertSms("one", 0);
        insertSms("two", 0);
        insertSms("three", 1);
        setBatteryLevel(42);

        // Just creating WorkerService schedules both jobs, read back below by ids 1 and 2.
        Robolectric.buildService(WorkerService.class).create();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobInfo callsSmsJob = jobScheduler.getPendingJob(1);
        assertEquals(MissedCallsSmsJobService.class.getName(), callsSmsJob.getService().getClassName());
        // Trigger URIs are checked by index: the SMS inbox first, the call log second.
        assertEquals(Telephony.Sms.Inbox.CONTENT_URI, callsSmsJob.getTriggerContentUris()[0].getUri());
        assertEquals(CallLog.Calls.CONTENT_URI, callsSmsJob.getTriggerContentUris()[1].getUri());
        JobInfo batteryJob = jobScheduler.getPendingJob(2);
        assertEquals(SendBatteryLevelJobService.class.getName(), batteryJob.getService().getClassName());
        assertTrue(batteryJob.isPeriodic());

        MissedCallsSmsJobService callsSmsJobService = Robolectric.buildService(MissedCallsSmsJobService.class).create().get();
        // Null job parameters are passed. Returning true means the work goes on after this call,
        // which is why deliver() runs before the asserts.
        assertTrue(callsSmsJobService.onStartJob(null));
        deliver();
        Bundle callInfo = received("CALL_INFO_CHANGED", "CALL_INFO_DATAMAP");
        assertTrue(callInfo.getBoolean("HAS_READ_CALL_LOG_PERMISSION"));
        assertEquals(2, callInfo.getInt("NUMBER_OF_MISSED_CALLS"));
        ArrayList<DataMap> calls = DataMap.fromBundle(callInfo).getDataMapArrayList("CALL_INFO_DATAMAP_ARRAYLIST");
        // Only the two new missed calls are listed, by date descending: +2222 (200) comes before
        // +1111 (100).
        assertEquals("+2222", calls.get(0).getString("CALL_NUMBER"));   // newest first
        assertEquals(100L, calls.get(1).getLong("CALL_DATE"));
        Bundle smsInfo = received("SMS_INFO_CHANGED", "SMS_INFO_DATAMAP");
        assertEquals(3, smsInfo.getInt("SMS_COUNT_ALL"));
        assertEquals(2, smsInfo.getInt("SMS_COUNT_UNREAD"));
        // The content-triggered job runs once, so it is there again for the next change.
        assertTrue(shadowOf(callsSmsJobService).getIsJobFinished());
        assertEquals(MissedCallsSmsJobService.class.getName(), jobScheduler.getPendingJob(1).getService().getClassName());

        SendBatteryLevelJobService batteryJobService = Robolectric.buildService(SendBatteryLevelJobService.class).create().get();
        assertTrue(batteryJobService.onStartJob(null));
        deliver();
        // The battery broadcast is the last one recorded because it was sent after the calls/SMS
        // broadcasts. A delta of 0 demands exactly 42.
        assertEquals(42f, watchBroadcasts.get(watchBroadcasts.size() - 1).getFloatExtra("PHONE_BATTERY_LEVEL", -1f), 0f);
        // An unchanged level is not sent again.
        int sent = watchBroadcasts.size();
        // false means the job ends at once with nothing sent.
        assertFalse(batteryJobService.onStartJob(null));
        deliver();
        assertEquals(sent, watchBroadcasts.size());
    }

    @Test
    public void watchRequestsAreAnsweredThroughWorkerService() throws Exception {
        setBatteryLevel(80);
        // The controller is kept so the worker can be destroyed at the end of the test.
        ServiceController<WorkerService> worker = Robolectric.buildService(WorkerService.class).create();
        GoogleApiClient watchClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        watchClient.connect();
        // The idle lets connect() finish before the first message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // The watch client and the phone are the same local node, so messages the watch sends
        // reach WorkerService in this process.
        Node phone = Wearable.getNodeClient(context).getLocalNode().getResult();

        WearableSideUtil.sendRequestPhoneBatteryStatusBroadcastMessage(watchClient);
        deliver();
        // Index 0 works because this is the first broadcast of this test. 80 comes from the level
        // set at the start.
        assertEquals(80f, watchBroadcasts.get(0).getFloatExtra("PHONE_BATTERY_LEVEL", -1f), 0f);

        WearableSideUtil.sendOpenPhoneConfigActivityOnNodeMessage(watchClient, phone);
        deliver();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(CompanionMainConfigActivity.class.getName(), started.getComponent().getClassName());
        // The started activity gets the id of the node that sent the request.
        assertEquals(phone.getId(), started.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));

        TopContentAreaConfigActivity.mIsTopContentAreaConfigActivityActive = false; // no such screen open (the flag is static)
        // Request code 7 and the permission array must arrive unchanged in the bundle. TOP_NORTH
        // is what routes the request to the top content area screen.
        WearableSideUtil.sendOpenConfigAndRequestPermissionMessage(watchClient, new String[]{Manifest.permission.READ_SMS}, 7,
                "For the SMS count", ConfigValuesAndDefaults.ContentAreaPositions.TOP_NORTH, result -> { });
        deliver();
        started = shadowOf(context).getNextStartedActivity();
        assertEquals(TopContentAreaConfigActivity.class.getName(), started.getComponent().getClassName());
        Bundle request = started.getBundleExtra("KEY_INTENT_PERMISSION_REQUEST_BUNDLE");
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, request.getStringArray("KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED"));
        assertEquals(7, request.getInt("KEY_INTENT_PERMISSIONS_REQUEST_CODE"));

        // The watch's "open on phone" of the right area's additional clock opens the phone screen for that area.
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(context);
        WearableSideUtil.sendOpenConfigForAdditionalClock(watchClient, ConfigValuesAndDefaults.ContentAreaPositions.RIGHT, result -> { });
        deliver();
        // The activity is built from the intent the worker started, as the system would build it.
        AdditionalClockConfigActivity clock = Robolectric.buildActivity(AdditionalClockConfigActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        // The activity's own data layer calls need this delivery. isFinishing() being false shows
        // the screen stays open for this area.
        deliver();
        assertFalse(clock.isFinishing());
        ((EditText) clock.findViewById(R.id.additional_clock_name_edit_text)).setText("rio");
        // Typing alone is enough to store the name; it is stored upper-cased, so "rio" becomes
        // "RIO".
        deliver();
        DataMap config = DataMapItem.fromDataItem(Wearable.getDataClient(context).getDataItem(
                Uri.parse("wear://" + phone.getId() + "/watch_face_config/Analog" + phone.getId())).getResult()).getDataMap();
        assertEquals("RIO", config.getDataMap("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP")
                .getString("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME"));
        watchFace.destroy();

        // Once the worker is stopped, nothing answers the watch.
        worker.destroy();
        WearableSideUtil.sendRequestPhoneBatteryStatusBroadcastMessage(watchClient);
        deliver();
        // The count is still the 1 broadcast from the first request, so after destroy() nothing
        // answered the second request.
        assertEquals(1, watchBroadcasts.size());
    }
}
