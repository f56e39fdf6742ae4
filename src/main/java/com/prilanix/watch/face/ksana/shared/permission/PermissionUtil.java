/*
 * Static helpers that answer permission questions in three ways. The int-array checks read the
 * result codes handed back from a permission request. The context checks call checkSelfPermission
 * once per name and stop at the first result that settles the answer. The manifest checks search
 * the permissions the package requests, as reported by PackageManager.
 */
package com.prilanix.watch.face.ksana.shared.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PermissionUtil {
    public static final String TAG = "PermissionUtil";

    /**
     * An empty array counts as not granted, which matters because a cancelled request can deliver
     * no results.
     */
    public static boolean verifyAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True at the first granted code; an empty array gives false.
     */
    public static boolean verifyAnyPermissionsGranted(int[] grantResults) {
        for(int grantResult : grantResults){
            if(grantResult == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String stringPermissionSetting) {
        return context.checkSelfPermission(stringPermissionSetting) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is held; an empty list gives false.
     */
    public static boolean areAnyOfThesePermissionsGranted(String[] permissionsList, Context context) {
        for (String permission : permissionsList) {
            boolean permissionGranted = PermissionUtil.isPermissionGranted(context, permission);
            if (permissionGranted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first permission that is not held; an empty list gives true because nothing
     * fails the check.
     */
    public static boolean arePermissionsGranted(String[] permissionsList, Context context) {
        for (String permission : permissionsList) {
            boolean permissionGranted = PermissionUtil.isPermissionGranted(context, permission);

            if (!permissionGranted) {
                return false;
            }
        }
        return true;
    }

    public static boolean areAllPermissionsStatedInManifest(Context context, String[] allPermissionsList, String debugTag) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // Each name goes through isPermissionStatedInManifest, which fetches the package info
            // again for every name; the first name that is absent ends the loop with false.
            for (String permission : allPermissionsList) {
                boolean permissionStatedInManifest = PermissionUtil.isPermissionStatedInManifest(context, permission);
                if (!permissionStatedInManifest) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Compares names by exact string equality against requestedPermissions. A null
     * requestedPermissions array, or any exception from the lookup, gives false; an exception also
     * prints its stack trace.
     */
    public static boolean isPermissionStatedInManifest(Context context, String stringPermissionSetting) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (permission.equals(stringPermissionSetting)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
