/*
 * Tests the watch-side listener service by sending it messages through the message client, with
 * this device acting as both phone and watch. Each test sends to the local node, then waits for
 * the listener service and the main looper. It checks the result in data items read back through
 * the data client, in local broadcasts, in messages the watch sends back (caught by a listener on
 * the same client) or in started activities. Every path is built from CONFIG plus a suffix and
 * usually the node id.
 */
package com.prilanix.watch.face.ksana.listenerServices;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableDataLayer;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the phone sends through the message client, handled by the manifest's watch listener service. */
@RunWith(RobolectricTestRunner.class)
public class WearableNetworkWearableSideListenerServiceTest {

    /**
     * Prefix of every message path and data item path here: the config item is CONFIG plus the
     * node id, the status item is CONFIG + "/wearable_status" plus the node id.
     */
    private static final String CONFIG = "/watch_face_config/Analog";

    private final Context context = RuntimeEnvironment.getApplication();
    private String nodeId;

    @Before
    public void setUp() throws Exception {
        // send, putConfig and item all depend on this id, so it must be read before any of them
        // runs.
        nodeId = Wearable.getNodeClient(context).getLocalNode().getResult().getId();
    }

    @Test
    public void configMessagesMergeKeysIntoTheWatchConfigItem() throws Exception {
        // The first message sets green and FORCE_ENGLISH true; the second carries only red.
        DataMap first = new DataMap();
        first.putInt("ACCENT_COLOR", 0xFF00FF00);
        first.putBoolean("FORCE_ENGLISH", true);
        send(CONFIG + nodeId, first.toByteArray());
        DataMap second = new DataMap();
        second.putInt("ACCENT_COLOR", 0xFFFF0000);
        // Sent to the bare CONFIG path, without the node id, yet it lands in the same config item
        // as the first message.
        send(CONFIG, second.toByteArray());

        // After both messages the colour is red and FORCE_ENGLISH is still true, so the second
        // message merged its keys into the item rather than replacing it.
        DataMap config = item(CONFIG + nodeId);
        assertEquals(0xFFFF0000, config.getInt("ACCENT_COLOR"));
        assertTrue(config.getBoolean("FORCE_ENGLISH"));
        // The handler stamps the sending node's id into the item; here that is the local node.
        assertEquals(nodeId, config.getString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID"));
    }

    @Test
    public void phoneInfoBecomesLocalBroadcasts() throws Exception {
        // Receivers are registered before anything is sent, so no broadcast fired during send is
        // missed.
        Map<String, Intent> received = receive("CALL_INFO_CHANGED", "SMS_INFO_CHANGED", "PHONE_BATTERY_LEVEL_CHANGED", "NEW_CONFIG_APPLIED");
        DataMap calls = new DataMap();
        calls.putInt("NUMBER_OF_MISSED_CALLS", 3);
        DataMap sms = new DataMap();
        sms.putInt("SMS_COUNT_UNREAD", 5);

        // Call and SMS info travel inside an outer DataMap under a key, battery is a flat DataMap,
        // and the new-config notice has an empty payload.
        send(CONFIG + "/handheld_to_wearable_call_info_message", wrapped("CALL_INFO_DATAMAP", calls));
        send(CONFIG + "/handheld_to_wearable_sms_info_message", wrapped("SMS_INFO_DATAMAP", sms));
        DataMap battery = new DataMap();
        battery.putFloat("PHONE_BATTERY_LEVEL", 87.5f);
        send(CONFIG + "/handheld_to_wearable_battery_level_changed_message", battery.toByteArray());
        send(CONFIG + "/handheld_to_wearable_new_config_applied", new byte[0]);

        // The wrapped maps come back as Bundle extras under the same key they were wrapped with.
        assertEquals(3, received.get("CALL_INFO_CHANGED").getBundleExtra("CALL_INFO_DATAMAP").getInt("NUMBER_OF_MISSED_CALLS"));
        assertEquals(5, received.get("SMS_INFO_CHANGED").getBundleExtra("SMS_INFO_DATAMAP").getInt("SMS_COUNT_UNREAD"));
        // The -1 default tells a missing extra apart, and the 0 delta makes the float comparison
        // exact.
        assertEquals(87.5f, received.get("PHONE_BATTERY_LEVEL_CHANGED").getFloatExtra("PHONE_BATTERY_LEVEL", -1f), 0f);
        assertNotNull(received.get("NEW_CONFIG_APPLIED"));
    }

    @Test
    public void screenshotRequestComesBackToThePhoneWithPngAndPresetName() throws Exception {
        // The watch face service is created before the request and destroyed only after it, so the
        // request is handled while the service exists.
        ServiceController<WearableWatchFaceService> watchFace = Robolectric.buildService(WearableWatchFaceService.class).create();
        List<MessageEvent> toPhone = new ArrayList<>();
        // Phone and watch are one node here, so messages the watch sends back reach this listener.
        Wearable.getMessageClient(context).addListener(toPhone::add);
        DataMap request = new DataMap();
        request.putString("IN_DATAMAP_SCREENSHOT_REQUEST_PRESET_NAME", "Evening");

        send(CONFIG + "/handheld_to_wearable_screenshot_message", wrapped("SCREENSHOT_REQUEST_DATAMAP", request));
        watchFace.destroy();

        // Only the last message is checked, because the response is the latest one sent.
        MessageEvent response = toPhone.get(toPhone.size() - 1);
        assertEquals(CONFIG + "/wearable_to_handheld_response_for_screenshot_datamap_message", response.getPath());
        // The response is nested twice: its DataMap holds a byte array under
        // SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY, and that array is itself a serialized DataMap.
        Bundle screenshot = DataMap.fromByteArray(DataMap.fromByteArray(response.getData()).toBundle()
                .getByteArray("SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY")).toBundle();
        assertEquals("Evening", screenshot.getString("IN_DATAMAP_SCREENSHOT_RESPONSE_PRESET_NAME"));
        byte[] png = screenshot.getByteArray("IN_DATAMAP_SCREENSHOT_RESPONSE_IMAGE_BYTES");
        // Only the first four bytes are compared, which are the start of the PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void resetsWriteTheDefaultConfigAndResetAllTheStatusTimestamp() throws Exception {
        // VIBRATE is granted so the reset can vibrate; the 50 ms checked below is the length of
        // that vibration.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE); // a normal permission: granted at install
        // Defaults are read before any reset so the config afterwards can be compared with them.
        DataMap defaults = ConfigUtils.getDefaultConfigDataMap(context);
        List<String> toPhone = new ArrayList<>();
        Wearable.getMessageClient(context).addListener(event -> toPhone.add(event.getPath()));
        // FORCE_ENGLISH is set first so the reset has something to undo; the check compares it
        // with the default value, not with false.
        putConfig("FORCE_ENGLISH", true);
        send(CONFIG + "/reset", new byte[0]);
        assertEquals(defaults.getBoolean("FORCE_ENGLISH"), item(CONFIG + nodeId).getBoolean("FORCE_ENGLISH"));
        // /reset removes the status item entirely.
        assertNull(item(CONFIG + "/wearable_status" + nodeId));
        assertTrue(toPhone.contains(CONFIG + "/wearable_to_handheld_request_for_phone_battery_status_message"));
        assertEquals(50L, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The list is cleared so the later check only sees messages sent by /reset_all.
        toPhone.clear();
        putConfig("FORCE_ENGLISH", true);
        long before = System.currentTimeMillis();
        send(CONFIG + "/reset_all", new byte[0]);
        DataMap config = item(CONFIG + nodeId);
        // The two timestamps and the requester id differ on each run, so they are copied from the
        // result into the defaults; equality then checks that every other key holds its default.
        defaults.putLong("CONFIG_TIMESTAMP", config.getLong("CONFIG_TIMESTAMP"));
        defaults.putLong("WEARABLE_CONFIG_CREATED_OR_RESET_TIMESTAMP_IN_MILLISECONDS",
                config.getLong("WEARABLE_CONFIG_CREATED_OR_RESET_TIMESTAMP_IN_MILLISECONDS"));
        defaults.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", nodeId);
        assertEquals(defaults, config);
        // The status item is written from a thread of its own, so the test polls for it instead of
        // relying on settle.
        waitFor(() -> item(CONFIG + "/wearable_status" + nodeId) != null);
        assertTrue(item(CONFIG + "/wearable_status" + nodeId).getLong("STATUS_TIMESTAMP") >= before);
        assertTrue(toPhone.contains(CONFIG + "/wearable_to_handheld_request_for_phone_battery_status_message"));
    }

    @Test
    public void statusResetRefreshesTheStatusTimestamp() throws Exception {
        long before = System.currentTimeMillis();
        send(CONFIG + "/wearable_status_reset", new byte[0]);
        waitFor(() -> item(CONFIG + "/wearable_status" + nodeId) != null);
        DataMap status = item(CONFIG + "/wearable_status" + nodeId);
        assertTrue(status.getLong("STATUS_TIMESTAMP") >= before);
        // No watch face service is created in this test, and the refreshed status reports no watch
        // face chosen.
        assertFalse(status.getBoolean("WEARABLE_WATCHFACE_CHOSEN"));
    }

    @Test
    public void requestConfigFillsMissingKeysAndWritesInstalledApps() throws Exception {
        // Only one key is stored, so request_config has every other default key to fill in.
        putConfig("FORCE_ENGLISH", true);
        send(CONFIG + "/handheld_to_wearable_request_config", new byte[0]);

        DataMap config = item(CONFIG + nodeId);
        assertTrue(config.getBoolean("FORCE_ENGLISH"));
        // The stored FORCE_ENGLISH survives the fill, so missing keys are added without
        // overwriting existing ones.
        assertTrue(config.keySet().containsAll(ConfigUtils.getDefaultConfigDataMap(context).keySet()));
        List<String> packages = new ArrayList<>();
        // The installed apps are written to a separate item, one DataMap per app; this app's own
        // package must be among them.
        for (DataMap app : item(CONFIG + "/wearable_apps" + nodeId).getDataMapArrayList("WEAR_APPS_DATAMAP_ARRAY_LIST")) {
            packages.add(app.getString("KEY_PACKAGE_NAME"));
        }
        assertTrue(packages.contains(context.getPackageName()));
    }

    @Test
    public void pickerPathsStartTheWatchFacePickerTheSecondOnlyWhenTheFaceIsNotActive() throws Exception {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        send(CONFIG + "/handheld_to_wearable_open_watch_face_picker", new byte[0]);
        Intent picker = application.getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(context, WearableWatchFaceService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // A static flag read by the listener; it is set back to false below, which the second send
        // needs and which later tests see.
        WearableWatchFaceService.sIsWatchFaceActive = true;
        send(CONFIG + "/handheld_to_wearable_open_watch_face_picker_unless_watch_face_active", new byte[0]);
        // Null means the picker was not started because the face is active.
        assertNull(application.getNextStartedActivity());
        WearableWatchFaceService.sIsWatchFaceActive = false;
        send(CONFIG + "/handheld_to_wearable_open_watch_face_picker_unless_watch_face_active", new byte[0]);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, application.getNextStartedActivity().getAction());
    }

    private void send(String path, byte[] data) throws Exception {
        // The send is awaited first, then settle lets the listener and its follow-up callbacks
        // run.
        Wearable.getMessageClient(context).sendMessage(nodeId, path, data).getResult();
        settle();
    }

    /** Lets the listener service handle what was sent, then runs the callbacks it posted (and again for what they sent). */
    private void settle() throws Exception {
        // Three rounds cover the first handling plus two levels of follow-up messages; a deeper
        // chain would not be waited for.
        for (int i = 0; i < 3; i++) {
            WearableDataLayer.awaitListenerService(context);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** For work the code starts on a thread of its own. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s. On timeout it returns quietly, so the
        // caller's next assertion is what fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] wrapped(String key, DataMap value) {
        DataMap message = new DataMap();
        // Nests the payload under a key, as the call, SMS and screenshot handlers expect.
        message.putDataMap(key, value);
        return message.toByteArray();
    }

    private void putConfig(String key, boolean value) throws Exception {
        // Writes a data map holding only this key straight to the config item path, bypassing the
        // listener.
        PutDataMapRequest request = PutDataMapRequest.create(CONFIG + nodeId);
        request.getDataMap().putBoolean(key, value);
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest()).getResult();
    }

    private DataMap item(String path) throws Exception {
        DataItem item = Wearable.getDataClient(context).getDataItem(Uri.parse("wear://" + nodeId + path)).getResult();
        return item == null ? null : DataMapItem.fromDataItem(item).getDataMap();
    }

    private Map<String, Intent> receive(String... actions) {
        final Map<String, Intent> received = new HashMap<>();
        for (String action : actions) {
            // One receiver per action, all writing to the same map keyed by action, so a repeated
            // broadcast keeps only its last intent.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.put(intent.getAction(), intent);
                }
            }, new IntentFilter(action));
        }
        return received;
    }
}
