package com.example.essentialsplus.ui;

import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.function.IntToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared mutable time-range filter state. Holds the currently selected range and
 * its 7 preset slots (users may re-assign which range each slot holds).
 * Listeners are notified whenever the range, slots, session start or "today" start change.
 */
public final class TimeFilter {
    /** Slots 0..6 defaults: Now, Session, Hour, Day, Week, Month, All. */
    public static final TimeRange[] DEFAULT_SLOTS = {
            TimeRange.CURRENT, TimeRange.SESSION,
            TimeRange.HOUR, TimeRange.DAY, TimeRange.WEEK, TimeRange.MONTH,
            TimeRange.ALL};

    private static final Pattern LOCAL_TIME_PATTERN = Pattern.compile("^(\\d{1,2}):(\\d{2})$");
    /** Default local "today" wrap hour. 03:00 keeps late night inside the prior day. */
    public static final LocalTime DEFAULT_TODAY_START = LocalTime.of(3, 0);

    /** Start of the current session; volatile because it may be updated from another thread. */
    private volatile long sessionStart = System.currentTimeMillis();
    /** 5-minute window used for the "current" range and for streak gaps. */
    public static final long ACTIVE_GAP = 5L * 60 * 1000L;

    private final List<TimeRange> slots = new CopyOnWriteArrayList<>();

    private volatile TimeRange range;
    private volatile LocalTime todayStartTime;
    private final Consumer<TimeRange> onPersist;
    private final Consumer<String> onPersistSlots;
    private final Consumer<String> onPersistTodayStart;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public TimeFilter(TimeRange initial, Consumer<TimeRange> onPersist) {
        this(initial, onPersist, null, null);
    }

    public TimeFilter(TimeRange initial, Consumer<TimeRange> onPersist,
                      String savedSlots, Consumer<String> onPersistSlots) {
        this(initial, onPersist, savedSlots, onPersistSlots, null, null);
    }

    public TimeFilter(TimeRange initial, Consumer<TimeRange> onPersist,
                      String savedSlots, Consumer<String> onPersistSlots,
                      String savedTodayStart, Consumer<String> onPersistTodayStart) {
        this.onPersist = onPersist;
        this.onPersistSlots = onPersistSlots;
        this.onPersistTodayStart = onPersistTodayStart;
        LocalTime parsedTodayStart = parseTodayStart(savedTodayStart);
        // An absent or invalid saved value falls back to 03:00.
        this.todayStartTime = parsedTodayStart == null ? DEFAULT_TODAY_START : parsedTodayStart;
        initSlots(savedSlots);
        // Falls back to DAY so range is non-null from construction on.
        this.range = initial == null ? TimeRange.DAY : initial;
    }

    @Nullable
    public static LocalTime parseTodayStart(@Nullable String value) {
        if (value == null) return null;
        Matcher matcher = LOCAL_TIME_PATTERN.matcher(value.trim());
        // Only H:MM or HH:MM passes the pattern; out-of-range values such as 24:00 are rejected
        // below, and null tells the caller to use the default.
        if (!matcher.matches()) return null;
        try {
            int hour = Integer.parseInt(matcher.group(1));
            int minute = Integer.parseInt(matcher.group(2));
            if (hour > 23 || minute > 59) return null;
            return LocalTime.of(hour, minute);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public LocalTime getTodayStartTime() {
        return todayStartTime;
    }

    public void setTodayStartTime(LocalTime time) {
        // Null or an unchanged time skips both persisting and notifying.
        if (time == null || time.equals(todayStartTime)) return;
        this.todayStartTime = time;
        if (onPersistTodayStart != null) onPersistTodayStart.accept(time.toString());
        for (Runnable l : listeners) l.run();
    }

    public static long localDayStart(long timestamp, @Nullable LocalTime dayStart) {
        ZoneId zone = ZoneId.systemDefault();
        LocalTime cutoff = dayStart == null ? DEFAULT_TODAY_START : dayStart;
        ZonedDateTime localNow = Instant.ofEpochMilli(timestamp).atZone(zone);
        LocalDate date = localNow.toLocalDate();
        // Before the cutoff, the current day has not begun yet; at 02:59 with a 03:00 cutoff the
        // start is 03:00 of yesterday.
        if (localNow.toLocalTime().isBefore(cutoff)) {
            date = date.minusDays(1);
        }
        // Converting back through the zone makes a DST shift follow the local wall clock, so a day
        // window can be 23 or 25 hours long.
        return date.atTime(cutoff).atZone(zone).toInstant().toEpochMilli();
    }

    private void initSlots(@Nullable String saved) {
        slots.clear();
        if (saved != null && !saved.trim().isEmpty()) {
            String[] parts = saved.split(",");
            for (String part : parts) {
                // parse never returns null and falls back to DAY, so an unreadable entry still
                // fills its slot.
                TimeRange r = parse(part.trim());
                if (r != null) slots.add(r);
            }
        }
        // Any saved layout that does not yield exactly seven parseable ranges is dropped in full,
        // so slot indices always line up with DEFAULT_SLOTS.
        if (slots.size() != DEFAULT_SLOTS.length) {
            slots.clear();
            for (TimeRange def : DEFAULT_SLOTS) slots.add(def);
        }
    }

    /** Read-only view of the current slot layout. */
    public List<TimeRange> getSlots() {
        // The copy gives callers a snapshot that later slot edits do not change.
        return Collections.unmodifiableList(new ArrayList<>(slots));
    }

    /** Index of the slot holding this range, or -1 if it is not currently a slot. */
    public int getSlotIndex(@Nullable TimeRange r) {
        if (r == null) return -1;
        for (int i = 0; i < slots.size(); i++) {
            if (r.equals(slots.get(i))) return i;
        }
        return -1;
    }

    /** Reassign slot {@code index} to {@code newRange}, persist, and notify listeners. */
    public void setSlot(int index, @Nullable TimeRange newRange) {
        if (index < 0 || index >= slots.size() || newRange == null) return;
        slots.set(index, newRange);
        persistSlots();
        for (Runnable l : listeners) l.run();
    }

    /** Reset a single slot to its default preset. */
    public void resetSlot(int index) {
        if (index < 0 || index >= slots.size()) return;
        // Safe to index DEFAULT_SLOTS because initSlots keeps the slot count equal to its length.
        slots.set(index, DEFAULT_SLOTS[index]);
        persistSlots();
        for (Runnable l : listeners) l.run();
    }

    /** Reset all slots to defaults. */
    public void resetSlots() {
        slots.clear();
        for (TimeRange def : DEFAULT_SLOTS) slots.add(def);
        persistSlots();
        for (Runnable l : listeners) l.run();
    }

    private void persistSlots() {
        if (onPersistSlots != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < slots.size(); i++) {
                if (i > 0) sb.append(",");
                // name() yields the CUSTOM:label:millis form for custom ranges, which parse reads
                // back on the next start.
                sb.append(slots.get(i).name());
            }
            onPersistSlots.accept(sb.toString());
        }
    }

    public static TimeRange parse(String name) {
        return TimeRange.parse(name);
    }

    /** Current range; never null. */
    public TimeRange getRange() {
        return range;
    }

    public String getLabel() {
        return range != null ? range.getLabel() : "";
    }

    /**
     * The scope word for a count caption: "total" for All, "right now" for Current,
     * "this session" for Session, "today" for Today, otherwise "in &lt;label&gt;"
     * (e.g. "in 1H").
     */
    public String inLabel() {
        if (range == null || range.isAll()) return "total";
        if (range.isCurrent()) return "right now";
        if (range.isSession()) return "this session";
        if (range.isToday()) return "today";
        return "in " + range.getLabel();
    }

    /** Start of the current session. */
    public long getSessionStart() { return sessionStart; }
    public void setSessionStart(long t) {
        // Listeners run on every call, even when the value is unchanged.
        sessionStart = t;
        for (Runnable l : listeners) l.run();
    }

    public boolean isCurrent() {
        return range != null && range.isCurrent();
    }

    public boolean isToday() {
        return range != null && range.isToday();
    }

    /** Lower bound of the current window (wall-clock ms); 0 means unbounded ("all"). */
    public long start() {
        return start(System.currentTimeMillis());
    }

    /** Lower bound of the current window at the given instant; 0 means unbounded. */
    public long start(long now) {
        // 0 means no lower bound for ALL.
        if (range == null || range.isAll()) return 0L;
        if (range.isSession()) return sessionStart;
        if (range.isCurrent()) {
            // For CURRENT, the window is the last five minutes before now.
            return now - ACTIVE_GAP;
        }
        // TODAY is anchored to the local wrap hour, not a rolling 24 hours; with a 03:00 cutoff,
        // 01:30 still counts toward the previous calendar day.
        if (range.isToday()) return localDayStart(now, todayStartTime);
        // Fixed-length ranges are relative to now; for HOUR the start is now minus 3,600,000 ms.
        return now - range.getMillis();
    }

    /**
     * Start timestamp of the active run ending at the last entry, walking backward
     * while each entry lies within {@link #ACTIVE_GAP} of the earliest active entry
     * found so far (or of {@code now}).
     *
     * @param time timestamp of the entry at a given index
     * @param gain returns true when the entry at a given index is active
     * @param now  caller's view of "now" in wall-clock ms (so the run can bridge the
     *             gap up to right now)
     * @return run start timestamp, or {@link Long#MAX_VALUE} if no active entry lies
     *         within reach (no active run)
     */
    public static long streakStart(int size, IntToLongFunction time,
                                   IntPredicate gain, long now) {
        int first = -1;
        long firstTime = now;
        for (int i = size - 1; i >= 0; i--) {
            long t = time.applyAsLong(i);
            // Stops at the first gap wider than ACTIVE_GAP since the earliest active entry (or now).
            if (firstTime - t > ACTIVE_GAP) break;
            if (gain.test(i)) {
                first = i;
                firstTime = t;
            }
        }
        // With size zero, or no active entry within ACTIVE_GAP of now, the result is
        // Long.MAX_VALUE, which sorts after any real timestamp.
        if (first < 0) return Long.MAX_VALUE; // no active entry in reach
        // Steps back 60 s so the streak start includes events leading up to the
        // first active entry, bounded by the entry before it.
        final long start = firstTime - 60_000L;
        // The 60 s lead-in never reaches back past the preceding entry; if that entry is 20 s
        // earlier, the start is that entry's time, not 60 s back.
        return first > 0 ? Math.max(time.applyAsLong(first - 1), start) : start;
    }

    /** Set the range, persist it when it changed, and notify listeners. */
    public void set(TimeRange r) {
        if (r == null) return;
        // Listeners are notified even when the range is unchanged; only the persist callback is
        // skipped.
        boolean changed = !r.equals(range);
        this.range = r;
        if (changed && onPersist != null) onPersist.accept(r);
        for (Runnable l : listeners) l.run();
    }

    public void addListener(Runnable r) {
        listeners.add(r);
    }

    public void removeListener(Runnable r) {
        listeners.remove(r);
    }

}
