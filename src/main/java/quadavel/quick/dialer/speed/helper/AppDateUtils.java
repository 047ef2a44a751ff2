/*
 * Date and duration formatting helpers for display. millisToDate turns a millisecond timestamp
 * string into a relative or absolute label. It uses local-midnight day counts from
 * getTimeUnitDiffToDays, the locale from ThemeHelper and the device's 12/24-hour setting.
 * formatIntoHHMMSS and useWhichStrings split the same seconds value into hours, minutes and
 * seconds, one building a clock string and the other choosing the matching unit label.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.text.format.DateFormat;

import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppDateUtils {

    public static long TIME_TAKEN_ACTIVITY = 0;

    /**
     * Compares only the year field, so any two dates in the same calendar year match.
     */
    public static boolean isSameYear(Calendar thisDate, Calendar otherDate) {
        return thisDate.get(Calendar.YEAR) == otherDate.get(Calendar.YEAR);
    }

    /**
     * Counts whole days since the epoch in the device's time zone, so the result is the number of
     * local midnights crossed. Example: 23:00 and 01:00 the next day, only two hours apart, give 1.
     */
    public static long getTimeUnitDiffToDays(long millis1, long millis2, TimeUnit unit) {
        TimeZone zone = TimeZone.getDefault();
        return TimeUnit.MILLISECONDS.toDays(millis1 + zone.getOffset(millis1))
                - TimeUnit.MILLISECONDS.toDays(millis2 + zone.getOffset(millis2));
    }

    /**
     * True when both instants fall on the same local calendar day, compared field by field in the
     * default time zone.
     */
    private static boolean isDateSame(long time1, long time2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time1);

        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(time2);

        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.MONTH) == second.get(Calendar.MONTH) &&
                first.get(Calendar.DAY_OF_MONTH) == second.get(Calendar.DAY_OF_MONTH);
    }

    public static String millisToDate(String time) {
        Context context = QuickDailerApplication.getInstance().getApplicationContext();
        Locale locale = ThemeHelper.getSelectedLocale();
        boolean isrtl = ThemeHelper.isRtlSelected();

        // Non-numeric input returns null before any formatting; the value is parsed again below
        // wherever it is needed.
        try {
            Long.parseLong(time);
        } catch (Exception e) {
            return null;
        }
        SimpleDateFormat dfTime = new SimpleDateFormat("h:mm a", locale);
        SimpleDateFormat dfTimeDay = new SimpleDateFormat("h:mm a E", locale);
        SimpleDateFormat dfTimeDay24 = new SimpleDateFormat("HH:mm, E", locale);
        SimpleDateFormat dfTimeDateMonth = new SimpleDateFormat("h:mm a dd/MMM", locale);
        SimpleDateFormat dfTimeDateMonth24 = new SimpleDateFormat("HH:mm , dd/MMM", locale);
        SimpleDateFormat dfTimeDateMonthYear = new SimpleDateFormat("MMM, dd/MMM/yyyy", locale);

        SimpleDateFormat dfTime24 = new SimpleDateFormat("HH:mm", locale);
        Calendar dateToday = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(Long.parseLong(time));

        Calendar call_cal = Calendar.getInstance();
        call_cal.setTimeInMillis(System.currentTimeMillis());

        String result = null;
        // Example: a call at 22:00 yesterday checked at 10:00 today gives 1, so "Yesterday",
        // though only 12 hours have passed.
        long dayDiff = AppDateUtils.getTimeUnitDiffToDays(System.currentTimeMillis(),
                Long.parseLong(time), TimeUnit.MILLISECONDS);

        // Zero or negative, meaning today or a future timestamp, shows only the time.
        if (dayDiff <= 0) {
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                result = dfTime.format(new Date(Long.parseLong(time))); // today
            } else {
                result = dfTime24.format(new Date(Long.parseLong(time))); // today
            }
        } else if (dayDiff > 0 && dayDiff < 2) {
            result = "Yesterday";// yesterday
        } else if (dayDiff >= 2 && dayDiff < 3) {
            result = "2 days ago";// 2 days ago
        } else if (dayDiff >= 3 && dayDiff <= 5) {
            // Three to five days back shows the time and weekday.
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                result = dfTimeDay.format(new Date(Long.parseLong(time)));
            } else {
                result = dfTimeDay24.format(new Date(Long.parseLong(time)));
            }
        } else if (dayDiff > 4 && dayDiff <= 180) {
            // Since 3 to 5 is taken above, this branch covers 6 to 180 days and adds the day and
            // month.
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                result = dfTimeDateMonth.format(new Date(Long.parseLong(time)));
            } else {
                result = dfTimeDateMonth24.format(new Date(Long.parseLong(time)));
            }
        } else if (dayDiff > 180) {
            // Older than 180 days also shows the year.
            result = dfTimeDateMonthYear.format(new Date(Long.parseLong(time)));
        }
        return result;
    }

    /**
     * Splits seconds with integer division: 3725 gives 1 h, 2 min, 5 s, so "01:02:05". Fields
     * under 10 get a leading zero, and hours of 100 or more print all their digits.
     */
    public static String formatIntoHHMMSS(int secsIn) {

        int hours = secsIn / 3600,
                remainder = secsIn % 3600,
                minutes = remainder / 60,
                seconds = remainder % 60;

        boolean isRtl = ThemeHelper.isRtlSelected();

        // With a right-to-left locale the order is reversed, so 3725 gives "05:02:01".
        if (isRtl) {
            return (seconds < 10 ? "0" : "") + seconds + ":"
                    + (minutes < 10 ? "0" : "") + minutes + ":"
                    + (hours < 10 ? "0" : "") + hours;
        }

        return (hours < 10 ? "0" : "") + hours + ":"
                + (minutes < 10 ? "0" : "") + minutes + ":"
                + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Picks the label for the largest non-zero unit, plural only above 1: 7200 gives hours, 3725
     * gives hour, 90 gives minute, and 0 or 1 gives sec.
     */
    public static String useWhichStrings(int secsIn, Context context) {
        int hours = secsIn / 3600,
                remainder = secsIn % 3600,
                minutes = remainder / 60,
                seconds = remainder % 60;

        if (hours > 0) {
            if (hours > 1) {
                return context.getString(R.string.hours);
            } else {
                return context.getString(R.string.hour);
            }
        } else if (minutes > 0) {
            if (minutes > 1) {
                return context.getString(R.string.minutes);
            } else {
                return context.getString(R.string.minute);
            }
        } else {
            if (seconds > 1) {
                return context.getString(R.string.secs);
            } else {
                return context.getString(R.string.sec);
            }
        }
    }
}
