/*
 * Shows a frame with one button per TimeFilter.DEFAULT_SLOTS entry and keeps their labels in step
 * with the filter. A left press selects the slot's current range with filter.set. A right press
 * opens TimeRangeMenu.show for that slot, passing filter::set and a callback that sets the session
 * start to now. The filter's listener relabels every button, repacks the window and prints the
 * selected label and start, while the three non-null persistence callbacks only print what they
 * receive.
 */
package com.example.essentialsplus.ui;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One short example of the time-range slots: a row of a TimeFilter's seven slot buttons. A
 * left-click selects the slot's range; a right-click opens the slot's TimeRangeMenu. What the
 * filter persists, and where the selected range starts, are printed.
 */
public final class TimeRangeMenuExample {
    private TimeRangeMenuExample() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            TimeFilter filter = new TimeFilter(TimeRange.DAY,
                    range -> System.out.println("Persist range: " + range.name()),
                    null, slots -> System.out.println("Persist slots: " + slots),
                    null, todayStart -> System.out.println("Persist today start: " + todayStart));
            JPanel row = new JPanel(new GridLayout(1, 0, 4, 0));
            List<JButton> buttons = new ArrayList<>();
            for (int i = 0; i < TimeFilter.DEFAULT_SLOTS.length; i++) {
                // A fresh copy on each pass, because the listener captures it and an inner class
                // can capture only an effectively final local.
                int slot = i;
                JButton button = new JButton();
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        if (SwingUtilities.isRightMouseButton(e)) {
                            TimeRangeMenu.show(button, filter, slot, e, filter::set,
                                    () -> filter.setSessionStart(System.currentTimeMillis()));
                        } else {
                            // The slot's range is read at press time, so after the menu changes a
                            // slot, a left press selects the new range.
                            filter.set(filter.getSlots().get(slot));
                        }
                    }
                });
                buttons.add(button);
                row.add(button);
            }
            Runnable relabel = () -> {
                List<TimeRange> slots = filter.getSlots();
                for (int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).setText(slots.get(i).getLabel());
                }
                // The row grows to fit a longer label, such as "1.25H".
                Window window = SwingUtilities.getWindowAncestor(row);
                // On the first run the row is not yet in a frame, so there is no window;
                // frame.pack below sizes it then.
                if (window != null) {
                    window.pack();
                }
                long start = filter.start();
                System.out.println("Selected " + filter.getLabel() + ", starting "
                        + (start == 0 ? "at the beginning" : Instant.ofEpochMilli(start)));
            };
            filter.addListener(relabel);
            // Run once by hand so the buttons have labels before the first pack; from then on the
            // listener keeps them current.
            relabel.run();

            JFrame frame = new JFrame("Time range slots");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(row);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
