/*
 * Holds one calendar event instance as read from the calendar provider's instances view, keeping
 * start and end both as Date values and as GregorianCalendar copies that setStart and setEnd keep
 * in step. The timezone setters point the calendars and the HH:mm formatters at the event's own
 * zones, so formatted times, day comparisons and durations follow those zones rather than the
 * device's. mStart and mEnd stay null until their setters run, so the format and toString methods
 * expect both to have been set.
 */
package com.prilanix.watch.face.ksana.data;

import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarEvent implements Cloneable {
    /**
     * Projection for an instances query, one column per field this class can hold, from the event
     * ID and times through zones, all-day flag, colour, location and the user's own attendance
     * status.
     */
    public static final String[] EVENT_INSTANCE_PROJECTION_COLUMNS = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.EVENT_END_TIMEZONE,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS
    };
    private long mEventID;
    private String mTitle = "";
    private String mDescription = "";
    private String mEventTimezone = "";
    private String mEventEndTimezone = "";
    private Date mStart;
    private Date mEnd;
    private boolean mIsAllDay;
    private String mDisplayColor = "";
    private String mLocation = "";
    /**
     * Calendar views of mStart and mEnd, used for the day and duration calculations; each carries
     * the zone given to setTimezone or setEndTimezone.
     */
    private GregorianCalendar mEventCalendarStart = new GregorianCalendar();
    private GregorianCalendar mEventCalendarEnd = new GregorianCalendar();
    private int mMyAttendeeStatus;


    /**
     * Start and end get their own formatter so that an event whose end zone differs from its start
     * zone prints each time in its own zone.
     */
    public final SimpleDateFormat mStartTimeHourMinutesFormatter = new SimpleDateFormat("HH:mm");
    public final SimpleDateFormat mEndTimeHourMinutesFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Year and day-of-year are read from each calendar in its own zone, so 23:30 on the last day
     * of a year to 00:30 the next day differs in both fields and returns true, even though the
     * event lasts an hour.
     */
    public boolean spansMoreThanOneDay() {
        return !(mEventCalendarStart.get(Calendar.YEAR) == mEventCalendarEnd.get(Calendar.YEAR)) || !(mEventCalendarStart.get(Calendar.DAY_OF_YEAR) == mEventCalendarEnd.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The span is cut to whole minutes and then integer-divided by 60, so 90 minutes gives 1 and
     * 59 minutes gives 0; an end before the start gives a negative span, truncated toward zero
     * (-90 minutes gives -1).
     */
    public long getDurationInHour() {
        long milliseconds = mEventCalendarEnd.getTimeInMillis() - mEventCalendarStart.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toMinutes(milliseconds) / 60;
    }

    /**
     * Returns the event's own calendar object, not a copy, so changing it changes what
     * spansMoreThanOneDay and getDurationInHour see.
     */
    public GregorianCalendar getStartDateCalendar() {
        return mEventCalendarStart;
    }

    public GregorianCalendar getEndDateCalendar() {
        return mEventCalendarEnd;
    }

    public String getFormattedEventStartDate() {
        return mStartTimeHourMinutesFormatter.format(getStart());
    }

    public String getFormattedEventEndDate() {
        return mEndTimeHourMinutesFormatter.format(getEnd());
    }

    /**
     * Prints only ID, title, description and the raw start and end Dates; zones, colour, location
     * and attendance are left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        sb.append(this.getClass().getName()).append(" PRINT {").append(newLine);
        sb.append(" ID: ").append(getEventID()).append(newLine);
        sb.append(" Title: ").append(getTitle()).append(newLine);
        sb.append(" Description: ").append(getDescription()).append(newLine);
        sb.append(" Start date: ").append(getStart()).append(newLine);
        sb.append(" End date: ").append(getEnd()).append(newLine);
        sb.append("}");
        return sb.toString();
    }

    //Getters & setters
    public long getEventID() {
        return mEventID;
    }

    public void setEventID(long eventId) {
        mEventID = eventId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A null zone only clears the stored string and leaves the calendar and formatter zones as
     * they were. An empty string skips the formatter but still reaches TimeZone.getTimeZone for
     * the calendar, which falls back to GMT for IDs it does not recognise.
     */
    public void setTimezone(String timeZone) {
        if (timeZone == null) {
            mEventTimezone = "";
            return;
        } else if (!timeZone.isEmpty()) {
            mStartTimeHourMinutesFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        mEventCalendarStart.setTimeZone(TimeZone.getTimeZone(timeZone));
        mEventTimezone = timeZone;
    }

    /**
     * Same rules as setTimezone, applied to the end calendar and end formatter.
     */
    public void setEndTimezone(String endTimeZone) {
        if (endTimeZone == null) {
            mEventEndTimezone = "";
            return;
        } else if (!endTimeZone.isEmpty()) {
            mEndTimeHourMinutesFormatter.setTimeZone(TimeZone.getTimeZone(endTimeZone));
        }
        mEventCalendarEnd.setTimeZone(TimeZone.getTimeZone(endTimeZone));
        mEventEndTimezone = endTimeZone;
    }

    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        // The calendar is updated before the field, so a null date fails in setTime and leaves
        // mStart unchanged.
        mEventCalendarStart.setTime(start);
        mStart = start;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEventCalendarEnd.setTime(end);
        mEnd = end;
    }

    public boolean isAllDay() {
        return mIsAllDay;
    }

    public void setAllDay(boolean isAllDay) {
        mIsAllDay = isAllDay;
    }

    public void setDisplayColor(String displayColor) {
        mDisplayColor = displayColor;
    }

    public void setLocation(String eventLocation) {
        mLocation = eventLocation;
    }

    public void setMyAttendeeStatus(int attendeeStatus) {
        mMyAttendeeStatus = attendeeStatus;
    }
}
