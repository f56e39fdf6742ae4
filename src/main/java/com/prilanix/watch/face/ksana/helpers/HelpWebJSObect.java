/*
 * Connects a help page shown in a WebView to the app. The page's script can call the methods
 * marked @JavascriptInterface: two of them forward to an optional HelpCallback, and one shows a
 * short toast. The callback can be given at construction or later through setListener, and until
 * one is set the forwarded calls do nothing.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * Implements the basic callbacks from the help webview:
 *      - showToast
 *      - startContact
 *      - document is ready
 *
 */
public class HelpWebJSObect {

    private final Context mContext;
    private HelpCallback mHelpCallback;

    public interface HelpCallback {
        public void onStartContactRequest();
        public void onDocumentReady();
    }

    public HelpWebJSObect(Context context) {
        mContext = context;
    }

    public HelpWebJSObect(Context context, HelpCallback helpCallback) {
        mContext = context;
        setListener(helpCallback);
    }

    @JavascriptInterface
    public void startContactIntent() {
        if (mHelpCallback != null) {
            mHelpCallback.onStartContactRequest();
        }
    }

    @JavascriptInterface
    public void showToast (String toast) {

        // A null message is ignored, so no empty toast is shown.
        if (toast == null) {
            return;
        }

        // From an Activity, the toast is posted to the UI thread, because the WebView calls
        // interface methods on its own background thread. The toast is dropped if the activity is
        // already finishing or destroyed.
        if (mContext instanceof Activity) {

            final Activity activity = (Activity) mContext;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void documentReady() {
        if (mHelpCallback != null) {
            mHelpCallback.onDocumentReady();
        }
    }

    /** Sets the listener for the help callbacks. */
    protected void setListener(HelpCallback helpCallback) {
        mHelpCallback = helpCallback;
    }
}
