/*
 * Holds the Data Layer path strings that both devices use to tell their messages and data items
 * apart. Every path except PATH_GENERIC_ANYTHING is built by joining strings onto
 * PATH_WEARABLE_CONFIG, so changing that root moves all of them together. Paths are compared as
 * exact strings, so sender and receiver must use the same constant. The class has only constants
 * and cannot be instantiated.
 */
package com.prilanix.watch.face.ksana.shared.communication;

public final class DataPaths {

    /**
     * Root prefix. Every later constant but PATH_GENERIC_ANYTHING starts with this string, so a
     * change here renames all of them.
     */
    public final static String PATH_WEARABLE_CONFIG = "/watch_face_config/Analog";
    /**
     * Resolves to "/watch_face_config/Analog/wearable_status".
     */
    public final static String PATH_WEARABLE_STATUS = PATH_WEARABLE_CONFIG + "/wearable_status";
    /**
     * As plain strings, this path is a prefix of PATH_WEARABLE_CONFIG_RESET_STATUS_RESET, so any
     * match by string prefix has to test the longer path first.
     */
    public final static String PATH_WEARABLE_CONFIG_RESET = PATH_WEARABLE_CONFIG + "/reset";
    public final static String PATH_WEARABLE_CONFIG_RESET_STATUS_RESET = PATH_WEARABLE_CONFIG + "/reset_all";
    /**
     * Appends "_reset" with no slash, giving "/watch_face_config/Analog/wearable_status_reset".
     * That is a sibling of the status path, not a child, but PATH_WEARABLE_STATUS is still a
     * string prefix of it.
     */
    public final static String PATH_WEARABLE_STATUS_RESET = PATH_WEARABLE_STATUS + "_reset";
    public final static String PATH_WEARABLE_APPS = PATH_WEARABLE_CONFIG + "/wearable_apps";
    /**
     * Like PATH_WEARABLE_STATUS_RESET, it joins with an underscore, so it sits beside
     * PATH_WEARABLE_APPS rather than under it.
     */
    public final static String PATH_WEARABLE_APPS_RESET = PATH_WEARABLE_APPS + "_reset";
    public final static String PATH_START_WORKER_SERVICE_ON_PHONE = PATH_WEARABLE_CONFIG + "/startworkerservice";
    /**
     * The only path not under the root prefix, so a listener filtering on that prefix will not see
     * it.
     */
    public final static String PATH_GENERIC_ANYTHING = "/path_generic_anything";

    /**
     * The paths in this group carry a "handheld_to_wearable" segment after the root.
     */
    public final static String PATH_HANDHELD_TO_WEARABLE_NOTIFICAITON_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_notification_message";
    public final static String PATH_HANDHELD_TO_WEARABLE_REQUEST_CONFIG = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_request_config";
    public final static String PATH_HANDHELD_TO_WEARABLE_BATTERY_LEVEL_CHANGED_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_battery_level_changed_message";
    public final static String PATH_HANDHELD_TO_WEARABLE_CALL_INFO_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_call_info_message";
    public final static String PATH_HANDHELD_TO_WEARABLE_SMS_INFO_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_sms_info_message";
    public final static String PATH_HANDHELD_TO_WEARABLE_HANDHELD_SAYS_HI = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_handheld_says_hi";
    public final static String PATH_HANDHELD_TO_WEARABLE_NEW_CONFIG_APPLIED = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_new_config_applied";
    public final static String PATH_HANDHELD_TO_WEARABLE_TAKE_SCREENSHOT_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_screenshot_message";
    public final static String PATH_HANDHELD_TO_WEARABLE_START_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_start_activity_message";
    /**
     * As plain strings, this path is a prefix of the "unless watch face active" path below, so a
     * match by string prefix has to test the longer one first.
     */
    public final static String PATH_HANDHELD_TO_OPEN_WATCH_FACE_PICKER = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_open_watch_face_picker";
    public final static String PATH_HANDHELD_TO_OPEN_WATCH_FACE_PICKER_UNLESS_WATCHFACE_ACTIVE = PATH_WEARABLE_CONFIG + "/handheld_to_wearable_open_watch_face_picker_unless_watch_face_active";

    /**
     * The paths in this group carry a "wearable_to_handheld" segment after the root. Each one
     * resolves to the root followed by the quoted segment shown.
     */
    public final static String PATH_WEARABLE_TO_HANDHELD_WATCHFACE_CHOSEN_OR_NOT_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_watchface_chosen_or_not_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_REQUEST_FOR_SMS_INFO_DATAMAP_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_request_for_sms_info_datamap_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_REQUEST_FOR_CALL_INFO_DATAMAP_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_request_for_call_info_datamap_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_PRIVACY_POLICY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_privacy_policy_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_KSANA_FEEDBACK_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_ksana_feedback_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_KSANA_HELP_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_ksana_help_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_GOOGLE_PLAY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_google_play_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_KSANA_COMMUNITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_ksana_community_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_CUSTOM_TEXT_CONFIG_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_custom_text_config_activity_message";

    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_ADDITIONAL_CLOCK_CONFIG_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_additional_clock_config_activity_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_OPEN_UPPER_CONTENT_AREA_CONFIG_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_open_upper_content_area_activity_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_REQUEST_FOR_PHONE_BATTERY_STATUS_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_request_for_phone_battery_status_message";
    /**
     * The path string says "response_for_screenshot_datamap_message", which is longer than the
     * constant's name suggests, so peers must refer to it through this constant.
     */
    public final static String PATH_WEARABLE_TO_HANDHELD_RESPONSE_SCREENSHOT = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_response_for_screenshot_datamap_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_PERMISSIONS_NEEDS_TO_BE_GRANTED = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_permissions_needs_to_be_granted";
    public final static String PATH_WEARABLE_TO_HANDHELD_VISIBILITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_visibility_message";

    public final static String PATH_WEARABLE_TO_HANDHELD_START_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_start_activity_message";
    public final static String PATH_WEARABLE_TO_HANDHELD_START_CONFIG_ACTIVITY_MESSAGE = PATH_WEARABLE_CONFIG + "/wearable_to_handheld_start_config_activity_message";



    // No instance please
    private DataPaths() {
    }
}
