/*
 * Collects the string keys for wearable status fields (face visibility, cloud connection, app
 * version, device model, OS version, screen shape, installed apps and update time), plus keys for
 * exception reports and a fixed notification id. Each constant is only a name, so writer and
 * reader must use the same string for a field to round-trip.
 */
package com.prilanix.watch.face.ksana.shared.communication;

public final class StatusKeys {
    /**
     * The private constructor prevents instances of this constants holder.
     */
    private StatusKeys() {}

    public static final String KEY_WEARABLE_WATCHFACE_VISIBLE                   = "WEARABLE_WATCHFACE_VISIBLE";
    public static final String KEY_WEARABLE_CONNECTED_TO_CLOUD_NODE             = "WEARABLE_CONNECTED_TO_CLOUD_NODE";
    public static final String KEY_WEARABLE_APP_VERSION_CODE                    = "WEARABLE_APP_VERSION_CODE";
    public static final String KEY_WEARABLE_APP_VERSION_NAME                    = "WEARABLE_APP_VERSION_NAME";
    public static final String KEY_WEARABLE_WATCHFACE_CHOSEN                    = "WEARABLE_WATCHFACE_CHOSEN";
    /**
     * The stored key is "STATUS_TIMESTAMP", not the constant's name; changing it makes entries
     * written under the old string unreadable.
     */
    public static final String KEY_WEARABLE_STATUS_UPDATED_TIMESTAMP_IN_MILLISECONDS  = "STATUS_TIMESTAMP";
    public static final String KEY_WEARABLE_MODEL                               = "WEARABLE_MODEL";
    public static final String KEY_WEARABLE_MANUFACTURER                        = "WEARABLE_MANUFACTURER";
    /**
     * Holds an int ordinal that StatusValuesAndDefaults.ScreenShape.valueOf(int) maps back to the
     * enum.
     */
    public static final String KEY_WEARABLE_SCREEN_SHAPE_ENUM_ORDINAL           = "WEARABLE_SCREEN_SHAPE_ENUM_ORDINAL";
    public static final String KEY_WEARABLE_VERSION_RELEASE                     = "WEARABLE_VERSION_RELEASE";
    public static final String KEY_WEARABLE_VERSION_SDK_INT                     = "WEARABLE_VERSION_SDK_INT";
    public static final String KEY_WEARABLE_VERSION_CODENAME                    = "WEARABLE_VERSION_CODENAME";
    public static final String KEY_WEAR_APPS_DATAMAP_ARRAY_LIST                 = "WEAR_APPS_DATAMAP_ARRAY_LIST";
    public static final String KEY_FOR_DATAMAP_WEARABLE_EXCEPTION_STACKTRACE = "FOR_DATAMAP_WEARABLE_EXCEPTION_STACKTRACE";
    public static final String KEY_FOR_DATAMAP_WEARABLE_EXCEPTION_LOG_EXCEPTION_ON_HANDHELD = "FOR_DATAMAP_WEARABLE_EXCEPTION_LOG_EXCEPTION_ON_HANDHELD";
    public static final String KEY_FOR_DATAMAP_WEARABLE_EXCEPTION_NOTIFY_EXCEPTION_ON_HANDHELD = "FOR_DATAMAP_WEARABLE_EXCEPTION_NOTIFY_EXCEPTION_ON_HANDHELD";
    public static final String KEY_FOR_DATAMAP_WEARABLE_EXCEPTION_OPEN_SEND_ERROR_LOG_ON_HANDHELD = "FOR_DATAMAP_WEARABLE_EXCEPTION_OPEN_SEND_ERROR_LOG_ON_HANDHELD";

    /**
     * Posting under a fixed id makes the platform replace an earlier notification with the same id
     * instead of adding another.
     */
    public static final int ERROR_REPORT_NOTIFICATION_ID                        = 7;
}
