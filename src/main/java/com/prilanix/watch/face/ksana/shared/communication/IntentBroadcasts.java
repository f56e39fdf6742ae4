/*
 * Defines the shared names for broadcast intents: action strings, extra keys, Android SMS-provider
 * column names, keys for SMS and call summaries, and default DataMaps for those summaries that
 * static initializers fill at class load. A sender and its receivers must use the same constant
 * for a message to match, so each string value is effectively wire format. The default maps are
 * single shared static instances, so any code that writes into them changes what every later
 * reader of the default sees. The -1 values mean "not available".
 */
package com.prilanix.watch.face.ksana.shared.communication;

import android.net.Uri;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public final class IntentBroadcasts {
    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private IntentBroadcasts() {}

    /**
     * Receivers match on the string value, not the constant name, so renaming a constant is
     * harmless but editing a value breaks delivery until every sender and receiver agrees on it.
     */
    public static final String ACTION_NEW_CONFIG_APPLIED                 = "NEW_CONFIG_APPLIED";
    public static final String ACTION_PEER_CONNECTION_STATUS_CHANGED     = "PEER_CONNECTION_STATUS_CHANGED";
    /**
     * The value has no PEER prefix, unlike the constant name; the value is what a filter must
     * list.
     */
    public static final String ACTION_PEER_WATCH_FACE_VISIBILITY_CHANGED = "WATCH_FACE_VISIBILITY_CHANGED";
    public static final String ACTION_LOCAL_NODE_CONNECTION_STATUS_CHANGED = "LOCAL_NODE_CONNECTION_STATUS_CHANGED";
    public static final String ACTION_PHONE_BATTERY_LEVEL_CHANGED        = "PHONE_BATTERY_LEVEL_CHANGED";
    public static final String ACTION_CONNECTED_NODES_CHANGED            = "CONNECTED_NODES_CHANGED";
    public static final String ACTION_SCREENSHOT_REQUEST                 = "SCREENSHOT_REQUEST";
    public static final String ACTION_SCREENSHOT_RESPONSE                = "SCREENSHOT_RESPONSE";
    public static final String ACTION_SMS_INFO_CHANGED                   = "SMS_INFO_CHANGED";
    public static final String ACTION_CALL_INFO_CHANGED                  = "CALL_INFO_CHANGED";
    /**
     * Unlike the other actions, this value itself starts with "ACTION_".
     */
    public static final String ACTION_PERMISSION_REQUEST                 = "ACTION_PERMISSION_REQUEST";

    /**
     * Keys for extras attached to the broadcasts above; each reader must fetch with the same key
     * and type the sender used.
     */
    public static final String KEY_INTENT_CONNECTED_NODES_COUNT              = "CONNECTED_NODES_COUNT";
    public static final String KEY_INTENT_IS_LOCAL_NODE_CONNECTED            = "IS_LOCAL_NODE_CONNECTED";
    public static final String KEY_INTENT_IS_PEER_CONNECTED                  = "IS_PEER_CONNECTED";
    public static final String KEY_INTENT_IS_PEER_WATCH_FACE_VISIBLE         = "IS_PEER_WATCH_FACE_VISIBLE";
    public static final String KEY_INTENT_NODE_DISPLAY_NAME                  = "NODE_DISPLAY_NAME";
    public static final String KEY_INTENT_NODE_ID                            = "NODE_ID";
    public static final String KEY_INTENT_PHONE_BATTERY_LEVEL                = "PHONE_BATTERY_LEVEL";
    public static final String KEY_INTENT_LOCAL_NODE_CONNECTED_DISCONNECTED_ID = "LOCAL_NODE_CONNECTED_DISCONNECTED_ID";
    public static final String KEY_INTENT_PEER_CONNECTED_DISCONNECTED_ID     = "PEER_CONNECTED_DISCONNECTED_ID";
    public static final String KEY_INTENT_PEER_WATCH_FACE_VISIBLE_OR_NOT_ID  = "PEER_WATCH_FACE_VISIBLE_OR_NOT_ID";
    public static final String KEY_INTENT_PHONE_LEVEL_PEER_ID                = "PHONE_LEVEL_PEER_ID";
    public static final String KEY_INTENT_PERMISSION_REQUEST_BUNDLE         = "KEY_INTENT_PERMISSION_REQUEST_BUNDLE";
    public static final String KEY_INTENT_CONNECTED_TO_CLOUD_NODE            = "CONNECTED_TO_CLOUD_NODE";
    public static final String KEY_INTENT_NODE_NEARBY                        = "NODE_NEARBY";
    public static final String KEY_INTENT_IN_DATAMAP_SCREENSHOT_RESPONSE_PRESET_NAME = "IN_DATAMAP_SCREENSHOT_RESPONSE_PRESET_NAME";
    public static final String KEY_INTENT_IN_DATAMAP_SCREENSHOT_REQUEST_PRESET_NAME  = "IN_DATAMAP_SCREENSHOT_REQUEST_PRESET_NAME";
    public static final String KEY_INTENT_IN_DATAMAP_SCREENSHOT_RESPONSE_IMAGE_BYTES = "IN_DATAMAP_SCREENSHOT_RESPONSE_IMAGE_BYTES";
    public static final String KEY_INTENT_IN_DATAMAP_SCREENSHOT_REQUEST_SOURCE_NODE_ID   = "IN_DATAMAP_SCREENSHOT_REQUEST_SOURCE_NODE_ID";
    public static final String KEY_INTENT_SCREENSHOT_REQUEST_DATAMAP         = "SCREENSHOT_REQUEST_DATAMAP";
    public static final String KEY_INTENT_SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY = "SCREENSHOT_RESPONSE_DATAMAP_BYTE_ARRAY";
    public static final String KEY_INTENT_SCREENSHOT_RESPONSE_BUNDLE         = "SCREENSHOT_RESPONSE_BUNDLE";
    public static final String KEY_INTENT_OPEN_CUSTOM_TEXT_CONFIG_ON_PHONE_DATAMAP = "KEY_INTENT_OPEN_CUSTOM_TEXT_CONFIG_ON_PHONE_DATAMAP";
    public static final String KEY_INTENT_OPEN_ADDITIONAL_CLOCK_CONFIG_ON_PHONE_DATAMAP = "KEY_INTENT_OPEN_ADDITIONAL_CLOCK_CONFIG_ON_PHONE_DATAMAP";
    public static final String KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED_DATAMAP = "KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED_DATAMAP";
    public static final String KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED = "KEY_INTENT_PERMISSIONS_THAT_NEEDS_TO_BE_GRANTED";
    public static final String KEY_INTENT_PERMISSIONS_RATIONALE          = "KEY_INTENT_PERMISSIONS_RATIONALE";
    public static final String KEY_INTENT_PERMISSIONS_REQUEST_CODE       = "KEY_INTENT_PERMISSIONS_REQUEST_CODE";
    public static final String KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL = "KEY_INTENT_CONTENT_AREA_POSITION_ENUM_ORDINAL";
    public static final String KEY_INTENT_SMS_INFO_DATAMAP               = "SMS_INFO_DATAMAP";
    public static final String KEY_INTENT_CALL_INFO_DATAMAP              = "CALL_INFO_DATAMAP";

    /**
     * -1f is exactly representable as a float, so a reader can test a received level with ==
     * against this constant.
     */
    public static final float PHONE_BATTERY_STATUS_NOT_AVAILABLE = -1f;

    /**
     * Points at the Android SMS content provider's inbox and is parsed once when the class loads.
     */
    public static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    /**
     * These strings are column names of the Android SMS provider, so they must match the
     * platform's names exactly for a query on SMS_INBOX_URI to return them.
     */
    public static final String SMS_READ_COLUMN = "read";
    public static final String SMS_ADDRESS_COLUMN = "address";
    public static final String SMS_PERSON_COLUMN = "person";
    public static final String SMS_DATE_COLUMN = "date";
    public static final String SMS_CREATOR_COLUMN = "creator";
    public static final String SMS_BODY_COLUMN = "body";
    /**
     * Despite the ROW suffix, this is the provider's _id column, the unique id of each message
     * row.
     */
    public static final String SMS_ID_ROW = "_id";
    public static final String SMS_REPLY_PATH_PRESENT_COLUMN = "reply_path_present";
    /**
     * The static block below puts these three keys into SMS_INFO_DATAMAP_DEFAULT.
     */
    public static final String KEY_HAS_SMS_READ_PERMISSION              = "HAS_SMS_READ_PERMISSION";
    public static final String KEY_SMS_COUNT_ALL                        = "SMS_COUNT_ALL";
    public static final String KEY_SMS_COUNT_UNREAD                     = "SMS_COUNT_UNREAD";
    /**
     * Keys for single-message fields: each of the first six corresponds to one SMS column above,
     * and the display name has no column of its own.
     */
    public static final String KEY_SMS_ID 								= "SMS_ID";
    public static final String KEY_SMS_ADDRESS 							= "SMS_ADDRESS";
    public static final String KEY_SMS_PERSON 							= "SMS_PERSON";
    public static final String KEY_SMS_DATE 							= "SMS_DATE";
    public static final String KEY_SMS_CREATOR 							= "SMS_CREATOR";
    public static final String KEY_SMS_BODY 							= "SMS_BODY";
    public static final String KEY_SMS_ADDRESS_DISPLAY_NAME 			= "SMS_ADDRESS_DISPLAY_NAME";
    public static final String KEY_NUMBER_OF_MISSED_CALLS               = "NUMBER_OF_MISSED_CALLS";
    public static final String KEY_HAS_READ_CALL_LOG_PERMISSION         = "HAS_READ_CALL_LOG_PERMISSION";
    public static final String KEY_CALL_INFO_DATAMAP_ARRAYLIST = "CALL_INFO_DATAMAP_ARRAYLIST";

    public static final String KEY_CALL_ID 								= "CALL_ID";
    public static final String KEY_CALL_NUMBER 							= "CALL_NUMBER";
    public static final String KEY_CALL_NUMBER_DISPLAY_NAME 			= "CALL_NUMBER_DISPLAY_NAME";
    public static final String KEY_CALL_DATE 							= "CALL_DATE";
    public static final String KEY_CALL_READ 							= "CALL_READ";
    public static final String KEY_CALL_TYPE 							= "CALL_TYPE";
    public static final String KEY_CALL_NEW 							= "CALL_NEW";

    public static final String SAVE_PRESET_PREVIEW_NAME_ID              = "PRESET_PREVIEW_NAME_ID";

    /**
     * Both counts default to -1, the same value as SMS_INFO_NOT_AVAILABLE, so a default map reads
     * as no data rather than as zero messages.
     */
    public static final int SMS_COUNT_ALL_DEFAULT = -1;
    public static final int SMS_COUNT_UNREAD_DEFAULT = -1;
    /**
     * Boxed Boolean; a default map therefore reports the read permission as held.
     */
    public static final Boolean HAS_SMS_READ_PERMISSION_DEFAULT = true;
    /**
     * Created empty here and filled by the static block that follows, because static initializers
     * run in textual order.
     */
    public static final DataMap SMS_INFO_DATAMAP_DEFAULT = new DataMap();
    static {
        // After this block the default map holds permission true, total count -1 and unread count
        // -1.
        SMS_INFO_DATAMAP_DEFAULT.putBoolean(IntentBroadcasts.KEY_HAS_SMS_READ_PERMISSION, HAS_SMS_READ_PERMISSION_DEFAULT);
        SMS_INFO_DATAMAP_DEFAULT.putInt(IntentBroadcasts.KEY_SMS_COUNT_ALL, SMS_COUNT_ALL_DEFAULT);
        SMS_INFO_DATAMAP_DEFAULT.putInt(IntentBroadcasts.KEY_SMS_COUNT_UNREAD, SMS_COUNT_UNREAD_DEFAULT);
    }

    public static final int NUMBER_OF_MISSED_CALLS_DEFAULT = -1;
    /**
     * Reuses the SMS permission default, so both defaults are true; it must be declared after
     * HAS_SMS_READ_PERMISSION_DEFAULT to read that initialized value.
     */
    public static final Boolean HAS_HAS_READ_CALL_LOG_PERMISSION_DEFAULT = HAS_SMS_READ_PERMISSION_DEFAULT;
    /**
     * An empty list, so a default call map contains no call entries.
     */
    public static final ArrayList<DataMap> CALL_INFO_DATAMAP_ARRAYLIST_DEFAULT = new ArrayList<>();
    public static final DataMap CALL_INFO_DATAMAP_DEFAULT = new DataMap();
    static {
        // Resulting default: call-log permission true, -1 missed calls, and an empty list under
        // KEY_CALL_INFO_DATAMAP_ARRAYLIST.
        CALL_INFO_DATAMAP_DEFAULT.putBoolean(IntentBroadcasts.KEY_HAS_READ_CALL_LOG_PERMISSION, HAS_HAS_READ_CALL_LOG_PERMISSION_DEFAULT);
        CALL_INFO_DATAMAP_DEFAULT.putInt(IntentBroadcasts.KEY_NUMBER_OF_MISSED_CALLS, NUMBER_OF_MISSED_CALLS_DEFAULT);
        CALL_INFO_DATAMAP_DEFAULT.putDataMapArrayList(IntentBroadcasts.KEY_CALL_INFO_DATAMAP_ARRAYLIST, CALL_INFO_DATAMAP_ARRAYLIST_DEFAULT);
    }

    /**
     * Both equal the -1 defaults above, so comparing a received count with these constants detects
     * a default map.
     */
    public static final int SMS_INFO_NOT_AVAILABLE  = -1;
    public static final int CALL_INFO_NOT_AVAILABLE  = -1;
}
