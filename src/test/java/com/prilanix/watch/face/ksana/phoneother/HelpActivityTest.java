package com.prilanix.watch.face.ksana.phoneother;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.WearableWatchFaceService;
import com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivity;
import com.prilanix.watch.face.ksana.helpers.HelpWebJSObect;
import com.prilanix.watch.face.ksana.otherActivities.HelpActivity;
import com.prilanix.watch.face.ksana.phone.MainScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P16: the help page, opened from the main screen, loads; the page's contact call opens the help mail with the watch details. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPageLoadsAndContactCallOpensHelpMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(context);
        CompanionMainConfigActivity main = MainScreenHost.startMainScreen(context);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                MainScreenHost.pressEntry(main, R.string.companion_main_entry_help)).setup().get();
        watchFace.destroy();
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
        assertEquals("Help ANALOG Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // the watch's block, from the status item the watch face wrote (the watch is this device)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("WATCH\nModel: " + Build.MODEL
                + "\nVersion: " + Build.VERSION.RELEASE + "\nManufacturer: " + Build.MANUFACTURER + "\n\nPHONE"));
    }
}
