/*
 * Orders events by their start instant and tells whether two events start on the same calendar
 * date, comparing eight-digit year-month-day strings in the formatter's default zone.
 */
package com.prilanix.watch.face.ksana.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class CalendarEventComparator implements Comparator<CalendarEvent>, Serializable {

    public static final SimpleDateFormat YEAR_MONTH_DAY_FORMATTER = new SimpleDateFormat("yyyyMMdd");

    public CalendarEventComparator() {
    }

    @Override
    public int compare(CalendarEvent lhs, CalendarEvent rhs) {
        Date startDateFirst = lhs.getStart();
        Date startDateSecond = rhs.getStart();
        // Both events must have a start set; a null start fails here.
        return startDateFirst.compareTo(startDateSecond);
    }

    public static boolean isSameDay(CalendarEvent lhs, CalendarEvent rhs) {
        Date startDateFirst = lhs.getStart();
        Date startDateSecond = rhs.getStart();
        // The shared formatter uses the default zone, not the event zones, so two events count as
        // the same day when their starts fall on one date in that zone.
        String lhsDateDayPart = YEAR_MONTH_DAY_FORMATTER.format(startDateFirst);
        String rhsDaysDayPart = YEAR_MONTH_DAY_FORMATTER.format(startDateSecond);
        return lhsDateDayPart.equals(rhsDaysDayPart);
    }
}
