package com.prilanix.watch.face.ksana.phoneother;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.HelpWebJSObect;
import com.prilanix.watch.face.ksana.otherActivities.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P16: the help page loads, and the page's contact call opens the help mail with the watch details. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPageLoadsAndContactCallOpensHelpMail() {
        Context context = RuntimeEnvironment.getApplication();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, new Intent(context, HelpActivity.class)
                .putExtra(HelpActivity.STRING_WATCH_NAME, "Test Watch")
                .putExtra(HelpActivity.STRING_WATCH_VERSION, "4.0")
                .putExtra(HelpActivity.STRING_WATCH_MANUFACTURER, "Maker")).setup().get();
        WebView webView = activity.findViewById(R.id.help_webview);
        assertEquals("https://watchfaces.example/projects/ksana-sweep-watch-face/help-ksana-sweep-watch-face/?q=ksanawebview",
                shadowOf(webView).getLastLoadedUrl());

        ((HelpWebJSObect) shadowOf(webView).getJavascriptInterface("ksanawebview")).startContactIntent();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{context.getString(R.string.company_feedback_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Help "));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(": Test Watch\n"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(": Maker"));
    }
}
