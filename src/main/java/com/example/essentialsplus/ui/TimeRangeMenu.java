/*
 * Builds and shows a popup menu that lets the user choose what time range one slot of a TimeFilter
 * holds. The menu offers preset durations in submenus, fixed special ranges, free-text entry and
 * resets. Every choice is written into the filter through TimeFilter.setSlot, resetSlot or
 * resetSlots, and most choices then pass the resulting range to the optional onSelect callback.
 * The callback is called only after the filter has been updated, so a listener that reads the
 * filter sees the new value.
 */
package com.example.essentialsplus.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.time.LocalTime;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import net.runelite.client.ui.FontManager;

/**
 * Right-click context menu for time range slots.
 * Shows a menu with predetermined minute, hour, day, week, month, and year options,
 * plus special ranges, a custom entry and reset options.
 */
public final class TimeRangeMenu
{
	private TimeRangeMenu()
	{
		// Utility class - no instantiation
	}

	/**
	 * Shows the context menu for a time slot.
	 * 
	 * @param parent         Parent component for positioning
	 * @param timeFilter     The time filter containing the slots
	 * @param slotIndex      Index of the slot that was clicked
	 * @param mouseEvent     The mouse event that triggered the menu
	 * @param onSelect       Callback when a range is selected or a slot is reset (may be null)
	 * @param onResetSession Callback for resetting the session, offered only on session slots (may be null)
	 */
	public static void show(Component parent, TimeFilter timeFilter, int slotIndex, 
	                       MouseEvent mouseEvent, Consumer<TimeRange> onSelect, Runnable onResetSession)
	{
		List<TimeRange> slots = timeFilter.getSlots();
		// An index outside the filter's slot list opens no menu at all, rather than throwing.
		if (slotIndex < 0 || slotIndex >= slots.size())
		{
			return;
		}

		TimeRange current = slots.get(slotIndex);
		// The default comes from DEFAULT_SLOTS at the same index, and the Reset Slot label and
		// both reset callbacks use it.
		TimeRange defaultRange = TimeFilter.DEFAULT_SLOTS[slotIndex];

		JPopupMenu menu = new JPopupMenu();

		// Header
		JMenuItem header = new JMenuItem("Slot " + (slotIndex + 1) + " (" + current.getLabel() + ")");
		header.setFont(FontManager.getRunescapeBoldFont());
		// The header is disabled, so it serves as a title and clicking it does nothing.
		header.setEnabled(false);
		menu.add(header);
		menu.addSeparator();

		// Reset Session is offered only when the clicked slot currently holds a session range and
		// a handler was given.
		if (current.isSession() && onResetSession != null)
		{
			JMenuItem resetSession = new JMenuItem("Reset Session");
			resetSession.addActionListener(e -> onResetSession.run());
			menu.add(resetSession);
			menu.addSeparator();
		}

		// Minutes submenu
		JMenu minutesMenu = new JMenu("Minutes");
		// These millisecond values are int products until they reach 1000L, for example 5 * 60 =
		// 300 and then 300 * 1000L = 300000; they stay far below the int limit.
		addPreset(minutesMenu, timeFilter, slotIndex, onSelect, "5m", 5 * 60 * 1000L);
		addPreset(minutesMenu, timeFilter, slotIndex, onSelect, "10m", 10 * 60 * 1000L);
		addPreset(minutesMenu, timeFilter, slotIndex, onSelect, "15m", 15 * 60 * 1000L);
		addPreset(minutesMenu, timeFilter, slotIndex, onSelect, "30m", 30 * 60 * 1000L);
		addPreset(minutesMenu, timeFilter, slotIndex, onSelect, "45m", 45 * 60 * 1000L);
		menu.add(minutesMenu);

		// Hours submenu
		JMenu hoursMenu = new JMenu("Hours");
		// From here on, the leading L makes the whole product long from the first factor, for
		// example 12H = 12 * 3600000 = 43200000 ms.
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "1H", 60L * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "2H", 2L * 60 * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "3H", 3L * 60 * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "4H", 4L * 60 * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "6H", 6L * 60 * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "8H", 8L * 60 * 60 * 1000L);
		addPreset(hoursMenu, timeFilter, slotIndex, onSelect, "12H", 12L * 60 * 60 * 1000L);
		menu.add(hoursMenu);

		// Days submenu
		JMenu daysMenu = new JMenu("Days");
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "1D", 24L * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "2D", 2L * 24 * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "3D", 3L * 24 * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "4D", 4L * 24 * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "5D", 5L * 24 * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "6D", 6L * 24 * 60 * 60 * 1000L);
		addPreset(daysMenu, timeFilter, slotIndex, onSelect, "7D", 7L * 24 * 60 * 60 * 1000L);
		menu.add(daysMenu);

		// Weeks submenu
		JMenu weeksMenu = new JMenu("Weeks");
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "1W", 7L * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "2W", 2L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "3W", 3L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "4W", 4L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "5W", 5L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "6W", 6L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "8W", 8L * 7 * 24 * 60 * 60 * 1000L);
		addPreset(weeksMenu, timeFilter, slotIndex, onSelect, "12W", 12L * 7 * 24 * 60 * 60 * 1000L);
		menu.add(weeksMenu);

		// Months submenu
		JMenu monthsMenu = new JMenu("Months");
		// A month is counted as a flat 30 days, so 1M = 2592000000 ms, and 12M = 31104000000 ms is
		// beyond the int maximum of 2147483647, which is why these products are long.
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "1M", 30L * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "2M", 2L * 30 * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "3M", 3L * 30 * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "4M", 4L * 30 * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "6M", 6L * 30 * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "9M", 9L * 30 * 24 * 60 * 60 * 1000L);
		addPreset(monthsMenu, timeFilter, slotIndex, onSelect, "12M", 12L * 30 * 24 * 60 * 60 * 1000L);
		menu.add(monthsMenu);

		// Years submenu
		JMenu yearsMenu = new JMenu("Years");
		// A year is counted as a flat 365 days with no leap days, so 1Y = 31536000000 ms.
		addPreset(yearsMenu, timeFilter, slotIndex, onSelect, "1Y", 365L * 24 * 60 * 60 * 1000L);
		addPreset(yearsMenu, timeFilter, slotIndex, onSelect, "2Y", 2L * 365 * 24 * 60 * 60 * 1000L);
		addPreset(yearsMenu, timeFilter, slotIndex, onSelect, "3Y", 3L * 365 * 24 * 60 * 60 * 1000L);
		addPreset(yearsMenu, timeFilter, slotIndex, onSelect, "5Y", 5L * 365 * 24 * 60 * 60 * 1000L);
		menu.add(yearsMenu);

		// Special submenu
		JMenu specialMenu = new JMenu("Special");
		addSpecial(specialMenu, timeFilter, slotIndex, onSelect, TimeRange.CURRENT, "Now (Live streak)");
		addSpecial(specialMenu, timeFilter, slotIndex, onSelect, TimeRange.SESSION, "Sess (Session)");
		addSpecial(specialMenu, timeFilter, slotIndex, onSelect, TimeRange.TODAY, "Today (Local day)");
		addSpecial(specialMenu, timeFilter, slotIndex, onSelect, TimeRange.ALL, "All (All time)");
		specialMenu.addSeparator();
		// The label shows the current day start, so after a change it is only updated the next
		// time the menu is built.
		JMenuItem dayStart = new JMenuItem("Set day start time... (" + timeFilter.getTodayStartTime() + ")");
		dayStart.addActionListener(e -> promptForTodayStartTime(parent, timeFilter));
		specialMenu.add(dayStart);
		menu.add(specialMenu);

		menu.addSeparator();

		// Custom...
		JMenuItem customItem = new JMenuItem("Custom...");
		customItem.addActionListener(e -> {
			String input = JOptionPane.showInputDialog(
				parent,
				"Enter custom time range:\n(e.g., 30m, 2h, 3d, 2w, 5w, 6mo, 1y)",
				"Custom Time Range for Slot " + (slotIndex + 1),
				JOptionPane.QUESTION_MESSAGE
			);

			// A cancelled dialog returns null and blank text is ignored, so both leave the slot
			// unchanged.
			if (input != null && !input.trim().isEmpty())
			{
				// parseCustom signals text it cannot read by returning null, which leads to the
				// error dialog below instead of any change.
				TimeRange custom = TimeRange.parseCustom(input.trim());
				if (custom != null)
				{
					applyRange(timeFilter, slotIndex, onSelect, custom);
				}
				else
				{
					JOptionPane.showMessageDialog(
						parent,
						"Could not parse \"" + input.trim() + "\".\n\nValid examples:\n" +
						"• Minutes: 15m, 30min\n" +
						"• Hours: 2h, 36h\n" +
						"• Days: 3d, 10d\n" +
						"• Weeks: 2w, 5w\n" +
						"• Months: 2mo, 6m\n" +
						"• Years: 1y, 2y\n" +
						"• Special: now, sess, today, all",
						"Invalid Format",
						JOptionPane.ERROR_MESSAGE
					);
				}
			}
		});
		menu.add(customItem);

		// Reset options
		menu.addSeparator();
		JMenuItem resetSlot = new JMenuItem("Reset Slot " + (slotIndex + 1) + " (Default: " + defaultRange.getLabel() + ")");
		resetSlot.addActionListener(e -> {
			// The slot is reset in the filter first, then the listener is given the default range
			// that was read when the menu was built.
			timeFilter.resetSlot(slotIndex);
			if (onSelect != null)
			{
				onSelect.accept(defaultRange);
			}
		});
		menu.add(resetSlot);

		JMenuItem resetAll = new JMenuItem("Reset All Slots to Default");
		resetAll.addActionListener(e -> {
			// All slots are reset, but the callback only receives the clicked slot's default, so a
			// listener that must see the other slots has to read them from the filter.
			timeFilter.resetSlots();
			if (onSelect != null)
			{
				onSelect.accept(defaultRange);
			}
		});
		menu.add(resetAll);

		// Show menu
		menu.show(parent, mouseEvent.getX(), mouseEvent.getY());
	}

	/**
	 * Asks for the local time at which the Today range starts and stores it on the filter only if
	 * the text parses.
	 */
	private static void promptForTodayStartTime(Component parent, TimeFilter timeFilter)
	{
		String input = JOptionPane.showInputDialog(parent, "Local time when Today starts (HH:mm):", timeFilter.getTodayStartTime().toString());
		// A null result means the dialog was cancelled, so the stored start time stays as it was.
		if (input == null)
		{
			return;
		}
		// parseTodayStart returns null for text it cannot read; in that case an error is shown and
		// nothing is stored.
		LocalTime time = TimeFilter.parseTodayStart(input);
		if (time == null)
		{
			JOptionPane.showMessageDialog(parent, "Enter a valid local time in H:mm or HH:mm format, e.g. 03:00.", "Invalid Time", JOptionPane.ERROR_MESSAGE);
			return;
		}
		timeFilter.setTodayStartTime(time);
	}

	/**
	 * Adds one fixed-duration entry, and each click builds a new custom range from the label and
	 * millisecond length given here.
	 */
	private static void addPreset(JMenu parent, TimeFilter timeFilter, int slotIndex, 
	                             Consumer<TimeRange> onSelect, String label, long millis)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e -> {
			applyRange(timeFilter, slotIndex, onSelect, TimeRange.custom(label, millis));
		});
		parent.add(item);
	}

	/**
	 * Adds one entry that applies an already-built range; desc is only the shown text, while the
	 * range keeps its own label.
	 */
	private static void addSpecial(JMenu parent, TimeFilter timeFilter, int slotIndex, 
	                               Consumer<TimeRange> onSelect, TimeRange range, String desc)
	{
		JMenuItem item = new JMenuItem(desc);
		item.addActionListener(e -> applyRange(timeFilter, slotIndex, onSelect, range));
		parent.add(item);
	}

	/**
	 * Writes the range into the slot and then notifies the optional listener with that same range,
	 * so the filter and listener agree.
	 */
	private static void applyRange(TimeFilter timeFilter, int slotIndex, Consumer<TimeRange> onSelect, TimeRange range)
	{
		timeFilter.setSlot(slotIndex, range);
		if (onSelect != null)
		{
			onSelect.accept(range);
		}
	}
}
