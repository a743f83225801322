package com.example.essentialsplus;

import com.example.essentialsplus.helpers.GearSwitchTrainingSequence.Step;
import com.example.essentialsplus.helpers.GearSwitchTrainingSession;
import com.example.essentialsplus.wiki.WikiWindow;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Checks gear switch training. A session is built from sets captured through the settings window
 * links and run against equipment changes, producing switch counts, points, a panel label and cue
 * sounds. Starting is refused while the helper is off, and turning the helper off or the time
 * running out ends a session. The scoring tiers are also tested on a bare
 * GearSwitchTrainingSession with its own clock.
 */
public class GearSwitchTrainingTest extends PluginTestBase {
    /**
     * Prefix for this helper's action links; act appends the action to it.
     */
    private static final String LINK = "essentialsplus-helper:gearSwitchTraining/";

    @Test
    public void twoSetSessionCountsSwitchesAndPoints() throws Exception {
        plugin.setHelperOption("gearSwitchTraining", true);
        plugin.setHelperOption("gearSwitchGoCue", true);
        // Both cues are on, so start and stop sounds can be counted at the end.
        plugin.setHelperOption("gearSwitchStopCue", true);
        onEdt(() -> plugin.openHelperSettings("gearSwitchTraining"));
        WikiWindow window = window("Gear Switch Training");
        run("login", "equip 3 4151", "equip 5 8850");
        // Records the equipment now worn as the first step.
        act(window, "capture");
        run("equip 3 4587", "equip 5 -1");
        act(window, "capture");
        // Capturing the same set a second time is refused with a message.
        act(window, "capture");
        assertTrue(text(window).contains("That equipment set is already in the sequence."));

        // Starting while the first set is not worn is refused with a hint.
        act(window, "session:toggle");
        assertTrue(text(window).contains("Equip the first set, then start training."));
        run("equip 3 4151", "equip 5 8850");
        act(window, "session:toggle");
        // One switch within one tick, then one made over two ticks.
        run("equip 3 4587", "equip 5 -1", "tick", "tick", "equip 3 4151", "tick", "equip 5 8850", "tick", "tick");
        onEdt(() -> plugin.refreshHelperSettingsWindow("gearSwitchTraining"));
        String page = text(window);
        // The total of 150 with a last switch of 50 means the one-tick switch scored 100 and the
        // two-tick switch scored 50.
        assertTrue(page, page.contains("Switches: 2") && page.contains("Points: 150"));
        assertTrue(page, page.contains("Last: 2 ticks / 50 pts"));
        // After switching to the second set and back to the first, the sequence wraps and expects
        // the second step again.
        assertTrue(page, page.contains("Next: 2. Switch 2"));
        // The panel under the card's checkbox keeps its own status by its timer.
        for (int i = 0; i < 30 && panelLabel("Switches: 2") == null; i++) {
            Thread.sleep(100);
        }
        // The poll waits up to 30 × 100 ms, about three seconds, for the panel's timer.
        assertNotNull(panelLabel("Switches: 2"));

        act(window, "session:toggle");
        assertTrue(text(window).contains("Stopped"));
        // One start and one stop, so each cue's sound is printed exactly once.
        assertEquals(1, printedCount("[sound] effect 2266 "));
        assertEquals(1, printedCount("[sound] effect 2277 "));
    }

    @Test
    public void startIsRefusedWhileOffAndTurningOffOrRunningOutEndsTheSession() throws Exception {
        plugin.setHelperOption("gearSwitchStopCue", true);
        // A one-element array lets the test move the clock that the lambda reads.
        long[] now = {0};
        plugin.clock = () -> now[0];
        run("login", "equip 0 1");
        Map<Integer, Integer> first = captured();
        run("equip 0 2");
        // Step A is the equipment now worn; step B is the first capture.
        Step[] steps = {new Step("A", captured()), new Step("B", first)};
        // The start is refused while gearSwitchTraining is off.
        assertFalse(started(steps));

        plugin.setHelperOption("gearSwitchTraining", true);
        assertTrue(started(steps));
        plugin.setHelperOption("gearSwitchTraining", false);
        // Turning the option off ends the running session at once.
        assertFalse(plugin.getGearSwitchTrainingSession().getSnapshot().isActive());
        // settle lets the queued stop cue reach the output before counting.
        settle();
        assertEquals(1, printedCount("[sound] effect 2277 "));

        plugin.setHelperOption("gearSwitchTraining", true);
        assertTrue(started(steps));
        // Ten minutes later the next tick ends the session as having run out, which plays the stop
        // cue a second time.
        now[0] += 10 * 60_000L;
        run("tick");
        assertEquals(2, printedCount("[sound] effect 2277 "));
    }

    @Test
    public void switchesScoreByTheFirstTierTheyFitUntilTheLengthHasPassed() {
        long[] now = {1000};
        GearSwitchTrainingSession session = new GearSwitchTrainingSession(() -> now[0]);
        // The session lasts one minute. A switch scores for the first tier its ticks fit: ≤1 →
        // 100, ≤2 → 50, ≤3 → 25.
        session.start(1, new int[]{1, 2, 3}, new int[]{100, 50, 25});
        for (int ticks : new int[]{2, 3, 4, 1}) {
            // 2 ticks → 50, 3 → 25, 4 fits no tier → 0, 1 → 100, for 175 in total.
            session.recordSwitch(ticks);
        }
        GearSwitchTrainingSession.Snapshot snapshot = session.getSnapshot();
        // The four-tick switch still counts as completed even though it scores nothing.
        assertEquals(4, snapshot.getCompletedSwitches());
        assertEquals(175, snapshot.getTotalPoints());
        assertEquals(1, snapshot.getLastSwitchTicks());
        assertEquals(100, snapshot.getLastSwitchPoints());

        // 70 s is past the one-minute length, so this switch is not counted. Elapsed time stops at
        // 60 000 and nothing remains.
        now[0] += 70_000;
        session.recordSwitch(1);
        snapshot = session.getSnapshot();
        assertFalse(snapshot.isActive());
        assertEquals(60_000, snapshot.getElapsedMillis());
        assertEquals(0, snapshot.getRemainingMillis());
        assertEquals(4, snapshot.getCompletedSwitches());

        session.start(1, new int[]{1}, new int[]{100});
        now[0] += 5000;
        session.stop();
        now[0] += 5000;
        // Time after stop is not counted: only the 5 s before it.
        assertEquals(5000, session.getSnapshot().getElapsedMillis());
        // A new session starts with no last switch, shown as -1.
        assertEquals(-1, session.getSnapshot().getLastSwitchTicks());
    }

    /**
     * Activates a link, lets both threads finish, then redraws the window so the test can read it.
     */
    private void act(WikiWindow window, String action) throws Exception {
        click(window, LINK + action);
        settle();
        // The card's timer redraws the window within a second; the test does not wait for it.
        onEdt(() -> plugin.refreshHelperSettingsWindow("gearSwitchTraining"));
    }

    private JLabel panelLabel(String start) {
        // Returns the first sidebar label starting with the text, or null.
        return find(launcher.clientToolbar.getSidebar(), JLabel.class, label -> label.getText().startsWith(start));
    }

    private Map<Integer, Integer> captured() throws Exception {
        CompletableFuture<Map<Integer, Integer>> equipment = new CompletableFuture<>();
        // The equipment comes back through a callback. The future waits up to five seconds and
        // throws TimeoutException if the callback never runs.
        plugin.captureCurrentGearSwitchEquipment(equipment::complete);
        return equipment.get(5, TimeUnit.SECONDS);
    }

    private boolean started(Step... steps) throws Exception {
        CompletableFuture<Boolean> started = new CompletableFuture<>();
        // The start result also comes through a callback, awaited the same way.
        plugin.startGearSwitchTrainingSession(Arrays.asList(steps), started::complete);
        return started.get(5, TimeUnit.SECONDS);
    }
}
