/*
 * Tests the scheduling calls of LocalNotificationController against Robolectric's AlarmManager,
 * reading alarms back as a map from PendingIntent request code to trigger time. Scheduling uses
 * the real clock, so most checks bracket the expected time between clock readings taken before and
 * after a call, shifted with plus(). Others compare whole seconds with next(). The helpers encode
 * the request-code layout the tests expect: a main alarm, nine chained alarms ten seconds apart,
 * then snoozes, with weekly alarms offset by the weekday times 1000. Tests also cover cancelling,
 * shown notifications and yearly repeats.
 */
package jp.co.quasaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.time.Year;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Times are the device's real clock, so each expectation is bounded by readings before and after a call. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationControllerTest {

    /**
     * All in milliseconds, the unit of AlarmManager trigger times.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final UnityPlayerActivityEx activity = Robolectric.setupActivity(UnityPlayerActivityEx.class);
    private final AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

    /** Trigger times by request code; each PendingIntent is immutable, as Android 12 requires. */
    private Map<Integer, Long> scheduled() {
        // A TreeMap keeps codes sorted, so key sets compare and print in order; two alarms sharing
        // a code would overwrite each other here and count as one.
        Map<Integer, Long> byCode = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isImmutable());
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm.triggerAtTime);
        }
        return byCode;
    }

    /**
     * Both ends are inclusive, so codes(100, 113) is 14 codes.
     */
    private static Set<Integer> codes(int from, int to) {
        Set<Integer> codes = new TreeSet<>();
        for (int code = from; code <= to; code++) {
            codes.add(code);
        }
        return codes;
    }

    private static void assertWithin(long actual, long from, long to) {
        // Inclusive bounds, since the call can read the clock in the same millisecond as the
        // before or after reading.
        assertTrue(actual + " not in [" + from + ", " + to + "]", from <= actual && actual <= to);
    }

    /**
     * Fields are added in this order, and Calendar rolls over each one; for example, January 31
     * plus one month lands at the end of February before the days are added.
     */
    private static long plus(long millis, int months, int days, int hours, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.SECOND, seconds);
        return calendar.getTimeInMillis();
    }

    /** In whole seconds: the next hour:minute:00 on or after now, on the given weekday if there is one. */
    private static long next(int dayOfWeek, int hour, int minute) {
        // Truncated to whole seconds, so a time equal to now counts as not yet passed.
        long now = System.currentTimeMillis() / SECOND * SECOND;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        if (dayOfWeek != 0) {
            // Setting DAY_OF_WEEK picks that weekday within the current calendar week, which may
            // be earlier than today; the check below then moves it on.
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < now) {
            // For example, on a Tuesday at 08:00, next(Calendar.MONDAY, 7, 30) first lands on this
            // week's Monday, which has passed, so seven days are added to reach the coming Monday.
            calendar.add(Calendar.DATE, dayOfWeek == 0 ? 1 : 7);
        }
        // Returns seconds, so callers compare against trigger times divided by SECOND.
        return calendar.getTimeInMillis() / SECOND;
    }

    /**
     * The year and milliseconds are left as they are now; callers compare in seconds, so the
     * leftover milliseconds drop out.
     */
    private static Calendar march14At9() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.DATE, 14);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /** A main alarm at code, its chain at code+1 … code+9 ten seconds apart, then the snoozes. */
    private static void assertChainAndSnoozes(Map<Integer, Long> set, int code, long snoozeStart, int every, int snoozes) {
        for (int step = 1; step < 10; step++) {
            assertEquals(set.get(code) + step * 10 * SECOND, (long) set.get(code + step));
        }
        // The tests pass snooze counts that span two hours: 4 at 30 minutes and 24 at 5 minutes.
        for (int snooze = 1; snooze <= snoozes; snooze++) {
            assertEquals(snoozeStart + snooze * every * MINUTE, (long) set.get(code + 9 + snooze));
        }
    }

    @Test
    public void schedulesNotificationsAfterSecondsAfterAnOffsetAndSeveralAtOnce() {
        long before = System.currentTimeMillis();
        // 90.9 seconds is expected to schedule 90 seconds ahead, so the fraction is dropped.
        LocalNotificationController.SendNotification("1", "a", 90.9, "alarm");
        LocalNotificationController.AddTime("2", "b", 1, 2, 3, 4, 5, "alarm");
        // Per tag, the four arrays are days, hours, minutes and seconds. Tag "3" gets 0, 1, 0, 5,
        // which is 1 h 5 s ahead, and tag "4" gets 1, 0, 30, 0, which is 1 day 30 min ahead. The
        // null and empty tags are expected to schedule nothing.
        LocalNotificationController.NotificationAddTime(new String[] {"3", null, "", "4"},
                new String[] {"c", "x", "y", "d"}, new int[] {0, 9, 9, 1}, new int[] {1, 9, 9, 0},
                new int[] {0, 9, 9, 30}, new int[] {5, 9, 9, 0}, "alarm");
        long after = System.currentTimeMillis();

        Map<Integer, Long> set = scheduled();
        assertEquals(codes(1, 4), set.keySet());
        assertWithin(set.get(1), before + 90 * SECOND, after + 90 * SECOND);
        assertWithin(set.get(2), plus(before, 1, 2, 3, 4, 5), plus(after, 1, 2, 3, 4, 5));
        assertWithin(set.get(3), plus(before, 0, 0, 1, 0, 5), plus(after, 0, 0, 1, 0, 5));
        assertWithin(set.get(4), plus(before, 0, 1, 0, 30, 0), plus(after, 0, 1, 0, 30, 0));
    }

    @Test
    public void setCalenderSchedulesADateThisYear() {
        // Month 3 here means March, one-based; the yearly repeat below takes month 2 for March.
        LocalNotificationController.SetCalender("5", "c", 3, 14, 9, 0, 0, "alarm");

        // The date is expected this year even when March 14 has already passed.
        assertEquals(march14At9().getTimeInMillis() / SECOND, scheduled().get(5) / SECOND);
    }

    @Test
    public void setAlarmAndSetAlarmServerRingWithATenSecondChainAndSnoozes() {
        Calendar later = Calendar.getInstance();
        // Two hours ahead keeps the time in the future; past midnight it wraps to the next day,
        // which next() also handles.
        later.add(Calendar.HOUR_OF_DAY, 2);
        int hour = later.get(Calendar.HOUR_OF_DAY), minute = later.get(Calendar.MINUTE);
        LocalNotificationController.SetAlarm("100", "Wake up", hour, minute, "wakeup", 30);
        long before = System.currentTimeMillis();
        // With true, 1:30:00 is counted from now, so the main alarm is expected 90 minutes ahead.
        LocalNotificationController.SetAlarm_Server("400", "Server", true, 1, 30, 0, "wakeup", 5);
        long after = System.currentTimeMillis();

        Map<Integer, Long> set = scheduled();
        // 100..113 is 1 main, 9 chained and 4 snoozes; 400..433 is 1 main, 9 chained and 24
        // snoozes.
        Set<Integer> expected = codes(100, 113);
        expected.addAll(codes(400, 433));
        assertEquals(expected, set.keySet());
        assertEquals(next(0, hour, minute), set.get(100) / SECOND);
        assertChainAndSnoozes(set, 100, set.get(100), 30, 4);
        assertWithin(set.get(400), before + 90 * MINUTE, after + 90 * MINUTE);
        // The server alarm's snoozes count from the end of its chain.
        assertChainAndSnoozes(set, 400, set.get(409), 5, 24);
    }

    @Test
    public void setAlarmMovesAPassedTimeOneDayAndServerClockModeRingsAtMidnight() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // One hour back makes the first alarm's time already passed, so it is expected tomorrow.
        now.add(Calendar.HOUR_OF_DAY, -1);
        LocalNotificationController.SetAlarm("100", "Past", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "wakeup", 0);
        // This minute's :00 is usually just behind now, so next() normally expects tomorrow as
        // well.
        LocalNotificationController.SetAlarm("200", "This minute", hour, minute, "wakeup", 0);
        long before = System.currentTimeMillis();
        // With false, 22:15:30 is taken as the current server time, and the alarm is expected at
        // its midnight: 86400 - (22*3600 + 15*60 + 30) = 6270 s from now.
        LocalNotificationController.SetAlarm_Server("300", "Server", false, 22, 15, 30, "wakeup", 0);
        long after = System.currentTimeMillis();

        Map<Integer, Long> set = scheduled();
        assertEquals(next(0, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), set.get(100) / SECOND);
        assertEquals(next(0, hour, minute), set.get(200) / SECOND);
        assertWithin(set.get(300), before + 6270 * SECOND, after + 6270 * SECOND);
        // Three alarms with no snoozes, each 1 main plus 9 chained: 30 codes.
        assertEquals(30, set.size());
    }

    @Test
    public void aTagThatIsNotANumberSchedulesNothing() {
        assertThrows(NumberFormatException.class,
                () -> LocalNotificationController.SendNotification("abc", "a", 60, "alarm"));
        assertThrows(NumberFormatException.class,
                () -> LocalNotificationController.SetAlarm("abc", "a", 7, 30, "wakeup", 0));
        // The failed calls left no partial alarms behind.
        assertEquals(0, scheduled().size());
    }

    @Test
    public void cancelsRemoveWhatWasScheduled() {
        LocalNotificationController.SendNotification("1", "a", 60, "alarm");
        LocalNotificationController.SetCalender("2", "c", 3, 14, 9, 0, 0, "alarm");
        LocalNotificationController.SetAlarm("100", "Wake up", 7, 30, "wakeup", 30);

        LocalNotificationController.CancelNotification("1", "a", "alarm");
        LocalNotificationController.CancelCalender("2", "c", "alarm");
        // Cancelling the notification and the calendar date removes codes 1 and 2 and leaves the
        // alarm's 14 codes.
        assertEquals(codes(100, 113), scheduled().keySet());
        LocalNotificationController.CancelAlarm("100", "Wake up", "wakeup");
        // CancelAlarm removes only the main alarm; its chain and snoozes stay.
        assertEquals(codes(101, 113), scheduled().keySet());
        // The snooze count has to match the one used when setting the alarm, so that every snooze
        // code is reached.
        LocalNotificationController.CancelAlarmAll("100", "Wake up", "wakeup", 30);
        assertEquals(0, scheduled().size());
    }

    @Test
    public void notificationViewCancelClearsShownNotifications() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalNotificationController.SetAlarm("500", "Wake up", 7, 30, "wakeup", 0);
        // Firing runs the receivers, so both notifications are actually shown before cancelling.
        ReceiversTest.fire(alarms, 500);
        LocalNotificationController.SendNotification("7", "Bath time", 60, "alarm");
        ReceiversTest.fire(alarms, 7);
        assertEquals(2, shadowOf(notifications).size());

        // Cancels by the alarm's id 500 and leaves the tagged notification 7.
        LocalNotificationController.NotificationViewCancel(500);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Bath time", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.title"));
        LocalNotificationController.NotificationViewCancelAll();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void yearlyRepeatIsSetEveryYear() {
        // Month 2 is expected to mean March, the zero-based Calendar.MARCH, unlike SetCalender's
        // one-based month.
        LocalNotificationController.SetCAalenderRepeat("5", "Birthday", 2, 14, 9, 0, "alarm");

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        Calendar expected = march14At9();
        assertEquals(expected.getTimeInMillis() / SECOND, alarm.triggerAtTime / SECOND);
        // The interval is one year from this year's date: 366 days in a leap year, 365 otherwise.
        assertEquals((Year.isLeap(expected.get(Calendar.YEAR)) ? 366 : 365) * DAY, alarm.interval);
    }

    /** The app's own clock is set to January 10, 2028, a leap year. */
    @Test
    @Config(instrumentedPackages = "jp.co.quasaza.plugin")
    public void yearlyRepeatInALeapYearIs366Days() {
        Calendar january10 = Calendar.getInstance();
        // Only the date is set; the time of day stays as it is now.
        january10.set(2028, Calendar.JANUARY, 10);
        // The @Config above instruments the plug-in package so that its clock reads follow this
        // shadowed time; the test then expects 2028 and a 366-day interval.
        SystemClock.setCurrentTimeMillis(january10.getTimeInMillis());
        LocalNotificationController.SetCAalenderRepeat("5", "Birthday", 2, 14, 9, 0, "alarm");

        ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        Calendar expected = march14At9();
        expected.set(Calendar.YEAR, 2028);
        assertEquals(expected.getTimeInMillis() / SECOND, alarm.triggerAtTime / SECOND);
        assertEquals(366 * DAY, alarm.interval);
    }

    @Test
    public void weeklyAlarmRingsAtTheSameTimeEachWeekWithItsOwnChainAndSnoozes() {
        // Index 1 of the week array is Monday, since Calendar.MONDAY is 2 and the index is the
        // weekday minus one.
        LocalNotificationController.SetAlarmRepeat("100", new int[] {0, 1, 0, 0, 0, 0, 0}, "Mon", 7, 30, "wakeup", 30);

        Map<Integer, Long> set = scheduled();
        // The base is 100 + 2 * 1000 = 2100, and six weeks of 14 codes each (main, 9 chained, 4
        // snoozes) make 84 codes, 2100..2183.
        assertEquals(codes(2100, 2183), set.keySet());
        long first = next(Calendar.MONDAY, 7, 30) * SECOND;
        for (int week = 0; week < 6; week++) {
            // Each week's main alarm sits 14 codes after the previous week's.
            int code = 2100 + week * 14;
            assertEquals(plus(first, 0, 7 * week, 0, 0, 0) / SECOND, set.get(code) / SECOND);
            assertChainAndSnoozes(set, code, set.get(code), 30, 4);
        }
    }

    @Test
    public void serverWeeklyAlarmLandsOnTheChosenWeekdayThenEveryWeek() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Two days after today, wrapping the week; for example, Friday (6) gives 6 % 7 + 2 = 8,
        // minus 7 = 1, Sunday, and Saturday (7) gives 0 + 2 = 2, Monday.
        int weekday = today % 7 + 2 > 7 ? today % 7 + 2 - 7 : today % 7 + 2;
        int[] week = new int[7];
        week[weekday - 1] = 1;
        long before = System.currentTimeMillis();
        // Passing today as the server's weekday with true and 1:00:00 means the alarm is expected
        // two days plus one hour from now.
        LocalNotificationController.SetAlarmRepeat_Server("200", week, "In two days", true, today, 1, 0, 0, "wakeup", 0);
        long after = System.currentTimeMillis();

        Map<Integer, Long> set = scheduled();
        // The base is the tag plus the weekday times 1000. There are four passes of 10 codes each,
        // with no snoozes, so 40 codes.
        int base = 200 + weekday * 1000;
        assertEquals(codes(base, base + 39), set.keySet());
        assertWithin(set.get(base), plus(before, 0, 2, 1, 0, 0), plus(after, 0, 2, 1, 0, 0));
        for (int pass = 1; pass < 4; pass++) {
            int code = base + pass * 10;
            assertEquals(plus(set.get(code - 10), 0, 7, 0, 0, 0), (long) set.get(code));
            // With no snoozes, only the ten-second chain is checked; the snooze arguments are not
            // used.
            assertChainAndSnoozes(set, code, 0, 0, 0);
        }
    }

    @Test
    public void cancelAlarmAllRemovesTheWeeklyAlarms() {
        LocalNotificationController.SetAlarmRepeat("100", new int[] {0, 1, 0, 0, 0, 0, 0}, "Mon", 7, 30, "wakeup", 0);
        LocalNotificationController.SetAlarmRepeat_Server("100", new int[] {0, 0, 0, 1, 0, 0, 0}, "Wed", false, 1, 7, 0, 0, "wakeup", 0);
        // The Monday alarm has six weeks of 10 codes and the Wednesday alarm four, so 60 + 40 =
        // 100.
        assertEquals(100, scheduled().size());

        // One call with tag "100" is expected to clear both the local and the server weekly sets.
        LocalNotificationController.CancelAlarmAll("100", "Mon", "wakeup", 0);
        assertEquals(0, scheduled().size());
    }
}
