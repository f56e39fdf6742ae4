package com.prilanix.watch.face.ksana.otherActivities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.helpers.HelpWebJSObect;
import com.prilanix.watch.face.ksana.util.PhoneSideUtils;

/**
 * Loads the help page from the web.
 */
public class HelpActivity extends AppCompatActivity implements HelpWebJSObect.HelpCallback {

    // That is a link to the web site.
    private final String HELP_URI = "https://watchfaces.example/projects/ksana-sweep-watch-face/help-ksana-sweep-watch-face/?q=ksanawebview";
    private final static String TAG = "HELPA";

    public final static String STRING_WATCH_NAME = "WATCH_NAME";
    public final static String STRING_WATCH_VERSION = "WATCH_VERSION";
    public final static String STRING_WATCH_MANUFACTURER = "WATCH_MANUFACTURER";

    private WebView mHelpWebView;
    private ProgressBar mProgressBar;

    private String mWatchName;
    private String mWatchVersionRelease;
    private String mWatchManufacturer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set up the web page and its settings.
        mHelpWebView = findViewById(R.id.help_webview);
        mProgressBar = findViewById(R.id.help_webview_loading_progress_bar);
        mHelpWebView.getSettings().setJavaScriptEnabled(true);
        mHelpWebView.getSettings().setDomStorageEnabled(true);
        // Clearing the cache makes the help page come fresh from the network on each create.
        mHelpWebView.clearCache(true);
        // The page can call this object by the name "ksanawebview"; its callbacks may arrive off
        // the UI thread, which is why onDocumentReady and onStartContactRequest post to
        // runOnUiThread.
        mHelpWebView.addJavascriptInterface(new HelpWebJSObect(this, this), "ksanawebview");

        // Set which client that shall be used to open the link(s) in the web browser.
        mHelpWebView.setWebViewClient(new HelpWebClient());

        // Restore previous web page if any otherwise open it from the web.
        if (savedInstanceState != null) {
            // On recreation the page history is restored instead of loading HELP_URI again, so the
            // user stays on the page they had.
            mHelpWebView.restoreState(savedInstanceState);

            // Gets all (if any) the watch parameters that might have been gathered when it was
            // opened before.
            mWatchName = (String) savedInstanceState.getSerializable(STRING_WATCH_NAME);
            mWatchVersionRelease = (String) savedInstanceState.getSerializable(STRING_WATCH_VERSION);
            mWatchManufacturer = (String) savedInstanceState.getSerializable(STRING_WATCH_MANUFACTURER);

        } else {

            // Gets the watch parameters so they later can be given to "Send feedback" Intent so we
            // get them in the e-mail if the help page is not enough.
            Bundle extras = getIntent().getExtras();
            // Without extras the watch fields become empty strings, so the feedback mail gets
            // empty values rather than null.
            if (extras == null) {
                mWatchName = "";
                mWatchVersionRelease = "";
                mWatchManufacturer = "";
            } else {
                mWatchName     = extras.getString(STRING_WATCH_NAME);
                mWatchVersionRelease = extras.getString(STRING_WATCH_VERSION);
                mWatchManufacturer = extras.getString(STRING_WATCH_MANUFACTURER);
            }

            // Load the help page.
            mHelpWebView.loadUrl(HELP_URI);
        }
    }

    /**
     * Saves the web page state and the watch parameters. See code for restore Instance State above.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Store the current web page so it can be shown when the activity is opened again.
        mHelpWebView.saveState(outState);

        // Stores the watch name and its version if already gathered.
        if (null != mWatchName) {
            outState.putString(STRING_WATCH_NAME, mWatchName);
            outState.putString(STRING_WATCH_VERSION, mWatchVersionRelease);
            outState.putString(STRING_WATCH_MANUFACTURER, mWatchManufacturer);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the current help page. See code for Save Instance State above.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // restoreState is also called in onCreate, so the page state is applied twice on
        // recreation.
        mHelpWebView.restoreState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Passed on event from the web view java interface.
     */
    @Override
    public void onDocumentReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passed on event from the web view java interface.
     */
    @Override
    public void onStartContactRequest() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhoneSideUtils.createAndStartFeedbackOrHelpViaMailActivity(HelpActivity.this,
                        mWatchName, mWatchVersionRelease, mWatchManufacturer, 0);
            }
        });
    }

    /**
     * This is used to handle the back press in the Action Bar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            PhoneSideUtils.navigateToParent(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps links to the company domain in the web view and opens all other links in an external
     * web browser.
     */
    class HelpWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        private boolean handleUri(Uri uri) {

            // Links to our own domain stay in the embedded help view, all others open in the
            // web browser.
            if ("https".equalsIgnoreCase(uri.getScheme()) && null != uri.getHost()
                    && uri.getHost().equals(getResources().getString(R.string.company_domain_name))) {
                // This must be false in order to continue with the embedded view.
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A link with no app to handle it makes startActivity throw; the link is then ignored.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // On a main frame load error the help page is opened in an external browser and this activity
            // finishes; the checks keep this from starting once the activity is going away, and an
            // exception from startActivity is ignored so the activity stays open.
            if (request.isForMainFrame() && !HelpActivity.this.isDestroyed() && !HelpActivity.this.isFinishing()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://watchfaces.example/projects/ksana-sweep-watch-face/help-ksana-sweep-watch-face/"));
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Hides the progress bar when the page has finished loading.
         * @param view the web page to present.
         * @param url requested page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner whether or not onDocumentReady was called first.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
