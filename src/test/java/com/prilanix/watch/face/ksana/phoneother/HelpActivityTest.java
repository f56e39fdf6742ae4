/*
 * Tests the help screen reached from the main screen: the page it loads, the mail its page's
 * contact call opens, and that link and load failures leave it open. openHelp starts the watch
 * face service so the watch status item exists, starts the main screen, and presses its help
 * entry. It then builds the help activity from the intent that press started and destroys the
 * service. The web view client's callbacks are then invoked by hand with requests built by
 * request.
 */
package com.prilanix.watch.face.ksana.phoneother;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help page, opened from the main screen, loads; the page's contact call opens the help mail with the watch details. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPageLoadsAndContactCallOpensHelpMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The status item written by the watch face service feeds the mail's watch block checked
        // below.
        HelpActivity activity = openHelp();
        WebView webView = activity.findViewById(R.id.help_webview);
        // The last URL handed to the web view, recorded by Robolectric's shadow.
        assertEquals("https://watchfaces.example/projects/ksana-sweep-watch-face/help-ksana-sweep-watch-face/?q=ksanawebview",
                shadowOf(webView).getLastLoadedUrl());

        ((HelpWebJSObect) shadowOf(webView).getJavascriptInterface("ksanawebview")).startContactIntent();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: URI limits the chooser to mail apps; the recipient is given in
        // EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{context.getString(R.string.company_feedback_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is fixed text carrying the face type and version.
        assertEquals("Help ANALOG Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // the watch's block, from the status item the watch face wrote (the watch is this device)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("WATCH\nModel: " + Build.MODEL
                + "\nVersion: " + Build.VERSION.RELEASE + "\nManufacturer: " + Build.MANUFACTURER + "\n\nPHONE"));
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheHelpPageOpen() throws Exception {
        HelpActivity activity = openHelp();
        WebView webView = activity.findViewById(R.id.help_webview);
        // the phone has no mail app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // True means the client handled the link itself instead of letting the web view load it,
        // even though no app could open it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("mailto:someone@watchfaces.example", true)));
        // The help screen must not finish when no activity resolves.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPartOfThePageThatFailsToLoadLeavesTheHelpPageOpen() throws Exception {
        HelpActivity activity = openHelp();
        WebView webView = activity.findViewById(R.id.help_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A failed part of the page, not the main frame, which must neither start anything nor
        // close the screen.
        client.onReceivedError(webView, request("https://watchfaces.example/favicon.ico", false), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_FILE_NOT_FOUND;
            }

            @Override
            public CharSequence getDescription() {
                return "Not found";
            }
        });
        // Null means no activity was started in response to the error.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private static HelpActivity openHelp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Started first so the status thread has written the watch's status item before the main
        // screen reads it.
        ServiceController<WearableWatchFaceService> watchFace = MainScreenHost.startWatchFace(context);
        CompanionMainConfigActivity main = MainScreenHost.startMainScreen(context);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                MainScreenHost.pressEntry(main, R.string.companion_main_entry_help)).setup().get();
        // Destroyed only after the help screen exists, which keeps the service alive while the
        // main screen reads the watch status.
        watchFace.destroy();
        return activity;
    }

    /** A request as the web view makes it, for the page itself (main frame) or a part of it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the URL and frame matter to the tests; a gesture is reported only for main-frame
        // requests, as for a tapped link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return mainFrame; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
