/*
 * One test opens the error-report screen with a report and a watch model in its extras, and
 * recreates it as a rotation would. It then checks that the stack trace text survived and that the
 * send button starts a chooser wrapping a SENDTO mail to the feedback address. The mail body must
 * carry the report after its header and include the model line.
 */
package com.prilanix.watch.face.ksana.phoneother;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.otherActivities.SendErrorLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error report is shown (also after a rotation) and the button mails it to the feedback address. */
@RunWith(RobolectricTestRunner.class)
public class SendErrorLogActivityTest {

    @Test
    public void reportShowsAndSendOpensMailToFeedbackAddress() {
        Context context = RuntimeEnvironment.getApplication();
        // Two lines plus a tab, so the text check proves newlines and tabs are shown unchanged.
        String report = "java.lang.IllegalStateException: boom\n\tat Face.draw(Face.java:12)";
        ActivityController<SendErrorLogActivity> controller = Robolectric.buildActivity(SendErrorLogActivity.class,
                new Intent(context, SendErrorLogActivity.class)
                        .putExtra(SendErrorLogActivity.STRING_ERROR_REPORT, report)
                        .putExtra(SendErrorLogActivity.STRING_WATCH_MODEL, "Test Watch")).setup();
        // Recreate destroys and rebuilds the activity; the checks that follow run against the new
        // instance.
        controller.recreate();
        SendErrorLogActivity activity = controller.get();
        // Not finishing shows the screen accepted these extras.
        assertFalse(activity.isFinishing());
        assertEquals(report, ((EditText) activity.findViewById(R.id.stacktrace_edittext)).getText().toString());

        activity.findViewById(R.id.fab).performClick();

        // The chooser carries the actual mail intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{context.getString(R.string.company_feedback_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body holds the header, a blank line, and then the report verbatim; the model appears
        // after a colon and space and ends with a newline.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ERROR LOG / STACKTRACE: \n\n" + report));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(": Test Watch\n"));
    }
}
