/*
 * Decides when to ask the user to rate the app, and shows the dialogs that do it, keeping its
 * counters and a "don't show again" flag in a private SharedPreferences file. The constructor
 * loads thresholds and dialog texts from resources. showRateDialogIfMeetConditions reads the flag
 * on a worker thread and handles the result on the main thread. There it counts the launch,
 * records the first-launch time and, once both thresholds are met, shows the rating dialog or a
 * help dialog first. Dialog buttons reset the launch count, count help cancels or set the flag;
 * accepting opens the store listing, falling back to a web URL. Thresholds and texts are static
 * fields, so the latest constructor or setter call applies to every instance.
 */
package com.prilanix.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class AppRater {

    private static String TAG = "AppRater";
    /**
     * Every read and write opens this file with mode 0, which is Context.MODE_PRIVATE.
     */
    private static String PREFERENCE_FILE_NAME = "apprater";
    /**
     * Keys inside that file; resetToDefaults sets each of them back to its zero or false value.
     */
    private static String PREFERENCE_KEY_LAUNCH_COUNT = "launch_count";
    private static String PREFERENCE_KEY_CANCELED_HELP_COUNT = "canceled_help_count";
    private static String PREFERENCE_KEY_DATE_FIRST_LAUNCH = "date_firstlaunch";
    private static String PREFERENCE_KEY_DONT_SHOW_AGAIN = "dontshowagain";
    private Context mContext;
    private Callback mCallback;
    private CharSequence mNameOfAppToRate;
    /**
     * These thresholds are static, and every constructor overwrites them with resource defaults,
     * so the setters only take effect when called after construction.
     */
    private static int mDaysUntilPrompt;
    private static int mLaunchesUntilPrompt;
    private static int mMaxCanceledHelpDialogUntilPreventRating;
    /**
     * Holds only the help dialog created in showRateDialogIfMeetConditions; showRateAlertDialog
     * returns its dialog without storing it here.
     */
    private AlertDialog mAppRatingDialog;
    /**
     * Static like the thresholds, so a newer instance's texts replace an older one's.
     */
    private static String mRateDialogTitle;
    private static String mRateDialogMessage;
    private static String mRateDialogMessageAfterHelp;
    private static String mRateDialogButtonOkText;
    private static String mRateDialogButtonRemindMeLaterText;
    private static String mRateDialogButtonCancelText;

    private static String mHelpDialogTitle;
    private static String mHelpDialogMessage;
    private static String mHelpDialogButtonOkText;
    private static String mHelpDialogButtonContactText;
    private static String mHelpDialogButtonCancelText;

    /**
     * The app's package name is appended to one of these bases; the app-scheme URL is tried first
     * and the web URL is the fallback.
     */
    private static final String GOOGLE_MARKET_APP_BASE_URL_STRING = "market://details?id=";
    private static final String GOOGLE_MARKET_WEB_BASE_URL_STRING = "http://play.google.com/store/apps/details?id=";
    private static final String AMAZON_MARKET_APP_BASE_URL_STRING = "amzn://apps/android?p=";
    private static final String AMAZON_MARKET_WEB_BASE_URL_STRING = "http://www.amazon.com/gp/mas/dl/android?p=";
    /**
     * Invoked when the user picks the contact button in the help dialog.
     */
    public interface Callback {
        void onHelpNeeded();
    }

    /**
     * Passes the application label as the app name, which may be null and then selects the texts
     * without a name.
     */
    public AppRater(Context context) {
        this(context, null, getApplicationName(context));
    }

    public AppRater(Context context, Callback callback) {
        this(context, callback, getApplicationName(context));
    }

    /**
     * Dialog messages are filled in with String.format from resource templates when appName is
     * non-empty; otherwise fixed default strings are used.
     */
    public AppRater(Context context, Callback callback, CharSequence appName) {
        mContext = context;
        mCallback = callback;
        mNameOfAppToRate = appName;
        final Resources resources = context.getResources();
        setDaysUntilPrompt(resources.getInteger(R.integer.days_until_prompt_to_rate_app_default));
        setLaunchesUntilPrompt(resources.getInteger(R.integer.launches_until_prompt_to_rate_app_default));
        setMaxCanceledHelpDialogUntilPreventRating(resources.getInteger(R.integer.max_canceled_help_dialog_until_prevent_rating_default));
        if (mNameOfAppToRate == null || mNameOfAppToRate.length() == 0) {
            mRateDialogTitle = resources.getString(R.string.rate_app_dialog_title_default);
            mRateDialogMessage = resources.getString(R.string.rate_app_dialog_message_default);
            mRateDialogMessageAfterHelp = resources.getString(R.string.rate_app_dialog_message_called_from_help_default);
        } else {
            mRateDialogTitle = String.format(resources.getString(R.string.rate_app_x_dialog_title), appName);
            mRateDialogMessage = String.format(resources.getString(R.string.rate_app_dialog_message), appName);
            mRateDialogMessageAfterHelp = String.format(resources.getString(R.string.rate_app_dialog_message_called_from_help_no_signature_default), appName);
        }
        mRateDialogButtonOkText = resources.getString(R.string.rate_app_dialog_ok_button_text);
        mRateDialogButtonRemindMeLaterText = resources.getString(R.string.rate_app_dialog_remind_me_later_button_text);
        mRateDialogButtonCancelText = resources.getString(R.string.rate_app_dialog_cancel_button_text);

        mHelpDialogTitle = resources.getString(R.string.ask_help_dialog_title);
        if (mNameOfAppToRate == null || mNameOfAppToRate.length() == 0) {
            mHelpDialogMessage = resources.getString(R.string.ask_help_dialog_message_default);
        } else {
            mHelpDialogMessage = String.format(resources.getString(R.string.ask_help_dialog_message_with_appname), appName);
        }
        mHelpDialogButtonOkText = resources.getString(R.string.ask_help_dialog_ok_button_text);
        mHelpDialogButtonContactText = resources.getString(R.string.ask_help_dialog_contact_button_text);
        mHelpDialogButtonCancelText = resources.getString(R.string.ask_help_dialog_cancel_button_text);
    }

    /**
     * Chainable; a null signature becomes empty. It has no effect when the app name is null or
     * empty, and a later constructor call overwrites the result.
     */
    public AppRater setRateMessageSignature(CharSequence signature) {
        if (signature == null) signature = "";
        if (mNameOfAppToRate != null && mNameOfAppToRate.length() != 0) {
            mRateDialogMessageAfterHelp = String.format(mContext.getResources().getString(R.string.rate_app_dialog_called_from_help_message), mNameOfAppToRate, signature);
        }

        return this;
    }

    /**
     * Same rules as setRateMessageSignature, but it rebuilds the help dialog message with the app
     * name and signature.
     */
    public AppRater setHelpMessageSignature(CharSequence signature) {
        if (signature == null) signature = "";
        if (mNameOfAppToRate != null && mNameOfAppToRate.length() != 0) {
            mHelpDialogMessage = String.format(mContext.getResources().getString(R.string.ask_help_dialog_message_with_appname_and_signature), mNameOfAppToRate, signature);
        }
        return this;
    }

    /**
     * labelRes is 0 when the label is not a string resource; the literal label is then used, and
     * may be null.
     */
    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0) {
            return applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString();
        }
        return context.getString(stringId);
    }

    /**
     * After this, the next showRateDialogIfMeetConditions call counts as the first launch and
     * records a new first-launch time.
     */
    public void resetToDefaults() {
        resetLaunchCount();
        resetDontShowAgain();
        resetLaunchDate();
        resetCanceledHelpCount();
    }

    /**
     * Reflects only the stored help dialog, not a dialog returned by showRateAlertDialog.
     */
    public boolean isShowingAppRatingDialog() {
        return mAppRatingDialog != null && mAppRatingDialog.isShowing();
    }

    public void dismissAppRatingDialog() {
        if (mAppRatingDialog != null) {
            mAppRatingDialog.dismiss();
        }
    }

    /**
     * Meant to be called once per launch, because each call that gets past the flag check adds one
     * launch. The decision runs later on the main thread, after the flag is read in the
     * background. If the stored dialog is already showing, the call returns without counting.
     */
    public void showRateDialogIfMeetConditions(final boolean askIfAllIsOkFirst) {
        if (isShowingAppRatingDialog()) {
            return;
        }
        shouldNotShowAgain(new BooleanCallback() {
            @Override
            public void onResult(boolean shouldNotShow) {
                if (shouldNotShow) {
                    return;
                }
                // The count is saved before the threshold check, so it includes this call. With
                // launchesUntilPrompt 3, the first two calls never prompt, and the third prompts
                // if the days condition also holds.
                long launchCount = getLaunchCount() + 1;
                setLaunchCount(launchCount);

                // Get date of first launch
                Long dateFirstLaunch = getFirstLaunchDateInMilliseconds();
                // Zero means no date is stored yet, which is both the preference default and the
                // value resetLaunchDate writes.
                if (dateFirstLaunch == 0) {
                    dateFirstLaunch = System.currentTimeMillis();
                    setFirstLaunchDateInMilliseconds(dateFirstLaunch);
                }

                // Wait at least n launches and n days before opening
                if (launchCount >= mLaunchesUntilPrompt) {
                    // 24L forces long arithmetic so the product cannot overflow an int. For
                    // example, 7 days adds 604,800,000 ms to the first-launch time. With 0 days,
                    // the condition holds on the first call.
                    if (System.currentTimeMillis() >= dateFirstLaunch + (mDaysUntilPrompt * 24L * 60 * 60 * 1000)) {
                        if (!askIfAllIsOkFirst) {
                            showRateAlertDialog(false);
                        } else {
                            // The callback runs after a thread hop, so the Activity may have begun
                            // finishing in the meantime; in that case nothing is shown.
                            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                                return;
                            }
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(mHelpDialogTitle);
                            builder.setMessage(mHelpDialogMessage);
                            // The user says all is well, so the rating dialog opens with the
                            // after-help message, and the launch count restarts.
                            builder.setPositiveButton(mHelpDialogButtonOkText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showRateAlertDialog(true);
                                    resetLaunchCount();
                                    dialog.dismiss();
                                }
                            });
                            // With no callback set, this handler does nothing, and the flag stays
                            // unset.
                            builder.setNegativeButton(mHelpDialogButtonContactText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mCallback != null) {
                                        mCallback.onHelpNeeded();
                                        setPreventRateDialogFromShowingAgain(true);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Each cancel restarts the launch count and adds one to the cancel
                            // counter. With a maximum of 3, the third cancel sets the don't-show
                            // flag and stops all further prompts.
                            builder.setNeutralButton(mHelpDialogButtonCancelText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetLaunchCount();
                                    long canceledCount = getCanceledHelpCount() + 1;
                                    setCanceledHelpCount(canceledCount);
                                    if (canceledCount >= mMaxCanceledHelpDialogUntilPreventRating) {
                                        setPreventRateDialogFromShowingAgain(true);
                                    }
                                    dialog.cancel();
                                }
                            });
                            // Stored so that isShowingAppRatingDialog, dismissAppRatingDialog and
                            // getDialog can reach it.
                            mAppRatingDialog = builder.create();
                            mAppRatingDialog.show();
                        }
                    }
                }
            }
        });
    }

    private interface BooleanCallback {
        void onResult(boolean result);
    }

    /**
     * Reads the flag off the main thread, then posts the result to the main looper so the callback
     * can build and show dialogs.
     */
    private void shouldNotShowAgain(final BooleanCallback booleanCallback) {
        (new Thread(new Runnable() {
            public void run() {
                final boolean shouldNotShowAgain = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0)
                        .getBoolean(PREFERENCE_KEY_DONT_SHOW_AGAIN, false);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        booleanCallback.onResult(shouldNotShowAgain);
                    }
                });
            }
        })).start();
    }

    /**
     * Synchronous version of the same read, done on the calling thread.
     */
    private boolean shouldNotShowAgain() {
        return mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).getBoolean(PREFERENCE_KEY_DONT_SHOW_AGAIN, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread; the button handlers call it on
     * the main thread.
     */
    public void setPreventRateDialogFromShowingAgain(boolean dontShowAgain) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).edit();
        editor.putBoolean(PREFERENCE_KEY_DONT_SHOW_AGAIN, dontShowAgain);
        editor.commit();
    }

    private void resetDontShowAgain() {
        setPreventRateDialogFromShowingAgain(false);
    }

    /**
     * The counter getters and setters below follow one pattern: values default to 0 when absent,
     * and writes go through commit().
     */
    private void setCanceledHelpCount(long count) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).edit();
        editor.putLong(PREFERENCE_KEY_CANCELED_HELP_COUNT, count);
        editor.commit();
    }

    private long getCanceledHelpCount() {
        return mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).getLong(PREFERENCE_KEY_CANCELED_HELP_COUNT, 0);
    }

    private void setLaunchCount(long count) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).edit();
        editor.putLong(PREFERENCE_KEY_LAUNCH_COUNT, count);
        editor.commit();
    }

    private long getLaunchCount() {
        return mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).getLong(PREFERENCE_KEY_LAUNCH_COUNT, 0);
    }

    private long getFirstLaunchDateInMilliseconds() {
        return mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).getLong(PREFERENCE_KEY_DATE_FIRST_LAUNCH, 0);
    }

    private void setFirstLaunchDateInMilliseconds(long dateFirstLaunch) {
        final SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, 0).edit();
        editor.putLong(PREFERENCE_KEY_DATE_FIRST_LAUNCH, dateFirstLaunch);
        editor.commit();
    }

    /**
     * Writing 0 marks the date as unset, so the next counted launch stores the current time.
     */
    private void resetLaunchDate() {
        setFirstLaunchDateInMilliseconds(0);
    }

    private void resetLaunchCount() {
        setLaunchCount(0);
    }

    private void resetCanceledHelpCount() {
        setCanceledHelpCount(0);
    }

    /**
     * Public, so it can also be called directly and skip every launch and day condition. It
     * returns null without showing anything when the context is a finishing Activity.
     */
    public AlertDialog showRateAlertDialog(boolean calledFromHelpDialog) {
        String rateMessage = mRateDialogMessage;
        if (calledFromHelpDialog) {
            rateMessage = mRateDialogMessageAfterHelp;
        }
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return null;
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mRateDialogTitle);
        builder.setMessage(rateMessage);
        // The flag is set before the store is opened, so the user is not asked again even if
        // opening the store fails.
        builder.setPositiveButton(mRateDialogButtonOkText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetLaunchCount();
                setPreventRateDialogFromShowingAgain(true);
                openAppListingInAppStore();
                dialog.dismiss();
            }
        });
        // Only the launch count restarts. The first-launch date is kept, so once the day threshold
        // has passed, just the launch threshold has to be reached again.
        builder.setNeutralButton(mRateDialogButtonRemindMeLaterText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetLaunchCount();
                dialog.dismiss();
            }
        });
        // Declining stops all future prompts until resetToDefaults or
        // setPreventRateDialogFromShowingAgain(false) is called.
        builder.setNegativeButton(mRateDialogButtonCancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setPreventRateDialogFromShowingAgain(true);
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Build.MANUFACTURER is compared without regard to case, and the result selects the Amazon
     * store URLs over the Google ones.
     */
    private static boolean isAmazonDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    private static String getMarketURIString(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        String marketHeader = GOOGLE_MARKET_APP_BASE_URL_STRING;
        if (isAmazonDevice()) {
            marketHeader = AMAZON_MARKET_APP_BASE_URL_STRING;
        }
        return marketHeader + packageName;
    }

    private static String getMarketURIStringWEB(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        String marketHeader = GOOGLE_MARKET_WEB_BASE_URL_STRING;
        if (isAmazonDevice()) {
            marketHeader = AMAZON_MARKET_WEB_BASE_URL_STRING;
        }
        return marketHeader + packageName;
    }

    /**
     * Returns true once an Activity has started for either the app-scheme URI or the web URL, and
     * false after both fail. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
     * an Activity.
     */
    public boolean openAppListingInAppStore() {
        final Uri marketUri = Uri.parse(getMarketURIString(mContext.getApplicationContext()));
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            mContext.startActivity(marketIntent);
            return true;
        } catch (ActivityNotFoundException marketNotFound) {
            final String marketUrlWeb = getMarketURIStringWEB(mContext.getApplicationContext());
            try {
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrlWeb));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(marketIntent);
                return true;
            } catch (Exception ignore) {
                // On an Activity, the toast is posted with runOnUiThread, and isFinishing is
                // checked again inside the Runnable because the state can change before it runs.
                // Any other context posts to the main looper.
                Activity activity = null;
                if (mContext instanceof Activity) {
                    activity = (Activity) mContext;
                }
                final Activity finalActivity = activity;
                if (finalActivity != null) {
                    if (!finalActivity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!finalActivity.isFinishing()) {
                                    Toast.makeText(finalActivity, "Couldn't open the App Store -link.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "Couldn't open the App Store -link.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Reached only after the web fallback has also thrown.
            return false;
        }
    }

    /**
     * Null until the help dialog has been shown once; never the dialog from showRateAlertDialog.
     */
    public AlertDialog getDialog() {
        return mAppRatingDialog;
    }

    /**
     * Each threshold setter writes a static field shared by every instance and returns this for
     * chaining.
     */
    public AppRater setDaysUntilPrompt(int daysUntilPrompt) {
        AppRater.mDaysUntilPrompt = daysUntilPrompt;
        return this;
    }

    public AppRater setLaunchesUntilPrompt(int launchesUntilPrompt) {
        AppRater.mLaunchesUntilPrompt = launchesUntilPrompt;
        return this;
    }

    public AppRater setMaxCanceledHelpDialogUntilPreventRating(int maxCanceledHelpDialogUntilPreventRating) {
        AppRater.mMaxCanceledHelpDialogUntilPreventRating = maxCanceledHelpDialogUntilPreventRating;
        return this;
    }
}
