/*
 * Holds the date and time patterns used for clock text: day/month, 24-hour and 12-hour times with
 * or without seconds, and two time zone styles. Each pattern comes both as a ready
 * SimpleDateFormat and as a plain string for callers that build their own formatter. Each
 * formatter object is built once at class load and shared by every caller.
 */
package com.prilanix.watch.face.ksana.shared.helpers;

import java.text.SimpleDateFormat;

public final class Formatters {
    /**
     * Built with the one-argument constructor, so it takes the default locale and time zone in
     * force when the class loads; later changes to those defaults do not reach it unless a caller
     * sets them on it.
     */
    public static final SimpleDateFormat TINY_DATE_FORMATTER = new SimpleDateFormat("dd/MM");
    public static final String DAY_MONTH_PATTERN_STRING = "dd/MM";

    public static final SimpleDateFormat ADDITIONAL_DIGITAL_CLOCK_FORMATTER_WITHOUT_SECONDS_FORMATTER = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat ADDITIONAL_DIGITAL_CLOCK_FORMATTER_WITH_SECONDS_FORMATTER = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat ADDITIONAL_DIGITAL_CLOCK_FORMATTER_WITHOUT_SECONDS_FORMATTER_TWELVE_HOUR = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat ADDITIONAL_DIGITAL_CLOCK_FORMATTER_WITH_SECONDS_FORMATTER_TWELVE_HOUR = new SimpleDateFormat("hh:mm:ss");


    public static final SimpleDateFormat ADDITIONAL_CLOCK_TIME_ZONE_FORMATTER = new SimpleDateFormat("ZZZZ");
    public static final SimpleDateFormat ADDITIONAL_CLOCK_TIME_ZONE_FORMATTER_SHORT = new SimpleDateFormat("ZZZZZ");

    public static final String HOUR_MINUTES_PATTERN_STRING = "HH:mm";
    public static final String HOUR_MINUTES_SECONDS_PATTERN_STRING = "HH:mm:ss";
    public static final String TWELVE_HOUR_MINUTES_PATTERN_STRING = "hh:mm";
    public static final String TWELVE_HOUR_MINUTES_SECONDS_PATTERN_STRING = "hh:mm:ss";

    public static final String GMT_TIME_ZONE_PATTERN_STRING = "ZZZZ";
    public static final String NO_GMT_TIME_ZONE_PATTERN_STRING = "ZZZZZ";

    /**
     * Private so the class is only a holder of constants and is never instantiated.
     */
    private Formatters(){}
}
