/*
 * Static helpers used by both the phone and watch sides. They read this app's version, check
 * platform features and connectivity, and convert between dp, sp and pixels. They pack a DataMap
 * into a compact text string and unpack it again, enable or dim views, post and cancel
 * notifications, and trigger a short vibration. Every method works only from its arguments and the
 * platform services it asks the Context for, so the helpers share no state and need no call order.
 * The encode and decode helpers form a pair and must agree on the Base64 flags they use.
 */
package com.prilanix.watch.face.ksana.shared.commonutil;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prilanix.watch.face.ksana.shared.permission.PermissionUtil;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

    /**
     * Asks the PackageManager for this app's own PackageInfo and returns its version name, or an
     * empty string if that lookup throws.
     */
    public static String getAppVersionName(Context context) {

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //Will not run with a package name that doesn't exist
        }

        return info == null ? "" : info.versionName;
    }

    /**
     * Same lookup as getAppVersionName, but returns the integer version code, or -1 when the
     * lookup fails.
     */
    public static int getAppVersionCode(Context context) {

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //Will not run with a package name that doesn't exist
        }

        return info == null ? -1 : info.versionCode;
    }


    /**
     * Bundles the version name and code under two fixed keys, so a peer can compare versions; the
     * reader must use exactly these key strings.
     */
    public static DataMap getAppVersionDataMap(Context context){

        DataMap appVersionDataMap = new DataMap();

        String versionName = getAppVersionName(context);
        int versionCode = getAppVersionCode(context);

        appVersionDataMap.putString("WEARABLE_CONFIG_APP_VERSION_DATAMAP_VERSION_NAME_STRING", versionName);
        appVersionDataMap.putInt("EARABLE_CONFIG_APP_VERSION_DATAMAP_VERSION_CODE_INT", versionCode);

        return appVersionDataMap;
    }


    public static boolean runsAtleastSDK24() {
        // VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean runsAtleastSDK24OrPreview() {

        if (runsAtleastSDK24()) {
            return true;
        }

        // Also counts any preview build: PREVIEW_SDK_INT is non-zero on previews, and a codename
        // of "N" marks the N preview.
        return ((android.os.Build.VERSION.CODENAME.equalsIgnoreCase("N"))
                || (android.os.Build.VERSION.PREVIEW_SDK_INT != 0));
    }

    /**
     * An instance of a color with alpha is 0xAARRGGBB, we need to strip out the alpha and convert to hex
     */
    public static String colorIntToColorHex(int colorInt) {

        // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits. For example
        // 0x80FF8800 gives "#FF8800" and 0xFF000012 gives "#000012".
        return String.format("#%06X", (0xFFFFFF & colorInt));
    }


    public static boolean isTelephonySupported(Context context) {

        PackageManager packageManager = context.getPackageManager();

        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     *
     * @param context the context of the calling
     * @return true if the device has network up and running
     */
    public static boolean isNetworkConnected(Context context){

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager == null){
            return false;
        }

        // There is no active network at all when this returns null, so that case counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if(networkInfo == null){

            return false;
        }else{

            return networkInfo.isConnected();
        }
    }


    public static boolean hasKeyboardInput(Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            List<InputMethodInfo> inputMethodList = imm.getEnabledInputMethodList();
            // Returns true if at least one input method is enabled; a null or empty list returns
            // false.
            return (inputMethodList != null) && (!inputMethodList.isEmpty());
        }
        return false;
    }



    /**
     * Compress a dataMap into a gzipped, base64 encoded string
     * Use this method when storing a DataMap instead of using DataMap.values().toString().
     */
    public static String gZipAndBase64EncodeDataMap(DataMap dataMap){
        // The pipeline is DataMap bytes, then gzip, then URL-safe Base64 with no padding and no
        // line breaks, collected in memory. It returns null for a null map or on IOException.
        if(dataMap!=null){

            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            final Base64OutputStream bos = new Base64OutputStream(os, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP);

            try {
                final GZIPOutputStream gos = new GZIPOutputStream(bos);
                gos.write(dataMap.toByteArray());
                // Close order matters. Closing gzip writes its trailer into the Base64 stream, and
                // closing that stream then flushes the last partial Base64 group into os. Reading
                // os any earlier would give a truncated string.
                gos.close();
                bos.close();
                os.close();
                // The Base64 output is pure ASCII, so reading it as UTF-8 changes nothing.
                return os.toString("UTF-8");
            } catch (IOException ioe) {
                return null;
            }
        }else {
            return null;
        }
    }



    /**
     * Decompress and decode a  string that was created with gZipAndBase64EncodeDataMap..
     * Use this method when retrieving a DataMap that was saved with gZipAndBase64EncodeDataMap.
     */
    public static DataMap unGZipAndBase64DecodeDataMapString(String dataMapString){
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The input must be non-null. Its Base64 flags must match the encoder exactly, or decoding
        // fails or yields garbage bytes.
        final ByteArrayInputStream is = new ByteArrayInputStream(dataMapString.getBytes());
        final Base64InputStream bis = new Base64InputStream(is, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP);
        final byte[] buffer = new byte[1024];
        DataMap dataMap = null;

        try {
            // The constructor reads the gzip header at once, so text that is not gzip data throws
            // IOException here and the method returns null.
            final GZIPInputStream gis = new GZIPInputStream(bis);

            int readByteCount = 0;
            // Inflates in 1024-byte chunks until end of stream.
            while ((readByteCount = gis.read(buffer)) != -1) {
                os.write(buffer, 0, readByteCount);
            }
            // An empty payload leaves dataMap null.
            if(os.size()>0){
                byte[] dataMapBytes = os.toByteArray();
                if(dataMapBytes.length>0){
                    try{
                        // If fromByteArray throws IndexOutOfBoundsException on the bytes, the
                        // exception is swallowed and dataMap stays null.
                        dataMap = DataMap.fromByteArray(dataMapBytes);
                    }catch(IndexOutOfBoundsException ioobe){

                    }

                }
            }

            gis.close();
            bis.close();
            is.close();
            os.close();
            return dataMap;
        } catch (IOException ioe) {
            // If the IOException comes from one of the close calls, the DataMap already parsed is
            // still returned; otherwise this returns null.
            return dataMap;
        }
    }


    public static void setDefaultLanguage(Context context, Locale locale) {

        // Changes the JVM default locale and the locale in the given context's Resources
        // configuration; both setters are called on the same config before it is applied.
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, null);
    }


    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is divided by 160 as a float; integer division would turn 240/160 into 1
        // instead of 1.5. At 320 dpi, 10 dp gives 20 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }


    public static float convertDpToPixelTyped(float dp, Context context) {
        // Uses DisplayMetrics.density, the same dp scale used by convertPixelsToDpTyped.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    public static float convertSpToPixelTyped(float sp, Context context) {
        // Scales by scaledDensity, which includes the user's font size setting, so the result can
        // differ from the dp result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }



    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at 240 dpi, 30 px gives 20 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Divides by the display density, the inverse of convertDpToPixelTyped, so this returns dp.
     */
    public static float convertPixelsToDpTyped(float pixels, Context context) {
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    /**
     * To convert pixels back to sp values use the same equation, but divide by the scaledDensity.
     * float sp = px/getResources().getDisplayMetrics().scaledDensity;
     *
     */
    public static float convertPixelsToSp(float px, Context context){
        return  px/context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static void enableDisableView(View view, boolean enabled) {
        // Leaves alpha untouched.
        enableDisableView(view, enabled, null);
    }

    /**
     * Enables or disables the view and, recursively, every descendant. Alpha is applied only when
     * the view is a ViewGroup and alpha is non-null, and only at this top level, because the
     * recursive calls pass no alpha.
     */
    public static void enableDisableView(View view, boolean enabled, Float alpha) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            if (alpha != null) {
                // Clamps alpha into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
                if (alpha > 1) {
                    alpha = 1f;
                } else if (alpha < 0) {
                    alpha = 0f;
                }
                // When enabling, alpha is always reset to fully opaque whatever value was passed.
                view.setAlpha(enabled ? 1f : alpha);
            }
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }



    public static void dimImage(boolean enable, ImageView imageView) {
        // Multiplying by gray darkens the image while it is disabled.
        setImageEnabledDisabledColorFilter(enable, imageView, Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }


    public static void setImageEnabledDisabledColorFilter(boolean enable, ImageView imageView, int filterColor,
                                                          PorterDuff.Mode mode) {
        imageView.setEnabled(enable);
        // The ImageView must already have a drawable. mutate() gives this view its own drawable
        // state, so the color filter does not spread to other views that share the same resource.
        Drawable drawable = imageView.getDrawable().mutate();
        if (enable) {
            drawable.setColorFilter(null);
        } else {
            drawable.setColorFilter(filterColor, mode);
        }
    }


    public static boolean getResourceBoolean(Context context, int id) {

        // Reads the value through the application context's Resources, not those of the context
        // passed in.
        return context.getApplicationContext().getResources().getBoolean(id);
    }


    public static int parseColor(String colorString) {

        // Lowercasing lets names such as "RED" match the names that parseColor accepts. An unknown
        // name or malformed hex string throws IllegalArgumentException.
        return Color.parseColor(colorString.toLowerCase());
    }


    public static void sendNotification(Context context, String notificationTitle, String notificationContent,
                                        int notificationid, long [] vibrationPattern, int smallIcon,
                                        boolean localOnly, PendingIntent contentIntent, int priority) {

        // Builds a notification from the arguments; the content intent is set only when one is
        // given.
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setVibrate(vibrationPattern)
                .setSmallIcon(smallIcon)
                .setLocalOnly(localOnly)
                .setPriority(priority);

        if (contentIntent != null) {
            notificationBuilder.setContentIntent(contentIntent);
        }

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(notificationid, notification);
        }
    }


    public static void removeNotification(Context context, int notificationid) {

        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Removes the notification posted with the same id by sendNotification.
            notificationManager.cancel(notificationid);
        }
    }


    public static void doBasicVibration(Context context, long milliseconds) {

        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates only if the service exists, the hardware has a vibrator and the VIBRATE
        // permission is granted; otherwise it does nothing.
        if (vibrator != null &&
                vibrator.hasVibrator() &&
                PermissionUtil.isPermissionGranted(context, Manifest.permission.VIBRATE)) {

            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    public static boolean containsDigit(String s) {
        // A null or empty string returns false. Character.isDigit also accepts non-ASCII digits,
        // such as Arabic-Indic ones.
        if (s != null && !s.isEmpty()) {
            for (char c : s.toCharArray()) {
                if (Character.isDigit(c)) return true;
            }
        }
        return false;
    }
}
