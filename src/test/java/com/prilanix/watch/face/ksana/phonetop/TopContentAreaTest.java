/*
 * Tests the top content area screen, started with the watch's node id. The first test sets the
 * upper spinner to the monogram, edits its letters and type, and picks upper-area shortcuts. It
 * then selects unread SMS for the lower area and grants the phone permissions the screen requests.
 * Finally it collects the local broadcasts that carry SMS and call info to the watch face. The
 * second test recreates the screen and then sends the watch's open-config-and-request-permission
 * message. Only the recreated instance may ask for the permission.
 */
package com.prilanix.watch.face.ksana.phonetop;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.TopContentAreaConfigActivity;
import com.prilanix.watch.face.ksana.listenerServices.WorkerService;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentAreaPositions;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.NorthContentArea;
import com.prilanix.watch.face.ksana.util.WearableSideUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The top content area screen, started as the main screen starts it. */
public class TopContentAreaTest extends PhoneTopTestBase {

    @Test
    public void areasMonogramShortcutsAndPhonePermissionsReachTheWatch() throws Exception {
        TopContentAreaConfigActivity top = startTopContentArea();

        // Upper area: the monogram, its letters (a typed backslash-u escape is converted) and its type.
        select(top.findViewById(R.id.top_north_content_spinner), "Monogram");
        assertEquals(NorthContentArea.DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID.getID(), watchConfig().getInt("TOP_CONTENT_AREA_NORTH"));
        ((EditText) top.findViewById(R.id.activity_branding_config_model_name_use_monogram_edittext)).setText("k\\u00e9");
        // Tapping the same-size type button settles, so the typed text is written along with the
        // type, which is stored as 1.
        click(top, R.id.activity_branding_config_model_name_monogram_type_same_size);
        DataMap monogram = watchConfig().getDataMap("TOP_CONTENT_AREA_MONOGRAM_DATAMAP");
        assertEquals("K\u00e9", monogram.getString("TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW"));
        assertEquals(1, monogram.getInt("MONOGRAM_TYPE"));

        // Upper-area shortcuts through the embedded fragment: one app at most.
        chooseAppShortcuts(top, "Bravo", "Alpha");
        assertEquals(Collections.singletonList("Bravo"), savedLabels("TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST"));

        // Lower area: unread SMS needs phone permissions; once granted the SMS and call info go to the watch.
        select(top.findViewById(R.id.activity_top_content_area_lower_spinner), "Unread SMS");
        assertEquals(ContentArea.DISPLAY_SMS_INFO_IN_CONTENT_AREA_ID.getID(), watchConfig().getInt("TOP_CONTENT_AREA_SOUTH"));
        // The watch side tells its watch face by local broadcasts (support library's manager).
        final List<Intent> watchBroadcasts = new ArrayList<>();
        // Collects every matching intent, whatever its action, for the checks after the grant.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                watchBroadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("SMS_INFO_CHANGED");
        filter.addAction("CALL_INFO_CHANGED");
        // Registered before the grant, so broadcasts sent in response to it are caught.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, filter);

        // The permissions button is visible because unread SMS needs permissions that are not yet
        // granted.
        assertEquals(View.VISIBLE, top.findViewById(R.id.top_lower_content_permissions_image_button).getVisibility());
        click(top, R.id.top_lower_content_permissions_image_button);
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        String[] needed = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS};
        assertArrayEquals(needed, request.requestedPermissions);
        // The permissions are granted in the shadow application first, so permission checks made
        // after the callback see them as held.
        shadowOf(ctx).grantPermissions(needed);
        // The result callback is not delivered by itself here, so the test calls it with the
        // request code of the recorded request.
        top.onRequestPermissionsResult(request.requestCode, needed,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();

        // After the grant the permissions button becomes INVISIBLE; its layout space stays because
        // it is not GONE.
        assertEquals(View.INVISIBLE, top.findViewById(R.id.top_lower_content_permissions_image_button).getVisibility());
        List<String> actions = new ArrayList<>();
        for (Intent intent : watchBroadcasts) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList("SMS_INFO_CHANGED", "CALL_INFO_CHANGED")));
        for (Intent intent : watchBroadcasts) {
            if (intent.getAction().equals("SMS_INFO_CHANGED")) {
                // The SMS broadcast's bundle reports that the SMS read permission is now held.
                assertTrue(intent.getBundleExtra("SMS_INFO_DATAMAP").getBoolean("HAS_SMS_READ_PERMISSION"));
            }
        }
    }

    @Test
    public void aRecreatedScreenAloneTakesTheWatchsPermissionRequest() throws Exception {
        // The worker service is created before the message is sent and destroyed at the end of the
        // test.
        ServiceController<WorkerService> worker = Robolectric.buildService(WorkerService.class).create();
        ActivityController<TopContentAreaConfigActivity> controller = Robolectric.buildActivity(TopContentAreaConfigActivity.class,
                new Intent(ctx, TopContentAreaConfigActivity.class).putExtra(PEER_ID, nodeId)).setup();
        settle();
        TopContentAreaConfigActivity before = controller.get();
        // recreate replaces the activity instance: before keeps the old one, and after holds the
        // new one.
        controller.recreate();   // e.g. the phone is rotated
        settle();
        TopContentAreaConfigActivity after = controller.get();

        // This client plays the watch sending its message. It is connected, and the main looper
        // idled, before the send.
        GoogleApiClient watchClient = new GoogleApiClient.Builder(ctx).addApi(Wearable.API).build();
        watchClient.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // Asks for READ_SMS with request code 7, a rationale text and the TOP_NORTH position. The
        // result callback does nothing.
        WearableSideUtil.sendOpenConfigAndRequestPermissionMessage(watchClient, new String[]{Manifest.permission.READ_SMS}, 7,
                "For the SMS count", ContentAreaPositions.TOP_NORTH, result -> { });
        settle();

        // The permission request must reach only the recreated instance, never the one that
        // recreation replaced.
        assertNotNull(shadowOf(after).getLastRequestedPermission());
        assertNull(shadowOf(before).getLastRequestedPermission());
        // Tears down the screen and the service so that neither outlives the test.
        controller.pause().stop().destroy();
        worker.destroy();
    }
}
