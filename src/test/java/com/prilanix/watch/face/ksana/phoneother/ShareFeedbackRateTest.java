package com.prilanix.watch.face.ksana.phoneother;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.prilanix.apprater.AppRater;
import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P19: the share and feedback intents, and the rate prompt after enough launches and days. */
@RunWith(RobolectricTestRunner.class)
public class ShareFeedbackRateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void shareAndFeedbackChoosersAreBuiltAsTheUtilsSay() {
        activity.startActivity(PhoneSideUtils.createShareAppChooserIntent(activity));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share Analog Watch Face via", share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Check out Analog Watch Face", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        PhoneSideUtils.createAndStartFeedbackOrHelpViaMailActivity(activity, "Test Watch", null, null, 1);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.company_feedback_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback ANALOG Version"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(": Test Watch\nVersion: Unknown\nManufacturer: Unknown"));
    }

    @Test
    public void ratePromptAppearsOnceLaunchesAndDaysAreMet() throws Exception {
        SharedPreferences preferences = activity.getSharedPreferences("apprater", 0);
        for (int launch = 1; launch <= 5; launch++) {
            assertNull(launch(launch));                  // 5 launches, but not yet 3 days
        }
        preferences.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        AlertDialog prompt = launch(6);
        assertEquals("Rate Analog Watch Face", shadowOf(prompt).getTitle().toString());

        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // remind me later: 5 launches again
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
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
