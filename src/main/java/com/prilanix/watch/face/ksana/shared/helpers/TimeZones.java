/*
 * Builds two lists of TimeZone objects once, when the class loads. The first holds every ID the
 * runtime reports, in the order it returns them. The second is meant for picking a zone: GMT, the
 * device's default zone, and zones under eight continent or ocean regions, sorted by ID. If fewer
 * than ten zones pass that filter, the second list is replaced by the first.
 */
package com.prilanix.watch.face.ksana.shared.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public final class TimeZones {
    public static final String[] AVAILABLE_TIME_ZONE_IDS = TimeZone.getAvailableIDs();

    public static final String GREENWICH_MEAN_TIME_ID = "GMT";
    public static final String TIMEZONE_ID_PREFIXES = "^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*";
    public static final List<TimeZone> AVAILABLE_TIME_ZONES;
    /**
     * Not final because the fallback at the end of the static block may reassign it.
     */
    public static List<TimeZone> AVAILABLE_CONTINENT_TIME_ZONES;

    static {
        List<TimeZone> allTimeZones = new ArrayList<>();
        List<TimeZone> usableContinentTimeZones = new ArrayList<>();

        for (int i = 0; i < AVAILABLE_TIME_ZONE_IDS.length; i++) {
            TimeZone timeZone = TimeZone.getTimeZone(AVAILABLE_TIME_ZONE_IDS[i]);
            allTimeZones.add(timeZone);
            // GMT and the default zone are kept even when their IDs have no region prefix, so a
            // default such as "UTC" still appears. The default is read while the class loads.
            if (AVAILABLE_TIME_ZONE_IDS[i].equals(GREENWICH_MEAN_TIME_ID)
                    || TimeZone.getDefault().getID().equals(AVAILABLE_TIME_ZONE_IDS[i])) {
                usableContinentTimeZones.add(timeZone);
            } else {
                // matches needs the whole ID to fit the pattern: "Europe/Paris" passes, while
                // "EST" and "Etc/GMT+1" do not.
                if (AVAILABLE_TIME_ZONE_IDS[i].matches(TIMEZONE_ID_PREFIXES)) {
                    usableContinentTimeZones.add(timeZone);
                }
            }
        }
        AVAILABLE_TIME_ZONES = allTimeZones;
        System.currentTimeMillis();
        // Plain string order of IDs, so "America/..." entries come before "Europe/..."; the full
        // list keeps the runtime's order.
        Collections.sort(usableContinentTimeZones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone lhs, TimeZone rhs) {
                return lhs.getID().compareTo(rhs.getID());
            }
        });

        AVAILABLE_CONTINENT_TIME_ZONES = usableContinentTimeZones;

        // With fewer than 10 continent timezones, fall back to all timezones that are available.
        if (AVAILABLE_CONTINENT_TIME_ZONES.size() < 10) {
            AVAILABLE_CONTINENT_TIME_ZONES = AVAILABLE_TIME_ZONES;
        }
    }

    private TimeZones() {
    }
}
