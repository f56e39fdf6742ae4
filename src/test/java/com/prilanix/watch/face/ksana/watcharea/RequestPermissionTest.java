/*
 * Starts the permission screen directly for the calendar content area and plays a denial followed
 * by a grant. The screen learns its area from an int extra and asks for the needed permissions
 * when it starts. Robolectric only records that request, so the test feeds each answer into
 * onRequestPermissionsResult by hand. The toasts, the rationale text and whether the screen
 * finishes show how it reacts to each answer.
 */
package com.prilanix.watch.face.ksana.watcharea;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.permission.RequestPermissionActivity;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.ContentArea;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults.PermissionEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission screen of a content area asks for what the area needs on the watch. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest extends WatchAreaTestBase {

    @Test
    public void calendarPermissionIsAskedDeniedThenGranted() {
        ContentArea calendar = ContentArea.DISPLAY_CALENDAR_IN_CONTENT_AREA_ID;
        String[] needed = {Manifest.permission.READ_CALENDAR};
        // The area id extra decides the title and which permissions are asked; here only
        // READ_CALENDAR is expected.
        RequestPermissionActivity screen = start(RequestPermissionActivity.class,
                new Intent(context, RequestPermissionActivity.class).putExtra("INTENT_KEY_FOR_CONTENT_AREA_ID_INT", calendar.getID()));
        assertEquals(calendar.getNameInUse(context), ((TextView) screen.findViewById(R.id.activity_title)).getText().toString());
        // Robolectric records the request instead of showing a system dialog, so its code and
        // permissions are read back from the shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(needed, request.requestedPermissions);

        // denied; the system would show a rationale next time
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(needed[0], true);
        // The answer is passed with the request's own code; a denial is expected to show the
        // denied toast and the rationale and to keep the screen open.
        screen.onRequestPermissionsResult(request.requestCode, needed, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionEnum.READ_CALENDAR.getPermissionsDeniedMessage(context), ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionEnum.READ_CALENDAR.getRationale(context),
                ((TextView) screen.findViewById(R.id.rationale_message)).getText().toString());
        assertFalse(screen.isFinishing());

        // asked again from the screen, then granted
        screen.findViewById(R.id.enable_permission_clickable_layout).performClick();
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(screen).getLastRequestedPermission();
        // assertNotSame proves that the click made a second request, rather than the first one
        // being read back again.
        assertNotSame(request, askedAgain);
        assertArrayEquals(needed, askedAgain.requestedPermissions);
        // The grant is also made on the application shadow, so a later permission check agrees
        // with the answer passed in.
        shadowOf((Application) context).grantPermissions(needed);
        screen.onRequestPermissionsResult(askedAgain.requestCode, needed, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionEnum.READ_CALENDAR.getPermissionsGrantedMessage(context), ShadowToast.getTextOfLatestToast());
        // Once the permission is granted, the screen finishes.
        assertTrue(screen.isFinishing());
    }
}
