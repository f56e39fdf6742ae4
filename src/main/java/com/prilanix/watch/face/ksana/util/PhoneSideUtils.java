/*
 * Phone-side helpers for a Wear OS watch face companion. They read and write the watch face's
 * config and preset data items through the Wearable data client, send small messages to the watch,
 * and schedule or start the jobs and service that push phone battery, call and SMS state. Config
 * writes follow one pattern: fetch the current item, freeze it, copy its map into a new request,
 * overlay the changes, stamp the time and requester node, then put it back. The remaining helpers
 * build mail, share and store intents, show dialogs, keep bitmaps in the cache directory and
 * toggle the launcher icon.
 */
package com.prilanix.watch.face.ksana.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NavUtils;

import com.prilanix.watch.face.ksana.R;
import com.prilanix.watch.face.ksana.configActivities.AdditionalClockConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.AppShortcutsConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.CustomBrandConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.StepCounterConfigActivity;
import com.prilanix.watch.face.ksana.configActivities.WeatherConfigActivity;
import com.prilanix.watch.face.ksana.listenerServices.MissedCallsSmsJobService;
import com.prilanix.watch.face.ksana.listenerServices.SendBatteryLevelJobService;
import com.prilanix.watch.face.ksana.listenerServices.WorkerService;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigUtils;
import com.prilanix.watch.face.ksana.shared.config.ConfigValuesAndDefaults;
import com.prilanix.watch.face.ksana.shared.permission.PermissionUtil;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Contains phone-side utility methods. */
@SuppressWarnings("WeakerAccess")
public final class PhoneSideUtils {

    /**
     * The private constructor keeps other classes from creating instances; the public helpers are
     * all static.
     */
    private PhoneSideUtils() {
    }

    /**
     * Log tag for the mail chooser and open-app helpers.
     */
    private static final String TAG = "PhoneSideUtils";

    /**
     * Disables the activity alias that gives the app its launcher entry. DONT_KILL_APP keeps the
     * running process alive while the component state changes, so this can be called from the
     * app's own screens.
     */
    public static void disableAppIcon(@NonNull Context context) {
        final PackageManager p = context.getPackageManager();
        // The alias is found by its full class name string, so renaming it in the manifest means
        // changing this string in all three icon methods.
        ComponentName componentName = new ComponentName(context, "com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivityAlias");
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Undoes disableAppIcon by putting the same alias into the explicitly enabled state.
     */
    public static void enableAppIcon(@NonNull Context context) {
        final PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, "com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivityAlias");
        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static boolean isAppIconEnabled(@NonNull Context context) {
        final PackageManager p = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, "com.prilanix.watch.face.ksana.configActivities.CompanionMainConfigActivityAlias");
        int value = p.getComponentEnabledSetting(componentName);
        // DEFAULT means no runtime override was ever set, so the manifest state applies; it is
        // counted as enabled. Only DISABLED or another explicit state gives false.
        return ((value == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) ||
                (value == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
    }

    /**
     * The path alone carries the meaning; the payload is an empty byte array. The task completes
     * with the message client's request id, or fails if the node cannot be reached.
     */
    public static Task<Integer> sendPathMessage(@NonNull Context context, String peerId, String msgPath) {
        return Wearable.getMessageClient(context).sendMessage(peerId, msgPath, new byte[0]);
    }

    /**
     * Reads the pixel size of one dp from a dimension resource, so the result follows the display
     * density. Multiply a dp count by it: if the resource resolves to 2.0 px, then 8 dp is 16 px.
     */
    public static float getOneDpInPx(@NonNull Context context) {
        return context.getResources().getDimension(R.dimen.one_dp_in_px);
    }

    /**
     * Same lookup for one sp, which also scales with the user's font size setting.
     */
    public static float getOneSpInPx(@NonNull Context context) {
        return context.getResources().getDimension(R.dimen.one_sp_in_px);
    }

    /**
     * Recolours only the snackbar's message text, found through the material library's internal
     * text view id. Any failure, such as that id being absent, is swallowed and the snackbar keeps
     * its look.
     */
    @SuppressWarnings("unused")
    public static void changeSnackbarStyle(Snackbar snackbar, Context context) {
        if (snackbar == null) {
            return;
        }
        try {
            View snackbarView = snackbar.getView();
            TextView snackbarText = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            if (snackbarText != null) {
                snackbarText.setTextColor(context.getResources().getColor(R.color.apptheme_color_secondary_light));
            }
        } catch (Exception ignored) {
        }
    }

    public static Task<DataItem> fetchWearableStatusDataItemForPeerId(@NonNull Context context, String peerId) {
        Uri.Builder uaBuilder = new Uri.Builder();
        String path = "/watch_face_config/Analog/wearable_status" + peerId;
        Uri ua = uaBuilder.scheme("wear").path(path).authority(peerId).build();
        return Wearable.getDataClient(context).getDataItem(ua);
    }

    /**
     * Opens a mail chooser prefilled with the feedback address, a subject made of the request
     * word, the short app name and the phone app version, and a body listing watch and phone
     * model, OS version and manufacturer.
     */
    public static void createAndStartFeedbackOrHelpViaMailActivity(@NonNull Context context, String wearWatchModel, String wearVersionOS, String wearManufacturer, int requestType) {
        Resources resources = context.getResources();
        String word_watch = resources.getString(R.string.word_watch).toUpperCase();
        String word_phone = resources.getString(R.string.word_phone).toUpperCase();
        String word_model = resources.getString(R.string.word_model);
        String word_version = resources.getString(R.string.word_version);
        String word_manufacturer = resources.getString(R.string.word_manufacturer);
        String company_mail = resources.getString(R.string.company_feedback_mail);
        String word_request = resources.getString(R.string.word_feedback);
        // requestType 0 selects the help wording; every other value keeps the feedback wording.
        if (requestType == 0) {
            word_request = resources.getString(R.string.word_help);
        }
        String app_name_short = resources.getString(R.string.app_name_short);
        String appVersionPhoneStr = Utils.getAppVersionName(context);

        //  Email with info
        String mailSubject = word_request + " " + app_name_short + " " + word_version + " " + appVersionPhoneStr;
        String[] recipients = {
                company_mail
        };
        // Missing watch details are replaced, not left blank. A missing model becomes a prompt
        // asking the user to type it in; a missing OS version or manufacturer becomes the
        // localized "unknown" word.
        if (wearWatchModel == null || wearWatchModel.isEmpty()) {
            wearWatchModel = resources.getString(R.string.please_write_watch_model);
        }
        if (wearVersionOS == null || wearVersionOS.isEmpty()) {
            wearVersionOS = resources.getString(R.string.word_unknown);
        }
        if (wearManufacturer == null || wearManufacturer.isEmpty()) {
            wearManufacturer = resources.getString(R.string.word_unknown);
        }
        // Body layout: "WATCH", then lines such as "Model: X", "Version: Y" and "Manufacturer: Z",
        // then a blank line and the same block for the phone filled from Build.
        String watchVersionText = word_watch +
                '\n' +
                word_model +
                ": " +
                wearWatchModel +
                '\n' +
                word_version +
                ": " +
                wearVersionOS +
                '\n' +
                word_manufacturer +
                ": " +
                wearManufacturer;
        String phoneVersionText = "\n\n" +
                word_phone +
                '\n' +
                word_model +
                ": " +
                Build.MODEL +
                '\n' +
                word_version +
                ": " +
                Build.VERSION.RELEASE +
                '\n' +
                word_manufacturer +
                ": " +
                Build.MANUFACTURER;
        // Trailing blank lines leave room for the user's own text below the device details.
        String mailContent = watchVersionText + phoneVersionText + "\n\n";
        String title = word_request + " " + app_name_short;
        // Goes through the five-argument overload, which skips the launch when the Activity is
        // finishing or destroyed.
        startMailChooserActivity(context, recipients, mailSubject, mailContent, title);
    }

    /**
     * Builds, but does not start, the chooser intent for an error report. The body has the same
     * device blocks as the feedback mail, plus the app version of each side, followed by the
     * report under a fixed heading. The caller decides when, and from which context, to start it.
     */
    public static Intent createExceptionReportViaMailActivity(@NonNull Context context, String modelWatch, String versionWatch, String manufacturerWatch, String versionAppWatch, String report) {
        Resources resources = context.getResources();
        String word_app_version = resources.getString(R.string.phrase_app_version);
        String word_watch = resources.getString(R.string.word_watch).toUpperCase();
        String word_phone = resources.getString(R.string.word_phone).toUpperCase();
        String word_model = resources.getString(R.string.word_model);
        String word_version = resources.getString(R.string.word_version);
        String word_manufacturer = resources.getString(R.string.word_manufacturer);
        String[] recipients = {
                resources.getString(R.string.company_feedback_mail)
        };
        String error_report = resources.getString(R.string.phrase_error_report);
        String app_name_short = resources.getString(R.string.app_name_short);
        String appVersionPhoneStr = Utils.getAppVersionName(context);

        //  Email with info
        String mailSubject = error_report + " " + app_name_short + " " + word_version + " " + appVersionPhoneStr;

        if (modelWatch == null || modelWatch.isEmpty()) {
            modelWatch = resources.getString(R.string.please_write_watch_model);
        }
        if (versionWatch == null || versionWatch.isEmpty()) {
            versionWatch = resources.getString(R.string.word_unknown);
        }
        if (manufacturerWatch == null || manufacturerWatch.isEmpty()) {
            manufacturerWatch = resources.getString(R.string.word_unknown);
        }
        if (versionAppWatch == null || versionAppWatch.isEmpty()) {
            versionAppWatch = resources.getString(R.string.word_unknown);
        }
        // This fallback only reaches the body. The subject above was already built from the raw
        // value Utils.getAppVersionName returned.
        if (appVersionPhoneStr == null || appVersionPhoneStr.isEmpty()) {
            appVersionPhoneStr = resources.getString(R.string.word_unknown);
        }
        // An empty report is replaced with a fixed English note asking the user to describe what
        // happened, so the log section is never blank.
        if (report == null || report.isEmpty()) {
            report = "Could not fetch error report! Please describe what happend. / Alex, dev.example";
        }
        // The watch header carries the watch app version in parentheses, as in "WATCH (App
        // version: 2.1)", followed by the model, version and manufacturer lines.
        String watchVersionText = word_watch +
                " (" +
                word_app_version +
                ": " +
                versionAppWatch +
                ")" +
                '\n' +
                word_model +
                ": " +
                modelWatch +
                '\n' +
                word_version +
                ": " +
                versionWatch +
                '\n' +
                word_manufacturer +
                ": " +
                manufacturerWatch;
        String phoneVersionText = "\n\n" +
                word_phone +
                " (" +
                word_app_version +
                ": " +
                appVersionPhoneStr +
                ")" +
                '\n' +
                word_model +
                ": " +
                Build.MODEL +
                '\n' +
                word_version +
                ": " +
                Build.VERSION.RELEASE +
                '\n' +
                word_manufacturer +
                ": " +
                Build.MANUFACTURER;
        // Order: watch block, phone block, two blank lines, the "ERROR LOG / STACKTRACE:" heading,
        // the report, and a final newline.
        String mailContent = watchVersionText + phoneVersionText + "\n\n\n" + "ERROR LOG / STACKTRACE: \n\n" + report + "\n";
        String title = error_report + " " + app_name_short;
        // The builder sets FLAG_ACTIVITY_NEW_TASK, so the returned intent can also be started from
        // a service or application context.
        return createMailChooserActivityIntent(context, recipients, mailSubject, mailContent, title);
    }

    /**
     * Sends the same report as createExceptionReportViaMailActivity but starts it at once. It
     * returns early for a null context or a finishing or destroyed Activity, so nothing opens over
     * a screen that is going away.
     */
    public static void createAndStartExceptionReportViaMailActivity(@NonNull Context context, String modelWatch, String versionWatch, String manufacturerWatch, String versionAppWatch, String report) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        // The text is assembled exactly as in createExceptionReportViaMailActivity, so any change
        // to the report layout has to be made in both methods.
        Resources resources = context.getResources();
        String word_app_version = resources.getString(R.string.phrase_app_version);
        String word_watch = resources.getString(R.string.word_watch).toUpperCase();
        String word_phone = resources.getString(R.string.word_phone).toUpperCase();
        String word_model = resources.getString(R.string.word_model);
        String word_version = resources.getString(R.string.word_version);
        String word_manufacturer = resources.getString(R.string.word_manufacturer);
        String[] recipients = {
                resources.getString(R.string.company_feedback_mail)
        };
        String error_report = resources.getString(R.string.phrase_error_report);
        String app_name_short = resources.getString(R.string.app_name_short);
        String appVersionPhoneStr = Utils.getAppVersionName(context);

        //  Email with info
        String mailSubject = error_report + " " + app_name_short + " " + word_version + " " + appVersionPhoneStr;

        if (modelWatch == null || modelWatch.isEmpty()) {
            modelWatch = resources.getString(R.string.please_write_watch_model);
        }
        if (versionWatch == null || versionWatch.isEmpty()) {
            versionWatch = resources.getString(R.string.word_unknown);
        }
        if (manufacturerWatch == null || manufacturerWatch.isEmpty()) {
            manufacturerWatch = resources.getString(R.string.word_unknown);
        }
        if (versionAppWatch == null || versionAppWatch.isEmpty()) {
            versionAppWatch = resources.getString(R.string.word_unknown);
        }
        if (appVersionPhoneStr == null || appVersionPhoneStr.isEmpty()) {
            appVersionPhoneStr = resources.getString(R.string.word_unknown);
        }
        if (report == null || report.isEmpty()) {
            report = "Could not fetch error report! Please describe what happend. / Alex, dev.example";
        }
        String watchVersionText = word_watch +
                " (" +
                word_app_version +
                ": " +
                versionAppWatch +
                ")" +
                '\n' +
                word_model +
                ": " +
                modelWatch +
                '\n' +
                word_version +
                ": " +
                versionWatch +
                '\n' +
                word_manufacturer +
                ": " +
                manufacturerWatch;
        String phoneVersionText = "\n\n" +
                word_phone +
                " (" +
                word_app_version +
                ": " +
                appVersionPhoneStr +
                ")" +
                '\n' +
                word_model +
                ": " +
                Build.MODEL +
                '\n' +
                word_version +
                ": " +
                Build.VERSION.RELEASE +
                '\n' +
                word_manufacturer +
                ": " +
                Build.MANUFACTURER;
        String mailContent = watchVersionText + phoneVersionText + "\n\n\n" + "ERROR LOG / STACKTRACE: \n\n" + report + "\n";
        String title = error_report + " " + app_name_short;
        startMailChooserActivity(context, recipients, mailSubject, mailContent, title);
    }

    /**
     * Shared builder behind every mail helper here. It wraps a mail-only send intent in a chooser
     * and logs the result.
     */
    static Intent createMailChooserActivityIntent(@NonNull Context context, String[] recipients, String emailSubject, String mailContent, CharSequence chooserText) {
        // Create the send mail intent
        final Intent mIntent;
        mIntent = new Intent();
        // ACTION_SENDTO with a bare mailto: URI limits the choices to apps that handle mail URIs.
        // The recipients travel in EXTRA_EMAIL rather than in the URI.
        mIntent.setData(Uri.parse("mailto:"));
        mIntent.setAction(Intent.ACTION_SENDTO);
        mIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        // Subject and body extras are added only when they contain non-whitespace, so a blank
        // argument leaves that field empty in the mail app.
        if ((emailSubject != null) && (!emailSubject.trim().isEmpty())) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        }
        if ((mailContent != null) && (!mailContent.trim().isEmpty())) {
            mIntent.putExtra(Intent.EXTRA_TEXT, mailContent);
        }
        final Intent intent;
        // A null or blank chooser title falls back to the localized "send to" phrase.
        if ((chooserText == null) || (chooserText.toString().trim().isEmpty())) {
            intent = Intent.createChooser(mIntent, context.getResources().getString(R.string.phrase_send_to));
        } else {
            intent = Intent.createChooser(mIntent, chooserText);
        }
        // The flag is set on the chooser itself, because that is the intent actually started;
        // without it, starting from a non-Activity context would be refused.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i(TAG, "startMailChooserActivity intent: " + intent);
        return intent;
    }

    /**
     * Core of the overloads: it checks that an Activity context is still alive, then builds and
     * starts the chooser.
     */
    static void startMailChooserActivity(@NonNull Context context, String[] recipients, String emailSubject, String mailContent, CharSequence chooserText) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        Intent intent = createMailChooserActivityIntent(context, recipients, emailSubject, mailContent, chooserText);
        context.startActivity(intent);
    }

    /**
     * The shorter overloads pass null for the parts they omit. The builder then leaves those
     * extras out and uses the default chooser title.
     */
    public static void startMailChooserActivity(@NonNull Context context, String[] recipients, String emailSubject, String mailContent) {
        startMailChooserActivity(context, recipients, emailSubject, mailContent, null);
    }

    public static void startMailChooserActivity(@NonNull Context context, String[] recipients, String emailSubject) {
        startMailChooserActivity(context, recipients, emailSubject, null, null);
    }

    public static void startMailChooserActivity(@NonNull Context context, String[] recipients) {
        startMailChooserActivity(context, recipients, null, null, null);
    }

    public static Task<DataItem> getConfigDataItemWithCallback(@NonNull Context context, String peerId) {
        String path = "/watch_face_config/Analog" + peerId;
        Uri uri = new Uri.Builder().scheme("wear").path(path).authority(peerId).build();
        return Wearable.getDataClient(context).getDataItem(uri);
    }

    /**
     * Two chained reads. First the presets info item is loaded from the local node. Then it maps
     * presetToLoad to the path where that preset is stored, and that item is loaded from authority
     * localNodeId. A failed first read, or info with no usable map, becomes one generic
     * exception.
     */
    public static Task<DataItem> fetchPresetConfig(@NonNull final Context context, String peerID, final String localNodeId, final String presetToLoad) {
        return getPresetsInfoDataItemWithCallback(context)
                .continueWithTask(new Continuation<DataItem, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<DataItem> task) throws Exception {
                        DataItem dataItem = null;
                        DataMap presetsInfoDataMap = null;
                        if (task.isSuccessful()) {
                            dataItem = task.getResult();
                            if ((dataItem != null) && (dataItem.isDataValid())) {
                                // freeze() turns the item into an immutable copy before its map is
                                // read. The copy is validated again before use.
                                dataItem = dataItem.freeze();
                                if ((dataItem != null) && (dataItem.isDataValid())) {
                                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                                    presetsInfoDataMap = dataMapItem.getDataMap();
                                }
                            }
                        }
                        if (presetsInfoDataMap == null) {
                            throw new Exception("Problem fetching preset config");
                        }
                        // The stored path is looked up by preset name inside the info map, so the
                        // name must match one recorded there.
                        String pathWithPreset = PresetsInfo.Paths.getStoredPresetsPathForItemWithThisName(presetsInfoDataMap, presetToLoad);
                        Uri ua = new Uri.Builder().scheme("wear").path(pathWithPreset).authority(localNodeId).build();
                        return Wearable.getDataClient(context).getDataItem(ua);
                    }
                });
    }

    /**
     * Returns a chooser for a plain-text share message containing a store link to this app. It
     * returns null for a null context or a finishing or destroyed Activity, so callers must check
     * before starting it.
     */
    public static Intent createShareAppChooserIntent(@NonNull Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Resources resources = context.getResources();
        final String myPackageName = context.getApplicationContext().getPackageName();
        // Store link to the app, Amazon's store on Amazon devices
        boolean isAmazon = false;
        String mApplicationUrl = "http://play.google.com/store/apps/details?id=" + myPackageName;
        // The manufacturer decides the store: devices matching this name, in any letter case, get
        // the alternative store URL and a message string worded for it; all others get the Play
        // store URL.
        if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            isAmazon = true;
            mApplicationUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + myPackageName;
        }
        final Uri applicationURL = Uri.parse(mApplicationUrl);
        String app_name = resources.getString(R.string.app_name);
        // The title and message resources are format strings; the app name, and for the message
        // also the link, are filled into them.
        String mailSubject = String.format(resources.getString(R.string.title_message_check_out_x), app_name);
        String mailContent;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            pm.getPackageInfo(myPackageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (!isAmazon) {
            mailContent = String.format(resources.getString(R.string.message_share_app), app_name, applicationURL);
        } else {
            mailContent = String.format(resources.getString(R.string.message_share_app_amazon), app_name, applicationURL);
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mailContent);
        // The chooser heading is formatted with the app name as well.
        return Intent.createChooser(sendIntent, String.format(resources.getString(R.string.message_share_app_x_via), app_name));
    }

    /**
     * Deletes <cache>/<folderName>/<filename>. It returns false when the file was missing as well
     * as when deletion fails.
     */
    public static boolean deleteBitmapFromInternalStorage(@NonNull Context context, String filename, String folderName) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        // Uses the same cache folder layout as the save and load methods, so the three must agree
        // on folder and file names.
        File cacheDir = new File(context.getCacheDir(), folderName);
        return new File(cacheDir, filename).delete();
    }

    /**
     * Decodes the raw bytes first, then delegates to the Bitmap overload. Bytes that BitmapFactory
     * cannot decode give false, and nothing is written.
     */
    public static boolean saveBitmapToInternalStorage(@NonNull Context context, byte[] mainImageBytes, String mainImageFilename, String mainImageFolderName) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        Bitmap mainBit = BitmapFactory.decodeByteArray(mainImageBytes, 0, mainImageBytes.length);
        if (mainBit == null) {
            return false;
        }
        return saveBitmapToInternalStorage(context, mainBit, mainImageFilename, mainImageFolderName);
    }

    /**
     * Writes the bitmap to <cache>/<folder>/<name>. It returns true only when compress reports
     * success; an open or write error gives false.
     */
    public static boolean saveBitmapToInternalStorage(@NonNull Context context, Bitmap mainBit, String mainImageFilename, String mainImageFolderName) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        boolean result = false;
        // The file extension picks the format, PNG otherwise
        Bitmap.CompressFormat outputFileFormat = Bitmap.CompressFormat.PNG;
        String filenameLowCase = mainImageFilename;
        // The name's ending is compared, case-sensitively, with the lower-cased format names
        // "png", "jpeg" and "webp". So "a.jpeg" is saved as JPEG, "b.webp" as WEBP, and any other
        // name, "C.JPEG" included, as PNG.
        if (filenameLowCase.endsWith(Bitmap.CompressFormat.PNG.toString().toLowerCase())) {
            outputFileFormat = Bitmap.CompressFormat.PNG;
        } else if (filenameLowCase.endsWith(Bitmap.CompressFormat.JPEG.toString().toLowerCase())) {
            outputFileFormat = Bitmap.CompressFormat.JPEG;
        } else if (filenameLowCase.endsWith(Bitmap.CompressFormat.WEBP.toString().toLowerCase())) {
            outputFileFormat = Bitmap.CompressFormat.WEBP;
        }
        Context appContext = context.getApplicationContext();
        File cacheDir = new File(appContext.getCacheDir(), mainImageFolderName);
        // mkdir creates only this one folder level under the cache dir. Its result is not checked,
        // because it is also false when the folder already exists.
        cacheDir.mkdir();
        File myFile = new File(cacheDir, mainImageFilename);
        // try-with-resources closes the stream even if compress throws. The failure then leaves
        // result false.
        try (FileOutputStream out = new FileOutputStream(myFile)) { // using Java 7 try with resources auto closing
            // PNG is a lossless format, the compression factor (100) is ignored
            result = mainBit.compress(outputFileFormat, 100, out);
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Loads <cache>/<folder>/<name>. A missing or unreadable file gives null, and so does data
     * that BitmapFactory cannot decode.
     */
    public static Bitmap loadBitmapFromInternalStorage(@NonNull Context context, String mainImageFileName, String folderName) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }
        Context appContext = context.getApplicationContext();
        File cacheDir = new File(appContext.getCacheDir(), folderName);
        File myFile = new File(cacheDir, mainImageFileName);
        Bitmap b = null;
        try (FileInputStream inputStream = new FileInputStream(myFile)) { // using Java 7 try with resources auto closing
            b = BitmapFactory.decodeStream(inputStream);
        } catch (IOException ignored) {
        }
        return b;
    }

    /**
     * Saves the bitmap as a PNG in the public Pictures directory and hands it to the media scanner.
     *
     * @param context    Host context
     * @param bitmapName The file name of the saved image
     * @param bitmap     The bitmap to save
     */
    @SuppressWarnings("unused")
    public static void createExternalStoragePublicPicture(@NonNull final Context context, String bitmapName, Bitmap bitmap) {
        // Get the directory for the user's public pictures directory.
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file goes straight into the shared Pictures folder under bitmapName, replacing any
        // existing file of that name.
        File file = new File(path, bitmapName);
        try {
            //noinspection ResultOfMethodCallIgnored
            path.mkdirs();
            OutputStream os = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{file.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                        }
                    });
        } catch (IOException ignored) {
        }
    }

    /**
     * Removes the named image from the shared Pictures folder. The delete result is ignored, so a
     * missing file passes silently.
     */
    @SuppressWarnings("unused")
    void deleteExternalStoragePublicPicture(String bitmapName) {
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, bitmapName);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * True whenever a file of that name exists in the shared Pictures folder, whatever it
     * contains.
     */
    boolean hasExternalStoragePublicPicture(String bitmapName) {
        final File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, bitmapName);
        return file.exists();
    }

    /* Checks if external storage is available for read and write */
    @SuppressWarnings("unused")
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; media mounted read-only does not.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    @SuppressWarnings("unused")
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount is enough for reading.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


    public static Task<DataItem> getTemporaryPhoneSideConfigDataMapWithCallback(@NonNull final Context context) {
        return Wearable.getNodeClient(context).getLocalNode()
                .continueWithTask(new Continuation<Node, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<Node> task) throws Exception {
                        String localNodeId;
                        if (task.isSuccessful()) {
                            Node node = task.getResult();
                            if (node == null) {
                                throw new Exception("Could not fetch localnode before getting temporary config, localnode result was null");
                            } else {
                                localNodeId = node.getId();
                            }
                        } else {
                            // Rethrows the node lookup's own exception so callers see the real
                            // cause; a new exception is made only when the task carries none.
                            Exception e = task.getException();
                            if (e != null) {
                                throw e;
                            } else {
                                throw new Exception("Could not fetch localnode before getting temporary config, unsuccessfull task");
                            }
                        }
                        String path = "/watch_face_config/Analog" + localNodeId;
                        Uri uaTemporary = new Uri.Builder().scheme("wear").path(path).authority(localNodeId).build();
                        return Wearable.getDataClient(context).getDataItem(uaTemporary);
                    }
                });
    }

    /**
     * Writes the default config as the phone's temporary config at the local-node path used by
     * getTemporaryPhoneSideConfigDataMapWithCallback. A null context yields an already failed
     * task instead of a throw.
     */
    public static Task<DataItem> putTemporaryPhoneSideConfigDataMapWithCallback(@NonNull final Context context) {
        if (context == null) {
            return Tasks.forException(new Exception("Context cannot be null"));
        }
        return Wearable.getNodeClient(context).getLocalNode()
                .continueWithTask(new Continuation<Node, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<Node> task) throws Exception {
                        String localNodeId;
                        if (task.isSuccessful()) {
                            Node node = task.getResult();
                            if (node == null) {
                                throw new Exception("Problem fetching local node when putting temporay config, node result was null");
                            } else {
                                localNodeId = node.getId();
                            }
                        } else {
                            Exception e = task.getException();
                            if (e != null) {
                                throw e;
                            } else {
                                throw new Exception("Problem fetching local node when putting temporay config");
                            }
                        }
                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config/Analog" + localNodeId);
                        // setUrgent asks the data layer to sync this item right away instead of
                        // batching it.
                        putDataMapRequest.setUrgent();
                        DataMap config = putDataMapRequest.getDataMap();
                        // Every default key is copied in, and the put replaces the whole item at
                        // the path, so no field of an earlier temporary config survives.
                        DataMap dataMap = ConfigUtils.getDefaultConfigDataMap(context);
                        config.putAll(dataMap);
                        PutDataRequest request = putDataMapRequest.asPutDataRequest();
                        return Wearable.getDataClient(context).putDataItem(request);
                    }
                });
    }

    /**
     * Stores the presets info map at /presets_info_path. Only after that write succeeds does it
     * write one default config item per default preset path.
     */
    public static Task<Boolean> putPresetsInfo(@NonNull final Context context, DataMap presetsInfoDataMap) {
        PutDataMapRequest mapRequest = PutDataMapRequest.create("/presets_info_path");
        mapRequest.setUrgent();
        DataMap config = mapRequest.getDataMap();
        config.putAll(presetsInfoDataMap);
        PutDataRequest request = mapRequest.asPutDataRequest();
        return Wearable.getDataClient(context).putDataItem(request)
                .continueWithTask(new Continuation<DataItem, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(@NonNull Task<DataItem> task) throws Exception {
                        if (task.isSuccessful()) {
                            // write presets, using default values
                            boolean writeAnyConfig = false;
                            // Index i pairs the i-th path with the i-th default preset name, so
                            // the two lists in PresetsInfo must keep the same order. For example,
                            // path 0 receives the config built for the preset name at position 0.
                            ArrayList<String> defaultPresetConfigPaths = PresetsInfo.Paths.getDefaultConfigPresetPaths();
                            for (int i = 0; i < defaultPresetConfigPaths.size(); i++) {
                                String path = defaultPresetConfigPaths.get(i);
                                PutDataMapRequest presetMapRequest = PutDataMapRequest.create(path);
                                presetMapRequest.setUrgent();
                                DataMap presetConfig = presetMapRequest.getDataMap();
                                String presetName = PresetsInfo.getDefaultPresetNameAtPosition(i);
                                DataMap presetDataMap = ConfigUtils.getDefaultPresetConfigDataMap(context, presetName);
                                presetConfig.putAll(presetDataMap);
                                PutDataRequest presetRequest = presetMapRequest.asPutDataRequest();
                                // These puts are not awaited and their tasks are dropped. The
                                // returned true only means every request was issued.
                                Wearable.getDataClient(context).putDataItem(presetRequest);
                                writeAnyConfig = true;
                            }
                            // With an empty default path list, writeAnyConfig stays false and
                            // control falls through. Since the successful task has no exception,
                            // the method then fails with "Problem putting presets".
                            if (writeAnyConfig) {
                                return Tasks.call(new Callable<Boolean>() {
                                    @Override
                                    public Boolean call() {
                                        return true;
                                    }
                                });
                            }
                        }
                        // On a failed info write, its own exception is rethrown.
                        Exception e = task.getException();
                        if (e != null) {
                            throw e;
                        } else {
                            throw new Exception("Problem putting presets");
                        }
                    }
                });
    }

    /**
     * Loads the presets info item from the local node. Any failure to get the node id becomes one
     * generic exception, and the node task's own cause is not passed on.
     */
    public static Task<DataItem> getPresetsInfoDataItemWithCallback(@NonNull final Context context) throws NullPointerException {
        return Wearable.getNodeClient(context).getLocalNode()
                .continueWithTask(new Continuation<Node, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<Node> task) throws Exception {
                        String localNodeId;
                        if (task.isSuccessful()) {
                            Node node = task.getResult();
                            if (node != null) {
                                localNodeId = node.getId();
                            } else {
                                localNodeId = null;
                            }
                        } else {
                            localNodeId = null;
                        }
                        if (localNodeId == null) {
                            throw new Exception("Problem fetching local node when trying to get a preset info dataitem");
                        } else {
                            Uri ua = new Uri.Builder().scheme("wear").path("/presets_info_path").authority(localNodeId).build();
                            return Wearable.getDataClient(context).getDataItem(ua);
                        }
                    }
                });
    }

    /**
     * Merges newConfigDatamap into the node's existing config and writes the result back; reading
     * first keeps keys the caller did not send. If no config item exists yet, the task fails, so
     * this cannot create a first config.
     */
    public static Task<DataItem> replaceConfigDataMap(@NonNull final Context context, final DataMap newConfigDatamap, String peerId, final String localNodeId, final boolean urgent) {
        String path = "/watch_face_config/Analog" + peerId;
        Uri ua = new Uri.Builder().scheme("wear").path(path).authority(peerId).build();
        return Wearable.getDataClient(context).getDataItem(ua)
                .continueWithTask(new Continuation<DataItem, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<DataItem> task) throws Exception {
                        // A successful read that found no item (null result) is treated as a
                        // failure.
                        if (!task.isSuccessful() || (task.getResult() == null)) {
                            throw new Exception("Problem replacing config datamap");
                        }
                        DataItem dataItem = task.getResult();
                        if ((dataItem == null) || (!dataItem.isDataValid())) {
                            throw new Exception("Problem replacing config datamap, invalid dataitem");
                        }
                        final DataItem item = dataItem.freeze();
                        if ((item == null) || (!item.isDataValid())) {
                            throw new Exception("Problem replacing config datamap, invalid dataitem");
                        }
                        DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                        DataMap oldConfig = dataMapItem.getDataMap();
                        PutDataMapRequest mapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                        if (urgent) {
                            mapRequest.setUrgent();
                        }
                        // Later putAll calls override earlier ones. Old {A:1, B:2} with new {B:5}
                        // gives {A:1, B:5}; the timestamp and requester keys are then written on
                        // top, replacing any values the caller sent under those names.
                        DataMap config = mapRequest.getDataMap();
                        // use values from old config if there are any
                        config.putAll(oldConfig);
                        // finally load the new values from the newConfigDatamap
                        config.putAll(newConfigDatamap);
                        // stamp the request with the current time and the requesting node
                        config.putLong("CONFIG_TIMESTAMP", System.currentTimeMillis());
                        // The requester id is the localNodeId the caller passed in, not one looked
                        // up here.
                        config.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", localNodeId);
                        PutDataRequest request = mapRequest.asPutDataRequest();
                        return Wearable.getDataClient(context).putDataItem(request);
                    }
                });
    }

    /**
     * Builds, but does not send, a put request that copies the given config item and sets one key.
     * The local node is fetched only so its id can be stamped as requester.
     */
    static Task<PutDataMapRequest> getConfiguredPutDataMapRequestTask(@NonNull final Context context, final DataItem currentConfigDataItem, final boolean urgent, final String key, final Object value) {
        return Wearable.getNodeClient(context).getLocalNode()
                .continueWithTask(new Continuation<Node, Task<PutDataMapRequest>>() {
                    @Override
                    public Task<PutDataMapRequest> then(@NonNull final Task<Node> task) throws Exception {
                        if ((!task.isSuccessful()) || (task.getResult() == null)) {
                            throw new Exception("Failure constructing putDataMapRequest, local node could not be fetched");
                        }
                        final String finalKey = key;
                        final Object finalValue = value;
                        // Tasks.call without an executor runs the callable on the main thread, so
                        // the freeze and map copy happen there. An exception thrown inside becomes
                        // the task's failure.
                        return Tasks.call(new Callable<PutDataMapRequest>() {
                            @Override
                            public PutDataMapRequest call() throws Exception {
                                if ((currentConfigDataItem == null) || (!currentConfigDataItem.isDataValid())) {
                                    throw new Exception("The sent in dataItem is invalid!");
                                }
                                final DataItem item = currentConfigDataItem.freeze();
                                if ((item == null) || (!item.isDataValid())) {
                                    throw new Exception("The sent in dataItem is invalid!");
                                }
                                DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
                                DataMap oldConfig = dataMapItem.getDataMap();
                                PutDataMapRequest mapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
                                if (urgent) {
                                    mapRequest.setUrgent();
                                }
                                DataMap config = mapRequest.getDataMap();
                                // use values from old config if there are any
                                config.putAll(oldConfig);
                                // then put the new value
                                CommUtils.putValueIntoDataMap(finalKey, finalValue, config);
                                // stamp the request with the current time and the requesting node
                                config.putLong("CONFIG_TIMESTAMP", System.currentTimeMillis());
                                // task.getResult() is non-null here, because the check at the
                                // start of then() throws otherwise.
                                config.putString("WEARABLE_CONFIG_UPDATE_REQUESTER_NODE_ID", task.getResult().getId());
                                return mapRequest;
                            }
                        });
                    }
                });
    }

    /**
     * Changes one config key on a node through three chained tasks: read the current config item,
     * build the merged request with getConfiguredPutDataMapRequestTask, then put it. For key "X"
     * and value 3, the old map is written back with X set to 3, plus a fresh timestamp and
     * requester id. Any failed step skips the rest and fails the returned task.
     */
    public static Task<DataItem> updateConfigDataMap(@NonNull final Context context, final String key, final Object value, String peerId, final boolean urgent) {
        String path = "/watch_face_config/Analog" + peerId;
        Uri ua = new Uri.Builder().scheme("wear").path(path).authority(peerId).build();
        return Wearable.getDataClient(context).getDataItem(ua)
                .continueWithTask(new Continuation<DataItem, Task<PutDataMapRequest>>() {
                    @Override
                    public Task<PutDataMapRequest> then(@NonNull Task<DataItem> dataItemTask) throws Exception {
                        if (dataItemTask.isSuccessful()) {
                            final DataItem currentConfigDataItem = dataItemTask.getResult();
                            if ((currentConfigDataItem != null) && (currentConfigDataItem.isDataValid())) {
                                return getConfiguredPutDataMapRequestTask(context, currentConfigDataItem, urgent, key, value);
                            }
                        }
                        // A failed read, or a null or invalid item, means there is no config to
                        // update, and nothing is created.
                        throw new Exception("Unable to fetch current config");
                    }
                })
                .continueWithTask(new Continuation<PutDataMapRequest, Task<DataItem>>() {
                    @Override
                    public Task<DataItem> then(@NonNull Task<PutDataMapRequest> putDataMapRequestTask) throws Exception {
                        PutDataMapRequest request;
                        if (putDataMapRequestTask.isSuccessful() && (putDataMapRequestTask.getResult() != null)) {
                            request = putDataMapRequestTask.getResult();
                            return Wearable.getDataClient(context).putDataItem(request.asPutDataRequest());
                        }
                        throw new Exception("Unable to construct a PutDataMapRequest object");
                    }
                });
    }

    /**
     * Navigates to the parent declared for this Activity. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing parent instance to the front and removes the activities above it, instead of
     * stacking a new parent. With no declared parent, it acts like Back.
     */
    public static void navigateToParent(@NonNull Activity activity) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Same as the one-argument version, but hands requestID to the parent under requestKey. A null
     * or empty id adds no extra.
     */
    public static void navigateToParent(@NonNull Activity activity, String requestKey, String requestID) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent != null) {
            if ((requestID != null) && (!requestID.isEmpty())) {
                upIntent.putExtra(requestKey, requestID);
            }
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Builds a connection error dialog and shows it itself on the main thread. Its positive button
     * opens the named app, or that app's store page if it cannot be launched. Returns the builder,
     * or null for a null context or a finishing Activity.
     */
    public static MaterialAlertDialogBuilder displayGoToAndroidWearCompanionAppToResolveUnknownErrorAlert(@NonNull final Context context, final String packageName) {
        if (context == null) {
            return null;
        }
        final MaterialAlertDialogBuilder alertDialogBuilder;
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        } else {
            activity = null;
        }
        // setup the alert builder
        alertDialogBuilder = new MaterialAlertDialogBuilder(context)
                .setTitle("Connection error")
                .setMessage("Could not detect a connection. Please open the Wear OS app proviced by Google Inc & verify you have a connection. Also, verify it is updated by going to its listing on Google Play (If the Google Play store app doesn't open [or display a white screen] you may have to restart your device).")
                .setPositiveButton("Open Wear OS App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getLaunchIntentForPackage gives null when the package is missing or has
                        // no launcher activity. That case and a failed start both fall back to the
                        // store page.
                        Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        boolean launched = false;
                        if (LaunchIntent != null) {
                            try {
                                context.startActivity(LaunchIntent);
                                launched = true;
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                        if (!launched) {
                            goToGooglePlayApp(context, packageName);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // show the alert on the main thread
        if (activity != null) {
            // runOnUiThread runs the code at once when already on the UI thread and posts it
            // otherwise. The liveness check is repeated inside, because the Activity may finish
            // before a posted run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    alertDialogBuilder.show();
                }
            });
        } else {
            // A plain Context has no runOnUiThread, so the show is posted to the main looper; no
            // liveness check is possible on that path.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    alertDialogBuilder.show();
                }
            };
            mainHandler.post(myRunnable);
        }
        return alertDialogBuilder;
    }

    /**
     * Same showing flow as the connection error dialog, but the only button always opens the store
     * page for packageName, and there is no cancel button.
     */
    public static MaterialAlertDialogBuilder displayNoAndroidWearCompanionAppInstalledAlert(@NonNull final Context context, final String packageName) {
        if (context == null) {
            return null;
        }
        final MaterialAlertDialogBuilder alertDialogBuilder;
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        } else {
            activity = null;
        }
        // setup the alert builder
        alertDialogBuilder = new MaterialAlertDialogBuilder(context)
                .setTitle("Wear OS app missing")
                .setMessage("Could not detect the Wear OS app provided by Google Inc. This app must be installed before using this app (or any other app that need to communicate with a Wear OS smartwatch).")
                .setPositiveButton("Get it at Google Play", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToGooglePlayApp(context, packageName);
                    }
                });
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    alertDialogBuilder.show();
                }
            });
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    alertDialogBuilder.show();
                }
            };
            mainHandler.post(myRunnable);
        }
        return alertDialogBuilder;
    }

    /**
     * Parses the string as HTML in legacy mode, where block-level elements are separated by blank
     * lines.
     */
    public static Spanned fromHtml(String string) {
        return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
    }


    /**
     * An icon of -1 means no icon, since only positive resource ids are applied.
     */
    public static AlertDialog displayAlertMessageWithOpenAppButton(final Activity activity, CharSequence title, CharSequence message, String buttonString, List<String> packageNames) {
        return displayAlertMessageWithOpenAppButton(activity, title, message, buttonString, packageNames, -1);
    }

    /**
     * Shows a cancelable dialog whose positive button opens the first installed app from
     * appPackageNames. Returns the dialog, already queued to show, or null when the activity is
     * null, finishing or destroyed.
     */
    public static AlertDialog displayAlertMessageWithOpenAppButton(final Activity activity, CharSequence title, CharSequence message, String positiveButtonString, final List<String> appPackageNames, int iconRes) {
        if ((activity == null) || (activity.isDestroyed()) || (activity.isFinishing())) {
            return null;
        }
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        if ((activity.isDestroyed()) || (activity.isFinishing())) {
                            return;
                        }
                        if ((appPackageNames != null) && (!appPackageNames.isEmpty())) {
                            // A one-element array serves as a mutable holder, because the
                            // anonymous Runnable can only capture effectively final locals.
                            final Intent[] mIntent = new Intent[1];
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if ((activity.isDestroyed()) || (activity.isFinishing())) {
                                        return;
                                    }
                                    // first installed app of the list wins
                                    for (final String packageName : appPackageNames) {
                                        // List order sets priority. With ["a", "b"] where only b
                                        // is installed, the lookup for a returns null and the loop
                                        // moves on to b.
                                        PackageManager pkManager = activity.getPackageManager();
                                        if (pkManager != null) {
                                            mIntent[0] = pkManager.getLaunchIntentForPackage(packageName);
                                            if (mIntent[0] != null) {
                                                break;
                                            }
                                        }
                                    }
                                    Log.i(TAG, "PackageManagerx: " + mIntent[0]);
                                    if (mIntent[0] != null) {
                                        try {
                                            // A launch intent can still fail to start. That case
                                            // and the case of no installed app both end in a short
                                            // "Could not open." toast.
                                            activity.startActivity(mIntent[0]);
                                        } catch (ActivityNotFoundException ignored) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if ((activity.isDestroyed()) || (activity.isFinishing())) {
                                                        return;
                                                    }
                                                    Toast.makeText(activity, "Could not open.", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if ((activity.isDestroyed()) || (activity.isFinishing())) {
                                                    return;
                                                }
                                                Toast.makeText(activity, "Could not open.", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // The dialog is dismissed at once; the app launch happens afterwards in
                        // the runnable.
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        // The dialog is created here and shown from the UI thread, so the caller may be on any
        // thread. The returned dialog may not be showing yet.
        final AlertDialog alert = builder.create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((activity.isDestroyed()) || (activity.isFinishing())) {
                    return;
                }
                alert.show();
            }
        });
        return alert;
    }

    /**
     * Shows a message with one button that closes it. Because it is not cancelable, Back and
     * outside taps do nothing. Unlike the open-app variant, activity must not be null.
     */
    public static AlertDialog displayAlertMessage(final Activity activity, CharSequence title, CharSequence message, String buttonString) {
        if ((activity.isDestroyed()) || (activity.isFinishing())) {
            return null;
        }
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogSimple);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((activity.isDestroyed()) || (activity.isFinishing())) {
                    return;
                }
                alert.show();
            }
        });
        return alert;
    }

    /**
     * Opens the store page for packageName: the market: URI first, then the web URL when no app
     * handles it. trim() strips stray spaces, so " com.x " becomes "com.x". An
     * ActivityNotFoundException from the web fallback is not caught and reaches the caller.
     */
    static void goToGooglePlayApp(@NonNull Context context, String packageName) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        packageName = packageName.trim();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Sends one value to a node as a serialized DataMap under key. For a null peer id, or
     * when putValueIntoDataMap added nothing, it returns a failed task instead of throwing, so an
     * empty map is never sent.
     */
    static Task<Integer> sendMessage(@NonNull Context context, String handheldPeerId, String messagePath, String key, Object value) {
        if (handheldPeerId == null) {
            return Tasks.forException(new Exception("Invalid peerID, must not be null"));
        }
        DataMap dataMapToSend = new DataMap();
        CommUtils.putValueIntoDataMap(key, value, dataMapToSend);
        if (dataMapToSend.isEmpty()) {
            return Tasks.forException(new Exception("DataMap to send is empty"));
        }
        // toByteArray serializes the whole map; the message payload is just these bytes.
        byte[] rawData = dataMapToSend.toByteArray();
        return Wearable.getMessageClient(context).sendMessage(handheldPeerId, messagePath, rawData);
    }

    /**
     * Opens the config screen for a tapped content area. Clock, step counter and branding get the
     * tapped view id and peer id; weather gets only the id, under "settingsID". Any other known
     * area id opens the shortcut screen with view id, area id, peer id and area title. An id
     * missing from ContentArea opens nothing.
     */
    public static void openExtendedSettingsForSelectedItem(@NonNull Context context, int tappedItemResId, String peerId, int contentAreaID) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        // Launch extended settings
        if (contentAreaID == ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID()) {
            Intent intentAdditionalClocks = new Intent(context, AdditionalClockConfigActivity.class);
            intentAdditionalClocks.putExtra("CLICKED_VIEW_ID", tappedItemResId);
            intentAdditionalClocks.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
            context.startActivity(intentAdditionalClocks);
        } else if (contentAreaID == ConfigValuesAndDefaults.ContentArea.DISPLAY_WEATHER_IN_CONTENT_AREA_ID.getID()) {
            Intent intentWeatherConfig = new Intent(context, WeatherConfigActivity.class);
            intentWeatherConfig.putExtra("settingsID", tappedItemResId);
            context.startActivity(intentWeatherConfig);
        } else if (contentAreaID == ConfigValuesAndDefaults.ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getID()) {
            Intent stepCounterIntent = new Intent(context, StepCounterConfigActivity.class);
            stepCounterIntent.putExtra("CLICKED_VIEW_ID", tappedItemResId);
            stepCounterIntent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
            context.startActivity(stepCounterIntent);
        } else if (contentAreaID == ConfigValuesAndDefaults.ContentArea.DISPLAY_CUSTOM_BRANDING_TEXT_IN_CONTENT_AREA_ID.getID()) {
            Intent customBrandIntent = new Intent(context, CustomBrandConfigActivity.class);
            customBrandIntent.putExtra("CLICKED_VIEW_ID", tappedItemResId);
            customBrandIntent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
            context.startActivity(customBrandIntent);
        } else {
            // A linear search of the enum finds the area with this id, to supply its display
            // title; the first match wins.
            for (ConfigValuesAndDefaults.ContentArea contentArea : ConfigValuesAndDefaults.ContentArea.values()) {
                if (contentAreaID == contentArea.getID()) {
                    Intent intentAppShortcutConfig = new Intent(context, AppShortcutsConfigActivity.class);
                    intentAppShortcutConfig.putExtra("CLICKED_VIEW_ID", tappedItemResId);
                    intentAppShortcutConfig.putExtra("CONTENT_AREA_ID", contentAreaID);
                    intentAppShortcutConfig.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
                    intentAppShortcutConfig.putExtra("TITLE", contentArea.getNameInUse(context));
                    context.startActivity(intentAppShortcutConfig);
                    break;
                }
            }
        }
    }

    /**
     * Looks up the contact display name stored for a phone number. It returns "" for a null
     * context, a null or empty number, missing READ_CONTACTS or a null cursor. It returns null
     * when no contact matches or the column is absent, so callers must handle both values.
     */
    static String getContactName(Context context, String phoneNumber) {
        if ((phoneNumber == null) || (phoneNumber.isEmpty()) || (context == null)) {
            return "";
        }
        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)) {
            return "";
        }
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as '#' that would otherwise break the path segment of
        // the PhoneLookup filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return "";
        }
        String contactName = null;
        // Only the first matching row is read; if several contacts share the number, the
        // provider's first one is used.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            if (columnIndex >= 0) {
                contactName = cursor.getString(columnIndex);
            } else {
                contactName = null;
            }
        }
        // The cursor is closed on every path that reaches this point, whether or not a row was
        // found.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    /**
     * Builds the call info map sent to the watch, with three keys: the call log permission flag,
     * the missed call count and the list of call entries.
     */
    public static DataMap getCallInfoAsDataMap(@NonNull Context context, ContentResolver cr) {
        DataMap callInfoDatamap = new DataMap();
        if (PermissionUtil.isPermissionStatedInManifest(context, Manifest.permission.READ_CONTACTS)) {
            PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
        }
        ArrayList<DataMap> callInfoArrayList = new ArrayList<>();
        boolean hasCallLogReadPermission;
        // The permission must be both declared in the manifest and granted at runtime. Declared
        // but denied gives false.
        if ((PermissionUtil.isPermissionStatedInManifest(context, Manifest.permission.READ_CALL_LOG)) && (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG))) {
            hasCallLogReadPermission = true;
        } else {
            hasCallLogReadPermission = false;
        }
        // With the permission, each new missed call in the call log becomes one entry, newest
        // first; without it, no calls are reported.
        if (hasCallLogReadPermission) {
            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.NEW},
                    CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, CallLog.Calls.DATE + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DataMap callDataMap = new DataMap();
                    String number = cursor.getString(1);
                    callDataMap.putLong("CALL_ID", cursor.getLong(0));
                    callDataMap.putString("CALL_NUMBER", number);
                    callDataMap.putString("CALL_NUMBER_DISPLAY_NAME", getContactName(context, number));
                    callDataMap.putLong("CALL_DATE", cursor.getLong(2));
                    callDataMap.putInt("CALL_TYPE", cursor.getInt(3));
                    callDataMap.putInt("CALL_NEW", cursor.getInt(4));
                    callInfoArrayList.add(callDataMap);
                }
                cursor.close();
            }
        }
        callInfoDatamap.putBoolean("HAS_READ_CALL_LOG_PERMISSION", hasCallLogReadPermission);
        callInfoDatamap.putInt("NUMBER_OF_MISSED_CALLS", callInfoArrayList.size());
        callInfoDatamap.putDataMapArrayList("CALL_INFO_DATAMAP_ARRAYLIST", callInfoArrayList);
        return callInfoDatamap;
    }

    /**
     * Builds the SMS info map sent to the watch, with the SMS permission flag, a total count and
     * an unread count.
     */
    public static DataMap getSmsInfoAsDataMap(@NonNull Context context, ContentResolver cr) {
        DataMap smsDataMap = new DataMap();
        if (PermissionUtil.isPermissionStatedInManifest(context, Manifest.permission.READ_CONTACTS)) {
            PermissionUtil.isPermissionStatedInManifest(context, Manifest.permission.READ_SMS);
        }
        PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
        // Only the granted state of READ_SMS is written into the map.
        boolean hasSmsReadPermission = PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_SMS);
        // With the permission, the inbox is counted and each unread message is put into the map
        // as its own DataMap under its id; without it, both counts stay 0.
        int allCount = 0;
        if (hasSmsReadPermission) {
            Cursor allCursor = cr.query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{Telephony.Sms._ID}, null, null, null);
            if (allCursor != null) {
                allCount = allCursor.getCount();
                allCursor.close();
            }
            Cursor cursor = cr.query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.PERSON, Telephony.Sms.DATE, Telephony.Sms.CREATOR, Telephony.Sms.BODY},
                    Telephony.Sms.READ + " = ?", new String[]{"0"}, Telephony.Sms.DATE + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DataMap unreadSmsDataMap = new DataMap();
                    String address = cursor.getString(1);
                    unreadSmsDataMap.putLong("SMS_ID", cursor.getLong(0));
                    unreadSmsDataMap.putString("SMS_ADDRESS", address);
                    unreadSmsDataMap.putString("SMS_PERSON", cursor.getString(2));
                    unreadSmsDataMap.putLong("SMS_DATE", cursor.getLong(3));
                    unreadSmsDataMap.putString("SMS_CREATOR", cursor.getString(4));
                    unreadSmsDataMap.putString("SMS_BODY", cursor.getString(5));
                    unreadSmsDataMap.putString("SMS_ADDRESS_DISPLAY_NAME", getContactName(context, address));
                    smsDataMap.putDataMap(String.valueOf(cursor.getLong(0)), unreadSmsDataMap);
                }
                cursor.close();
            }
        }
        int unreadCount = 0;
        // Counts the entries whose value is itself a DataMap; plain values are not counted.
        for (String key : smsDataMap.keySet()) {
            if (smsDataMap.get(key) instanceof DataMap) {
                unreadCount++;
            }
        }
        smsDataMap.putBoolean("HAS_SMS_READ_PERMISSION", hasSmsReadPermission);
        smsDataMap.putInt("SMS_COUNT_ALL", allCount);
        smsDataMap.putInt("SMS_COUNT_UNREAD", unreadCount);
        return smsDataMap;
    }

    /**
     * Sends the call info on the call info path, wrapped under key CALL_INFO_DATAMAP; the path
     * tells the watch which kind of update it receives.
     */
    public static Task<Integer> sendMissedCallsUpdateMessage(@NonNull Context context, String handheldPeerId, DataMap missedCallsDataMap) {
        String messagePath = "/watch_face_config/Analog/handheld_to_wearable_call_info_message";
        return sendMessage(context, handheldPeerId, messagePath, "CALL_INFO_DATAMAP", missedCallsDataMap);
    }

    /**
     * Builds fresh call info from the phone, then sends it through the DataMap overload.
     */
    public static Task<Integer> sendMissedCallsUpdateMessage(@NonNull Context context, String handheldPeerId, ContentResolver cr) {
        DataMap callInfo = getCallInfoAsDataMap(context, cr);
        return sendMissedCallsUpdateMessage(context, handheldPeerId, callInfo);
    }

    /**
     * Sends the SMS info on its own path, wrapped under key SMS_INFO_DATAMAP.
     */
    public static Task<Integer> sendUnreadSmsCountUpdateMessage(@NonNull Context context, String handheldPeerId, DataMap unreadSmsCountDataMap) {
        String messagePath = "/watch_face_config/Analog/handheld_to_wearable_sms_info_message";
        return sendMessage(context, handheldPeerId, messagePath, "SMS_INFO_DATAMAP", unreadSmsCountDataMap);
    }

    public static Task<Integer> sendUnreadSmsCountUpdateMessage(Context context, String handheldPeerId, ContentResolver cr) {
        DataMap smsInfo = getSmsInfoAsDataMap(context, cr);
        return sendUnreadSmsCountUpdateMessage(context, handheldPeerId, smsInfo);
    }

    /**
     * The float is boxed and sent under PHONE_BATTERY_LEVEL. A -1 from the level reader is sent
     * unchanged.
     */
    public static Task<Integer> sendBatteryLevelUpdateMessage(Context context, String handheldPeerId, float batteryLevelInPercent) {
        String messagePath = "/watch_face_config/Analog/handheld_to_wearable_battery_level_changed_message";
        return sendMessage(context, handheldPeerId, messagePath, "PHONE_BATTERY_LEVEL", batteryLevelInPercent);
    }

    /**
     * Reads the current level, then sends it through the explicit-value overload.
     */
    public static Task<Integer> sendBatteryLevelUpdateMessage(Context context, String handheldPeerId) {
        float batteryLevel = getCurrentBatteryLevelInPercent(context);
        return sendBatteryLevelUpdateMessage(context, handheldPeerId, batteryLevel);
    }

    /**
     * Sends the config map along with a screenshot request, under key SCREENSHOT_REQUEST_DATAMAP.
     */
    public static Task<Integer> sendScreenshotRequestMessage(@NonNull Context context, String handheldPeerId, DataMap configDataMap) {
        String messagePath = "/watch_face_config/Analog/handheld_to_wearable_screenshot_message";
        return sendMessage(context, handheldPeerId, messagePath, "SCREENSHOT_REQUEST_DATAMAP", configDataMap);
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * subscribing to updates. Without such an intent the method returns -1.
     */
    public static float getCurrentBatteryLevelInPercent(@NonNull Context context) {
        // This method gets the current level of the phone battery
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            /* Get battery percentage */
            int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The float cast makes the division fractional. Level 87 of scale 100 gives 87.0;
            // level 1 of scale 3 gives about 33.33, not 0.
            return batteryLevel * 100 / (float) batteryScale;
        }
        return -1;
    }

    /**
     * Float.compare gives a negative value, zero or a positive value when the current level is
     * below, equal to or above the previous one. Unlike ==, it treats NaN as equal to itself and
     * -0.0 as below 0.0.
     */
    static int compareBatteryLevelInPercent(@NonNull Context context, float previousBatteryLevel) {
        final float currentLevel = getCurrentBatteryLevelInPercent(context);
        return Float.compare(currentLevel, previousBatteryLevel);
    }

    /**
     * Exact equality is required: 87.0 against 87.5 counts as a change.
     */
    public static boolean isBatteryLevelInPercentSameAsBefore(@NonNull Context context, float previousBatteryLevel) {
        return compareBatteryLevelInPercent(context, previousBatteryLevel) == 0;
    }

    /**
     * Walks the system's running service list and matches by fully qualified class name. For
     * ordinary apps the platform limits this list to the caller's own services.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, @NonNull Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param multiChoiceItems The items to display.
     * @param previouslyCheckedItems Checked state per item, or null; updated as the user taps items.
     * @param maxItemsCountToShowWhenTappingOn Max number of items that may be checked. Checking more shows a toast and unchecks the tapped item again.
     * @param newValues Indexes of the selected items; updated as the user checks or unchecks items.
     * @param onClickListenerForPositiveButton Listener for the ok button.
     * @param onClickListenerForNegativeButton Listener for the cancel button.
     * @param title The dialog title.
     * @param context Host context.
     * @return null or the constructed AlertDialog (not automatically shown).
     * @throws IllegalArgumentException If previouslyCheckedItems and multiChoiceItems differ in length.
     */
    public static AlertDialog displayMultiChoiceDialog(final CharSequence[] multiChoiceItems,
                                                       final boolean[] previouslyCheckedItems,
                                                       final int maxItemsCountToShowWhenTappingOn,
                                                       final ArrayList<Integer> newValues,
                                                       final DialogInterface.OnClickListener onClickListenerForPositiveButton,
                                                       final DialogInterface.OnClickListener onClickListenerForNegativeButton,
                                                       CharSequence title,
                                                       final Context context) throws IllegalArgumentException {
        // The length check runs first, so a mismatch throws even when the context is null or
        // finishing.
        if ((previouslyCheckedItems != null) && (previouslyCheckedItems.length != multiChoiceItems.length)) {
            throw new IllegalArgumentException("Length of checked items must be the same as the total number of items");
        }
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMultiChoiceItems(multiChoiceItems, previouslyCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
            // count starts from the size of newValues when the dialog is built and then tracks
            // taps. newValues should therefore hold exactly the initially checked indexes for the
            // limit to count correctly.
            int count = newValues.size();

            @Override
            public void onClick(DialogInterface dialog, final int index2, boolean isChecked) {
                final Activity activity;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                } else {
                    activity = null;
                }
                if (previouslyCheckedItems != null) {
                    // The tap is copied into the caller's array first; an over-limit tap is
                    // reverted below.
                    previouslyCheckedItems[index2] = isChecked;
                }
                // Increment or decrement, then compare. With a max of 3 and count 3, checking a
                // fourth item makes count 4, which exceeds 3, so a toast is shown, the item is
                // unchecked and count drops back to 3.
                if ((isChecked ? ++count : --count) > maxItemsCountToShowWhenTappingOn) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((activity.isDestroyed()) || (activity.isFinishing())) {
                                    return;
                                }
                                String messageToDisplay = String.format(context.getResources().getString(R.string.app_shortcuts_selected_to_many_message), maxItemsCountToShowWhenTappingOn);
                                Toast.makeText(context, messageToDisplay, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    if (previouslyCheckedItems != null) {
                        previouslyCheckedItems[index2] = false;
                    }
                    // Undoes the increment, so count again equals the number of accepted checks.
                    count--;
                    if (activity != null) {
                        // The list row is unchecked explicitly, because the dialog has already
                        // drawn the tap as checked.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AlertDialog) dialog).getListView().setItemChecked(index2, false);
                            }
                        });
                    }
                } else {
                    // Within the limit, newValues follows the selection: checking appends the
                    // index, unchecking removes it by value. The Integer cast selects
                    // remove(Object) over remove(int), so unchecking item 2 removes the value 2,
                    // not the element at position 2.
                    if (isChecked) {
                        newValues.add(index2);
                    } else if (newValues.contains(index2)) {
                        newValues.remove((Integer) index2);
                    }
                }
            }
        });

        builder.setPositiveButton(android.R.string.ok, onClickListenerForPositiveButton);
        builder.setNegativeButton(android.R.string.cancel, onClickListenerForNegativeButton);
        // Returns the dialog without showing it. The caller shows it and reads newValues in its
        // positive listener.
        return builder.create();
    }

    static Task<DataItem> getDataItemFromNodeTask(@NonNull final Context context, final String path, String peerId) {
        Uri ua = new Uri.Builder().scheme("wear").path(path + peerId).authority(peerId).build();
        return Wearable.getDataClient(context).getDataItem(ua);
    }

    /**
     * The listener receives the task whether it succeeded, failed or found no item (null result).
     */
    public static void getDataItemFromNode(Context context, String path, String nodeId, OnCompleteListener<DataItem> completeListener) {
        getDataItemFromNodeTask(context, path, nodeId).addOnCompleteListener(completeListener);
    }

    /**
     * Schedules the periodic battery job under id 2, unless a job with that id is already pending;
     * that check keeps repeated calls from resetting its timing.
     */
    static public void scheduleBatteryLevelJobService(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        if (jobScheduler.getPendingJob(2) != null) {
            return;
        }
        // Asks to run every 10 minutes (from Android 7 the platform raises this to its 15-minute
        // minimum) and needs some network connection before it runs.
        JobInfo.Builder builderBatteryLevelJobService =
                new JobInfo.Builder(2, new ComponentName(context, SendBatteryLevelJobService.class))
                        .setPeriodic(TimeUnit.MINUTES.toMillis(10))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setTriggerContentMaxDelay(TimeUnit.MINUTES.toMillis(2));

        try {
            // Scheduling errors are swallowed, so a refused job leaves no trace here.
            jobScheduler.schedule(builderBatteryLevelJobService.build());
        } catch (Exception ignored) {}
    }

    /**
     * Cancels job id 1, the calls and SMS content job scheduled by scheduleCallsSMSJobService.
     */
    public static void cancelCallsSMSJobService(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(1);
    }

    /**
     * Schedules job id 1 to run when content under the SMS inbox or call log URIs changes. Nothing
     * is done if that job is already pending.
     */
    public static void scheduleCallsSMSJobService(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler.getPendingJob(1) != null) {
            return;
        }
        // Runs when the SMS inbox or the call log changes
        JobInfo.Builder builderMissedCallsSMSjobService =
                new JobInfo.Builder(1, new ComponentName(context, MissedCallsSmsJobService.class))
                        .addTriggerContentUri(new JobInfo.TriggerContentUri(Telephony.Sms.Inbox.CONTENT_URI, 1))
                        .addTriggerContentUri(new JobInfo.TriggerContentUri(CallLog.Calls.CONTENT_URI, 1));

        try {
            jobScheduler.schedule(builderMissedCallsSMSjobService.build());
        } catch (Exception ignored) {
        }

    }

    /**
     * Starts WorkerService. Returns true only when the platform returns the service's component
     * name; any exception, such as a start refused while the app is in the background, gives
     * false.
     */
    public static boolean startWorkerService(@NonNull Context context) {
        // start WorkerService to perform the message passing work
        Intent intent = new Intent(context.getApplicationContext(), WorkerService.class);
        boolean success = false;
        try {
            ComponentName name = context.startService(intent);
            if (name != null) {
                success = true;
            }
        } catch (Exception ignored) {
        }
        return success;
    }

    /**
     * stopService returns true only if a running service was stopped. A SecurityException or
     * IllegalStateException also gives false.
     */
    public static boolean stopWorkerService(@NonNull Context context) {
        final Intent intent = new Intent(context, WorkerService.class);
        try {
            return context.stopService(intent);
        } catch (SecurityException | IllegalStateException ignored) {
        }
        return false;
    }

    /**
     * Asks which reachable nodes advertise the config capability named in resources. No nodes
     * stops the worker; any node starts it. A failed lookup changes nothing, since only a success
     * listener is attached.
     */
    public static void startOrStopWorkerServiceDependentOnConnection(@NonNull final Context context) {
        Wearable.getCapabilityClient(context).getCapability(context.getResources().getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE)
                .addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
                    @Override
                    public void onSuccess(CapabilityInfo capabilityInfo) {
                        // Reachable nodes with the capability
                        if (capabilityInfo != null) {
                            Set<Node> nodes = capabilityInfo.getNodes();
                            if (nodes != null) {
                                if (nodes.isEmpty()) {
                                    stopWorkerService(context);
                                } else {
                                    startWorkerService(context);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Like startOrStopWorkerServiceDependentOnConnection, but it only ever starts the worker, and
     * only while the given GoogleApiClient is connected. A disconnected client or an empty node
     * set changes nothing.
     */
    public static void startWorkerServiceIfConnected(@NonNull final Context context, GoogleApiClient googleApiClient) {
        if ((googleApiClient != null) && (googleApiClient.isConnected())) {
            Wearable.getCapabilityClient(context).getCapability(context.getResources().getString(R.string.wearable_capability_to_change_config), CapabilityClient.FILTER_REACHABLE)
                    .addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
                        @Override
                        public void onSuccess(CapabilityInfo capabilityInfo) {
                            // Reachable nodes with the capability
                            if (capabilityInfo != null) {
                                Set<Node> nodes = capabilityInfo.getNodes();
                                if (nodes != null) {
                                    if (!nodes.isEmpty()) {
                                        startWorkerService(context);
                                    }
                                }
                            }
                        }
                    });
        }
    }
}
