/*
 * Checks the activity timers through the running plugin. A walk into a tracked place records a
 * visit, the schedule window counts unrecorded activities, and visits survive a restart. Daily
 * activities return at midnight UTC, while Tears of Guthix returns seven days after its visit.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.ActivityTimers.ActivityStatus;
import com.example.essentialsplus.wiki.WikiWindow;

import java.time.Instant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityTimersTest extends PluginTestBase {
    private static final long NOW = Instant.parse("2026-12-12T10:00:00Z").toEpochMilli();
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void visitToATrackedActivityShowsInTheScheduleAndSurvivesARestart() throws Exception {
        // A fixed clock makes both the recorded visit time and the "Available in" text exact.
        plugin.clock = () -> NOW;
        plugin.setHelperOption("activityTimerTearsOfGuthix", true);
        run("login", "walk 3240 9500", "tick");
        // The per-activity option alone does not record the walk, so the status stays unknown.
        assertTrue(status("tearsOfGuthix").isUnknown());

        plugin.setHelperOption("activityTimerTearsOfGuthix", false);
        onEdt(() -> checkbox("Activity timers").doClick());
        onEdt(() -> plugin.openHelperSettings("activityTimers"));
        WikiWindow window = window("Activity Schedule");
        // Splitting with limit -1 gives one more piece than there are matches, so three activities
        // have no visit yet.
        assertEquals(3, text(window).split("No visit recorded yet", -1).length - 1);
        click(window, "essentialsplus-helper:activityTimers/toggle:activityTimerTearsOfGuthix");
        run("tick", "walk 2520 3860", "tick");
        onEdt(() -> plugin.refreshHelperSettingsWindow("activityTimers"));
        String page = text(window);
        // The visit was recorded at NOW, and the return is seven days later, so the page shows 7d
        // 0h.
        assertTrue(page, page.contains("Available in 7d 0h"));
        // Only the visited activity leaves the unrecorded count: 3 becomes 2.
        assertEquals(2, page.split("No visit recorded yet", -1).length - 1);

        click(window, "essentialsplus-helper:activityTimers/toggle-global");
        // The empty task waits until the card's queued checkbox update has run.
        onEdt(() -> { });
        assertFalse(checkbox("Activity timers").isSelected());

        restart();
        // After a restart the clock is one hour later. Seven days minus one hour gives 6d 23h,
        // which shows the visit was read back from the settings file.
        plugin.clock = () -> NOW + 60 * 60 * 1000L;
        assertEquals("Available in 6d 23h", status("tearsOfGuthix").getHeadline());
    }

    @Test
    public void dailyActivitiesReturnAtMidnightUtcAndTearsOfGuthixAWeekAfterItsVisit() {
        // The visit is one minute before midnight UTC.
        long visit = Instant.parse("2026-12-12T23:59:00Z").toEpochMilli();
        long midnight = Instant.parse("2026-12-13T00:00:00Z").toEpochMilli();
        plugin.setHelperOption("activityTimerMiscellaniaLastVisit", visit);
        plugin.setHelperOption("activityTimerTearsOfGuthixLastVisit", visit);
        long[] now = {midnight - 1};
        plugin.clock = () -> now[0];
        // One millisecond before midnight the daily activity is still pending. An activity with no
        // visit reports unknown.
        assertFalse(status("miscellania").isAvailable());
        assertTrue(status("nightmareZone").isUnknown());
        now[0] = midnight;
        // Availability comes from the UTC day changing, not from 24 hours passing since 23:59.
        assertTrue(status("miscellania").isAvailable());
        assertEquals("Available now", status("miscellania").getHeadline());

        now[0] = visit + 7 * DAY - 1;
        assertFalse(status("tearsOfGuthix").isAvailable());
        // One millisecond short of the week, the headline rounds down to 0m and the activity is
        // not yet available.
        assertEquals("Available in 0m", status("tearsOfGuthix").getHeadline());
        now[0] = visit + 7 * DAY;
        assertTrue(status("tearsOfGuthix").isAvailable());
    }

    /**
     * Linear search by id. An absent id fails the test with that id as the message.
     */
    private ActivityStatus status(String id) {
        for (ActivityStatus status : plugin.getActivityTimers().getAllActivities()) {
            if (status.getId().equals(id)) {
                return status;
            }
        }
        throw new AssertionError(id);
    }
}
