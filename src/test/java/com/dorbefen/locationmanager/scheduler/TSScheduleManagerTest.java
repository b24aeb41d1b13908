/*
 * Drives the scheduler through the config's "app.schedule" list and Robolectric's alarm shadow.
 * Each test writes schedule entries and starts or stops the schedule through the adapter. It then
 * checks the config's enabled flags, the ScheduleEvents a listener receives and the trigger time
 * of the next armed alarm. One test calls TSScheduleManager.windows directly with a fixed instant
 * to check day matching and a window that crosses midnight. Another checks the one-shot alarm
 * path.
 */
package com.dorbefen.locationmanager.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.work.WorkManager;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.event.ScheduleEvent;
import com.dorbefen.locationmanager.location.SlcLocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TSScheduleManagerTest {
    private AlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.setAutoSchedule(true);
    }

    /**
     * Formats as zero-padded 24-hour "HH:mm" and drops the seconds, so 9:05:40 gives "09:05" and
     * every window starts and ends on a whole minute.
     */
    private static String hhmm(Calendar c) {
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Replaces the whole schedule with one entry for days 1 to 7, which is every day in Calendar
     * numbering, such as "1-7 14:29-14:32".
     */
    private static void schedule(Calendar from, Calendar to) {
        Editor editor = TestSupport.config().edit();
        editor.set("app.schedule", Collections.singletonList("1-7 " + hhmm(from) + "-" + hhmm(to)));
        editor.commit();
    }

    @Test
    public void windowAroundNowTurnsTrackingOnThenOffAndStopCancelsAlarm() throws Exception {
        // With no entry configured startSchedule reports false, so this check has to come before
        // schedule() is called.
        assertFalse("no schedule", TestSupport.adapter().startSchedule());
        Calendar from = Calendar.getInstance();
        // One minute back keeps now inside the window after hhmm truncates: from 14:29:40 and to
        // 14:32:40 give "14:29-14:32", which contains 14:30:40.
        from.setTimeInMillis(System.currentTimeMillis() - 60_000);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MINUTE, 3);
        schedule(from, to);
        List<ScheduleEvent> events = new ArrayList<>();
        TestSupport.adapter().onSchedule(events::add);

        assertTrue(TestSupport.adapter().startSchedule());
        TestSupport.await(() -> events.size() == 1);
        assertTrue(TestSupport.config().getSchedulerEnabled());
        assertTrue(TestSupport.config().getEnabled());
        assertTrue(events.get(0).getState().getBoolean("enabled"));
        // The entry holds only hours and minutes, so the switch-off alarm lands on to's whole
        // minute, 14:32:00.000 in the example above.
        to.set(Calendar.SECOND, 0);
        to.set(Calendar.MILLISECOND, 0);
        assertEquals("next switch armed", to.getTimeInMillis(),
                shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Robolectric neither advances the wall clock nor runs wall-clock alarms, so "now" leaves
        // the window by moving the window, and the armed alarm is fired by hand.
        from.add(Calendar.MINUTE, 10);
        to.add(Calendar.MINUTE, 10);
        // Moved ten minutes on, the window reads 14:39-14:42, so the fired alarm finds now outside
        // it and switches tracking off.
        schedule(from, to);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        TestSupport.await(() -> events.size() == 2);
        assertFalse(TestSupport.config().getEnabled());
        assertFalse(events.get(1).getState().getBoolean("enabled"));
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        assertEquals("next start armed", from.getTimeInMillis(),
                shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        TestSupport.adapter().stopSchedule();
        assertFalse(TestSupport.config().getSchedulerEnabled());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void malformedEntryIsSkippedAndTheValidOneStillSwitches() {
        Calendar from = Calendar.getInstance();
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MINUTE, 3);
        Editor editor = TestSupport.config().edit();
        // The first entry names its days by word rather than number, and the test expects it to be
        // skipped while the second entry, which covers now, still switches tracking on.
        editor.set("app.schedule", List.of("Mon-Fri 09:00-17:00", "1-7 " + hhmm(from) + "-" + hhmm(to)));
        editor.commit();
        assertTrue(TestSupport.adapter().startSchedule());
        TestSupport.await(() -> TestSupport.config().getEnabled());
        assertNotNull("next switch armed", shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void windowsCrossMidnightAndFollowTheDays() {
        Calendar monday = Calendar.getInstance();
        monday.set(2024, Calendar.JANUARY, 1, 23, 30, 0);   // a Monday (day 2)
        monday.set(Calendar.MILLISECOND, 0);
        long now = monday.getTimeInMillis();
        // Both counts fit windows built for each matching day from the day before now through
        // seven days after, including windows already over. Here that is this Monday, Wednesday
        // and next Monday. For "1-3" it is the Sunday before, this Monday and Tuesday, and the
        // next Sunday and Monday.
        List<long[]> windows = TSScheduleManager.windows("2,4 22:00-06:00", now);
        assertEquals("Monday, Wednesday, next Monday", 3, windows.size());
        // Monday's 22:00 start is 90 minutes before 23:30, and its Tuesday 06:00 end is 6.5 hours
        // after; that end is compared as a double because 6.5 * 3600_000L is one.
        assertEquals(now - 90 * 60_000L, windows.get(0)[0]);
        assertEquals(now + 6.5 * 3600_000L, windows.get(0)[1], 0);
        assertEquals("Sunday to next Monday", 5, TSScheduleManager.windows("1-3 08:00-09:00", now).size());
    }

    @Test
    public void stationaryCheckOneShotFiresOnceAfterItsDelayAndCancelPreventsIt() {
        TestSupport.config().setIsMoving(true);
        TSScheduleManager manager = TSScheduleManager.getInstance(TestSupport.app());
        // The stationary-check one-shot has a 60 000 ms delay, and the test expects it to start
        // the worker named "single-location:1", the name SingleLocationJob.enqueue gives action 1
        // in WorkersTest.
        manager.oneShot(SlcLocationProvider.ACTION_STATIONARY_CHECK, 60_000, true);
        TestSupport.idleFor(59_000);
        assertNull(WorkManager.getWorker("single-location:1"));
        TestSupport.idleFor(2_000);
        TestSupport.await(() -> WorkManager.getWorker("single-location:1") != null);
        // Once fired, the one-shot is not armed again.
        assertTrue("fired once", shadowOf(alarms).getScheduledAlarms().isEmpty());

        manager.oneShot("OTHER", 60_000, false);
        manager.cancelOneShot("OTHER");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
