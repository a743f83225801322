/*
 * Models a time window as a display label plus a length in milliseconds, with a fixed set of
 * presets and custom lengths built from text such as "15m" or "2.5H". A range is saved as text
 * through name() and read back through parse(), which tries the preset names and labels first,
 * then the "CUSTOM:label:millis" form, then free text via parseCustom(), and falls back to DAY.
 * Equality uses only label and millis, so a parsed range and a preset with the same pair are
 * interchangeable.
 */
package com.example.essentialsplus.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimeRange {
    /**
     * Presets with millis -1 have no fixed length; the is* checks identify them, and
     * TimeFilter.start() handles each one without reading getMillis().
     */
    public static final TimeRange CURRENT = new TimeRange("CURRENT", "Now", -1);
    public static final TimeRange SESSION = new TimeRange("SESSION", "Sess", -1);
    public static final TimeRange TODAY = new TimeRange("TODAY", "Today", -1);
    public static final TimeRange HOUR = new TimeRange("HOUR", "1H", 3600000L);
    public static final TimeRange DAY = new TimeRange("DAY", "1D", 86400000L);
    public static final TimeRange WEEK = new TimeRange("WEEK", "1W", 604800000L);
    public static final TimeRange MONTH = new TimeRange("MONTH", "1M", 2592000000L);
    public static final TimeRange ALL = new TimeRange("ALL", "All", -1);

    /**
     * TODAY is left out, so values() and ordinal() never return it; valueOf() and parse() (via
     * parseCustom) reach it by explicit checks instead.
     */
    public static final TimeRange[] DEFAULT_VALUES = {CURRENT, SESSION, HOUR, DAY, WEEK, MONTH, ALL};

    // Matches a decimal number followed by a unit word, e.g. "15m", "2.5H".
    private static final Pattern PATTERN = Pattern.compile("^([0-9]+(?:\\.[0-9]+)?)\\s*([a-zA-Z]+)$");

    private final String id;
    private final String label;
    private final long millis;

    public TimeRange(@Nullable String id, @NonNull String label, long millis) {
        this.id = id;
        this.label = label;
        this.millis = millis;
    }

    public static TimeRange[] values() {
        // Cloned so callers cannot reorder or replace entries in the shared preset array.
        return DEFAULT_VALUES.clone();
    }

    public static TimeRange valueOf(@NonNull String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        // TODAY needs its own case-insensitive test because the loop below covers only
        // DEFAULT_VALUES and compares names case-sensitively.
        if ("TODAY".equalsIgnoreCase(name) || "Today".equalsIgnoreCase(name)) {
            return TODAY;
        }
        for (TimeRange r : DEFAULT_VALUES) {
            if (r.name().equals(name)) {
                return r;
            }
        }
        throw new IllegalArgumentException("No constant " + name);
    }

    @NonNull
    public String name() {
        if (id != null) {
            return id;
        }
        // A range built directly with a null id still round-trips through parse() when it has a
        // positive length, since the CUSTOM form carries both label and millis.
        if (millis > 0) {
            return "CUSTOM:" + label + ":" + millis;
        }
        return label;
    }

    
    /**
     * Uses equals(), so a custom range with a preset's label and length gets that preset's index;
     * TODAY and other customs give -1.
     */
    public int ordinal() {
        for (int i = 0; i < DEFAULT_VALUES.length; i++) {
            if (this.equals(DEFAULT_VALUES[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean isCurrent() {
        // Matching by id or label as well as identity lets a range rebuilt by parse() or the
        // constructor still count as a preset.
        return this == CURRENT || "CURRENT".equals(id) || "Now".equals(label);
    }

    public boolean isSession() {
        return this == SESSION || "SESSION".equals(id) || "Sess".equals(label);
    }

    public boolean isToday() {
        return this == TODAY || "TODAY".equals(id) || "Today".equals(label);
    }

    public boolean isAll() {
        return this == ALL || "ALL".equals(id) || "All".equals(label);
    }

    @NonNull
    public static TimeRange custom(@NonNull String label, long millis) {
        // Avoid creating duplicate custom ranges for built-in presets
        for (TimeRange def : DEFAULT_VALUES) {
            // For example, custom("1h", 3600000) returns HOUR because the label matches ignoring
            // case and the lengths are equal.
            if (def.millis == millis && def.label.equalsIgnoreCase(label)) {
                return def;
            }
        }
        return new TimeRange("CUSTOM:" + label + ":" + millis, label, millis);
    }

    @Nullable
    public static TimeRange parseCustom(@Nullable String input) {
        if (input == null) {
            return null;
        }
        final String s = input.trim();
        if (s.isEmpty()) {
            return null;
        }
        
        // Handle special keywords
        if (s.equalsIgnoreCase("now")) return CURRENT;
        if (s.equalsIgnoreCase("sess") || s.equalsIgnoreCase("session")) return SESSION;
        if (s.equalsIgnoreCase("today")) return TODAY;
        if (s.equalsIgnoreCase("all") || s.equalsIgnoreCase("all time")) return ALL;

        Matcher m = PATTERN.matcher(s);
        if (!m.matches()) {
            return null;
        }
        try {
            double val = Double.parseDouble(m.group(1));
            // The pattern allows no sign, so this rejects "0" and digit strings too long to fit in
            // a double.
            if (val <= 0 || Double.isNaN(val) || Double.isInfinite(val)) return null;
            
            // The raw unit is kept because a capital "M" means months, while every other unit test
            // is made on the lower-cased form.
            String rawUnit = m.group(2);
            String unit = rawUnit.toLowerCase(Locale.ROOT);
            long millis;
            String label;

            // Clean up number formatting
            String numStr = (val == (long) val) ? String.valueOf((long) val) : BigDecimal.valueOf(val).stripTrailingZeros().toPlainString();

            // Whole numbers print without ".0" and fractions go through BigDecimal, so "2.50h"
            // becomes "2.5H" with 9000000 ms.
            if (unit.equals("s") || unit.startsWith("sec")) {
                // SECONDS
                millis = (long) (val * 1000.0);
                label = numStr + "s";
            } else if (unit.equals("min") || unit.equals("mins") || unit.startsWith("minute")) {
                // MINUTES - 'min' keeps them apart from Month 'M'
                millis = (long) (val * 60.0 * 1000.0);
                label = numStr + "m";
            } else if (unit.equals("h") || unit.startsWith("hour") || unit.startsWith("hr")) {
                // HOURS
                millis = (long) (val * (3600.0 * 1000.0));
                label = numStr + "H";
            } else if (unit.equals("d") || unit.startsWith("day")) {
                // DAYS
                millis = (long) (val * (24.0 * 3600.0 * 1000.0));
                label = numStr + "D";
            } else if (unit.equals("w") || unit.startsWith("week") || unit.startsWith("wk")) {
                // WEEKS
                millis = (long) (val * 7.0 * (24.0 * 3600.0 * 1000.0));
                label = numStr + "W";
            } else if (unit.equals("mo") || unit.startsWith("mon") || unit.startsWith("month") || rawUnit.equals("M")) {
                // MONTHS - Use 30-day fixed interval
                millis = (long) (val * 30.0 * (24.0 * 3600.0 * 1000.0));
                label = numStr + "M";
            } else if (unit.equals("y") || unit.startsWith("year") || unit.startsWith("yr")) {
                // YEARS - Use 365-day fixed interval
                millis = (long) (val * 365.0 * (24.0 * 3600.0 * 1000.0));
                label = numStr + "Y";
            } else if (unit.equals("m")) {
                // Ambiguous 'm' - treat as minutes for values of 15 and up, months below
                if (val >= 15) {
                    millis = (long) (val * 60.0 * 1000.0);
                    label = numStr + "m";
                } else {
                    millis = (long) (val * 30.0 * (24.0 * 3600.0 * 1000.0));
                    label = numStr + "M";
                }
            } else {
                // Unknown unit
                return null;
            }
            // Very small values truncate to zero here, e.g. "0.0001s" gives 0 ms and is rejected.
            if (millis <= 0) return null;
            return custom(label, millis);
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    public static TimeRange parse(@Nullable String name) {
        // Blank or missing input gives DAY rather than null, matching the @NonNull contract.
        if (name == null || name.trim().isEmpty()) {
            return DAY;
        }
        name = name.trim();

        // Map TWO_WEEKS and QUARTER onto existing presets
        if ("TWO_WEEKS".equals(name)) return WEEK;
        if ("QUARTER".equals(name)) return MONTH;

        for (TimeRange r : DEFAULT_VALUES) {
            // Compares both name and label ignoring case, so "day", "DAY" and "1d" all return DAY.
            if (r.name().equalsIgnoreCase(name) || r.getLabel().equalsIgnoreCase(name)) {
                return r;
            }
        }

        if (name.startsWith("CUSTOM:")) {
            // The limit of 3 keeps any colons after the label in the millis part.
            // "CUSTOM:15m:900000" gives label "15m" and 900000 ms, keeping the whole string as id.
            // A bad number falls through to parseCustom(), which rejects this form, so DAY
            // results.
            String[] p = name.split(":", 3);
            if (p.length == 3) {
                try {
                    return new TimeRange(name, p[1], Long.parseLong(p[2]));
                } catch (NumberFormatException ignored) {}
            }
        }

        TimeRange custom = parseCustom(name);
        if (custom != null) {
            return custom;
        }
        return DAY;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The id is ignored, so hashCode() uses the same two fields to stay consistent with
        // equals.
        if (o == null || getClass() != o.getClass()) return false;
        TimeRange that = (TimeRange) o;
        return millis == that.millis && Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, millis);
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }

    @Nullable
    public String getId() { return id; }
    @NonNull
    public String getLabel() { return label; }
    public long getMillis() { return millis; }
}
