/*
 * Tests of the rules behind the call log: how the type filter groups the six call types, that each
 * number gets a single row showing its newest call, and how AppDateUtils formats durations, units
 * and dates. Rows are seeded through PhoneDataProvider and read with CallLogTest's static helpers
 * after the calls tab has loaded. Expected dates are built with SimpleDateFormat in Locale.US and
 * compared against AppDateUtils' output.
 */
package quadavel.quick.dialer.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.widget.ImageView;

import com.android.providers.phone.PhoneDataProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import quadavel.quick.dialer.speed.activities.MainActivity;
import quadavel.quick.dialer.speed.helper.AppDateUtils;

/** The rules the call log rests on: its type filter, one row per number, and AppDateUtils' formats. */
public class CallLogRulesTest extends AppTestBase {

    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Waits until the visible rows equal the given names in order, so each test starts from a
     * fully loaded list.
     */
    private MainActivity openCalls(String... rows) throws Exception {
        setUpUser();
        final MainActivity main = launch(new Intent(mApp, MainActivity.class));
        main.findViewById(R.id.nav_calllog).performClick();
        waitFor(() -> CallLogTest.names(main).equals(Arrays.asList(rows)));
        return main;
    }

    private static void filter(final MainActivity main, int item, String... rows) throws Exception {
        final List<String> expected = Arrays.asList(rows);
        // Picks the toolbar filter, then polls until the rows match; a load still in progress
        // could otherwise show the old list.
        CallLogTest.menu(main, item);
        waitFor(() -> CallLogTest.names(main).equals(expected));
    }

    @Test
    public void filterGroupsTheSixCallTypes() throws Exception {
        long now = System.currentTimeMillis();
        // 5550001 incoming, 2 outgoing, 3 missed, 4 voicemail, 5 rejected, 6 blocked; 1 is the newest.
        for (int type = 1; type <= 6; type++) {
            // Each call is one hour older than the one before it, so the list shows them in type
            // order from 1 down to 6.
            PhoneDataProvider.insertCall(mResolver, "555000" + type, null, type, now - type * HOUR, 10);
        }
        MainActivity main = openCalls("5550001", "5550002", "5550003", "5550004", "5550005", "5550006");
        // Received and dialled calls each get a filter of their own; missed also takes voicemail
        // (type 4), and rejected also takes blocked (type 6).
        filter(main, R.id.menu_recv_call, "5550001");
        filter(main, R.id.menu_dial_call, "5550002");
        filter(main, R.id.menu_miss_call, "5550003", "5550004");
        filter(main, R.id.menu_recj_call, "5550005", "5550006");
        filter(main, R.id.all_con, "5550001", "5550002", "5550003", "5550004", "5550005", "5550006");
    }

    @Test
    public void oneRowPerNumberKeepsItsNewestCall() throws Exception {
        long now = System.currentTimeMillis();
        // The same number written with and without its country code.
        PhoneDataProvider.insertCall(mResolver, "5550100142", null, Calls.MISSED_TYPE, now - 3 * HOUR, 0);
        PhoneDataProvider.insertCall(mResolver, "5550100199", null, Calls.INCOMING_TYPE, now - 2 * HOUR, 20);
        // The +1 form is the newest call, so the merged row shows it and sorts first; 5550100199
        // is a different number with a row of its own.
        PhoneDataProvider.insertCall(mResolver, "+15550100142", null, Calls.OUTGOING_TYPE, now - HOUR, 40);
        MainActivity main = openCalls("+15550100142", "5550100199");
        ImageView type = (ImageView) CallLogTest.row(main, 0).findViewById(R.id.callType);
        // The row's icon and date come from the newest call of the number, here the outgoing one
        // from an hour ago, not the older missed one.
        assertEquals(R.drawable.ic_call_made_black_24dp, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertEquals(AppDateUtils.millisToDate(String.valueOf(now - HOUR)),
                CallLogTest.text(CallLogTest.row(main, 0), R.id.calldate));
    }

    @Test
    public void durationsAsHoursMinutesSecondsAndTheirUnit() {
        assertEquals("00:00:00", AppDateUtils.formatIntoHHMMSS(0));
        assertEquals("00:00:59", AppDateUtils.formatIntoHHMMSS(59));
        // 3725 s is 1 h 2 min 5 s, giving "01:02:05"; at 360000 s the hours run past two digits,
        // giving "100".
        assertEquals("01:02:05", AppDateUtils.formatIntoHHMMSS(3725));
        assertEquals("100:00:00", AppDateUtils.formatIntoHHMMSS(360000));
        // The unit follows the largest whole part: 1 and 2 s give sec and secs, 60 and 125 s give
        // min and mins, 3725 and 7200 s give hour and hours.
        assertEquals("sec", AppDateUtils.useWhichStrings(1, mApp));
        assertEquals("secs", AppDateUtils.useWhichStrings(2, mApp));
        assertEquals("min", AppDateUtils.useWhichStrings(60, mApp));
        assertEquals("mins", AppDateUtils.useWhichStrings(125, mApp));
        assertEquals("hour", AppDateUtils.useWhichStrings(3725, mApp));
        assertEquals("hours", AppDateUtils.useWhichStrings(7200, mApp));
        // Right to left, the parts come in reverse.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        assertEquals("05:02:01", AppDateUtils.formatIntoHHMMSS(3725));
    }

    @Test
    public void datesByHowManyDaysAgo() {
        long now = System.currentTimeMillis();
        // The 12-hour setting is read from Settings.System, so each expected string uses an h:mm a
        // pattern.
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "12");
        // Today shows only the time, one day back is "Yesterday", two days back is a count, four
        // days adds the weekday, thirty adds day and month, and two hundred adds the year.
        assertEquals(format("h:mm a", now), date(now));
        assertEquals("Yesterday", date(now - DAY));
        assertEquals("2 days ago", date(now - 2 * DAY));
        assertEquals(format("h:mm a E", now - 4 * DAY), date(now - 4 * DAY));
        assertEquals(format("h:mm a dd/MMM", now - 30 * DAY), date(now - 30 * DAY));
        assertEquals(format("MMM, dd/MMM/yyyy", now - 200 * DAY), date(now - 200 * DAY));
        // Text that does not parse as milliseconds gives null.
        assertNull(AppDateUtils.millisToDate("not a date"));
        // The 24-hour setting changes the times.
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "24");
        assertEquals(format("HH:mm", now), date(now));
        assertEquals(format("HH:mm, E", now - 4 * DAY), date(now - 4 * DAY));
        assertEquals(format("HH:mm , dd/MMM", now - 30 * DAY), date(now - 30 * DAY));
    }

    @Test
    public void dayLabelsCountLocalMidnights() throws Exception {
        long now = System.currentTimeMillis();
        // A zone where it is now 1:00, or 13:00 when UTC is not yet 2:00: a call two hours ago is
        // local yesterday and UTC today, or local today and UTC yesterday.
        boolean night = now % DAY >= 2 * HOUR;
        // Picks an offset in [-12 h, 12 h) that puts local time at 1:00 or 13:00. With UTC at
        // 05:00 and night true, (1 - 5 + 24 + 12) mod 24 - 12 = -4 h, so local time is 01:00 and a
        // call two hours earlier falls at 23:00 the previous local day. With UTC at 01:00 and
        // night false, the offset is -12 h, local time is 13:00, and the call falls at 11:00 on
        // the same local day.
        long offset = ((night ? HOUR : 13 * HOUR) - now % DAY + DAY + 12 * HOUR) % DAY - 12 * HOUR;
        TimeZone zone = TimeZone.getDefault();
        // Replaces the JVM default zone for the app's date logic; the finally block restores it so
        // later tests are unaffected.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
        try {
            PhoneDataProvider.insertCall(mResolver, "5550100142", null, Calls.INCOMING_TYPE, now - 2 * HOUR, 0);
            MainActivity main = openCalls("5550100142");
            // The label must follow the local calendar, so it reads "Yesterday" exactly when the
            // local time is 1:00.
            assertEquals(night, "Yesterday".equals(CallLogTest.text(CallLogTest.row(main, 0), R.id.calldate)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String date(long millis) {
        return AppDateUtils.millisToDate(String.valueOf(millis));
    }

    private static String format(String pattern, long millis) {
        // Locale.US fixes the month and weekday names the expected strings are built with.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
