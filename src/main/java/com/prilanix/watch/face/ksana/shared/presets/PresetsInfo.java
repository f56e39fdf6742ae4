/*
 * Defines the keys for watch face preset data carried in Wearable DataMaps, the built-in presets,
 * and helpers that read them. A preset-info map holds one list of description maps under a single
 * key. Each description carries a name, a user-saved flag, a text, tags and a saved timestamp.
 * Name lookups scan that list for the first entry whose name equals the requested one, and the
 * tag, text, timestamp and removal helpers build on that lookup. The nested Paths class turns
 * preset names into data item paths, and the index checks compare names against fixed positions in
 * the built-in list.
 */
package com.prilanix.watch.face.ksana.shared.presets;

import android.net.Uri;

import com.prilanix.watch.face.ksana.shared.R;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Calendar;

public final class PresetsInfo {
    private static final String TAG = "PresetInfo";

    /**
     * These strings are the keys under which preset data sits in DataMaps, so changing one means
     * maps written with the old key no longer yield that value.
     */
    public static final String KEY_INTERNAL_PRESET_NAME = "INTERNAL_PRESET_NAME";
    public static final String KEY_INTERNAL_PRESET_DESCRIPTION = "INTERNAL_PRESET_DESCRIPTION";
    public static final String KEY_INTERNAL_IS_USER_SAVED_PRESET = "INTERNAL_IS_USER_SAVED_PRESET";

    public static final String KEY_INTERNAL_PRESET_TAGS = "INTERNAL_PRESET_TAGS";
    public static final String KEY_INTERNAL_PRESET_SAVED_TIMESTAMP = "INTERNAL_PRESET_SAVED_TIMESTAMP";
    /**
     * Key of the single list inside a preset-info map; every name lookup in this class reads the
     * descriptions through it.
     */
    public static final String KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST = "WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST";

    public static final String KEY_PRESET_PREVIEW_ASSET = "PRESET_PREVIEW_ASSET";

    /**
     * These are string resource IDs, not colour values; they must be resolved through the app's
     * Resources before use.
     */
    public static final int DEFAULT_TWO_ACCENT_COLOR_RESOURCE_ID_DEFAULT = R.string.color_hex_orange;
    public static final int DEFAULT_THREE_ACCENT_COLOR_RESOURCE_ID_DEFAULT = R.string.color_hex_blue_crayola;
    public static final int DEFAULT_FOUR_ACCENT_COLOR_RESOURCE_ID_DEFAULT = R.string.color_hex_red;

    /**
     * Filled by the static block below in a fixed order, and the position-based helpers rely on
     * that order: index 0 "Ksana Sweep", 1 "Ksana Orange", 2 "Ksana Travel", 3 "Ksana Claus".
     */
    private static final ArrayList<DataMap> DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST = new ArrayList<>();

    static {
        DataMap defaultWearablePresetDescription0 = new DataMap();
        defaultWearablePresetDescription0.putString(KEY_INTERNAL_PRESET_NAME, "Ksana Sweep");
        // Built-in entries are flagged as not user-saved; isUserSavedPreset reads this flag from a
        // description map.
        defaultWearablePresetDescription0.putBoolean(KEY_INTERNAL_IS_USER_SAVED_PRESET, false);

        defaultWearablePresetDescription0.putString(KEY_INTERNAL_PRESET_DESCRIPTION, "Built-in preset. Features a step counter, " +
                "date & watch battery. Sweep second hand. Applying this preset gives the same configuration as when restoring Ksana to default.");
        ArrayList<String> tagsList0 = new ArrayList<>();
        tagsList0.add("date");
        tagsList0.add("stepcounter");
        tagsList0.add("batteryindicator");
        tagsList0.add("sweepsecondhand");
        // Calendar.getInstance starts at the current moment and only year, month and day are set,
        // so the stored timestamp also carries the hour, minute, second and millisecond at class
        // load, in the default time zone.
        Calendar saveDateCalendar0 = Calendar.getInstance();
        saveDateCalendar0.set(Calendar.YEAR, 2016);
        saveDateCalendar0.set(Calendar.MONTH, Calendar.MAY);
        saveDateCalendar0.set(Calendar.DAY_OF_MONTH, 17);
        defaultWearablePresetDescription0.putStringArrayList(KEY_INTERNAL_PRESET_TAGS, tagsList0);
        defaultWearablePresetDescription0.putLong(KEY_INTERNAL_PRESET_SAVED_TIMESTAMP, saveDateCalendar0.getTimeInMillis());

        // The order of these add calls sets each preset's index in the default list.
        DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST.add(defaultWearablePresetDescription0);

        DataMap defaultWearablePresetDescription1 = new DataMap();
        defaultWearablePresetDescription1.putString(KEY_INTERNAL_PRESET_NAME, "Ksana Orange");
        defaultWearablePresetDescription1.putBoolean(KEY_INTERNAL_IS_USER_SAVED_PRESET, false);
        defaultWearablePresetDescription1.putString(KEY_INTERNAL_PRESET_DESCRIPTION, "Built in preset. " +
                "Features a step counter, date & combined watch -phone battery indicators.");
        ArrayList<String> tagsList1 = new ArrayList<>();
        tagsList1.add("date");
        tagsList1.add("stepcounter");
        tagsList1.add("batteryindicator");
        Calendar saveDateCalendar1 = Calendar.getInstance();
        saveDateCalendar1.set(Calendar.YEAR, 2016);
        saveDateCalendar1.set(Calendar.MONTH, Calendar.MAY);
        saveDateCalendar1.set(Calendar.DAY_OF_MONTH, 16);
        defaultWearablePresetDescription1.putStringArrayList(KEY_INTERNAL_PRESET_TAGS, tagsList1);
        defaultWearablePresetDescription1.putLong(KEY_INTERNAL_PRESET_SAVED_TIMESTAMP, saveDateCalendar1.getTimeInMillis());

        DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST.add(defaultWearablePresetDescription1);

        DataMap defaultWearablePresetDescription2 = new DataMap();
        defaultWearablePresetDescription2.putString(KEY_INTERNAL_PRESET_NAME, "Ksana Travel");
        defaultWearablePresetDescription2.putBoolean(KEY_INTERNAL_IS_USER_SAVED_PRESET, false);

        defaultWearablePresetDescription2.putString(KEY_INTERNAL_PRESET_DESCRIPTION, "Built in preset. Features 3 additional clocks & date.");
        ArrayList<String> tagsList2 = new ArrayList<>();
        tagsList2.add("travel");
        tagsList2.add("gmt");
        tagsList2.add("worldclocks");
        Calendar saveDateCalendar2 = Calendar.getInstance();
        saveDateCalendar2.set(Calendar.YEAR, 2016);
        saveDateCalendar2.set(Calendar.MONTH, Calendar.MAY);
        saveDateCalendar2.set(Calendar.DAY_OF_MONTH, 15);
        defaultWearablePresetDescription2.putStringArrayList(KEY_INTERNAL_PRESET_TAGS, tagsList2);
        defaultWearablePresetDescription2.putLong(KEY_INTERNAL_PRESET_SAVED_TIMESTAMP, saveDateCalendar2.getTimeInMillis());

        DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST.add(defaultWearablePresetDescription2);

        DataMap defaultWearablePresetDescription3 = new DataMap();
        defaultWearablePresetDescription3.putString(KEY_INTERNAL_PRESET_NAME, "Ksana Claus");
        defaultWearablePresetDescription3.putBoolean(KEY_INTERNAL_IS_USER_SAVED_PRESET, false);
        defaultWearablePresetDescription3.putString(KEY_INTERNAL_PRESET_DESCRIPTION, "Built in christmas preset. Features a smiley emoji logo, " +
                "date, calendar, additional clock, watch battery indicator, and a light snowfall.");
        ArrayList<String> tagsList3 = new ArrayList<>();
        tagsList3.add("christmas");
        tagsList3.add("fatherchristmas");
        tagsList3.add("snow");
        tagsList3.add("hohoho");
        Calendar saveDateCalendar3 = Calendar.getInstance();
        saveDateCalendar3.set(Calendar.YEAR, 1864);
        saveDateCalendar3.set(Calendar.MONTH, Calendar.DECEMBER);
        saveDateCalendar3.set(Calendar.DAY_OF_MONTH, 25);
        defaultWearablePresetDescription3.putStringArrayList(KEY_INTERNAL_PRESET_TAGS, tagsList3);
        // The year set here lies before the epoch, so this entry's stored timestamp is negative
        // and sorts before the others when ordered by time.
        defaultWearablePresetDescription3.putLong(KEY_INTERNAL_PRESET_SAVED_TIMESTAMP, saveDateCalendar3.getTimeInMillis());

        DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST.add(defaultWearablePresetDescription3);
    }


    private static final DataMap DEFAULT_PRESET_INFO;

    static {
        // Java runs static initializers in text order, so the list was filled by the block above
        // before this point; moving this block above that one would store an empty list.
        DEFAULT_PRESET_INFO = new DataMap();
        DEFAULT_PRESET_INFO.putDataMapArrayList(KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST,
                DEFAULT_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST);
    }

    private PresetsInfo() {
    }

    /**
     * A null name throws IllegalArgumentException even when presetInfo is null. A null presetInfo,
     * a missing list or no match gives null. Entries without a name are skipped, and when two
     * entries share a name the first in list order is returned.
     */
    public static DataMap getPresetDescriptionDataMap(DataMap presetInfo, String presetNameOfItemToLookFor) {
        DataMap returnValue = null;
        if (presetNameOfItemToLookFor == null) {
            throw new IllegalArgumentException("presetNameOfItemToLookFor cannot be NULL");
        }
        if (presetInfo != null) {
            ArrayList<DataMap> wearablePresetDescriptionDataMapsArrayList =
                    presetInfo.getDataMapArrayList(PresetsInfo.KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST);
            if (wearablePresetDescriptionDataMapsArrayList != null) {
                for (DataMap dataMap : wearablePresetDescriptionDataMapsArrayList) {
                    String nameOfPreset = dataMap.getString(KEY_INTERNAL_PRESET_NAME);
                    if (nameOfPreset != null) {
                        if (presetNameOfItemToLookFor.equals(nameOfPreset)) {
                            returnValue = dataMap;
                            break;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Finds the entry by name, then reads the list again and removes the entry with
     * ArrayList.remove(Object), which matches by equals. The result is whether that list changed;
     * a null name throws through the lookup, and no match gives false.
     */
    public static boolean removePresetDescriptionDataMap(DataMap presetInfo, String presetNameOfItemToLookFor) {
        boolean returnValue = false;
        DataMap presetDescriptionDataMap = getPresetDescriptionDataMap(presetInfo, presetNameOfItemToLookFor);
        if (presetDescriptionDataMap != null) {
            ArrayList<DataMap> wearablePresetDescriptionDataMapsArrayList = getWearablePresetDescriptionDataMapsArrayList(presetInfo);
            if (wearablePresetDescriptionDataMapsArrayList != null) {
                returnValue = wearablePresetDescriptionDataMapsArrayList.remove(presetDescriptionDataMap);
            }
        }
        return returnValue;
    }

    /**
     * A null name throws. An unknown name gives null, and so does a matching entry that has no
     * tags key.
     */
    public static ArrayList<String> getTagsFromPresetDescriptionDataMap(DataMap presetInfo, String presetNameOfItemToLookFor) {
        ArrayList<String> returnValue = null;
        if (presetNameOfItemToLookFor == null) {
            throw new IllegalArgumentException("presetNameOfItemToLookFor cannot be NULL");
        }
        DataMap presetDescriptionDataMap = getPresetDescriptionDataMap(presetInfo, presetNameOfItemToLookFor);
        if (presetDescriptionDataMap != null) {
            returnValue = presetDescriptionDataMap.getStringArrayList(KEY_INTERNAL_PRESET_TAGS);
        }
        return returnValue;
    }

    /**
     * Same lookup as the tag getter; null comes back when there is no match or when the entry has
     * no text stored.
     */
    public static String getDescriptionFromPresetDescriptionDataMap(DataMap presetInfo, String presetNameOfItemToLookFor) {
        String returnValue = null;
        if (presetNameOfItemToLookFor == null) {
            throw new IllegalArgumentException("presetNameOfItemToLookFor cannot be NULL");
        }
        DataMap presetDescriptionDataMap = getPresetDescriptionDataMap(presetInfo, presetNameOfItemToLookFor);
        if (presetDescriptionDataMap != null) {
            returnValue = presetDescriptionDataMap.getString(KEY_INTERNAL_PRESET_DESCRIPTION);
        }
        return returnValue;
    }

    /**
     * Gives 0 when presetInfo is null or no entry matches; DataMap.getLong also yields 0 for a
     * missing key, so a 0 result alone does not show which case occurred.
     */
    public static long getTimeStampFromPresetDescriptionDataMap(DataMap presetInfo, String presetNameOfItemToLookFor) {
        long returnValue = 0;
        if (presetNameOfItemToLookFor == null) {
            throw new IllegalArgumentException("presetNameOfItemToLookFor cannot be NULL");
        }
        DataMap presetDescriptionDataMap = getPresetDescriptionDataMap(presetInfo, presetNameOfItemToLookFor);
        if (presetDescriptionDataMap != null) {
            returnValue = presetDescriptionDataMap.getLong(KEY_INTERNAL_PRESET_SAVED_TIMESTAMP);
        }
        return returnValue;
    }

    /**
     * Builds a new list on each call, in built-in order, so index 0 is "Ksana Sweep"; adding to or
     * removing from the result does not change the defaults.
     */
    public static ArrayList<String> getDefaultPresetNames() {
        ArrayList<String> returnValue = new ArrayList<>();
        ArrayList<DataMap> defaultWearablePresetDescriptionDataMapsArrayList = getDefaultWearablePresetDescriptionDataMapsArrayList();
        for (DataMap dataMap1 : defaultWearablePresetDescriptionDataMapsArrayList) {
            returnValue.add(dataMap1.getString(KEY_INTERNAL_PRESET_NAME));
        }
        return returnValue;
    }

    /**
     * A negative index gives the empty string. An index from 0 to 3 gives that preset's name, e.g.
     * 2 gives "Ksana Travel". An index of 4 or more throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    public static String getDefaultPresetNameAtPosition(int presetIndex) {
        String returnValue = "";
        if(presetIndex > -1) {
            returnValue = getDefaultWearablePresetDescriptionDataMapsArrayList().get(presetIndex).getString(KEY_INTERNAL_PRESET_NAME);
        }
        return returnValue;
    }

    /**
     * Maps presets to data item paths: the preset info sits at one fixed path, and each stored
     * preset at the base path followed by its URI-encoded name.
     */
    public static class Paths {
        public static final String PATH_PRESET_INFO = "/presets_info_path";
        private static final String PATH_STORED_PRESETS_BASE_PATH = "/presets_stored_path_";

        /**
         * presetInfo must be non-null here, as it is read without a check. A null name throws
         * IllegalArgumentException. No matching entry gives null; a match gives the path built
         * from the matched name, which equals the requested one.
         */
        public static String getStoredPresetsPathForItemWithThisName(DataMap presetInfo, String presetNameOfItemToLookFor) {
            String returnPresetsStoredPresetsPath = null;
            if (presetNameOfItemToLookFor == null) {
                throw new IllegalArgumentException("presetNameOfItemToLookFor cannot be NULL");
            }
            ArrayList<DataMap> wearablePresetDescriptionDataMapsArrayList =
                    presetInfo.getDataMapArrayList(PresetsInfo.KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST);
            if (wearablePresetDescriptionDataMapsArrayList != null) {
                for (DataMap dataMap : wearablePresetDescriptionDataMapsArrayList) {
                    String nameOfPreset = dataMap.getString(PresetsInfo.KEY_INTERNAL_PRESET_NAME);
                    if (nameOfPreset != null) {
                        if (presetNameOfItemToLookFor.equals(nameOfPreset)) {
                            returnPresetsStoredPresetsPath = createPathForPreset(nameOfPreset);
                            break;
                        }
                    }
                }
            }
            return returnPresetsStoredPresetsPath;
        }

        /**
         * Uri.encode escapes spaces and other reserved characters, so "Ksana Sweep" becomes
         * "/presets_stored_path_Ksana%20Sweep"; the same name always yields the same path.
         */
        public static String createPathForPreset(String nameOfPreset) {
            if (nameOfPreset == null) {
                throw new IllegalArgumentException("name cannot be NULL");
            }
            return PATH_STORED_PRESETS_BASE_PATH + Uri.encode(nameOfPreset);
        }

        /**
         * One path per built-in preset, in the same order as getDefaultPresetNames, so position i
         * here matches name i there.
         */
        public static ArrayList<String> getDefaultConfigPresetPaths() {
            ArrayList<String> defaultPresetNames = getDefaultPresetNames();
            ArrayList<String> returnValue = new ArrayList<>();
            for (int x = 0; x < defaultPresetNames.size(); x++) {
                returnValue.add(Paths.createPathForPreset(defaultPresetNames.get(x)));
            }
            return returnValue;
        }
    }

    /**
     * Checks only the built-in list, by exact and case-sensitive name; a null name gives false
     * because String.equals(null) is false.
     */
    public static boolean isDefaultPreset(String nameOfPreset) {
        boolean returnValue = false;
        ArrayList<DataMap> wearablePresetDescriptionDataMapsArrayList =
                getDefaultWearablePresetDescriptionDataMapsArrayList();
        for (DataMap dataMap : wearablePresetDescriptionDataMapsArrayList) {
            String nameOfPresetInLoop = dataMap.getString(KEY_INTERNAL_PRESET_NAME);
            if (nameOfPresetInLoop != null) {
                if (nameOfPresetInLoop.equals(nameOfPreset)) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Takes a single description map, not a preset-info map; a missing flag reads as false, as
     * DataMap.getBoolean defaults to false.
     */
    public static boolean isUserSavedPreset(DataMap presetInfo) {
        return presetInfo.getBoolean(KEY_INTERNAL_IS_USER_SAVED_PRESET);
    }

    /**
     * This and the next three checks each compare against one fixed index of the built-in list,
     * behind a size check, so a list too short for that index gives false rather than an
     * exception. Each call rebuilds the default list, here up to twice.
     */
    public static boolean isFirstDefaultPreset(String nameOfPreset) {
        boolean returnValue = false;
        if (getDefaultWearablePresetDescriptionDataMapsArrayList().size() > 0) {
            String nameOfFirstPreset = getDefaultWearablePresetDescriptionDataMapsArrayList().get(0).getString(KEY_INTERNAL_PRESET_NAME);
            if (nameOfFirstPreset != null) {
                returnValue = nameOfFirstPreset.equals(nameOfPreset);
            }
        }
        return returnValue;
    }

    /**
     * Same check for index 1; this one also passes over a null entry at that position.
     */
    public static boolean isSecondDefaultPreset(String nameOfPreset) {
        boolean returnValue = false;
        if (getDefaultWearablePresetDescriptionDataMapsArrayList().size() > 1) {
            DataMap dataMap = getDefaultWearablePresetDescriptionDataMapsArrayList().get(1);
            if (dataMap != null) {
                String nameOfSecondPreset = dataMap.getString(KEY_INTERNAL_PRESET_NAME);
                if (nameOfSecondPreset != null) {
                    returnValue = nameOfSecondPreset.equals(nameOfPreset);
                }
            }
        }
        return returnValue;
    }

    public static boolean isThirdDefaultPreset(String nameOfPreset) {
        boolean returnValue = false;
        if (getDefaultWearablePresetDescriptionDataMapsArrayList().size() > 2) {
            String nameOfFirstPreset = getDefaultWearablePresetDescriptionDataMapsArrayList().get(2).getString(KEY_INTERNAL_PRESET_NAME);
            if (nameOfFirstPreset != null) {
                returnValue = nameOfFirstPreset.equals(nameOfPreset);
            }
        }
        return returnValue;
    }

    public static boolean isFourthDefaultPreset(String nameOfPreset) {
        boolean returnValue = false;
        if (getDefaultWearablePresetDescriptionDataMapsArrayList().size() > 3) {
            String nameOfFirstPreset = getDefaultWearablePresetDescriptionDataMapsArrayList().get(3).getString(KEY_INTERNAL_PRESET_NAME);
            if (nameOfFirstPreset != null) {
                returnValue = nameOfFirstPreset.equals(nameOfPreset);
            }
        }
        return returnValue;
    }

    // Returns a fresh copy so callers cannot modify the default presets.
    public static ArrayList<DataMap> getDefaultWearablePresetDescriptionDataMapsArrayList() {
        // putAll puts the built-in entries into a new DataMap, and the list is read back from that
        // map, not from the static list field.
        DataMap tempDataMap = new DataMap();
        tempDataMap.putAll(PresetsInfo.DEFAULT_PRESET_INFO);
        ArrayList<DataMap> wearablePresetDescriptionDataMapsArrayList = tempDataMap.getDataMapArrayList(KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST);
        // A missing list gives an empty list rather than null, so callers can iterate straight
        // away; with the static blocks above the list holds four entries.
        if (wearablePresetDescriptionDataMapsArrayList == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(wearablePresetDescriptionDataMapsArrayList);
    }

    /**
     * Gives null for a null or empty presetInfo and also when the list key is absent, so callers
     * must check before iterating.
     */
    public static ArrayList<DataMap> getWearablePresetDescriptionDataMapsArrayList(DataMap presetInfo) {
        ArrayList<DataMap> returnValue = null;
        if (presetInfo != null) {
            if (!presetInfo.isEmpty()) {
                returnValue = presetInfo.getDataMapArrayList(KEY_WEARABLE_PRESET_DESCRIPTION_DATAMAPS_ARRAY_LIST);
            }
        }
        return returnValue;
    }

    /**
     * Hands back the shared static map itself, so anything a caller puts into it is seen by every
     * later call that reads the defaults.
     */
    public static DataMap getDefaultPresetInfo() {
        return DEFAULT_PRESET_INFO;
    }
}
