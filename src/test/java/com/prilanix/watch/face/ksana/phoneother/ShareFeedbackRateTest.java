/*
 * The first test checks the share chooser: a plain-text SEND with a title, a subject and text
 * ending in the store address built from the package name. It then starts the watch face so its
 * status item exists, opens the main screen and presses the feedback entry. It checks the mail
 * subject and a body that begins with the watch details. The second test runs AppRater launches
 * against its "apprater" preferences and backdates the first-launch date so the day condition
 * holds. The prompt appears on the sixth launch, and again on the fifth launch after "remind me
 * later". launch polls launch_count because the count may not yet be written when the call
 * returns.
 */
package com.prilanix.watch.face.ksana.phoneother;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.prilanix.apprater.AppRater;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share and feedback intents, and the rate prompt after enough launches and days. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackRateTest {

    /**
     * A bare activity serves as the context and as the starter, so its shadow records each started
     * intent; a new one is built for each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void shareAndFeedbackChoosersAreBuiltAsTheUtilsSay() throws Exception {
        // Starting the built intent makes it retrievable from the shadow as the next started
        // activity.
        activity.startActivity(PhoneSideUtils.createShareAppChooserIntent(activity));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share Analog Watch Face via", share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check out Analog Watch Face", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        // the main screen's feedback entry, with the watch details from the status item the watch face wrote
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(activity);
        // pressEntry returns the intent that the feedback entry started, so it can be inspected
        // after the watch face is gone.
        CompanionMainConfigActivity main = MainScreenHost.startMainScreen(activity);
        Intent feedback = MainScreenHost.pressEntry(main, R.string.companion_main_entry_feedback);
        // The watch face is no longer needed once the intent has been built from its status item.
        watchFace.destroy();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.company_feedback_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback ANALOG Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The WATCH section is filled from the status item; under Robolectric the watch face runs
        // on the same device, so its model, release and manufacturer equal Build's.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("WATCH\nModel: " + Build.MODEL
                + "\nVersion: " + Build.VERSION.RELEASE + "\nManufacturer: " + Build.MANUFACTURER + "\n\nPHONE"));
    }

    @Test
    public void ratePromptAppearsOnceLaunchesAndDaysAreMet() throws Exception {
        // AppRater keeps launch_count and date_firstlaunch in these preferences.
        SharedPreferences preferences = activity.getSharedPreferences("apprater", 0);
        for (int launch = 1; launch <= 5; launch++) {
            assertNull(launch(launch));                  // 5 launches, but not yet 3 days
        }
        // Backdates the first launch by 4 days (345,600,000 ms), past the 3-day condition; the
        // long literal matches putLong's type.
        preferences.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        // The sixth launch now meets both the launch and the day condition, so the prompt is
        // shown.
        AlertDialog prompt = launch(6);
        assertEquals("Rate Analog Watch Face", shadowOf(prompt).getTitle().toString());

        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // remind me later: 5 launches again
        // Runs the click's posted work before the next launches.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialogs so launch() cannot return the earlier prompt.
        ShadowDialog.reset();
        // The count restarts after "remind me later": launches 1 to 4 show nothing and launch 5
        // shows the prompt.
        for (int launch = 1; launch <= 4; launch++) {
            assertNull(launch(launch));
        }
        assertTrue(launch(5).isShowing());
    }

    /** One app launch as the main screen makes it; returns the prompt it showed, if any. */
    private AlertDialog launch(long expectedLaunchCount) throws InterruptedException {
        new AppRater(activity).showRateDialogIfMeetConditions(false);
        SharedPreferences preferences = activity.getSharedPreferences("apprater", 0);
        for (int i = 0; i < 500 && preferences.getLong("launch_count", 0) != expectedLaunchCount; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expectedLaunchCount, preferences.getLong("launch_count", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }
}
