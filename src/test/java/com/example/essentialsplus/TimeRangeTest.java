/*
 * Checks how TimeRange turns text into ranges, builds labels and milliseconds, and round-trips
 * through its serialized name. It also checks the local "today" boundary that TimeFilter applies
 * and how that boundary is parsed and persisted. Finally it checks the seven configurable range
 * slots. Persistence is observed by handing the filter an AtomicReference setter as its save
 * callback, then building a new filter from the captured string.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.ui.TimeFilter;
import com.example.essentialsplus.ui.TimeRange;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TimeRangeTest {

    @Test
    public void testDefaults() {
        assertEquals("Now", TimeRange.CURRENT.getLabel());
        assertEquals("Sess", TimeRange.SESSION.getLabel());
        assertEquals("Today", TimeRange.TODAY.getLabel());
        assertEquals("1H", TimeRange.HOUR.getLabel());
        assertEquals("1D", TimeRange.DAY.getLabel());
        assertEquals("1W", TimeRange.WEEK.getLabel());
        assertEquals("1M", TimeRange.MONTH.getLabel());
        assertEquals("All", TimeRange.ALL.getLabel());
        assertEquals(7, TimeRange.values().length);
        assertTrue(TimeRange.CURRENT.isCurrent());
        assertTrue(TimeRange.SESSION.isSession());
        assertTrue(TimeRange.TODAY.isToday());
        assertTrue(TimeRange.ALL.isAll());
    }

    @Test
    public void testParseCustomWeeks() {
        // A number followed by "w" gives an uppercase "W" label and n times seven days. For
        // example, 5w is 35 * 86,400,000 = 3,024,000,000 ms.
        TimeRange r1w = TimeRange.parseCustom("1w");
        assertNotNull(r1w);
        assertEquals("1W", r1w.getLabel());
        assertEquals(7L * 24 * 3600 * 1000, r1w.getMillis());

        TimeRange r2w = TimeRange.parseCustom("2w");
        assertNotNull(r2w);
        assertEquals("2W", r2w.getLabel());
        assertEquals(14L * 24 * 3600 * 1000, r2w.getMillis());

        TimeRange r3w = TimeRange.parseCustom("3w");
        assertNotNull(r3w);
        assertEquals("3W", r3w.getLabel());
        assertEquals(21L * 24 * 3600 * 1000, r3w.getMillis());

        TimeRange r5w = TimeRange.parseCustom("5w");
        assertNotNull(r5w);
        assertEquals("5W", r5w.getLabel());
        assertEquals(35L * 24 * 3600 * 1000, r5w.getMillis());

        // A space before the unit and the full plural word are both accepted and give the same
        // label form as the short suffix.
        TimeRange rWeeks = TimeRange.parseCustom("4 weeks");
        assertNotNull(rWeeks);
        assertEquals("4W", rWeeks.getLabel());
        assertEquals(28L * 24 * 3600 * 1000, rWeeks.getMillis());
    }

    @Test
    public void testParseCustomDaysHoursMinutesYears() {
        TimeRange d3 = TimeRange.parseCustom("3d");
        assertNotNull(d3);
        assertEquals("3D", d3.getLabel());
        assertEquals(3 * 24 * 3600 * 1000, d3.getMillis());

        TimeRange h12 = TimeRange.parseCustom("12h");
        assertNotNull(h12);
        assertEquals("12H", h12.getLabel());
        assertEquals(12 * 3600 * 1000, h12.getMillis());

        TimeRange y2 = TimeRange.parseCustom("2y");
        assertNotNull(y2);
        assertEquals("2Y", y2.getLabel());
        // Years count as 365 days, so 2y is 63,072,000,000 ms, the same value used in the slot
        // config string below.
        assertEquals(2L * 365 * 24 * 3600 * 1000, y2.getMillis());

        TimeRange m30 = TimeRange.parseCustom("30m");
        assertNotNull(m30);
        // The minutes label keeps a lowercase "m" so that it is not confused with the uppercase
        // "M" used for months.
        assertEquals("30m", m30.getLabel());
        assertEquals(30 * 60 * 1000, m30.getMillis());
        // The plural "mins" reads as minutes, not as the one-day fallback of parse.
        assertEquals(TimeRange.parseCustom("45min"), TimeRange.parse("45mins"));

        // Here "2m" is expected to be two 30-day months, although "30m" above is minutes, so a
        // bare "m" does not settle the unit by itself.
        TimeRange mo2 = TimeRange.parseCustom("2m");
        assertNotNull(mo2);
        assertEquals("2M", mo2.getLabel());
        assertEquals(2L * 30 * 24 * 3600 * 1000, mo2.getMillis());

        TimeRange mo6 = TimeRange.parseCustom("6mo");
        assertNotNull(mo6);
        assertEquals("6M", mo6.getLabel());
        assertEquals(6L * 30 * 24 * 3600 * 1000, mo6.getMillis());
    }

    @Test
    public void testSpecialKeywords() {
        // These words return the fixed constants themselves, not custom ranges with the same
        // labels.
        assertEquals(TimeRange.CURRENT, TimeRange.parseCustom("now"));
        assertEquals(TimeRange.SESSION, TimeRange.parseCustom("sess"));
        assertEquals(TimeRange.SESSION, TimeRange.parseCustom("session"));
        assertEquals(TimeRange.TODAY, TimeRange.parseCustom("today"));
        assertEquals(TimeRange.ALL, TimeRange.parseCustom("all"));
    }

    @Test
    public void testInvalidInputs() {
        // Null, blank, non-numeric, negative and zero inputs all give null rather than a range.
        assertNull(TimeRange.parseCustom(null));
        assertNull(TimeRange.parseCustom(""));
        assertNull(TimeRange.parseCustom("   "));
        assertNull(TimeRange.parseCustom("abc"));
        assertNull(TimeRange.parseCustom("-5d"));
        assertNull(TimeRange.parseCustom("0h")); // Must be positive
    }

    @Test
    public void testParseSerialization() {
        // A custom range's name() must parse back to an equal range. The product 1,209,600,000
        // still fits in an int.
        TimeRange r2w = TimeRange.custom("2W", 2 * 7 * 24 * 3600 * 1000);
        String serialized = r2w.name();
        TimeRange restored = TimeRange.parse(serialized);
        
        assertEquals(r2w, restored);
        assertEquals("2W", restored.getLabel());
        assertEquals(2 * 7 * 24 * 3600 * 1000, restored.getMillis());

        // Some names that are not among the tested constants are still accepted: TWO_WEEKS maps to
        // WEEK and QUARTER maps to MONTH.
        assertEquals(TimeRange.WEEK, TimeRange.parse("TWO_WEEKS"));
        assertEquals(TimeRange.MONTH, TimeRange.parse("QUARTER"));
        assertEquals(TimeRange.TODAY, TimeRange.parse("TODAY"));
        assertEquals(TimeRange.HOUR, TimeRange.parse("HOUR"));
    }

    @Test
    public void testTodayUsesConfigurableLocalBoundary() {
        // By default the day starts at 03:00 local time. At 02:59 on the 15th the start is 03:00
        // on the 14th. Exactly 03:00 already counts as the new day, and so does 10:00.
        TimeFilter filter = new TimeFilter(TimeRange.TODAY, null);
        LocalDate date = LocalDate.of(2024, 1, 15);
        ZoneId zone = ZoneId.systemDefault();
        long previousStart = date.minusDays(1).atTime(3, 0).atZone(zone).toInstant().toEpochMilli();
        long todayStart = date.atTime(3, 0).atZone(zone).toInstant().toEpochMilli();
        long beforeCutoff = date.atTime(2, 59).atZone(zone).toInstant().toEpochMilli();
        long afterCutoff = date.atTime(10, 0).atZone(zone).toInstant().toEpochMilli();
        assertEquals(LocalTime.of(3, 0), filter.getTodayStartTime());
        assertEquals(previousStart, filter.start(beforeCutoff));
        assertEquals(todayStart, filter.start(todayStart));
        assertEquals(todayStart, filter.start(afterCutoff));

        // Moving the boundary to 04:30 shifts the cutoff, so 04:29 on the 15th still belongs to
        // the day that began at 04:30 on the 14th.
        filter.setTodayStartTime(LocalTime.of(4, 30));
        long previousCustomStart = date.minusDays(1).atTime(4, 30).atZone(zone).toInstant().toEpochMilli();
        long customTodayStart = date.atTime(4, 30).atZone(zone).toInstant().toEpochMilli();
        assertEquals(previousCustomStart, filter.start(date.atTime(4, 29).atZone(zone).toInstant().toEpochMilli()));
        assertEquals(customTodayStart, filter.start(customTodayStart));
    }

    @Test
    public void testTodayStartSettingPersistsAndInvalidValuesUseDefault() {
        AtomicReference<String> persisted = new AtomicReference<>();
        // In this constructor the fifth argument is the stored start-of-day string and the sixth
        // is the callback that receives new values.
        TimeFilter filter = new TimeFilter(TimeRange.TODAY, null, null, null, null, persisted::set);

        assertEquals(LocalTime.of(3, 0), filter.getTodayStartTime());
        // A one-digit hour is accepted, but 24:00 is out of range and gives null.
        assertEquals(LocalTime.of(3, 5), TimeFilter.parseTodayStart("3:05"));
        assertNull(TimeFilter.parseTodayStart("24:00"));

        filter.setTodayStartTime(LocalTime.of(4, 15));
        // The value is saved as a zero-padded HH:mm string.
        assertEquals("04:15", persisted.get());

        TimeFilter restored = new TimeFilter(TimeRange.TODAY, null, null, null, persisted.get(), null);
        assertEquals(LocalTime.of(4, 15), restored.getTodayStartTime());

        // An unparseable stored value falls back to the 03:00 default instead of failing.
        TimeFilter invalid = new TimeFilter(TimeRange.TODAY, null, null, null, "bad", null);
        assertEquals(LocalTime.of(3, 0), invalid.getTodayStartTime());
    }

    @Test
    public void testTodayCanBeSavedAsATimeFilterSlot() {
        AtomicReference<String> savedSlots = new AtomicReference<>();
        // In the four-argument constructor the third argument is the saved slot string and the
        // fourth is the save callback.
        TimeFilter filter = new TimeFilter(TimeRange.DAY, null, null, savedSlots::set);

        filter.setSlot(0, TimeRange.TODAY);

        // Slots are saved as a comma-separated list in index order, so slot 0 comes first.
        assertTrue(savedSlots.get().startsWith("TODAY,"));
        TimeFilter restored = new TimeFilter(TimeRange.DAY, null, savedSlots.get(), null);
        assertEquals(TimeRange.TODAY, restored.getSlots().get(0));
    }

    @Test
    public void testTimeFilterCustomSlots() {
        AtomicReference<String> savedSlots = new AtomicReference<>();
        TimeFilter filter = new TimeFilter(TimeRange.DAY, null, null, savedSlots::set);
        
        // The seven default slots do not include TODAY.
        assertEquals(7, filter.getSlots().size());
        assertEquals(TimeRange.CURRENT, filter.getSlots().get(0));
        assertEquals(TimeRange.SESSION, filter.getSlots().get(1));
        assertEquals(TimeRange.HOUR, filter.getSlots().get(2));
        assertEquals(TimeRange.DAY, filter.getSlots().get(3));
        assertEquals(TimeRange.WEEK, filter.getSlots().get(4));
        assertEquals(TimeRange.MONTH, filter.getSlots().get(5));
        assertEquals(TimeRange.ALL, filter.getSlots().get(6));

        // Find index of TimeRange.DAY
        assertEquals(3, filter.getSlotIndex(TimeRange.DAY));

        // Set custom slot at index 2
        TimeRange r2w = TimeRange.custom("2W", 2L * 7 * 24 * 3600 * 1000);
        filter.setSlot(2, r2w);
        assertEquals(r2w, filter.getSlots().get(2));
        assertEquals(2, filter.getSlotIndex(r2w));
        assertNotNull(savedSlots.get());
        // Setting a slot saves at once, and a custom range's saved form contains its label.
        assertTrue(savedSlots.get().contains("2W"));

        // Selecting custom slot
        filter.set(r2w);
        long now = System.currentTimeMillis();
        long start = filter.start();
        // start() measures back from the current clock, so the check allows up to 5 seconds
        // between taking now and calling start().
        assertTrue(start <= now - 2L * 7 * 24 * 3600 * 1000 + 5000); // Allow margin for millis
        assertTrue(start >= now - 2L * 7 * 24 * 3600 * 1000);

        // Label of the selected custom range
        assertEquals("in 2W", filter.inLabel());

        // Reset slot
        filter.resetSlot(2);
        // resetSlot puts back the default only at that index, and resetSlots restores every slot,
        // including slot 0.
        assertEquals(TimeRange.HOUR, filter.getSlots().get(2));

        // Reset slots
        filter.setSlot(0, r2w);
        filter.resetSlots();
        assertEquals(TimeRange.CURRENT, filter.getSlots().get(0));
    }

    @Test
    public void testRestoreSlotsFromConfig() {
        // Each entry is either a constant name or CUSTOM:label:millis. Here 3,024,000,000 ms is 35
        // days (5W) and 63,072,000,000 ms is 730 days (2Y).
        String configStr = "CURRENT,SESSION,CUSTOM:5W:3024000000,DAY,WEEK,CUSTOM:2Y:63072000000,ALL";
        TimeFilter filter = new TimeFilter(TimeRange.DAY, null, configStr, null);
        
        assertEquals(7, filter.getSlots().size());
        assertEquals("5W", filter.getSlots().get(2).getLabel());
        assertEquals(5L * 7 * 24 * 3600 * 1000, filter.getSlots().get(2).getMillis());
        
        assertEquals("2Y", filter.getSlots().get(5).getLabel());
        assertEquals(2L * 365 * 24 * 3600 * 1000, filter.getSlots().get(5).getMillis());
    }
}
