package com.prilanix.watch.face.ksana.shared.config;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.core.content.res.ResourcesCompat;

import com.prilanix.watch.face.ksana.shared.R;
import com.google.android.gms.wearable.DataMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 *
 * Static variables and methods to use in the configuration of the main activity, service, and/or
 * several other activities; in order to leave all defaults in one place.
 *
 */
public final class ConfigValuesAndDefaults
{
    public static final int CARD_BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int CARD_BACKGROUND_VISIBILITY_PERSISTENT = 1;
    public static final int CARD_BACKGROUND_VISIBILITY_DEFAULT = 0;

    public static final int PEEK_OPACITY_MODE_OPAQUE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;
    public static final int PEEK_OPACITY_MODE_DEFAULT = 1;

    public static final int CARD_PEEK_MODE_VARIABLE = 0;
    public static final int CARD_PEEK_MODE_SHORT = 1;
    public static final int CARD_PEEK_MODE_DEFAULT = 1;

    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;
    public static final int AMBIENT_PEEK_MODE_DEFAULT = 1;

    public static final int AMBIENT_AND_LOW_BIT_OR_BURN_IN_BACKGROUND_COLOR = Color.BLACK;
    public static final int AMBIENT_BACKGROUND_COLOR = Color.BLACK;

    public static final boolean DRAW_BACKGROUND_UNDER_PEEK_CARD_IN_AMBIENT_MODE_IF_VISIBLE_DEFAULT
        = true;

    public static final boolean FORCE_ENGLISH_DEFAULT = false;

    public static final int INTERACTIVE_BACKGROUND_COLOR_DEFAULT = 0xFF212121;

    public static final boolean INTERACTIVITY_DEFAULT = true;

    public static final boolean NOTIFICATION_INDICATOR_DOT_DEFAULT = true;
    public static final boolean NOTIFICATION_INDICATOR_COUNT_DEFAULT = false;
    public static final boolean NOTIFICATION_INDICATOR_NONE_DEFAULT = false;
    /**
     * Ordinals of enums are stored in DataMaps as plain ints throughout this class. Reordering or
     * inserting enum constants changes what already stored settings mean.
     */
    public static final int NOTIFICATION_INDICATOR_DOT_COLOR_ENUM_ORDINAL_DEFAULT
        = NOTIFICATION_INDICATOR_DOT_COLOR_ENUM.SYSTEM_COLOR.ordinal();
    public enum NOTIFICATION_INDICATOR_DOT_COLOR_ENUM
    {
        ACCENT_COLOR,
        SYSTEM_COLOR
    }
    /**
     * These default DataMaps are single shared mutable instances. Anything written into one
     * changes the default for every caller, so copy one before editing it.
     */
    public static final DataMap NOTIFICATION_INDICATOR_DATAMAP_DEFAULT = new DataMap();
    public enum NOTIFICATION_INDICATOR_TYPE
    {
        DOT, COUNT, NONE
    }
    /**
     * Static blocks run in source order, so each map is filled after the constants it reads have
     * been set.
     */
    static
    {
        NOTIFICATION_INDICATOR_DATAMAP_DEFAULT.putBoolean(
                "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_DOT",
                NOTIFICATION_INDICATOR_DOT_DEFAULT);
        NOTIFICATION_INDICATOR_DATAMAP_DEFAULT.putBoolean(
                "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_COUNT",
                NOTIFICATION_INDICATOR_COUNT_DEFAULT);
        NOTIFICATION_INDICATOR_DATAMAP_DEFAULT.putBoolean(
                "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_TYPE_NONE",
                NOTIFICATION_INDICATOR_NONE_DEFAULT);
        NOTIFICATION_INDICATOR_DATAMAP_DEFAULT.putInt(
                "KEY_NOTIFICATION_INDICATOR_IN_DATAMAP_DOT_COLOR_ENUM_ORDINAL",
                NOTIFICATION_INDICATOR_DOT_COLOR_ENUM_ORDINAL_DEFAULT);
    }

    public static final boolean ACTION_BUTTON_INTERACTIVITY_DEFAULT = false;
    public static final int ACTION_BUTTON_VISIBILITY_DEFAULT = 0;

    public static final boolean CONTENT_AREA_INTERACTIVITY_DEFAULT = true;

    public static final String TOP_CONTENT_AREA_MONOGRAM_TEXT_DEFAULT = "ACB";
    public static final String TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW_DEFAULT = "ABC";
    public static final int MONOGRAM_CENTER_LARGER = 0;
    public static final int MONOGRAM_SAME_SIZE = 1;
    public static final int MONOGRAM_SINGLE_INITIAL = 2;
    public static final int MONOGRAM_TYPE_DEFAULT = MONOGRAM_CENTER_LARGER;
    public static final DataMap TOP_CONTENT_AREA_MONOGRAM_DATAMAP_DEFAULT
        = new DataMap();
    static
    {
        TOP_CONTENT_AREA_MONOGRAM_DATAMAP_DEFAULT.putString(
                "TOP_CONTENT_AREA_MONOGRAM_TEXT",TOP_CONTENT_AREA_MONOGRAM_TEXT_DEFAULT);
        TOP_CONTENT_AREA_MONOGRAM_DATAMAP_DEFAULT.putString(
                "TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW",TOP_CONTENT_AREA_MONOGRAM_TEXT_RAW_DEFAULT);
        TOP_CONTENT_AREA_MONOGRAM_DATAMAP_DEFAULT.putInt("MONOGRAM_TYPE",
                MONOGRAM_TYPE_DEFAULT);
    }

    public static final String TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT = "GMT";
    public static final String TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT = "";
    public static final boolean TOP_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT
         = true;
    public static final String LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT = "GMT";
    public static final String LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT = "";
    public static final boolean LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT
            = true;
    public static final String RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT = "GMT";
    public static final String RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT = "";
    public static final boolean RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT
            = true;
    public static final String BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT = "GMT";
    public static final String BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT = "";
    public static final boolean BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT
            = true;
    public static final DataMap TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT
            = new DataMap();
    public static final DataMap LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT
            = new DataMap();
    public static final DataMap RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT
            = new DataMap();
    public static final DataMap BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT
            = new DataMap();
    static
    {
        TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID",
                TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT);
        TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME",
                TOP_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT);
        TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putBoolean(
                "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME",
                TOP_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT);
        LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID",
                LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT);
        LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME",
                LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT);
        LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putBoolean(
                "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME",
                LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT);
        RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID",
                RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT);
        RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME",
                RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT);
        RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putBoolean(
                "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME",
                RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT);
        BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID",
                BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_ID_DEFAULT);
        BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putString(
                "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME",
                BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_TIME_ZONE_NAME_DEFAULT);
        BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT.putBoolean(
                "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME",
                BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT);
    }
    /**
     * Every content area's goal defaults to this value, 10000 steps.
     */
    public static final long STEP_COUNTER_GOAL_DEFAULT = 10000;
    public static final long TOP_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT = STEP_COUNTER_GOAL_DEFAULT;
    public static final long LEFT_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT = STEP_COUNTER_GOAL_DEFAULT;
    public static final long RIGHT_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT = STEP_COUNTER_GOAL_DEFAULT;
    public static final long BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT = STEP_COUNTER_GOAL_DEFAULT;

    public static final String CUSTOM_BRANDING_TEXT_UPPER_LINE_DEFAULT = "CUSTOM TEXT";
    public static final String CUSTOM_BRANDING_TEXT_LOWER_LINE_DEFAULT = "CUSTOM TEXT 2";
    public static final DataMap CUSTOM_BRANDING_TEXT_DATAMAP_DEFAULT = new DataMap();
    static
    {
        CUSTOM_BRANDING_TEXT_DATAMAP_DEFAULT.putString(
                "IN_DATAMAP_CUSTOM_BRANDING_TEXT_UPPER_LINE",
                CUSTOM_BRANDING_TEXT_UPPER_LINE_DEFAULT);
        CUSTOM_BRANDING_TEXT_DATAMAP_DEFAULT.putString(
                "IN_DATAMAP_CUSTOM_BRANDING_TEXT_LOWER_LINE",
                CUSTOM_BRANDING_TEXT_LOWER_LINE_DEFAULT);
    }

    private static final boolean DIAL_NUMERALS_ON_OR_OFF_DEFAULT = true;
    /**
     * Stores the ordinal of NUMERALS_TYPE.ARABIC, which is 0.
     */
    private static final int DIAL_NUMERALS_TYPE_ENUM_ORDINAL_DEFAULT
            = NUMERALS_TYPE.ARABIC.ordinal();
    public static final DataMap DIAL_NUMERALS_DATAMAP_DEFAULT = new DataMap();
    static
    {
        DIAL_NUMERALS_DATAMAP_DEFAULT.putBoolean("DIAL_NUMERALS_ON_OR_OFF",
                DIAL_NUMERALS_ON_OR_OFF_DEFAULT);
        DIAL_NUMERALS_DATAMAP_DEFAULT.putInt("DIAL_NUMERALS_TYPE_ENUM_ORDINAL",
                DIAL_NUMERALS_TYPE_ENUM_ORDINAL_DEFAULT);
    }
    public enum NUMERALS_TYPE
    {
        ARABIC, ROMAN
    }
    /**
     * Each key here must be spelled exactly as in AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT, or the
     * lookups above return null for that mode.
     */
    public static final HashMap<String,Integer> AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES =
        new HashMap<String,Integer>();
    static
    {
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING",
                R.string.ambient_mode_type_display_everything);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS",
                R.string.ambient_mode_type_display_only_watch_hands);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_MARKERS",
                R.string.ambient_mode_type_display_only_watch_hands_markers);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK",
                R.string.ambient_mode_type_display_24_digital_clock);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_BATTERY",
                R.string.ambient_mode_type_display_24_digital_clock_plus_battery);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_DATE",
                R.string.ambient_mode_type_display_24_digital_clock_plus_date);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_STEPS",
                R.string.ambient_mode_type_display_24_digital_clock_plus_steps);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK",
                R.string.ambient_mode_type_display_12_digital_clock);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_BATTERY",
                R.string.ambient_mode_type_display_12_digital_clock_plus_battery);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_DATE",
                R.string.ambient_mode_type_display_12_digital_clock_plus_date);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_STEPS",
                R.string.ambient_mode_type_display_12_digital_clock_plus_steps);
        AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES.put(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_NOTHING",
                R.string.ambient_mode_type_display_nothing);
    }
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_NOTHING_DEFAULT = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING_DEFAULT = true;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_DEFAULT = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_MARKERS_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_DEFAULT = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_DATE_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_STEPS_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_BATTERY_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_DEFAULT = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_DATE_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_STEPS_DEFAULT
            = false;
    public static final boolean FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_BATTERY_DEFAULT
            = false;
    /**
     * Exactly one flag here is true (DISPLAY_EVERYTHING), which keeps the "first true key" lookup
     * unambiguous for the default.
     */
    public static final DataMap AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT = new DataMap();
    static
    {
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_EVERYTHING_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_MARKERS",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_WATCH_HANDS_MARKERS_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_DATE",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_DATE_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_STEPS",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_STEPS_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_BATTERY",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_24_DIGITAL_CLOCK_AND_BATTERY_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_DATE",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_DATE_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_STEPS",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_STEPS_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "KEY_FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_BATTERY",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_12_DIGITAL_CLOCK_AND_BATTERY_DEFAULT);
        AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT.putBoolean(
                "FOR_DATAMAP_AMBIENT_MODE_DISPLAY_NOTHING",
                FOR_DATAMAP_AMBIENT_MODE_DISPLAY_NOTHING_DEFAULT);
    }

    private ConfigValuesAndDefaults()
    {
    }

    public static Integer getStringResourceForCurrentAmbientModeViaMainConfig(Context context,
                                                                              DataMap mainConfig)
    {
        // mainConfig must not be null. A missing or empty AMBIENT_MODE_DATAMAP falls back to the
        // shared default map, where only DISPLAY_EVERYTHING is true.
        DataMap configDataMapDataMap=mainConfig.getDataMap("AMBIENT_MODE_DATAMAP");
        if (configDataMapDataMap==null || configDataMapDataMap.isEmpty())
        {
            configDataMapDataMap= ConfigValuesAndDefaults.AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT;
        }
        // Returns the resource for the first key found true in keySet() iteration. If several are
        // true, which one wins depends on that iteration order. getBoolean gives false for a
        // missing key.
        for (String currentKeyInDataMap : configDataMapDataMap.keySet())
        {
            if (configDataMapDataMap.getBoolean(currentKeyInDataMap))
            {
                // Gives null when the true key has no entry in
                // AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES, so the keys here
                // must match the DataMap keys exactly. Note that some keys start with "KEY_FOR_"
                // and others with "FOR_".
                return ConfigValuesAndDefaults
                        .AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES
                        .get(currentKeyInDataMap);
            }
        }
        // No key set to true gives null, not a default resource.
        return null;
    }
    /**
     * getStringResourceForCurrentAmbientMode: same rule as the method above, but with no fallback.
     * ambientModeDataMap must not be null, and an empty map gives null.
     */
    public static Integer getStringResourceForCurrentAmbientMode(Context context,
                                                                 DataMap ambientModeDataMap)
    {
        for (String currentKeyInDataMap : ambientModeDataMap.keySet())
        {
            if (ambientModeDataMap.getBoolean(currentKeyInDataMap))
            {
                return ConfigValuesAndDefaults
                        .AMBIENT_MODE_DATAMAP_KEYS_AND_CORRESPONDING_STRING_RESOURCES
                        .get(currentKeyInDataMap);
            }
        }
        return null;
    }

    public static final boolean SECOND_HAND_ON_OR_OFF_DEFAULT = true;
    public static final boolean SECOND_HAND_USE_TAIL_DEFAULT = false;
    public static final int SECOND_HAND_MOVEMENT_ENUM_ORDINAL_DEFAULT
            = SECOND_HAND_MOVEMENT.TICKING.ordinal();
    public enum SECOND_HAND_MOVEMENT
    {
        SWEEPING, TICKING
    }
    /**
     * The default is the entry at index 1, which is 15. Changing the array order changes the
     * default.
     */
    public static final int[] SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY = new int[]{10,15,25,45,55};
    /**
     * Worked value: {10,15,25,45,55}[1] = 15.
     */
    public static final int SECOND_HAND_TICK_WHEN_BATTERY_BELOW_DEFAULT
            = SECOND_HAND_TICK_WHEN_BATTERY_BELOW_ARRAY[1];
    public static final DataMap SECOND_HAND_DATAMAP_DEFAULT = new DataMap();
    static
    {
        SECOND_HAND_DATAMAP_DEFAULT.putBoolean("SECOND_HAND_ON_OR_OFF",
                SECOND_HAND_ON_OR_OFF_DEFAULT);
        // Stores the ordinal of SECOND_HAND_MOVEMENT.TICKING, which is 1. Reordering SWEEPING and
        // TICKING flips the stored default.
        SECOND_HAND_DATAMAP_DEFAULT.putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL",
                SECOND_HAND_MOVEMENT_ENUM_ORDINAL_DEFAULT);
        SECOND_HAND_DATAMAP_DEFAULT.putInt("SECOND_HAND_TICK_WHEN_BATTERY_BELOW",
                SECOND_HAND_TICK_WHEN_BATTERY_BELOW_DEFAULT);
        SECOND_HAND_DATAMAP_DEFAULT.putBoolean("SECOND_HAND_USE_TAIL",
                SECOND_HAND_USE_TAIL_DEFAULT);
    }

    public static final boolean SNOWFALL_ON_OR_OFF_DEFAULT = false;
    public static final boolean SNOWFALL_ALL_THE_TIME_DEFAULT = true;
    public static final boolean SNOWFALL_CHRISTMAS_24_DEFAULT = false;
    public static final boolean SNOWFALL_CHRISTMAS_25_DEFAULT = false;
    public static final boolean SNOWFALL_CHRISTMAS_JAN_6_DEFAULT = false;
    public static final boolean SNOWFALL_CHRISTMAS_JAN_7_DEFAULT = false;
    /**
     * 0 is the default for both start and end dates, in milliseconds.
     */
    public static final long SNOWFALL_STARTDATE_MILLISECONDS_DEFAULT = 0;
    public static final long SNOWFALL_ENDDATE_MILLISECONDS_DEFAULT = 0;
    public static final DataMap SNOWFALL_DATAMAP_DATAMAP_DEFAULT = new DataMap();
    static
    {
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_ON_OR_OFF",
                SNOWFALL_ON_OR_OFF_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_ALL_THE_TIME",
                SNOWFALL_ALL_THE_TIME_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_CHRISTMAS_24",
                SNOWFALL_CHRISTMAS_24_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_CHRISTMAS_25",
                SNOWFALL_CHRISTMAS_25_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_CHRISTMAS_JAN_6",
                SNOWFALL_CHRISTMAS_JAN_6_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putBoolean("SNOWFALL_CHRISTMAS_JAN_7",
                SNOWFALL_CHRISTMAS_JAN_7_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putLong("SNOWFALL_STARTDATE_MILLISECONDS",
                SNOWFALL_STARTDATE_MILLISECONDS_DEFAULT);
        SNOWFALL_DATAMAP_DATAMAP_DEFAULT.putLong("SNOWFALL_ENDDATE_MILLISECONDS",
                SNOWFALL_ENDDATE_MILLISECONDS_DEFAULT);
    }

    /**
     * Defaults are stored as the area's getID(), not its ordinal. For example, the logo is id 0
     * but ordinal 1.
     */
    public static final int TOP_CONTENT_AREA_NORTH_DEFAULT
            = NorthContentArea.DISPLAY_BUILT_IN_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID.getID();
    public static final int TOP_CONTENT_AREA_SOUTH_DEFAULT
            = ContentArea.DISPLAY_BUILT_IN_BRANDING_TEXT_IN_CONTENT_AREA_ID.getID();
    public static final int LEFT_CONTENT_AREA_DEFAULT
            = ContentArea.DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID.getID();
    public static final int RIGHT_CONTENT_AREA_DEFAULT
            = ContentArea.DISPLAY_DATE_IN_CONTENT_AREA_ID.getID();
    public static final int BOTTOM_CONTENT_AREA_DEFAULT
            = ContentArea.DISPLAY_WATCH_BATTERY_IN_CONTENT_AREA_ID.getID();

    public static final int HOUR_HAND_COLOR_DEFAULT = Color.argb(255, 200, 200, 200);
    public static final int HOUR_HAND_COLOR_AMBIENT = Color.argb(255, 200, 200, 200);
    public static final int MINUTE_HAND_COLOR_DEFAULT = Color.argb(255, 200, 200, 200);
    public static final int MINUTE_HAND_COLOR_AMBIENT = Color.argb(255, 200, 200, 200);

    public static final int ACCENT_COLOR_HEX_STRING_RESOURCE_ID_DEFAULT
            = R.string.accent_color_hex_default;

    public static final int ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL_DEFAULT
            = ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP.TURN_CONTENT_AREA_INTERACTIVITY_ON_OFF
            .ordinal();

    public static final int CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL_DEFAULT
            = CONTENT_AREA_INTERACTIVITY_SINGLE_TAP.MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION
            .ordinal();
    public static final int CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL_DEFAULT
            = CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK.ALWAYS.ordinal();
    public static final boolean CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS_DEFAULT
            = true;

    public static final int ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT
            = ACTION_BUTTON_LOCATION.SOUTH_EAST.ordinal();

    /**
     * INTERACTIVITY_ON_OFF and CONTENT_AREA_INTERACTIVITY_ON_OFF are written as literal true here,
     * not from INTERACTIVITY_DEFAULT or CONTENT_AREA_INTERACTIVITY_DEFAULT, so changing those
     * constants does not change this map.
     */
    public static final DataMap INTERACTIVITY_DATAMAP_DEFAULT = new DataMap();
    static
    {
        INTERACTIVITY_DATAMAP_DEFAULT.putBoolean("INTERACTIVITY_ON_OFF", true);
        INTERACTIVITY_DATAMAP_DEFAULT.putBoolean("CONTENT_AREA_INTERACTIVITY_ON_OFF", true);
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL",
                CONTENT_AREA_INTERACTIVITY_TYPE_ORDINAL_DEFAULT);
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL",
                CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK_ORDINAL_DEFAULT);
        INTERACTIVITY_DATAMAP_DEFAULT.putBoolean(
                "CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS",
                CONTENT_AREA_INTERACTIVITY_DISPLAY_LEFT_RIGHT_ARROWS_DEFAULT);
        // Stores the ordinal of AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT, which is 1.
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("CONTENT_AREA_INTERACTIVITY_WHEN_TO_AUTOMINIMIZE",
                AutoMinimizeContentArea.AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT.ordinal());
        INTERACTIVITY_DATAMAP_DEFAULT.putBoolean("ACTION_BUTTON_INTERACTIVITY_ON_OFF",
                ACTION_BUTTON_INTERACTIVITY_DEFAULT);
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL",
                ACTION_BUTTON_INTERACTIVITY_TYPE_ORDINAL_DEFAULT);
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("ACTION_BUTTON_INTERACTIVITY_LOCATION_ORDINAL",
                ACTION_BUTTON_LOCATION_ORDINAL_DEFAULT);
        // An int visibility flag is stored here, while the interactivity flag above is a boolean.
        INTERACTIVITY_DATAMAP_DEFAULT.putInt("ACTION_BUTTON_INTERACTIVITY_VISIBLE",
                ACTION_BUTTON_VISIBILITY_DEFAULT);
    }

    /**
     * AutoMinimizeContentArea: stored by ordinal, so the constant order must stay fixed.
     */
    public enum AutoMinimizeContentArea
    {
        //must have unique names
        AUTO_MINIMIZE_NEVER(
                "Never",
                R.string.setting_minimize_content_area_never_short),
        AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT(
                "Screen word_off/ambient mode",
                R.string.setting_minimize_content_area_on_ambient_or_screen_off);

        /**
         * Ordinal 1 is AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT.
         */
        private final static int DEFAULT_ORDINAL = 1;
        private static final int NO_NAME_RESOURCE_ID = -1;
        /**
         * Finds the constant with DEFAULT_ORDINAL. It returns null only if DEFAULT_ORDINAL is out
         * of range.
         */
        public static AutoMinimizeContentArea getDefault()
        {
            for (AutoMinimizeContentArea currentEnumValue : AutoMinimizeContentArea.values())
            {
                if (currentEnumValue.ordinal() == DEFAULT_ORDINAL)
                {
                    return currentEnumValue;
                }
            }
            return null;
        }

        /**
         * Depends only on the constants here, not on a user setting. With DEFAULT_ORDINAL 1 it
         * always returns true.
         */
        public static boolean shouldMinimizeOnEnteringAmbientMode()
        {
            return (AUTO_MINIMIZE_ON_SCREEN_OFF_OR_AMBIENT.ordinal() == DEFAULT_ORDINAL);
        }

        /**
         * A positive resource id wins, then a non-empty English name, and otherwise null. An id of
         * 0 counts as "no resource".
         */
        public String getNameInUse(Context context)
        {
            if (nameResourceID != NO_NAME_RESOURCE_ID && nameResourceID > 0)
            {
                return context.getResources().getString(nameResourceID);
            }
            else if (!englishName.isEmpty())
            {
                return englishName;
            }
            return null;
        }

        public static int getDefaultOrdinal()
        {
            return DEFAULT_ORDINAL;
        }


        /**
         * An out-of-range ordinal gives null.
         */
        public String getNameInUseWhereOrdinalIs(Context context, int ordinal)
        {
            for (AutoMinimizeContentArea currentEnumValue : AutoMinimizeContentArea.values())
            {
                if (currentEnumValue.ordinal() == ordinal)
                {
                    return currentEnumValue.getNameInUse(context);
                }
            }
            return null;
        }

        /**
         * Compares against the localized name when a resource exists. A name stored in another
         * language will not match and gives null.
         */
        public Integer getOrdinalWithThisName(Context context, String nameInUseToCheck)
        {
            for (AutoMinimizeContentArea currentEnumValue : AutoMinimizeContentArea.values())
            {
                String nameOfCurrentEnum = currentEnumValue.getNameInUse(context);
                if (nameOfCurrentEnum != null && nameOfCurrentEnum.equals(nameInUseToCheck))
                {
                    return currentEnumValue.ordinal();
                }
            }
            return null;
        }

        public String getEnglishName()
        {
            return englishName;
        }

        public int getNameResourceID()
        {
            return nameResourceID;
        }

        private final String englishName;

        private final int nameResourceID;

        private final ArrayList<String> checkUniqueEnglishNames = new ArrayList<String>();

        /**
         * The uniqueness list is built per constant, so it only sees that constant's own name.
         */
        AutoMinimizeContentArea(String englishName, int nameResourceID)
        {
            this.englishName = englishName;
            if (checkUniqueEnglishNames.contains(englishName))
            {
                throw new IllegalArgumentException(
                        "English name for each enum must be unique!");
            }
            checkUniqueEnglishNames.add(englishName);
            this.nameResourceID = nameResourceID;
        }

        AutoMinimizeContentArea(String englishName)
        {
            this(englishName, NO_NAME_RESOURCE_ID);
        }
    }

    /**
     * ACTION_BUTTON_LOCATION is stored by ordinal. SOUTH_EAST, the default, is 1.
     */
    public enum ACTION_BUTTON_LOCATION
    {
        //must have unique names
        SOUTH_WEST("Lower left",R.string.phrase_lower_left),
        SOUTH_EAST("Lower right",R.string.phrase_lower_right);


        /**
         * A positive resource id wins, then a non-empty English name, and otherwise null.
         */
        public String getNameInUse(Context context)
        {
            if (nameResourceID != NO_NAME_RESOURCE_ID && nameResourceID > 0)
            {
                return context.getResources().getString(nameResourceID);
            }
            else if (!englishName.isEmpty())
            {
                return englishName;
            }
            return null;
        }

        private static final int NO_NAME_RESOURCE_ID = -1;

        private final String englishName;

        private final int nameResourceID;

        ACTION_BUTTON_LOCATION(String englishName, int nameResourceID)
        {
            this.englishName = englishName;
            this.nameResourceID = nameResourceID;
        }
    }

    /**
     * ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP and the next two enums are stored by ordinal, so new
     * constants belong at the end.
     */
    public enum ACTION_BUTTON_INTERACTIVITY_SINGLE_TAP
    {
        TURN_CONTENT_AREA_INTERACTIVITY_ON_OFF,
        CHANGE_CONTENT_AREA_INTERACTIVITY_TYPE,
        CHANGE_SECOND_HAND_MOVEMENT,
        TURN_ON_OFF_SNOWFALL
    }

    public enum CONTENT_AREA_INTERACTIVITY_SINGLE_TAP
    {
        MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION,
        TRIGGER_COMPLICATION_ACTION_DIRECTLY
    }

    public enum CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK
    {
        ALWAYS("Always", R.string.when_visual_feedback_always),
        ON_MAXIMIZE_MINIMIZE_CONTENT_AREA_COMPLICATION(
                "If interactivity type is \"Maximize/minimizes&#8230;\".",
                R.string.when_visual_feedback_maximize),
        ON_TRIGGER_COMPLICATION_ACTION_DIRECTLY(
                "If interactivity type is \"Triggers complication&#8230;\".",
                R.string.when_visual_feedback_triggers_complication),
        NEVER("Never",
                R.string.when_visual_feedback_never);

        /**
         * Unlike the other getNameInUse methods, this one gives "" rather than null when no name
         * is available.
         */
        public String getNameInUse(Context context)
        {
            if (nameResourceID != NO_NAME_RESOURCE_ID && nameResourceID > 0)
            {
                return context.getResources().getString(nameResourceID);
            }
            else if (!englishName.isEmpty())
            {
                return englishName;
            }
            return "";
        }

        private static final int NO_NAME_RESOURCE_ID = -1;

        private final String englishName;

        private final int nameResourceID;

        CONTENT_AREA_INTERACTIVITY_VISUAL_FEEDBACK(String englishName, int nameResourceID)
        {
            this.englishName = englishName;
            this.nameResourceID = nameResourceID;
        }
    }

    /**
     * Background: dataMapKey values must be unique, because BACKGROUND_DATAMAP_DEFAULT holds one
     * boolean per key. Duplicate keys would overwrite each other.
     */
    public enum Background
    {
        //must have unique names for dataMapKey
        KSANA_DARK(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_KSANA_DARK",
                "Ksana Dark",
                R.string.ksana_dark,
                Background.NO_RESOURCE,
                INTERACTIVE_BACKGROUND_COLOR_DEFAULT,
                0xFF1A1A1A,
                new int[]{0xFF191919, 0xFF2E2E2E}),
        KSANA_DARKER(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_KSANA_DARKER",
                "Ksana Darker",
                R.string.ksana_darker,
                Background.NO_RESOURCE,
                0xFF141414,
                0xFF0D0D0D,
                new int[]{0x0C0C0C, 0x202020}),
        KSANA_BLACK(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_PITCH_BLACK",
                "Pitch Black",
                R.string.pitch_black,
                Background.NO_RESOURCE,
                Color.BLACK,
                Color.BLACK,
                new int[]{0x101010, 0x202020}),
        SPACE_1(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_SPACE_1",
                "Space",
                R.string.word_space,
                R.drawable.space_1,
                Background.NO_COLOR,
                0xFF141414,
                new int[]{0xFF131313, 0xFF252525}),
        CARBON_1(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_CARBON_FIBER_1",
                "Carbon Fiber 1",
                R.string.carbon_fiber_one,
                R.drawable.carbon_fiber_1,
                Background.NO_COLOR,
                0xFF0C0C0C,
                new int[]{0x070707, 0x070707}),
        CARBON_2(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_CARBON_FIBER_2",
                "Carbon Fiber 2",
                R.string.carbon_fiber_two,
                R.drawable.carbon_fiber_2,
                Background.NO_COLOR,
                0xFF121212,
                new int[]{0x141414, 0x2e2e2e}),
        METAL_1(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_METAL_1",
                "Metal 1",
                R.string.metal_one,
                R.drawable.metal_1,
                Background.NO_COLOR,
                0xFF1A1A1A,
                new int[]{0xFF1C1C1C, 0xFF323232}),
        METAL_2(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_METAL_2",
                "Metal 2",
                R.string.metal_two,
                R.drawable.metal_2,
                Background.NO_COLOR,
                0xFF101010,
                new int[]{0x1c1c1c, 0x3a3a3a}),
        METAL_3(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_METAL_3",
                "Metal 3",
                R.string.metal_three,
                R.drawable.metal_3,
                Background.NO_COLOR,
                0xFF0C0C0C,
                new int[]{0x0a0a0a, 0x202020}),
        METAL_4(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_METAL_4",
                "Metal 4",
                R.string.metal_four,
                R.drawable.metal_4,
                Background.NO_COLOR,
                0xFF101010,
                new int[]{0x1c1c1c, 0xdd}),
        LINEN_1(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_LINEN",
                "Linen",
                R.string.word_linen,
                R.drawable.linen_1,
                Background.NO_COLOR,
                0xFF161616,
                new int[]{0xFF161616, 0xFF2C2C2C}),
        DATA_PROVIDER_BG(
                "FOR_DATAMAP_BACKGROUND_DISPLAY_DATA_PROVIDER_BG",
                "Complication provider",
                R.string.phrase_complication_provider,
                R.drawable.bg_from_data_provider,
                0xFF111111,
                0xE6010101,
                new int[]{0x400C0C0C,0x40202020});


        public final static Background DEFAULT_BACKGROUND_ENUM = KSANA_DARK;
        public final static int NO_RESOURCE = -1;
        /**
         * -1 is also the int value of opaque white (0xFFFFFFFF), so a color of -1 cannot be told
         * from white by value alone.
         */
        public final static int NO_COLOR = -1;
        private final String dataMapKey;
        private final String englishName;
        private final int nameResourceID;
        private final int drawableResourceID;
        private final int color;
        private final int dialColor;
        private final int[] dialBorderInsetColors;

        /**
         * An out-of-range ordinal gives null, not the default.
         */
        public static Background getBackgroundEnumWithOrdinal(int ordinal)
        {
            for (Background currentEnumValue : Background.values())
            {
                if (currentEnumValue.ordinal() == ordinal)
                {
                    return currentEnumValue;
                }
            }
            return null;
        }
        public static Background getDefaultBackgroundEnum()
        {
            return DEFAULT_BACKGROUND_ENUM;
        }
        public boolean isDefaultBackgroundEnum()
        {
            return (this.equals(Background.getDefaultBackgroundEnum()));
        }
        /**
         * The Ksana colors pass NO_RESOURCE (-1) as the drawable, and the lookup failure then
         * gives null. Callers should use getColor() when this returns null.
         */
        public Drawable getDrawable(Context context)
        {
            try
            {
                return ResourcesCompat.getDrawable(context.getResources(),
                        drawableResourceID, context.getTheme());
            } catch (Resources.NotFoundException e)
            {
                return null;
            }
        }
        public int getColor()
        {
            return color;
        }
        public String getDataMapKey()
        {
            return dataMapKey;
        }
        public int getDrawableResourceID()
        {
            return drawableResourceID;
        }
        public String getEnglishName()
        {
            return englishName;
        }
        /**
         * A missing string resource falls back to the English name instead of throwing.
         */
        public String getNameInUse(Context context)
        {
            if (nameResourceID != NO_RESOURCE)
            {
                try
                {
                    return context.getResources().getString(nameResourceID);
                }
                catch (Resources.NotFoundException e)
                {
                    return englishName;
                }
            }
            else
            {
                return englishName;
            }
        }
        public int getNameResourceID()
        {
            return nameResourceID;
        }
        public int getDialColor()
        {
            return dialColor;
        }
        public int[] getDialBorderInsetColors()
        {
            return dialBorderInsetColors;
        }

        /**
         * Only DEFAULT_BACKGROUND_ENUM (KSANA_DARK) is true in this map. This block runs after all
         * constants exist, so values() is complete.
         */
        public static final DataMap BACKGROUND_DATAMAP_DEFAULT = new DataMap();
        public static final String CONFIG_KEY = "BACKGROUND_DATAMAP";
        static
        {
            for (Background currentEnumValue : Background.values())
            {
                BACKGROUND_DATAMAP_DEFAULT.putBoolean(currentEnumValue.getDataMapKey(),
                        currentEnumValue.isDefaultBackgroundEnum());
            }
        }

        Background(String dataMapKey, String englishName, int nameResourceID,
                   int drawableResourceID, int color, int dialColor, int[] dialBorderInsetColors)
        {
            this.dataMapKey = dataMapKey;
            this.englishName = englishName;
            this.nameResourceID = nameResourceID;
            this.drawableResourceID = drawableResourceID;
            this.color = color;
            this.dialColor = dialColor;
            this.dialBorderInsetColors = dialBorderInsetColors;
        }
    }

    public static final boolean ADDITIONAL_CLOCK_USE_OFFSET_AS_NAME_DEFAULT = true;

    /**
     * Starts with one empty DataMap, matching how ContentArea pads its empty per-position lists.
     */
    public static final ArrayList<DataMap> TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST_DEFAULT
            = new ArrayList<>();
    static
    {
        TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST_DEFAULT.add(new DataMap());
    }

    /**
     * HotwordIndicatorPositions: only the center column (TOP_CENTER, CENTER_CENTER, BOTTOM_CENTER)
     * reports horizontal gravity support. The others are labelled as square-screen only.
     */
    public enum HotwordIndicatorPositions
    {
        TOP_LEFT("Top left", R.string.setting_hotword_gravity_top_left_title),
        TOP_CENTER("Top center", R.string.setting_hotword_gravity_top_center_title),
        TOP_RIGHT("Top right", R.string.setting_hotword_gravity_top_right_title),
        CENTER_LEFT("Center left", R.string.setting_hotword_gravity_center_left_title),
        CENTER_CENTER("Center center", R.string.setting_hotword_gravity_center_center_title),
        CENTER_RIGHT("Center right", R.string.setting_hotword_gravity_center_right_title),
        BOTTOM_LEFT("Bottom left", R.string.setting_hotword_gravity_bottom_left_title),
        BOTTOM_CENTER("Bottom center", R.string.setting_hotword_gravity_bottom_center_title),
        BOTTOM_RIGHT("Bottom right", R.string.setting_hotword_gravity_bottom_right_title);

        /**
         * Top center is the fallback gravity, while getDefaultEnum() is CENTER_CENTER. The two
         * defaults differ.
         */
        public final static int DEFAULT_GRAVITY = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        private final static String ONLY_FOR_SQUARE_SCREENS_STRING_ENGLISH = "square";
        private static final int NO_NAME_RESOURCE_ID = -1;
        private static final int ONLY_FOR_SQUARE_SCREENS_STRING_RESOURCE_ID
                = R.string.word_square;
        private final String englishName;
        private final int nameResourceID;
        /**
         * Every constant is handled, so getDefaultGravity() is reached only if a new constant is
         * added without a branch here.
         */
        public int getGravity()
        {
            if (TOP_LEFT.ordinal() == this.ordinal())
            {
                return Gravity.LEFT|Gravity.TOP;
            }
            if (TOP_CENTER.ordinal() == this.ordinal())
            {
                return Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            }
            if (TOP_RIGHT.ordinal() == this.ordinal())
            {
                return Gravity.RIGHT|Gravity.TOP;
            }
            if (CENTER_LEFT.ordinal() == this.ordinal())
            {
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            }
            if (CENTER_CENTER.ordinal() == this.ordinal())
            {
                return Gravity.CENTER;
            }
            if (CENTER_RIGHT.ordinal() == this.ordinal())
            {
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            }
            if (BOTTOM_LEFT.ordinal() == this.ordinal())
            {
                return Gravity.LEFT|Gravity.BOTTOM;
            }
            if (BOTTOM_CENTER.ordinal() == this.ordinal())
            {
                return Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
            }
            if (BOTTOM_RIGHT.ordinal() == this.ordinal())
            {
                return Gravity.RIGHT|Gravity.BOTTOM;
            }
            return getDefaultGravity();
        }
        public boolean isHorizontalGravitySupported()
        {
            if (TOP_CENTER.ordinal() == this.ordinal())
            {
                return true;
            }
            if (CENTER_CENTER.ordinal() == this.ordinal())
            {
                return true;
            }
            if (BOTTOM_CENTER.ordinal() == this.ordinal())
            {
                return true;
            }
            return false;
        }
        /**
         * Maps a side position to the center of the same row. The center positions themselves give
         * null.
         */
        public HotwordIndicatorPositions getVerticalequivalentPosition()
        {
            if (TOP_LEFT.ordinal() == this.ordinal())
            {
                return TOP_CENTER;
            }
            if (TOP_RIGHT.ordinal() == this.ordinal())
            {
                return TOP_CENTER;
            }
            if (CENTER_LEFT.ordinal() == this.ordinal())
            {
                return CENTER_CENTER;
            }
            if (CENTER_RIGHT.ordinal() == this.ordinal())
            {
                return CENTER_CENTER;
            }
            if (BOTTOM_LEFT.ordinal() == this.ordinal())
            {
                return BOTTOM_CENTER;
            }
            if (BOTTOM_RIGHT.ordinal() == this.ordinal())
            {
                return BOTTOM_CENTER;
            }
            return null;
        }
        public static HotwordIndicatorPositions getDefaultEnum()
        {
            return CENTER_CENTER;
        }
        public static int getDefaultGravity()
        {
            return DEFAULT_GRAVITY;
        }
        public static String getConfigKey()
        {
            return CONFIG_KEY;
        }
        /**
         * An out-of-range ordinal gives null.
         */
        public static HotwordIndicatorPositions getHotwordIndicatorPositionEnumWithOrdinal(
                int ordinal)
        {
            for (HotwordIndicatorPositions currentEnumValue : HotwordIndicatorPositions.values())
            {
                if (currentEnumValue.ordinal() == ordinal)
                {
                    return currentEnumValue;
                }
            }
            return null;
        }
        public String getNameInUse(Context context)
        {
            if (nameResourceID != NO_NAME_RESOURCE_ID && nameResourceID > 0)
            {
                return context.getResources().getString(nameResourceID);
            }
            else if (!englishName.isEmpty())
            {
                return englishName;
            }
            return null;
        }
        /**
         * With the flag set, non-center positions get " (square)" or its localized form added. For
         * example, "Top left" becomes "Top left (square)" in English. The loops find this constant
         * itself, so only the support check matters.
         */
        public String getNameInUse(Context context, boolean useDisplayOnlyInSquareScreensSuffix)
        {
            if (useDisplayOnlyInSquareScreensSuffix == false)
            {
                return getNameInUse(context);
            }
            if (nameResourceID != NO_NAME_RESOURCE_ID && nameResourceID > 0)
            {
                String additionalText = "";
                for (HotwordIndicatorPositions currentEnumValue : HotwordIndicatorPositions.values())
                {
                    if (currentEnumValue.ordinal() == this.ordinal())
                    {
                        if (!isHorizontalGravitySupported())
                        {
                            additionalText =  " ("+
                                    getOnlySquareScreensMessage(context) +")";
                        }
                        break;
                    }
                }
                return context.getResources().getString(nameResourceID)+additionalText;
            }
            else if (!englishName.isEmpty())
            {
                for (HotwordIndicatorPositions currentEnumValue : HotwordIndicatorPositions.values())
                {
                    if (currentEnumValue.ordinal() == this.ordinal())
                    {
                        if (!isHorizontalGravitySupported())
                        {
                            return englishName + " (" + ONLY_FOR_SQUARE_SCREENS_STRING_ENGLISH + ")";
                        }
                        else
                        {
                            return englishName;
                        }
                    }
                }
                return englishName;
            }
            return null;
        }
        /**
         * The resource id is a real R value, so the localized word is used whenever this is
         * called.
         */
        public static String getOnlySquareScreensMessage(Context context)
        {
            if (ONLY_FOR_SQUARE_SCREENS_STRING_RESOURCE_ID != NO_NAME_RESOURCE_ID)
            {
                return context.getResources().getString(ONLY_FOR_SQUARE_SCREENS_STRING_RESOURCE_ID);
            }
            else
            {
                return ONLY_FOR_SQUARE_SCREENS_STRING_ENGLISH;
            }
        }
        /**
         * Declared after its use in getConfigKey(). That is allowed because static methods only
         * read it at call time.
         */
        public static final String CONFIG_KEY = "HOTWORD_INDICATOR_GRAVITY";
        HotwordIndicatorPositions(String englishName, int nameResourceID)
        {
            this.englishName = englishName;
            this.nameResourceID = nameResourceID;
        }
    }

    /**
     * ContentAreaPositions: the ordinal is the position id (getActiveContentAreaPositionID), so
     * reordering the constants changes stored ids.
     */
    public enum ContentAreaPositions
    {
        //must have unique names
        TOP_NORTH
                (
                        "Upper top area",
                        R.string.setting_content_area_top_upper_label,
                        R.drawable.top_content_label_shape_north,
                        new int[]{6, 7, 2, 1}
                ),
        TOP_SOUTH
                (
                        "Lower top area",
                        R.string.setting_content_area_top_lower_label,
                        R.drawable.top_content_label_shape_south,
                        new int[]{5, 4, 3, 2, 1}
                ),
        LEFT
                (
                        "Left area",
                        R.string.setting_content_area_left_label,
                        R.drawable.left_content_label_shape,
                        new int[]{5, 3, 7, 6, 2, 1}
                ),
        RIGHT
                (
                        "Right area",
                        R.string.setting_content_area_right_label,
                        R.drawable.right_content_label_shape,
                        new int[]{5, 3, 7, 6, 2, 1}
                ),
        BOTTOM (
                "Bottom area",
                R.string.setting_content_area_bottom_label,
                R.drawable.bottom_content_label_shape,
                new int[]{5, 3, 7, 6, 2, 1});

        private final static int NO_RESOURCE_ID = -1;

        private final String englishName;
        private final int nameResourceID;
        private final int drawableResourceID;
        private final int[] wearComplicationSupportedTypes;
        public boolean isActiveForWearProvidedData()
        {
            return (wearComplicationSupportedTypes != null && wearComplicationSupportedTypes.length > 0);
        }
        public int getActiveContentAreaPositionID()
        {
            return this.ordinal();
        }
        /**
         * Collects the ordinals of positions with a non-empty type array. With the five constants
         * above this gives {0,1,2,3,4}.
         */
        public static int[] getActiveContentAreaPositionIDs()
        {
            List<Integer> resultList = new ArrayList<>();
            for (ContentAreaPositions enumPosition : ContentAreaPositions.values())
            {
                if (enumPosition.isActiveForWearProvidedData())
                {
                    resultList.add(enumPosition.ordinal());
                }
            }
            int[] result = new int[resultList.size()];
            for (int i = 0; i < result.length; i++)
            {
                result[i] = resultList.get(i);
            }
            return result;
        }
        public int getDrawableResourceID()
        {
            return drawableResourceID;
        }
        public String getEnglishName()
        {
            return englishName;
        }
        /**
         * If nameResourceID cannot be resolved, the English name is returned.
         */
        public String getName(Context context)
        {
            try
            {
                return context.getResources().getString(nameResourceID);
            } catch (Resources.NotFoundException e)
            {
                return englishName;
            }
        }
        public Drawable getDrawable(Context context)
        {
            if (drawableResourceID == NO_RESOURCE_ID)
            {
                return null;
            }
            try
            {
                return ResourcesCompat.getDrawable(context.getResources(),
                        drawableResourceID, context.getTheme());
            } catch (Resources.NotFoundException e)
            {
                return null;
            }
        }
        public int getNameResourceID()
        {
            return nameResourceID;
        }
        public int[] getWearComplicationSupportedTypes()
        {
            return wearComplicationSupportedTypes;
        }
        ContentAreaPositions(
                String englishName,
                int nameResourceID,
                int drawableResourceID,
                int[] wearComplicationSupportedTypes)
        {
            this.englishName = englishName;
            this.nameResourceID = nameResourceID;
            this.drawableResourceID = drawableResourceID;
            this.wearComplicationSupportedTypes = wearComplicationSupportedTypes;
        }
    }

    /**
     * NorthContentArea: ids run from -1 to 36, one higher than the ordinal's offset. Ids must stay
     * unique because lookups stop at the first match.
     */
    public enum NorthContentArea
    {
        //must have unique getID()s
        DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA(
                -1, "Nothing",
                R.drawable.display_nothing_square_content_area,
                R.string.content_area_nothing),
        DISPLAY_BUILT_IN_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID(
                0, "Logo",
                R.drawable.prilanix_logo_top_north_content_area,
                R.string.phrase_company_logo),
        DISPLAY_MONOGRAM_LOGO_IN_NORTH_TOP_CONTENT_AREA_ID(
                1, "Monogram",
                R.drawable.monogram_top_north_content_area,
                R.string.word_monogram),
        DISPLAY_PHI_GOLDEN_RATIO_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                2, "Golden ratio, letter PHI",
                R.drawable.golden_ratio_top_north_content_area,
                R.string.phrase_golden_ratio, "\u03c6"),
        DISPLAY_WHEEL_OF_DHARMA_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                3, "Wheel of dharma",
                R.drawable.wheel_of_dharma_top_north_content_area,
                R.string.phrase_wheel_of_darma, "\u2638"),
        DISPLAY_PEACE_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                4, "Peace",
                R.drawable.peace_top_north_content_area,
                R.string.word_peace, "\u262e"),
        DISPLAY_YIN_YANG_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                5, "Yin Yang",
                R.drawable.yin_yang_top_north_content_area,
                R.string.phrase_yin_yang, "\u262f"),
        DISPLAY_SHAMROCK_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                6, "Shamrock",
                R.drawable.shamrock_top_north_content_area,
                R.string.word_shamrock, "\u2618"),
        DISPLAY_WALK_EASY_LEISURELY_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                7, "Walk easy",
                R.drawable.walk_easy_leisurely_top_north_content_area,
                R.string.phrase_walk_easy, "\u38d9"),
        DISPLAY_SMILEY_CONTOUR_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                8, "Smiley",
                R.drawable.smiley_contour_top_north_content_area,
                R.string.word_smiley, "\u263a"),
        DISPLAY_SMILEY_FILLED_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                9, "Smiley, filled",
                R.drawable.smiley_filled_top_north_content_area,
                R.string.phrase_smiley_filled, "\u263b"),
        DISPLAY_SMILEY_OPEN_MOUTH_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                10, "Smiley, open mouth",
                R.drawable.smiley_open_mouth_top_north_content_area,
                R.string.phrase_smiley_open_mouth, "\ud83d\ude03"),
        DISPLAY_SMILEY_SUNGLASSES_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                11, "Smiley, with sunglasses",
                R.drawable.smiley_sunglasses_top_north_content_area,
                R.string.phrase_smiley_with_sunglasses, "\ud83d\ude0e"),
        DISPLAY_SMILEY_HEART_SHAPED_EYES_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                12, "Smiley, with heart shaped eyes",
                R.drawable.smiley_heart_shaped_eyes_top_north_content_area,
                R.string.phrase_smiley_heart_shaped_eyes, "\ud83d\ude0d"),
        DISPLAY_SMILEY_STUCK_OUT_TONGUE_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                13, "Smiley, with stuck out tongue",
                R.drawable.smiley_stuck_out_tongue_top_north_content_area,
                R.string.phrase_smiley_stuck_out_toung, "\ud83d\ude1b"),
        DISPLAY_SMILEY_ANGRY_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                14, "Smiley, angry",
                R.drawable.smiley_angry_top_north_content_area,
                R.string.phrase_smiley_angry, "\ud83d\ude20"),
        DISPLAY_SMILEY_FEAR_SCREMING_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                15, "Smiley, Smiley screaming of fear",
                R.drawable.smiley_fear_screaming_top_north_content_area,
                R.string.phrase_smiley_screaming_of_fear, "\ud83d\ude31"),
        DISPLAY_SMILEY_FROWNING_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                16, "Smiley, frowning",
                R.drawable.smiley_frowning_top_north_content_area,
                R.string.phrase_smiley_frowning, "\u2639"),
        DISPLAY_SMILEY_GRINNING_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                17, "Smiley, grinning",
                R.drawable.smiley_grinning_top_north_content_area,
                R.string.phrase_smiley_grinning, "\ud83d\ude00"),
        DISPLAY_SMILEY_HALO_INNOCENT_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                18, "Smiley, with halo, innocent",
                R.drawable.smiley_halo_innocent_top_north_content_area,
                R.string.phrase_smiley_with_halo, "\ud83d\ude07"),
        DISPLAY_SMILEY_TEARS_OF_JOY_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                19, "Smiley, tears of joy",
                R.drawable.smiley_tears_of_joy_top_north_content_area,
                R.string.phrase_smiley_tears_of_joy, "\ud83d\ude02"),
        DISPLAY_SMILEY_SMILING_EYES_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                20, "Smiley, smiling eyes, blush",
                R.drawable.smiley_smiling_eyes_top_north_content_area,
                R.string.phrase_smiley_smiling_eys_blush, "\ud83d\ude0a"),
        DISPLAY_SMILEY_THROW_KISS_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                21, "Smiley, throwing a kiss",
                R.drawable.smiley_throw_kiss_top_north_content_area,
                R.string.phrase_smiley_throwing_a_kiss, "\ud83d\ude18"),
        DISPLAY_DIE_1_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                22, "Die face 1",
                R.drawable.die_1_top_north_content_area,
                R.string.phrase_die_face_1, "\u2680"),
        DISPLAY_DIE_2_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                23, "Die face 2",
                R.drawable.die_2_top_north_content_area,
                R.string.phrase_die_face_2, "\u2681"),
        DISPLAY_DIE_3_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                24, "Die face 3",
                R.drawable.die_3_top_north_content_area,
                R.string.phrase_die_face_3, "\u2682"),
        DISPLAY_DIE_4_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                25, "Die face 4",
                R.drawable.die_4_top_north_content_area,
                R.string.phrase_die_face_4, "\u2683"),
        DISPLAY_DIE_5_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                26, "Die face 5",
                R.drawable.die_5_top_north_content_area,
                R.string.phrase_die_face_5, "\u2684"),
        DISPLAY_DIE_6_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                27, "Die face 6",
                R.drawable.die_6_top_north_content_area,
                R.string.phrase_die_face_6, "\u2685"),
        DISPLAY_CROSSED_SWORDS_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                28, "Crossed swords",
                R.drawable.crossed_swords_top_north_content_area,
                R.string.phrase_crossed_swords, "\u2694"),
        DISPLAY_ANCHOR_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                29, "Anchor",
                R.drawable.anchor_top_north_content_area,
                R.string.word_anchor, "\u2693"),
        DISPLAY_UMBRELLA_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                30, "Umbrella",
                R.drawable.umbrella_top_north_content_area,
                R.string.word_umbrella, "\u2602"),
        DISPLAY_CADUCEUS_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                31, "Caduceus",
                R.drawable.caduceus_top_north_content_area,
                R.string.word_caduceus, "\u2624"),
        DISPLAY_AESCULAPIUS_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                32, "Rod/Staff of Aesculapius",
                R.drawable.aesculapius_top_north_content_area,
                R.string.phrase_aesculapius, "\u2695"),
        DISPLAY_WEIGHING_SCALE_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                33, "Weighing scale",
                R.drawable.weighing_scale_top_north_content_area,
                R.string.phrase_weighting_scale, "\u2696"),
        DISPLAY_FOUR_POINTED_STAR_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                34, "Four pointed star",
                R.drawable.four_pointed_star_top_north_content_area,
                R.string.phrase_four_pointed_star, "\u2726"),
        /**
         * HEART has no string resource, so its name comes from the English description.
         */
        DISPLAY_HEART_LOGO_IN_NORTH_TOP_CONTENT_AREA(
                35, "Heart",
                R.drawable.heart_top_north_content_area,
                NorthContentArea.DEFAULT_RESOURCE_DESCRIPTION_ID, "\u2665"),
        DISPLAY_PROVIDER_DATA_IN_NORTH_TOP_CONTENT_AREA(
                36, "Complication provider",
                R.drawable.data_provider_top_north_content_area,
                R.string.phrase_complication_provider, "P");

        private static final boolean DEFAULT_ADD_SYMBOL_TO_END_OF_NAME = false;
        private static final int DEFAULT_RESOURCE_DESCRIPTION_ID = -1;
        private static final String DEFAULT_SYMBOL = "";
        private final int id;
        private final int drawableResourceID;
        private int resourceDescriptionID;
        private final String englishDescription;
        private String symbol;
        private boolean addSymbolToEndOfName;

        /**
         * The symbol is added only when addSymbolToEndOfName is true. That is set only by the
         * six-argument constructor, which no constant uses, so names are shown without symbols.
         */
        public String getNameInUse(Context context)
        {
            String result = englishDescription;
            if (resourceDescriptionID != DEFAULT_RESOURCE_DESCRIPTION_ID)
            {
                try
                {
                    result = context.getResources().getString(resourceDescriptionID);
                }
                catch (Resources.NotFoundException e)
                {

                }
            }
            if (addSymbolToEndOfName)
            {
                return result + (!symbol.isEmpty() ? " (" + symbol + ")" : symbol);
            }
            return result;
        }
        public static int getNextNorthContentAreaID(int northContentAreaID)
        {
            return getNextNorthContentArea(northContentAreaID).getID();
        }
        /**
         * An unknown id gives DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA rather than null.
         */
        public static NorthContentArea getNorthContentArea(int northContentAreaID)
        {
            for (NorthContentArea currentEnumValue : NorthContentArea.values())
            {
                if (currentEnumValue.getID() == northContentAreaID)
                {
                    return currentEnumValue;
                }
            }
            return DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA;
        }
        /**
         * getNextNorthContentArea: after the last constant, the loop ends and returns
         * DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA. That is the first constant, so stepping
         * forward wraps round in effect. An unknown id also returns it.
         */
        public static NorthContentArea getNextNorthContentArea(int northContentAreaID)
        {
            boolean foundNorthContentAreaEnum = false;
            for (NorthContentArea currentEnumValue : NorthContentArea.values())
            {
                if (foundNorthContentAreaEnum)
                {
                    return currentEnumValue;
                }
                if (currentEnumValue.getID() == northContentAreaID)
                {
                    foundNorthContentAreaEnum = true;
                }
            }
            return DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA;
        }
        public static int getPreviousNorthContentAreaID(int northContentAreaID)
        {
            return getPreviousNorthContentArea(northContentAreaID).getID();
        }
        public static NorthContentArea getPreviousNorthContentArea(int northContentAreaID)
        {
            for (NorthContentArea currentEnumValue : NorthContentArea.values())
            {
                if (currentEnumValue.getID() == northContentAreaID)
                {
                    // Ordinal 0 is DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA (id -1). Stepping
                    // back from it lands on the last constant,
                    // DISPLAY_PROVIDER_DATA_IN_NORTH_TOP_CONTENT_AREA (id 36).
                    int previousOrdinal = currentEnumValue.ordinal() - 1;
                    // wrap around to the last one
                    if (previousOrdinal < 0)
                    {
                        previousOrdinal = NorthContentArea.values().length - 1;
                    }
                    return NorthContentArea.values()[previousOrdinal];
                }
            }
            return DISPLAY_NOTHING_IN_NORTH_TOP_CONTENT_AREA;
        }
        public int getDrawableResourceID()
        {
            return drawableResourceID;
        }
        public String getEnglishDescription()
        {
            return englishDescription;
        }
        public int getID()
        {
            return id;
        }
        public int getResourceDescriptionID()
        {
            return resourceDescriptionID;
        }
        public String getSymbol()
        {
            return symbol;
        }

        NorthContentArea(int id, String englishDescription, int drawableResourceID,
                         int resourceDescriptionID, String symbol, boolean addSymbolToEndOfName)
        {
            this.id = id;
            this.drawableResourceID = drawableResourceID;
            this.resourceDescriptionID = resourceDescriptionID;
            this.englishDescription = englishDescription;
            this.symbol = symbol;
            this.addSymbolToEndOfName = addSymbolToEndOfName;
        }

        NorthContentArea(int id, String englishDescription, int drawableResourceID,
                         int resourceDescriptionID, String symbol)
        {
            this(id, englishDescription, drawableResourceID, resourceDescriptionID, symbol,
                    DEFAULT_ADD_SYMBOL_TO_END_OF_NAME);
        }

        NorthContentArea(int id, String englishDescription, int drawableResourceID,
                         int resourceDescriptionID)
        {
            this(id, englishDescription, drawableResourceID, resourceDescriptionID, DEFAULT_SYMBOL,
                    DEFAULT_ADD_SYMBOL_TO_END_OF_NAME);
        }

        NorthContentArea(int id, String englishDescription, int drawableResourceID)
        {
            this(id, englishDescription, drawableResourceID, DEFAULT_RESOURCE_DESCRIPTION_ID,
                    DEFAULT_SYMBOL, DEFAULT_ADD_SYMBOL_TO_END_OF_NAME);
        }
    }

    /**
     * ContentArea: ids, not ordinals, are what the defaults and lookups use, so ids must stay
     * unique. Negative ids such as -7 and -8 are the no-seconds variants of ids 7 and 8.
     * Next/previous navigation follows the order of declaration, so moving a constant changes
     * which area a tap moves to.
     */
    public enum ContentArea
    {
        //must have unique getID()s

        DISPLAY_NOTHING_IN_CONTENT_AREA_ID (
                -1,
                "Nothing",
                false, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_nothing,
                R.drawable.display_nothing_round_content_area,
                R.drawable.display_nothing_square_content_area
        ),
        DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID (
                0,
                "Additional clock",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_additional_clock,
                R.drawable.additinal_clock_content_area,
                R.drawable.additinal_clock_top_south_content_area,
                new String[]
                        {
                                "com.prilanix.watch.face.ksana.configActivities"
                                        + ".AdditionalClockWearableConfigActivity",
                                "worldclock",
                                "timezone",
                                "time zone",
                                "translate"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_ADDITIONAL_CLOCK_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())

        ),
        DISPLAY_DATE_IN_CONTENT_AREA_ID (
                1,
                "Date",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_date,
                R.drawable.date_content_area,
                R.drawable.date_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.google.android.clockwork.home.calendar.AgendaActivity",
                                "agenda",
                                "calendar",
                                "date & time"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_DATE_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_DATE_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_DATE_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_DATE_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())

        ),
        DISPLAY_WATCH_BATTERY_IN_CONTENT_AREA_ID (
                2,
                "Watch battery",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_watch_battery,
                R.drawable.battery_watch_content_area,
                R.drawable.battery_watch_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "battery",
                                "BATTERY_SAVER_SETTINGS",
                                "android.settings.BATTERY_SAVER_SETTINGS"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_WATCH_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_WATCH_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_WATCH_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_WATCH_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())

        ),
        DISPLAY_PHONE_BATTERY_IN_CONTENT_AREA_ID (
                3,
                "Phone battery",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_phone_battery,
                R.drawable.battery_phone_content_area,
                R.drawable.battery_phone_top_south_content_area,
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())
        ),
        DISPLAY_WATCH_AND_PHONE_BATTERY_IN_CONTENT_AREA_ID (
                4,
                "Watch & phone battery",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_watch_and_phone_battery,
                R.drawable.battery_watch_phone_content_area,
                R.drawable.battery_watch_phone_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "battery"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_WATCH_AND_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_WATCH_AND_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_WATCH_AND_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_WATCH_AND_PHONE_BATTERY_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())
        ),
        DISPLAY_WEATHER_IN_CONTENT_AREA_ID (
                5,
                "Weather",
                true, //settings
                null, //permission
                ContentArea.TYPE_DISABLED,
                        R.string.content_area_weather,
                        ContentArea.NO_RESOURCE_ID,
                        R.drawable.display_nothing_round_content_area
        ),
        DISPLAY_STEP_COUNTER_IN_CONTENT_AREA_ID (
                6,
                "Step counter",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_step_counter,
                R.drawable.step_counter_content_area,
                R.drawable.step_counter_top_south_content_area,
                new String[]
                        {   //don't include package_name/. class names
                            // with something like "/.", these are a bit too loose
                            "com.google.android.wearable.fitness.summary.SummaryActivity",
                            "fitness",
                            "fit",
                            "runkeeper",
                            "fitbit",
                            "step counter",
                            "pedometer"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_STEP_COUNTER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())

        ),
        DISPLAY_24_HOUR_DIGITAL_WATCH_CONTENT_AREA_ID (
                7,
                "24-hour digital watch",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_24_digital_watch,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.twenty_four_hour_digital_clock_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "timer"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_TWENTY_FOUR_HOUR_WATCH_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        ),
        DISPLAY_24_HOUR_DIGITAL_WATCH_CONTENT_AREA_NO_SECONDS_ID (
                -7,
                "24-hour watch (no seconds)",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_24_digital_watch_no_seconds,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.twenty_four_hour_clock_no_sec_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "timer"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("KEY_TOP_SOUTH_CONTENT_AREA_TWENTY_FOUR_HOUR_WATCH_NO_SECONDS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        ),
        DISPLAY_12_HOUR_DIGITAL_WATCH_CONTENT_AREA_ID (
                8,
                "12-hour digital watch",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_12_digital_watch,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.twelve_hour_digital_clock_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "stop watch",
                                "stopwatch"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_TWELVE_FOUR_HOUR_WATCH_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        ),
        DISPLAY_12_HOUR_DIGITAL_WATCH_CONTENT_AREA_NO_SECONDS_ID (
                -8,
                "12-hour watch (no seconds)",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_12_digital_watch_no_seconds,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.twelve_hour_clock_no_sec_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "stop watch",
                                "stopwatch"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("KEY_TOP_SOUTH_CONTENT_AREA_TWELVE_HOUR_WATCH_NO_SECONDS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        ),
        DISPLAY_BUILT_IN_BRANDING_TEXT_IN_CONTENT_AREA_ID (
                9,
                "Company & model name",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_company_and_model,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.company_model_name_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.prilanix.watch.face.ksana.configActivities"
                                        + ".MainWearableConfigActivity"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_BUILT_IN_BRANDING_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        ),
        DISPLAY_CALENDAR_IN_CONTENT_AREA_ID (
                10,
                "Calendar",
                true, //settings
                PermissionEnum.READ_CALENDAR,
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_calendar,
                R.drawable.calendar_content_area,
                R.drawable.calendar_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.google.android.clockwork.home.calendar.AgendaActivity",
                                "agenda",
                                "calendar"
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_CALENDAR_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_CALENDAR_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_CALENDAR_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_CALENDAR_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())

        ),
        DISPLAY_SMS_INFO_IN_CONTENT_AREA_ID (
                11,
                "Unread SMS",
                true, //settings
                PermissionEnum.READ_SMS_X_RECEIVE_SMS_X_READ_CONTACTS,
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_unread_sms,
                R.drawable.sms_info_content_area,
                R.drawable.sms_info_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.google.android.apps.messaging.MainActivity",
                                "com.google.android.apps.messaging",
                                "messenger",
                                "sms",
                                "textmessage",
                                "text message",
                                "message",
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_SMS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_SMS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_SMS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_SMS_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())
        ),
        DISPLAY_CALL_INFO_IN_CONTENT_AREA_ID (
                12,
                "Missed Calls",
                true, //settings
                PermissionEnum.READ_CALL_LOG_X_READ_CONTACTS,
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.content_area_missed_calls,
                R.drawable.call_info_content_area,
                R.drawable.call_info_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.google.android.clockwork.phone.dialer.DialerLauncherActivity",
                                "com.google.android.apps.wearable.phone",
                                "Phone",
                                "contacts",
                                "contact list",
                        },
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_CALL_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_CALL_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_CALL_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_CALL_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())
        ),
        DISPLAY_PROVIDER_DATA_CONTENT_AREA_ID (
                13,
                "Complication provider",
                true, //settings
                null, //permission
                ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA,
                R.string.phrase_complication_provider,
                R.drawable.provider_content_area,
                R.drawable.provider_top_south_content_area,
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("LEFT_CONTENT_AREA_APP_PROVIDER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("TOP_SOUTH_CONTENT_AREA_APP_PROVIDER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("RIGHT_CONTENT_AREA_APP_PROVIDER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("BOTTOM_CONTENT_AREA_APP_PROVIDER_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>())
        ),
        DISPLAY_CUSTOM_BRANDING_TEXT_IN_CONTENT_AREA_ID (
                14,
                "Custom text",
                true, //settings
                null, //permission
                ContentArea.TYPE_SQUARE_CONTENT_AREA,
                R.string.content_area_custom_branding_text,
                ContentArea.NO_RESOURCE_ID,
                R.drawable.custom_text_top_south_content_area,
                new String[]
                        {
                                //don't include package_name/. class names
                                // with something like "/.", these are a bit too loose
                                "com.prilanix.watch.face.ksana.configActivities"
                                        + ".CustomTextWearableConfigActivity"
                        },
                null,
                new AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                        ("KEY_TOP_SOUTH_CONTENT_AREA_CUSTOM_TEXT_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                                new ArrayList<>()),
                null,
                null
        );

        /**
         * TYPE_DEFAULT must stay equal to TYPE_ROUND_AND_SQUARE_CONTENT_AREA. The next/previous
         * lookups treat TYPE_DEFAULT as "fits any wanted type", and the is...ContentArea checks
         * test against TYPE_ROUND_AND_SQUARE_CONTENT_AREA.
         */
        public static final int TYPE_DEFAULT = 3; // do not change from 3
        public static final int TYPE_ROUND_AND_SQUARE_CONTENT_AREA = TYPE_DEFAULT; // do not change
        public static final int TYPE_ROUND_CONTENT_AREA = 1;
        public static final int TYPE_SQUARE_CONTENT_AREA = 2;
        public static final int TYPE_DISABLED = 4;
        public static final int TYPE_UNKNOWN = 5;

        private final int type;
        private final boolean hasSettings;

        private final int id;
        private final String englishName;
        private final int nameResourceId;
        private final int roundDrawableResourceID;
        private final int rectangleDrawableResourceID;
        private final PermissionEnum permissionEnum;
        private final String[] relatedAppsKeywords;

        private final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                wearAppsLeft;
        private final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                wearAppsTop;
        private final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                wearAppsRight;
        private final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                wearAppsBottom;
        public boolean areRelatedAppsRelevant()
        {
            return (relatedAppsKeywords != null && relatedAppsKeywords.length > 0);
        }
        /**
         * TOP_NORTH and any position with no entry give NO_WEAR_APPS_KEY_FOR_POSITION, never null.
         * Callers should compare against that constant.
         */
        public String getWearAppsConfigKeyForPosition(ContentAreaPositions position)
        {
            if (position.equals(ContentAreaPositions.LEFT)
                    && wearAppsLeft != null)
            {
                return wearAppsLeft.getKey();
            }
            if (position.equals(ContentAreaPositions.TOP_SOUTH)
                    && wearAppsTop != null)
            {
                return wearAppsTop.getKey();
            }
            if (position.equals(ContentAreaPositions.RIGHT)
                    && wearAppsRight != null)
            {
                return wearAppsRight.getKey();
            }
            if (position.equals(ContentAreaPositions.BOTTOM)
                    && wearAppsBottom != null)
            {
                return wearAppsBottom.getKey();
            }
            return NO_WEAR_APPS_KEY_FOR_POSITION;
        }
        /**
         * Returns null rather than an empty list for positions this area does not offer, including
         * TOP_NORTH.
         */
        public ArrayList<DataMap> getWearAppsInitialValueForPosition(ContentAreaPositions position)
        {
            if (wearAppsLeft != null
                    && position.equals(ContentAreaPositions.LEFT)
                    && !wearAppsLeft.getKey().equals(NO_WEAR_APPS_KEY_FOR_POSITION))
            {
                return wearAppsLeft.getValue();
            }
            if (wearAppsTop != null
                    && position.equals(ContentAreaPositions.TOP_SOUTH)
                    && !wearAppsTop.getKey().equals(NO_WEAR_APPS_KEY_FOR_POSITION))
            {
                return wearAppsTop.getValue();
            }
            if (wearAppsRight != null
                    && position.equals(ContentAreaPositions.RIGHT)
                    && !wearAppsRight.getKey().equals(NO_WEAR_APPS_KEY_FOR_POSITION))
            {
                return wearAppsRight.getValue();
            }
            if (wearAppsBottom != null
                    && position.equals(ContentAreaPositions.BOTTOM)
                    && !wearAppsBottom.getKey().equals(NO_WEAR_APPS_KEY_FOR_POSITION))
            {
                return wearAppsBottom.getValue();
            }
            return null;
        }
        /**
         * Returns the entry itself, which may be null for positions the constant did not supply.
         * For example, the digital watch areas only have a top entry.
         */
        public AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
        getWearAppsForPosition(ContentAreaPositions position)
        {
            if (position.equals(ContentAreaPositions.LEFT))
            {
                return wearAppsLeft;
            }
            if (position.equals(ContentAreaPositions.TOP_SOUTH))
            {
                return wearAppsTop;
            }
            if (position.equals(ContentAreaPositions.RIGHT))
            {
                return wearAppsRight;
            }
            if (position.equals(ContentAreaPositions.BOTTOM))
            {
                return wearAppsBottom;
            }
            return null;
        }
        public int getID()
        {
            return id;
        }
        public PermissionEnum getPermissionEnum()
        {
            return permissionEnum;
        }
        /**
         * A null permissionEnum means no permission is needed on either side.
         */
        public boolean isPermissionNeededOnPhone()
        {
            return (permissionEnum != null && permissionEnum.isPermissionNeededOnPhoneSide());
        }
        public boolean isPermissionNeededOnWatch()
        {
            return (permissionEnum != null && permissionEnum.isPermissionNeededOnWatch());
        }
        public boolean isPermissionNeeded()
        {
            return (isPermissionNeededOnPhone()||isPermissionNeededOnWatch());
        }
        public String getEnglishName()
        {
            return englishName;
        }
        public int getNameResourceId()
        {
            return nameResourceId;
        }
        /**
         * Uses the string resource when one is given and it resolves. If the resource is missing,
         * it keeps the English name.
         */
        public String getNameInUse(Context context)
        {
            String result = getEnglishName();
            int nameResourceId = this.getNameResourceId();
            if (nameResourceId != NO_NAME_RESOURCE_ID)
            {
                try
                {
                    result = context.getResources().getString(nameResourceId);
                }
                catch (Resources.NotFoundException e)
                {

                }
            }
            return result;
        }

        public int getRectangleDrawableResourceID()
        {
            return rectangleDrawableResourceID;
        }
        public int getRoundDrawableResourceID()
        {
            return roundDrawableResourceID;
        }
        public int getType()
        {
            return type;
        }
        public boolean hasSettings()
        {
            return hasSettings;
        }
        /**
         * The ...Only checks match one exact type. The plain round/square checks also accept
         * TYPE_ROUND_AND_SQUARE_CONTENT_AREA.
         */
        public boolean isTypeForRoundContentAreaOnly()
        {
            return (type == ContentArea.TYPE_ROUND_CONTENT_AREA);
        }
        public boolean isTypeForRoundContentArea()
        {
            return (type == ContentArea.TYPE_ROUND_CONTENT_AREA || type == ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA);
        }
        public boolean isTypeForSquareContentAreaOnly()
        {
            return (type == ContentArea.TYPE_SQUARE_CONTENT_AREA);
        }
        public boolean isTypeForSquareContentArea()
        {
            return (type == ContentArea.TYPE_SQUARE_CONTENT_AREA || type == ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA);
        }
        public boolean isTypeForBothRoundAndSquareContentArea()
        {
            return (type == ContentArea.TYPE_ROUND_AND_SQUARE_CONTENT_AREA);
        }
        public boolean isTypeForDisabledContentArea()
        {
            return (type == ContentArea.TYPE_DISABLED);
        }
        public boolean isTypeUnknown() { return (type == ContentArea.TYPE_UNKNOWN); }
        public String[] getRelatedAppsKeywords()
        {
            return relatedAppsKeywords;
        }
        public static int getNextContentAreaIDWithThisType(int contentAreaID, int contentAreaType)
        {
            ContentArea nextContentArea = getNextContentAreaWithThisType(contentAreaID,
                    contentAreaType);
            return nextContentArea.getID();
        }
        public static int getPreviousContentAreaIDWithThisType(int contentAreaID, int thisType)
        {
            ContentArea previousContentArea = getPreviousContentAreaWithThisType(
                    contentAreaID, thisType);
            return previousContentArea.getID();
        }
        public static int getNextContentAreaID(int contentAreaID)
        {
            ContentArea nextContentArea = getNextContentArea(contentAreaID);
            return nextContentArea.getID();
        }
        /**
         * getNextContentArea steps by declaration order, whatever the type. After the last
         * constant, or for an unknown id, it returns DISPLAY_NOTHING_IN_CONTENT_AREA_ID.
         */
        public static ContentArea getNextContentArea(int contentAreaID)
        {
            boolean foundContentAreaEnum = false;
            for (ContentArea currentEnumValue : ContentArea.values())
            {
                if (foundContentAreaEnum)
                {
                    return currentEnumValue;
                }
                else if (currentEnumValue.getID() == contentAreaID)
                {
                    foundContentAreaEnum = true;
                }
            }
            return DISPLAY_NOTHING_IN_CONTENT_AREA_ID;
        }
        /**
         * getNextContentAreaWithThisType matches wantedType or TYPE_DEFAULT (round and square). It
         * does not wrap: if nothing after the start matches, it returns
         * DISPLAY_NOTHING_IN_CONTENT_AREA_ID. Example: from id 6 (step counter) with
         * TYPE_SQUARE_CONTENT_AREA it returns id 7, the 24-hour digital watch. The weather entry
         * (TYPE_DISABLED) is only reached when TYPE_DISABLED itself is wanted.
         */
        public static ContentArea getNextContentAreaWithThisType(int contentAreaID,
                                                                 int wantedType)
        {
            boolean foundContentAreaEnum = false;
            for (ContentArea currentEnumValue : ContentArea.values())
            {
                if (foundContentAreaEnum)
                {
                    if (currentEnumValue.getType() == wantedType
                            || currentEnumValue.getType() == ContentArea.TYPE_DEFAULT)
                    {
                        return currentEnumValue;
                    }
                }
                else if (currentEnumValue.getID() == contentAreaID)
                {
                    foundContentAreaEnum = true;
                }
            }
            return DISPLAY_NOTHING_IN_CONTENT_AREA_ID;
        }
        /**
         * getPreviousContentAreaWithThesePermissions walks backwards from the area with this id
         * and wraps from ordinal 0 to the last constant. It checks at most values().length entries
         * and takes the first one whose type is wantedType or TYPE_DEFAULT. An unknown id leaves
         * contentAreaOrdinal at -1, so the walk starts from the last constant. Example: from id 7
         * (ordinal 8) with wantedType TYPE_ROUND_CONTENT_AREA, ordinal 7 is the step counter with
         * type 3, so that is returned.
         */
        public static ContentArea getPreviousContentAreaWithThisType(int contentAreaID,
                                                                     int wantedType)
        {
            int contentAreaOrdinal = -1;
            for (ContentArea currentEnumValue : ContentArea.values())
            {
                if (currentEnumValue.getID() == contentAreaID)
                {
                    contentAreaOrdinal = currentEnumValue.ordinal();
                    break;
                }
            }
            // walk backwards from the found ordinal, wrapping around to the last one
            int previousOrdinal = contentAreaOrdinal - 1;
            for (int i = ContentArea.values().length; i > 0; i--)
            {
                if (previousOrdinal < 0)
                {
                    previousOrdinal = ContentArea.values().length - 1;
                }

                ContentArea currentEnumValue = ContentArea.values()[previousOrdinal];
                if (currentEnumValue.getType() == wantedType
                            || currentEnumValue.getType() == ContentArea.TYPE_DEFAULT)
                {
                    return currentEnumValue;
                }
                previousOrdinal = previousOrdinal - 1;
            }

            return DISPLAY_NOTHING_IN_CONTENT_AREA_ID;
        }
        /**
         * Unlike the next/previous lookups, this returns null for an unknown id, so callers must
         * check for it.
         */
        public static ContentArea getContentAreaById(int contentAreaID)
        {
            for (ContentArea currentEnumValue : ContentArea.values())
            {
                if (currentEnumValue.getID() == contentAreaID)
                {
                    return currentEnumValue;
                }
            }
            return null;
        }
        /**
         * Compares the whole permission array element by element, so order counts. {READ_SMS,
         * RECEIVE_SMS} does not match {RECEIVE_SMS, READ_SMS}. The first matching constant in
         * declaration order wins, and a null array gives null.
         */
        public static ContentArea getFirstContentAreaWithThesePermissions(String[] permissions)
        {
            if (permissions != null)
            {
                for (ContentArea currentEnumValue : ContentArea.values())
                {
                    if (currentEnumValue.getPermissionEnum() != null
                        && ArrayUtils.isEquals(
                            currentEnumValue.getPermissionEnum().getPermissions(), permissions))
                    {
                        return currentEnumValue;
                    }
                }
            }
            return null;
        }
        public static final int NO_NAME_RESOURCE_ID = -1;
        public static final int NO_RESOURCE_ID = -1;
        public static final String NO_WEAR_APPS_KEY_FOR_POSITION
                = "NO_WEAR_APPS_KEY_FOR_POSITION";

        ContentArea(int id, String englishName, boolean hasSettings,
                    PermissionEnum permissionEnum,
                    int type, int nameResourceId, int roundDrawableResourceID,
                    int rectangleDrawableResourceID,
                    String[] relatedAppsKeywords,
                    AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsLeft,
                    AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsTop,
                    AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsRight,
                    AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsBottom)
        {

            // Only the five TYPE_ constants are accepted. Any other value stops the enum from
            // loading at class initialization.
            if (
                    type != TYPE_ROUND_AND_SQUARE_CONTENT_AREA
                    && type != TYPE_ROUND_CONTENT_AREA
                    && type != TYPE_SQUARE_CONTENT_AREA
                    && type != TYPE_DISABLED
                    && type != TYPE_UNKNOWN
                    )
            {
                throw new IllegalArgumentException(
                        type + " is not a valid type."
                );
            }

            // A null or empty English name is rejected here, which lets getNameInUse always fall
            // back to a non-empty name.
            if (englishName == null || englishName.isEmpty())
            {
                throw new IllegalArgumentException(
                        "'" + englishName + "' is not a valid argument.");
            }

            // Only the top entry's key is checked for null. The other positions are kept as given.
            if (wearAppsTop != null)
            {
                String key = wearAppsTop.getKey();
                if (key == null)
                {
                    throw new IllegalArgumentException(
                            "Key '" + key + "' is not a valid key for wearAppsTop "
                                    + "(AbstractMap.SimpleImmutableEntry).");
                }
            }

            this.id = id;
            this.englishName = englishName;
            this.type = type;
            this.nameResourceId = nameResourceId;
            this.roundDrawableResourceID = roundDrawableResourceID;
            this.rectangleDrawableResourceID = rectangleDrawableResourceID;
            this.relatedAppsKeywords = relatedAppsKeywords;
            this.hasSettings = hasSettings;
            this.wearAppsLeft = wearAppsLeft;
            this.wearAppsTop = wearAppsTop;
            this.wearAppsRight = wearAppsRight;
            this.wearAppsBottom = wearAppsBottom;
            this.permissionEnum = permissionEnum;

            // An empty per-position list gets one empty DataMap, so its initial value always has
            // at least one entry. The lists are held by the enum constant itself, so anything
            // added to them later is seen by every user of that constant.
            if (wearAppsLeft != null)
            {
                ArrayList<DataMap> arrayList = wearAppsLeft.getValue();
                if (arrayList != null)
                {
                    if (arrayList.isEmpty())
                    {
                        arrayList.add(new DataMap());
                    }
                }
                else
                {
                    ArrayList<DataMap> newArrayList = new ArrayList<>();
                    newArrayList.add(new DataMap());
                }

            }
            if (wearAppsTop != null)
            {
                ArrayList<DataMap> arrayList = wearAppsTop.getValue();
                if (arrayList != null)
                {
                    if (arrayList.isEmpty())
                    {
                        arrayList.add(new DataMap());
                    }
                }
                else
                {
                    ArrayList<DataMap> newArrayList = new ArrayList<>();
                    newArrayList.add(new DataMap());
                }

            }
            if (wearAppsRight != null)
            {
                ArrayList<DataMap> arrayList = wearAppsRight.getValue();
                if (arrayList != null)
                {
                    if (arrayList.isEmpty())
                    {
                        arrayList.add(new DataMap());
                    }
                }
                else
                {
                    ArrayList<DataMap> newArrayList = new ArrayList<>();
                    newArrayList.add(new DataMap());
                }

            }
            if (wearAppsBottom != null)
            {
                ArrayList<DataMap> arrayList = wearAppsBottom.getValue();
                if (arrayList != null)
                {
                    if (arrayList.isEmpty())
                    {
                        arrayList.add(new DataMap());
                    }
                }
                else
                {
                    ArrayList<DataMap> newArrayList = new ArrayList<>();
                    newArrayList.add(new DataMap());
                }

            }

        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID,
                     int rectangleDrawableResourceID,
                     String[] relatedAppsKeywords,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsLeft,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsTop,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsRight)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    rectangleDrawableResourceID, relatedAppsKeywords, wearAppsLeft, wearAppsTop, wearAppsRight,
                    null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID,
                     int rectangleDrawableResourceID,
                     String[] relatedAppsKeywords,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsLeft,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsTop)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    rectangleDrawableResourceID, relatedAppsKeywords, wearAppsLeft, wearAppsTop,
                    null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID,
                     int rectangleDrawableResourceID,
                     String[] relatedAppsKeywords,
                     AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>> wearAppsLeft)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    rectangleDrawableResourceID, relatedAppsKeywords, wearAppsLeft, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID,
                     int rectangleDrawableResourceID,
                     String[] relatedAppsKeywords)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    rectangleDrawableResourceID, relatedAppsKeywords, null, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID,
                     int rectangleDrawableResourceID)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    rectangleDrawableResourceID, null, null, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId, int roundDrawableResourceID)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, roundDrawableResourceID,
                    NO_RESOURCE_ID, null, null, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type, int nameResourceId)
        {
            this (id, englishName, hasSettings, permissionEnum, type, nameResourceId, NO_RESOURCE_ID,
                    NO_RESOURCE_ID, null, null, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum,
                     int type)
        {
            this (id, englishName, hasSettings, permissionEnum, type, NO_NAME_RESOURCE_ID, NO_RESOURCE_ID,
                    NO_RESOURCE_ID, null, null, null, null, null);
        }

        ContentArea (int id, String englishName, boolean hasSettings,
                     PermissionEnum permissionEnum)
        {
            this (id, englishName, hasSettings, permissionEnum, TYPE_DEFAULT, NO_NAME_RESOURCE_ID,
                    NO_RESOURCE_ID, NO_RESOURCE_ID, null, null, null, null, null);
        }

    }

    /**
     * PermissionEnum: the two booleans say on which device the permissions are asked.
     * READ_CALENDAR is asked on the watch, and the others on the phone.
     */
    public enum PermissionEnum
    {
        // must have unique request codes
        READ_CALENDAR (
                PermissionEnum.REQUEST_CODE_READ_CALENDAR,
                R.string.rationale_permission_read_calendar,
                R.string.permission_granted_read_calendar,
                R.string.permission_partly_granted_read_calendar,
                R.string.permission_denied_read_calendar,
                false,
                true),


        READ_SMS_X_RECEIVE_SMS (
                PermissionEnum.REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS,
                R.string.rationale_permission_read_sms_receive_sms,
                R.string.permission_granted_read_sms_receive_sms,
                R.string.permission_partly_granted_read_sms_receive_sms,
                R.string.permission_denied_read_sms_receive_sms,
                true,
                false),
        READ_SMS_X_RECEIVE_SMS_X_READ_CONTACTS (
                PermissionEnum.REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS_PLUS_READ_CONTACTS,
                R.string.rationale_permission_read_sms_receive_sms_read_contacts,
                R.string.permission_granted_read_sms_receive_sms_read_contacts,
                R.string.permission_partly_granted_read_sms_receive_sms_read_contacts,
                R.string.permission_denied_read_sms_receive_sms_read_contacts,
                true,
                false),
        READ_CALL_LOG_X_READ_CONTACTS (
                PermissionEnum.REQUEST_CODE_READ_CALL_LOG_PLUS_READ_CONTACTS,
                R.string.rationale_permission_read_call_log_read_contacts,
                R.string.permission_granted_read_call_log_read_contacts,
                R.string.permission_partly_granted_read_call_log_read_contacts,
                R.string.permission_denied_read_call_log_read_contacts,
                true,
                false);

        /**
         * These codes pick the permission arrays in getPermissions. They must differ from each
         * other, and from any other request code used by the same activity.
         */
        private final static int REQUEST_CODE_READ_CALENDAR = 1;
        private static final int REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS = 2;
        private static final int REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS_PLUS_READ_CONTACTS = 3;
        private static final int REQUEST_CODE_READ_CALL_LOG_PLUS_READ_CONTACTS = 4;

        private final static String[] PERMISSION_READ_CALENDAR =
                {
                        Manifest.permission.READ_CALENDAR
                };

        private static final String[] PERMISSIONS_READ_SMS_PLUS_RECEIVE_SMS =
                {
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS
                };

        private static final String[] PERMISSION_READ_SMS_PLUS_RECEIVE_SMS_PLUS_READ_CONTACTS =
                {
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_CONTACTS
                };

        private static final String[] PERMISSION_READ_CALL_LOG_PLUS_READ_CONTACTS =
                {
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS
                };

        public String getRationale(Context context)
        {
            return context.getResources().getString(rationaleStringResourceID);
        }
        public String getPermissionsGrantedMessage(Context context)
        {
            return context.getResources().getString(permissionsGrantedStringResourceID);
        }
        public String getPermissionsPartlyGrantedMessage(Context context)
        {
            return context.getResources().getString(permissionsPartlyGrantedStringResourceID);
        }
        public String getPermissionsDeniedMessage(Context context)
        {
            return context.getResources().getString(permissionsDeniedStringResourceID);
        }
        /**
         * The permission list is chosen by request code. This is why request codes must stay
         * unique: two constants sharing a code would get the same permissions. An unmatched code
         * gives an empty array, not null.
         */
        public String[] getPermissions()
        {
            if (requestCode == REQUEST_CODE_READ_CALENDAR)
            {
                return PERMISSION_READ_CALENDAR;
            }
            else if (requestCode == REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS)
            {
                return PERMISSIONS_READ_SMS_PLUS_RECEIVE_SMS;
            }
            else if (requestCode == REQUEST_CODE_READ_SMS_PLUS_RECEIVE_SMS_PLUS_READ_CONTACTS)
            {
                return PERMISSION_READ_SMS_PLUS_RECEIVE_SMS_PLUS_READ_CONTACTS;
            }
            else if (requestCode == REQUEST_CODE_READ_CALL_LOG_PLUS_READ_CONTACTS)
            {
                return PERMISSION_READ_CALL_LOG_PLUS_READ_CONTACTS;
            }
            return new String[0];
        }
        public int getPermissionsDeniedStringResourceID()
        {
            return permissionsDeniedStringResourceID;
        }
        public int getPermissionsGrantedStringResourceID()
        {
            return permissionsGrantedStringResourceID;
        }
        public int getPermissionsPartlyGrantedStringResourceID()
        {
            return permissionsPartlyGrantedStringResourceID;
        }
        public int getRationaleStringResourceID()
        {
            return rationaleStringResourceID;
        }
        public int getRequestCode()
        {
            return requestCode;
        }
        public boolean isPermissionNeededOnPhoneSide()
        {
            return (permissionNeededOnPhoneSide);
        }
        public boolean isPermissionNeededOnWatch()
        {
            return permissionNeededOnWatch;
        }

        private final int rationaleStringResourceID;
        private final int permissionsGrantedStringResourceID;
        private final int permissionsPartlyGrantedStringResourceID;
        private final int permissionsDeniedStringResourceID;
        private final int requestCode;
        private final boolean permissionNeededOnPhoneSide;
        private final boolean permissionNeededOnWatch;

        PermissionEnum(int requestCode, int rationaleStringResourceID,
                       int permissionGrantedStringResourceID, int permissionPartlyGrantedStringResourceID,
                       int permissionDeniedStringResourceID, boolean permissionNeededOnPhoneSide,
                       boolean permissionNeededOnWatch)
        {
            this.requestCode = requestCode;
            this.rationaleStringResourceID = rationaleStringResourceID;
            this.permissionsGrantedStringResourceID = permissionGrantedStringResourceID;
            this.permissionsPartlyGrantedStringResourceID = permissionPartlyGrantedStringResourceID;
            this.permissionsDeniedStringResourceID = permissionDeniedStringResourceID;
            this.permissionNeededOnPhoneSide = permissionNeededOnPhoneSide;
            this.permissionNeededOnWatch = permissionNeededOnWatch;
        }
    }

    /**
     * DisplaySleep is stored by ordinal under SCREEN_SLEEP_ENUM_ORDINAL. LET_SYSTEM_DECIDE is
     * ordinal 0 and carries -1 seconds.
     */
    public enum DisplaySleep
    {
        LET_SYSTEM_DECIDE(-1, R.string.setting_display_sleep_let_system_decide,
                R.string.setting_display_sleep_let_system_decice_explaination),
        AFTER_6_SECONDS(6, R.string.setting_display_sleep_x_seconds_format),
        AFTER_7_SECONDS(7, R.string.setting_display_sleep_x_seconds_format),
        AFTER_8_SECONDS(8, R.string.setting_display_sleep_x_seconds_format),
        AFTER_9_SECONDS(9, R.string.setting_display_sleep_x_seconds_format),
        AFTER_10_SECONDS(10, R.string.setting_display_sleep_x_seconds_format),
        AFTER_11_SECONDS(11, R.string.setting_display_sleep_x_seconds_format),
        AFTER_12_SECONDS(12, R.string.setting_display_sleep_x_seconds_format),
        AFTER_13_SECONDS(13, R.string.setting_display_sleep_x_seconds_format),
        AFTER_14_SECONDS(14, R.string.setting_display_sleep_x_seconds_format),
        AFTER_15_SECONDS(15, R.string.setting_display_sleep_x_seconds_format),
        AFTER_16_SECONDS(16, R.string.setting_display_sleep_x_seconds_format),
        AFTER_17_SECONDS(17, R.string.setting_display_sleep_x_seconds_format),
        AFTER_18_SECONDS(18, R.string.setting_display_sleep_x_seconds_format),
        AFTER_19_SECONDS(19, R.string.setting_display_sleep_x_seconds_format),
        AFTER_20_SECONDS(20, R.string.setting_display_sleep_x_seconds_format);

        private static final String CONFIG_KEY = "SCREEN_SLEEP_ENUM_ORDINAL";
        /**
         * getDefault() gives the seconds flag (-1), while getDefaultEnum() gives the constant. Do
         * not store one where the other is expected.
         */
        private static final int DEFAULT_SECONDS_OR_FLAG = -1;
        private static final String ENGLISH_WORD_SECOND = "second";
        private static final String ENGLISH_WORD_SECONDS = "seconds";
        private static final int NO_RESOURCE_ID = -1;
        private static final int SYSTEM_DECIDE = -1;
        private final int secondsOrUseLetSystemDecideFlag;
        private final String englishName;
        private String addToNameEnglishText;
        private final int formatNameResourceID;
        private final int addToNameResourceID;

        public String getEnglishName()
        {
            if (addToNameEnglishText != null && !addToNameEnglishText.isEmpty())
            {
                return englishName + " (" + addToNameEnglishText + ")";
            }
            return englishName;
        }
        /**
         * The seconds value is formatted into the resource string. For LET_SYSTEM_DECIDE the -1 is
         * passed too, and the explanation is added in brackets.
         */
        public String getNameInUse(Context context)
        {
            if (formatNameResourceID != NO_RESOURCE_ID && formatNameResourceID > 0)
            {
                String formattedName = String.format(
                        context.getResources().getString(formatNameResourceID),
                        Integer.valueOf(secondsOrUseLetSystemDecideFlag));
                if (addToNameResourceID != NO_RESOURCE_ID)
                {
                    return formattedName + " ("
                            + context.getResources().getString(addToNameResourceID) + ")";
                }
                return formattedName;
            }
            return getEnglishName();
        }
        /**
         * Any addToNameFlag other than -1 adds this constant's addToNameResourceID text, if any.
         */
        public String getNameInUse(Context context, int addToNameFlag)
        {
            if (formatNameResourceID != NO_RESOURCE_ID && formatNameResourceID > 0)
            {
                String formattedName = String.format(
                        context.getResources().getString(formatNameResourceID),
                        Integer.valueOf(secondsOrUseLetSystemDecideFlag));
                if (addToNameFlag != NO_RESOURCE_ID && addToNameResourceID != NO_RESOURCE_ID)
                {
                    return formattedName + " ("
                            + context.getResources().getString(addToNameResourceID) + ")";
                }
                return formattedName;
            }
            return getEnglishName();
        }
        public String getNameInUse(Context context, String addToName)
        {
            if (formatNameResourceID != NO_RESOURCE_ID && formatNameResourceID > 0)
            {
                String formattedName = String.format(
                        context.getResources().getString(formatNameResourceID),
                        Integer.valueOf(secondsOrUseLetSystemDecideFlag));
                if (addToName != null && !addToName.isEmpty())
                {
                    return formattedName + " (" + addToName + ")";
                }
                return formattedName;
            }
            return getEnglishName();
        }
        public String getNameInUseSimple(Context context)
        {
            if (formatNameResourceID != NO_RESOURCE_ID && formatNameResourceID > 0)
            {
                return String.format(context.getResources().getString(formatNameResourceID),
                        Integer.valueOf(secondsOrUseLetSystemDecideFlag));
            }
            return getEnglishName();
        }
        /**
         * An out-of-range ordinal gives null.
         */
        public static DisplaySleep getScreenSleepEnumWithOrdinal(int ordinal)
        {
            for (DisplaySleep currentEnumValue : DisplaySleep.values())
            {
                if (currentEnumValue.ordinal() == ordinal)
                {
                    return currentEnumValue;
                }
            }
            return null;
        }
        public static String getConfigKey()
        {
            return CONFIG_KEY;
        }
        public static int getDefault()
        {
            return DEFAULT_SECONDS_OR_FLAG;
        }
        public static DisplaySleep getDefaultEnum()
        {
            return LET_SYSTEM_DECIDE;
        }
        public int getFormatNameResourceID()
        {
            return formatNameResourceID;
        }
        public int getSecondsOrUseLetSystemDecideFlag()
        {
            return secondsOrUseLetSystemDecideFlag;
        }

        /**
         * Builds the English name from the seconds. For example, 6 gives "6 seconds", 1 gives "1
         * second", and -1 gives "Use system default" with "recommended" appended by
         * getEnglishName().
         */
        DisplaySleep(int secondsOrUseLetSystemDecideFlag, int formatNameResourceID,
                     int addToNameResourceID)
        {
            this.secondsOrUseLetSystemDecideFlag = secondsOrUseLetSystemDecideFlag;
            if (secondsOrUseLetSystemDecideFlag == SYSTEM_DECIDE)
            {
                englishName = "Use system default";
                addToNameEnglishText = "recommended";
            }
            else if (secondsOrUseLetSystemDecideFlag == 1)
            {
                englishName = secondsOrUseLetSystemDecideFlag + " " + ENGLISH_WORD_SECOND;
            }
            else
            {
                englishName = secondsOrUseLetSystemDecideFlag + " " + ENGLISH_WORD_SECONDS;
            }
            this.formatNameResourceID = formatNameResourceID;
            this.addToNameResourceID = addToNameResourceID;
        }

        DisplaySleep(int secondsOrUseLetSystemDecideFlag, int formatNameResourceID)
        {
            this(secondsOrUseLetSystemDecideFlag, formatNameResourceID, NO_RESOURCE_ID);
        }

        DisplaySleep(int secondsOrUseLetSystemDecideFlag)
        {
            this(secondsOrUseLetSystemDecideFlag, NO_RESOURCE_ID, NO_RESOURCE_ID);
        }
    }

    // This is the id under which the background complication data is expected to
    // be provided
    public static int BACKGROUND_COMPLICATION_ID = 777;

    // These are types for complication data expected for the background
    public static int[] BACKGROUND_COMPLICATION_DATA_TYPES = new int[]
            {
                    8
            };
}
