/*
 * Builds store links for this app's package and opens them. It picks Amazon's appstore when the
 * device maker is Amazon and Google Play otherwise. rateThisApp first tries the store app's own
 * URI scheme, then falls back to the store's web page, and shows a toast if both fail. The helpers
 * depend only on the passed context and the device build, so any method can be called at any time.
 */
package com.prilanix.watch.face.ksana.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public final class AppRater {

    private static String APP_TITLE = "INITIALIZE IN app_launched";
    private static String APP_PNAME = "INITIALIZE IN app_launched";// Package Name

    private static String RATE = "INITIALIZE IN app_launched";
    private static String RATE_LONG = "INITIALIZE IN app_launched";

    private static String RATE_MESSAGE = "INITIALIZE IN app_launched";

    private static String RATE_BUTTON_REMIND_ME_LATER_TEXT = "INITIALIZE IN app_launched";
    private static String RATE_BUTTON_NO_THANKS_TEXT = "INITIALIZE IN app_launched";

    private static int DAYS_UNTIL_PROMPT = 0;// Min number of days
    private static int LAUNCHES_UNTIL_PROMPT = 2;// Min number of launches
    private static boolean isInitialized = false;

    private static boolean isAmazonDevice() {
        // The match ignores case, so "amazon" and "AMAZON" also count as an Amazon device.
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    private static String getMarketURIString(Context context) {
        // Takes the package name from the application context, so the link points at this app's
        // own listing whichever context is passed.
        String packageName = context.getApplicationContext().getPackageName();
        String googlePlayUri = "market://details?id="+packageName;
        String amazonUri = "amzn://apps/android?p=" + packageName;

        if (isAmazonDevice()) {
            return amazonUri;
        }
        return googlePlayUri;
    }

    private static String getMarketURIStringWEB(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        String googlePlayUri = "http://play.google.com/store/apps/details?id="+packageName;
        String amazonUri = "http://www.amazon.com/gp/mas/dl/android?p="+packageName;

        if (isAmazonDevice()) {
            return amazonUri;
        }

        return googlePlayUri;
    }

    /**
     * Returns true once either intent starts. Returns false only when the web fallback also
     * throws. An ActivityNotFoundException from the first start is what triggers the fallback.
     */
    public static boolean rateThisApp(Context context) {
        // Try the store app first, then fall back to the store web page
        Uri marketUri = Uri.parse(getMarketURIString(context.getApplicationContext()));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        try {
            context.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException ignored) {
            String urlstring = getMarketURIStringWEB(context.getApplicationContext());
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstring));
                // FLAG_ACTIVITY_NEW_TASK lets this start succeed even when the caller passes a
                // context that is not an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), "Couldn't open the App Store -link.",
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }

    }

}
