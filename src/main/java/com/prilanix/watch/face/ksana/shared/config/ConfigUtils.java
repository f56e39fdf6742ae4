/*
 * Builds and fills in watch-face configuration held in Wearable DataMaps. getDefaultConfigDataMap
 * and getDefaultPresetConfigDataMap both start from an empty map and run
 * setDefaultValuesForMissingConfigKeys. That method adds each listed key that is absent, taking
 * values from resource strings, ConfigValuesAndDefaults constants and app info, and leaves keys
 * the map already holds as they are. The preset builder then overwrites a few keys for the presets
 * found at positions 1, 2 and 3. setDefaultForWearApps walks every content area and position and
 * writes default wear-app lists into a caller's map, and the last method reads the
 * append_nodeid_to_dataitem_path boolean resource.
 */
package com.prilanix.watch.face.ksana.shared.config;

import android.content.Context;
import android.graphics.Color;

import com.prilanix.watch.face.ksana.shared.R;
import com.prilanix.watch.face.ksana.shared.ThisApp;
import com.prilanix.watch.face.ksana.shared.commonutil.Utils;
import com.prilanix.watch.face.ksana.shared.communication.CommUtils;
import com.prilanix.watch.face.ksana.shared.presets.PresetsInfo;
import com.google.android.gms.wearable.DataMap;

import java.util.AbstractMap;
import java.util.ArrayList;

/**
 * Holds only static helpers, and the private constructor blocks instances. Apart from the TAG
 * constant, no state is kept between calls; everything comes from the arguments, resources and
 * ConfigValuesAndDefaults.
 */
public final class ConfigUtils {

    private static final String TAG = "ConfigUtils";

    private ConfigUtils() {
        // only static access
    }

    /**
     * Returns a DataMap with all default values set.
     */
    public static DataMap getDefaultConfigDataMap(final Context context) {
        // The map starts empty, so every addKeyIfMissing call in the filler applies its default.
        // The result also carries CONFIG_TIMESTAMP set to the current milliseconds, so two maps
        // built at different moments differ in that key.
        final DataMap dataMap = new DataMap();
        setDefaultValuesForMissingConfigKeys(dataMap, context);
        return dataMap;
    }

    /**
     * Returns a DataMap with all default values set, overridden by the values of the given preset.
     */
    public static DataMap getDefaultPresetConfigDataMap(final Context context,
            final String presetName) {
        // Defaults are written first so every key has a value. The branches below only replace
        // keys, and any key a branch does not touch keeps its plain default.
        final DataMap dataMap = new DataMap();

        setDefaultValuesForMissingConfigKeys(dataMap, context);

        // The name is compared with positions 0 to 3 in that order, and the first equal entry
        // wins; a position that returns null is skipped. A presetName that is null or matches none
        // gives the same content as getDefaultConfigDataMap. For example, a name equal to the
        // entry at position 2 gets the third accent color, the date in the top south slot and
        // additional clocks in the other three slots.
        if (PresetsInfo.getDefaultPresetNameAtPosition(0) != null && PresetsInfo
                .getDefaultPresetNameAtPosition(0).equals(presetName)) {
            // The first preset uses the plain default values
        } else if (PresetsInfo.getDefaultPresetNameAtPosition(1) != null
                && PresetsInfo.getDefaultPresetNameAtPosition(1).equals(presetName)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // getString throws Resources.NotFoundException for an unknown id. So this resource
            // must hold a color in a form such as "#RRGGBB", or building this preset fails.
            dataMap.putInt("ACCENT_COLOR", Color.parseColor(
                    context.getResources().getString(PresetsInfo
                            .DEFAULT_TWO_ACCENT_COLOR_RESOURCE_ID_DEFAULT)));

            // Content area slots store the value of ContentArea.getID(), not the enum ordinal.
            // Only the bottom slot changes here, to the watch-and-phone battery display; the other
            // slots keep their defaults.
            dataMap.putInt("BOTTOM_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_WATCH_AND_PHONE_BATTERY_IN_CONTENT_AREA_ID.getID());
            // A new DataMap is filled from SECOND_HAND_DATAMAP_DEFAULT and then changed, so the
            // putInt below alters only this copy and never the shared default constant. putDataMap
            // then replaces the default second-hand map added by the filler.
            DataMap secondHandDataMap = new DataMap();
            secondHandDataMap.putAll(ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT);
            // The movement is stored as an ordinal, so readers must map it back through
            // SECOND_HAND_MOVEMENT.values(). Reordering that enum would change the meaning of
            // every stored config.
            secondHandDataMap
                    .putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL",
                            ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal());
            dataMap.putDataMap("SECOND_HAND_DATAMAP", secondHandDataMap);
        } else if (PresetsInfo.getDefaultPresetNameAtPosition(2) != null
                && PresetsInfo.getDefaultPresetNameAtPosition(2).equals(presetName)) {
            // Same accent color parsing as the second preset, with the third preset's resource.
            // The same exceptions apply if the string is missing or not a color.
            dataMap.putInt("ACCENT_COLOR", Color.parseColor(
                    context.getResources().getString(PresetsInfo
                            .DEFAULT_THREE_ACCENT_COLOR_RESOURCE_ID_DEFAULT)));

            // The date goes in the top south slot, and the left, right and bottom slots all show
            // the additional clock, each by its ContentArea ID.
            dataMap.putInt("TOP_CONTENT_AREA_SOUTH",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_DATE_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("LEFT_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("RIGHT_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("BOTTOM_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID
                            .getID());
        } else if (PresetsInfo.getDefaultPresetNameAtPosition(3) != null
                && PresetsInfo.getDefaultPresetNameAtPosition(3).equals(presetName)) {
            // Fourth preset accent color, read and parsed the same way as the two above.
            dataMap.putInt("ACCENT_COLOR", Color.parseColor(
                    context.getResources().getString(PresetsInfo
                            .DEFAULT_FOUR_ACCENT_COLOR_RESOURCE_ID_DEFAULT)));

            // Each of the four outer slots gets a different display: date in top south, calendar
            // on the left, additional clock on the right and watch battery at the bottom.
            dataMap.putInt("TOP_CONTENT_AREA_SOUTH",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_DATE_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("LEFT_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_CALENDAR_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("RIGHT_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_ADDITIONAL_CLOCK_IN_CONTENT_AREA_ID.getID());
            dataMap.putInt("BOTTOM_CONTENT_AREA",
                    ConfigValuesAndDefaults.ContentArea.DISPLAY_WATCH_BATTERY_IN_CONTENT_AREA_ID.getID());

            // The top north slot uses an ID from NorthContentArea, a separate enum from
            // ContentArea, so its values must not be mixed with the other slots' IDs.
            dataMap.putInt("TOP_CONTENT_AREA_NORTH",
                    ConfigValuesAndDefaults.NorthContentArea.DISPLAY_SMILEY_FILLED_LOGO_IN_NORTH_TOP_CONTENT_AREA
                            .getID());

            // Same copy-then-override pattern as the second hand. The shared snowfall default
            // stays untouched while this copy switches snowfall on and sets it to run all the
            // time.
            DataMap snowfallDataMap = new DataMap();

            snowfallDataMap.putAll(ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT);

            snowfallDataMap.putBoolean("SNOWFALL_ALL_THE_TIME", true);
            snowfallDataMap.putBoolean("SNOWFALL_ON_OR_OFF", true);
            dataMap.putDataMap("SNOWFALL_DATAMAP", snowfallDataMap);

            // This branch builds its own second-hand map rather than reusing the second preset's.
            // Each call therefore returns maps that share no changed DataMap object.
            DataMap secondHandDataMap = new DataMap();
            secondHandDataMap.putAll(ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT);
            secondHandDataMap
                    .putInt("SECOND_HAND_MOVEMENT_ENUM_ORDINAL",
                            ConfigValuesAndDefaults.SECOND_HAND_MOVEMENT.TICKING.ordinal());
            dataMap.putDataMap("SECOND_HAND_DATAMAP", secondHandDataMap);
        }

        // Whichever branch ran, the result always holds every default key plus that preset's
        // overrides.
        return dataMap;
    }

    /**
     * Writes the default wear-app lists into destinationDataMap through
     * CommUtils.putValueIntoDataMap, while setDefaultValuesForMissingConfigKeys fills the same
     * keys with addKeyIfMissing. The top-north list goes first under its own key. Then each
     * ContentArea constant is handled in declaration order, for the LEFT, TOP_SOUTH, RIGHT and
     * BOTTOM positions in that order.
     */
    public static void setDefaultForWearApps(final DataMap destinationDataMap) {
        CommUtils.putValueIntoDataMap("TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                ConfigValuesAndDefaults.TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST_DEFAULT,
                destinationDataMap);

        // Every position passes the same checks. A null entry, a null or empty key, the sentinel
        // "NO_WEAR_APPS_KEY_FOR_POSITION" or a null list means nothing is written for it. An empty
        // but non-null list is still written.
        for (final ConfigValuesAndDefaults.ContentArea currentContentArea
                : ConfigValuesAndDefaults.ContentArea.values()) {
            // These two locals are reused for all four positions and reassigned before each use,
            // so no value carries over from one position to the next.
            String keyForContentAreaWearAppsDataMap;
            ArrayList<DataMap> defaultWearAppsForContentAreaArrayList;

            final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListLeftForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.LEFT);

            if (keyAndDefaultWearAppArrayListLeftForCurrentContentArea != null) {
                keyForContentAreaWearAppsDataMap =
                        keyAndDefaultWearAppArrayListLeftForCurrentContentArea
                                .getKey();

                if (keyForContentAreaWearAppsDataMap != null
                        && !keyForContentAreaWearAppsDataMap.isEmpty()
                        && !keyForContentAreaWearAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListLeftForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.putValueIntoDataMap(keyForContentAreaWearAppsDataMap,
                                defaultWearAppsForContentAreaArrayList, destinationDataMap);
                    }
                }
            }

            // TOP_NORTH is not asked for here. Its list was already written above under
            // TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST.
            final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH);

            if (keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea != null) {
                keyForContentAreaWearAppsDataMap =
                        keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea.getKey();

                if (keyForContentAreaWearAppsDataMap != null
                        && !keyForContentAreaWearAppsDataMap.isEmpty()
                        && !keyForContentAreaWearAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.putValueIntoDataMap(keyForContentAreaWearAppsDataMap,
                                defaultWearAppsForContentAreaArrayList, destinationDataMap);
                    }
                }
            }

            // Same checks as LEFT and TOP_SOUTH, for the RIGHT position of the current area.
            final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListRightForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT);

            if (keyAndDefaultWearAppArrayListRightForCurrentContentArea != null) {
                keyForContentAreaWearAppsDataMap =
                        keyAndDefaultWearAppArrayListRightForCurrentContentArea.getKey();

                if (keyForContentAreaWearAppsDataMap != null
                        && !keyForContentAreaWearAppsDataMap.isEmpty()
                        && !keyForContentAreaWearAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListRightForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.putValueIntoDataMap(keyForContentAreaWearAppsDataMap,
                                defaultWearAppsForContentAreaArrayList, destinationDataMap);
                    }
                }
            }

            // Same checks again, for the BOTTOM position. This is the last position handled for
            // each area before the loop moves on to the next ContentArea constant.
            final AbstractMap.SimpleImmutableEntry<String, ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListBottomForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM);

            if (keyAndDefaultWearAppArrayListBottomForCurrentContentArea != null) {
                keyForContentAreaWearAppsDataMap =
                        keyAndDefaultWearAppArrayListBottomForCurrentContentArea.getKey();

                if (keyForContentAreaWearAppsDataMap != null
                        && !keyForContentAreaWearAppsDataMap.isEmpty()
                        && !keyForContentAreaWearAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListBottomForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.putValueIntoDataMap(keyForContentAreaWearAppsDataMap,
                                defaultWearAppsForContentAreaArrayList, destinationDataMap);
                    }
                }
            }
        }
    }


    /**
     * Configuration may have missing values, e.g. if a newer version adds new elements.
     * Every missing key is added with its default value from {@link ConfigValuesAndDefaults}.
     */
    public static void setDefaultValuesForMissingConfigKeys(DataMap dataMap,
            final Context context) {

        if (dataMap == null) {
            dataMap = new DataMap();
        }

        // The application context is taken once and used for the version map, resource strings and
        // the short app name. A null context throws NullPointerException here before any key is
        // added.
        Context applicationContext = context.getApplicationContext();

        // The version map is stored only when the key is absent. A config that already has one
        // keeps the version recorded when it was first filled, not the running app's version.
        CommUtils.addKeyIfMissing(dataMap, "WEARABLE_CONFIG_APP_VERSION_DATAMAP",
                Utils.getAppVersionDataMap(applicationContext));

        // Java evaluates the arguments before addKeyIfMissing runs. So the resource lookup and
        // color parsing happen on every call, even when ACCENT_COLOR is already present.
        CommUtils.addKeyIfMissing(dataMap, "ACCENT_COLOR",
                Utils.parseColor(applicationContext.getResources()
                        .getString(ConfigValuesAndDefaults.ACCENT_COLOR_HEX_STRING_RESOURCE_ID_DEFAULT)));

        CommUtils.addKeyIfMissing(dataMap, "FORCE_ENGLISH", ConfigValuesAndDefaults.FORCE_ENGLISH_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "CUSTOM_BRANDING_TEXT_DATAMAP",
                ConfigValuesAndDefaults.CUSTOM_BRANDING_TEXT_DATAMAP_DEFAULT);

        // Grouped settings such as the second hand and interactivity are added as whole DataMaps
        // under a single top-level key.
        CommUtils.addKeyIfMissing(dataMap, "SECOND_HAND_DATAMAP", ConfigValuesAndDefaults.SECOND_HAND_DATAMAP_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "INTERACTIVITY_DATAMAP", ConfigValuesAndDefaults.INTERACTIVITY_DATAMAP_DEFAULT);

        CommUtils
                .addKeyIfMissing(dataMap, "SNOWFALL_DATAMAP", ConfigValuesAndDefaults.SNOWFALL_DATAMAP_DATAMAP_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "AMBIENT_MODE_DATAMAP",
                ConfigValuesAndDefaults.AMBIENT_MODE_DATAMAP_DATAMAP_DEFAULT);

        CommUtils.addKeyIfMissing(dataMap, "BACKGROUND_DATAMAP",
                ConfigValuesAndDefaults.Background.BACKGROUND_DATAMAP_DEFAULT);

        CommUtils
                .addKeyIfMissing(dataMap, "DIAL_NUMERALS_DATAMAP", ConfigValuesAndDefaults.DIAL_NUMERALS_DATAMAP_DEFAULT);

        CommUtils
                .addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_MONOGRAM_DATAMAP",
                        ConfigValuesAndDefaults.TOP_CONTENT_AREA_MONOGRAM_DATAMAP_DEFAULT);

        // North and south top slots default from their own constants, and the outer slots follow.
        // Together the five slots cover every content position a preset can set.
        CommUtils
                .addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_NORTH", ConfigValuesAndDefaults.TOP_CONTENT_AREA_NORTH_DEFAULT);

        CommUtils
                .addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_SOUTH", ConfigValuesAndDefaults.TOP_CONTENT_AREA_SOUTH_DEFAULT);

        CommUtils.addKeyIfMissing(dataMap, "LEFT_CONTENT_AREA", ConfigValuesAndDefaults.LEFT_CONTENT_AREA_DEFAULT);

        CommUtils.addKeyIfMissing(dataMap, "RIGHT_CONTENT_AREA", ConfigValuesAndDefaults.RIGHT_CONTENT_AREA_DEFAULT);

        CommUtils.addKeyIfMissing(dataMap, "BOTTOM_CONTENT_AREA", ConfigValuesAndDefaults.BOTTOM_CONTENT_AREA_DEFAULT);

        // Screen sleep, hotword gravity and content-area minimizing are stored as enum ordinals,
        // while content slots store getID() values. Readers must decode each key the way it was
        // stored.
        CommUtils.addKeyIfMissing(dataMap, "SCREEN_SLEEP_ENUM_ORDINAL",
                ConfigValuesAndDefaults.DisplaySleep.LET_SYSTEM_DECIDE.ordinal());

        CommUtils.addKeyIfMissing(dataMap, "HOTWORD_INDICATOR_GRAVITY",
                ConfigValuesAndDefaults.HotwordIndicatorPositions.getDefaultEnum().ordinal());


        CommUtils.addKeyIfMissing(dataMap, "CONTENT_AREA_MINIMIZE_ENUM_ORDINAL", ConfigValuesAndDefaults.AutoMinimizeContentArea.getDefaultOrdinal());

        CommUtils.addKeyIfMissing(dataMap, "INTERACTIVITY_DATAMAP", ConfigValuesAndDefaults.INTERACTIVITY_DATAMAP_DEFAULT);


        // These locals are shared by all positions in the loop below, as in setDefaultForWearApps.
        String keyForContentAreaWeARAppsDataMap;
        ArrayList<DataMap> defaultWearAppsForContentAreaArrayList;

        // The top-north list is added on its own because the loop covers only the LEFT, TOP_SOUTH,
        // RIGHT and BOTTOM positions.
        CommUtils.addKeyIfMissing(dataMap, "TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST",
                ConfigValuesAndDefaults.TOP_NORTH_CONTENT_AREA_RELATED_WEAR_APPS_DATAMAP_ARRAY_LIST_DEFAULT);

        // Default wear apps for every position of every content area
        for (final ConfigValuesAndDefaults.ContentArea currentContentArea
                : ConfigValuesAndDefaults.ContentArea.values()) {
            // Same filtering as setDefaultForWearApps, but through addKeyIfMissing. A wear-app
            // list already stored for a position is kept, and only absent keys get the default
            // list.
            final AbstractMap.SimpleImmutableEntry<String , ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListLeftForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.LEFT);

            if (keyAndDefaultWearAppArrayListLeftForCurrentContentArea != null) {
                keyForContentAreaWeARAppsDataMap =
                        keyAndDefaultWearAppArrayListLeftForCurrentContentArea.getKey();

                if (keyForContentAreaWeARAppsDataMap != null
                        && !keyForContentAreaWeARAppsDataMap.isEmpty()
                        && !keyForContentAreaWeARAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListLeftForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.addKeyIfMissing(dataMap, keyForContentAreaWeARAppsDataMap,
                                defaultWearAppsForContentAreaArrayList);
                    }
                }
            }

            // TOP_SOUTH position of the current area. A null or sentinel key means this area
            // defines no wear apps there.
            final AbstractMap.SimpleImmutableEntry<String , ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.TOP_SOUTH);

            if (keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea != null) {
                keyForContentAreaWeARAppsDataMap =
                        keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea.getKey();

                if (keyForContentAreaWeARAppsDataMap != null
                        && !keyForContentAreaWeARAppsDataMap.isEmpty()
                        && !keyForContentAreaWeARAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListTopSouthForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.addKeyIfMissing(dataMap, keyForContentAreaWeARAppsDataMap,
                                defaultWearAppsForContentAreaArrayList);
                    }
                }
            }

            // RIGHT position, checked and added the same way.
            final AbstractMap.SimpleImmutableEntry<String , ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListRightForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.RIGHT);

            if (keyAndDefaultWearAppArrayListRightForCurrentContentArea != null) {
                keyForContentAreaWeARAppsDataMap =
                        keyAndDefaultWearAppArrayListRightForCurrentContentArea.getKey();

                if (keyForContentAreaWeARAppsDataMap != null
                        && !keyForContentAreaWeARAppsDataMap.isEmpty()
                        && !keyForContentAreaWeARAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListRightForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.addKeyIfMissing(dataMap, keyForContentAreaWeARAppsDataMap,
                                defaultWearAppsForContentAreaArrayList);
                    }
                }
            }

            // BOTTOM position, the last one added for each content area.
            final AbstractMap.SimpleImmutableEntry<String , ArrayList<DataMap>>
                    keyAndDefaultWearAppArrayListBottomForCurrentContentArea =
                    currentContentArea.getWearAppsForPosition(ConfigValuesAndDefaults.ContentAreaPositions.BOTTOM);

            if (keyAndDefaultWearAppArrayListBottomForCurrentContentArea != null) {
                keyForContentAreaWeARAppsDataMap =
                        keyAndDefaultWearAppArrayListBottomForCurrentContentArea.getKey();

                if (keyForContentAreaWeARAppsDataMap != null
                        && !keyForContentAreaWeARAppsDataMap.isEmpty()
                        && !keyForContentAreaWeARAppsDataMap
                        .equals("NO_WEAR_APPS_KEY_FOR_POSITION")) {

                    defaultWearAppsForContentAreaArrayList =
                            keyAndDefaultWearAppArrayListBottomForCurrentContentArea.getValue();

                    if (defaultWearAppsForContentAreaArrayList != null) {
                        CommUtils.addKeyIfMissing(dataMap, keyForContentAreaWeARAppsDataMap,
                                defaultWearAppsForContentAreaArrayList);
                    }
                }
            }
        }

        // The default top name is the app's short name, read through the application context. So
        // it follows the app's own strings rather than a constant.
        CommUtils.addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_WATCH_FACE_NAME",
                ThisApp.getAppNameShort(applicationContext));

        // Notification indicator and peek-card defaults. Like the other keys, each is added only
        // when the stored config lacks it.
        CommUtils
                .addKeyIfMissing(dataMap, "KEY_NOTIFICATION_INDICATOR_DATAMAP",
                        ConfigValuesAndDefaults.NOTIFICATION_INDICATOR_DATAMAP_DEFAULT);
        CommUtils
                .addKeyIfMissing(dataMap, "CARD_PEEK_MODE", ConfigValuesAndDefaults.CARD_PEEK_MODE_DEFAULT);
        CommUtils
                .addKeyIfMissing(dataMap, "PEEK_OPACITY_MODE", ConfigValuesAndDefaults.PEEK_OPACITY_MODE_DEFAULT);
        CommUtils
                .addKeyIfMissing(dataMap, "CARD_BACKGROUND_VISIBILITY", ConfigValuesAndDefaults.CARD_BACKGROUND_VISIBILITY_DEFAULT);


        // Ambient-mode peek settings, including whether the background is drawn under a visible
        // peek card.
        CommUtils
                .addKeyIfMissing(dataMap, "AMBIENT_PEEK_MODE", ConfigValuesAndDefaults.AMBIENT_PEEK_MODE_DEFAULT);
        CommUtils
                .addKeyIfMissing(dataMap, "DRAW_BACKGROUND_UNDER_PEEK_CARD_IN_AMBIENT_MODE_IF_VISIBLE",
                        ConfigValuesAndDefaults.DRAW_BACKGROUND_UNDER_PEEK_CARD_IN_AMBIENT_MODE_IF_VISIBLE_DEFAULT);


        // One additional-clock map is added per content area, with a single top entry rather than
        // separate north and south ones.
        CommUtils.addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", ConfigValuesAndDefaults.TOP_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", ConfigValuesAndDefaults.LEFT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", ConfigValuesAndDefaults.RIGHT_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP", ConfigValuesAndDefaults.BOTTOM_CONTENT_AREA_ADDITIONAL_CLOCK_DATAMAP_DEFAULT);


        // Step goals are stored as long values, so readers must fetch them as longs; each of the
        // four content areas gets a goal of ten thousand steps.
        CommUtils.addKeyIfMissing(dataMap, "TOP_CONTENT_AREA_STEP_COUNTER_GOAL", ConfigValuesAndDefaults.TOP_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "LEFT_CONTENT_AREA_STEP_COUNTER_GOAL", ConfigValuesAndDefaults.LEFT_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "RIGHT_CONTENT_AREA_STEP_COUNTER_GOAL", ConfigValuesAndDefaults.RIGHT_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT);
        CommUtils.addKeyIfMissing(dataMap, "BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL", ConfigValuesAndDefaults.BOTTOM_CONTENT_AREA_STEP_COUNTER_GOAL_DEFAULT);


        // Time at which the config was first filled with defaults
        CommUtils
                .addKeyIfMissing(dataMap, "CONFIG_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * The answer comes only from the append_nodeid_to_dataitem_path boolean resource read through
     * the application context. Nothing at run time can change it, though resource qualifiers could
     * supply a different value for another device configuration.
     */
    public static boolean shouldNodeIDBeAppendedToConfigDataItemPath(final Context
                                                                             context) {
        final Context applicationContext = context.getApplicationContext();

        return applicationContext.getResources().getBoolean(R.bool.append_nodeid_to_dataitem_path);
    }
}
