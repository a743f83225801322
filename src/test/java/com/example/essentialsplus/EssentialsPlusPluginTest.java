/*
 * Checks that helper options persist through the settings file across a restart, that unset or
 * unreadable stored values fall back to defaults, and that shutting down leaves no panel, overlay
 * or event handling behind.
 */
package com.example.essentialsplus;

import net.runelite.client.plugins.StandInLauncher;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EssentialsPlusPluginTest extends PluginTestBase {
    @Test
    public void helperTickedInTheCardIsStillTickedAfterARestart() throws Exception {
        // The checkbox is clicked on the Swing thread. The restart then reads the same per-test
        // settings file.
        onEdt(() -> checkbox("Tree cooldowns").doClick());
        restart();
        // Waits for the new card's queued Swing setup before reading the checkboxes.
        onEdt(() -> { });
        assertTrue(checkbox("Tree cooldowns").isSelected());
        // An untouched helper stays off.
        assertFalse(checkbox("Blast Furnace").isSelected());
    }

    @Test
    public void optionSetThroughThePluginIsReadByANewPluginAndItsConfig() throws Exception {
        plugin.setHelperOption("gemstoneCrab", true);
        restart();
        assertTrue(plugin.isHelperOption("gemstoneCrab"));
        // Both the plugin's option lookup and the config interface see the stored value.
        assertTrue(plugin.getConfig().gemstoneCrab());
    }

    @Test
    public void unsetOrUnreadableValuesFallBack() {
        // Unset gives 10. "ten" cannot be read as an Integer, so it also gives 10. A stored 12 is
        // returned.
        assertEquals(Integer.valueOf(10), plugin.getHelperValue("gearSwitchSessionMinutes", Integer.class, 10));
        plugin.setHelperOption("gearSwitchSessionMinutes", "ten");
        assertEquals(Integer.valueOf(10), plugin.getHelperValue("gearSwitchSessionMinutes", Integer.class, 10));
        plugin.setHelperOption("gearSwitchSessionMinutes", 12);
        assertEquals(Integer.valueOf(12), plugin.getHelperValue("gearSwitchSessionMinutes", Integer.class, 10));

        plugin.setHelperOption("gemstoneCrab", "yes");
        // The string "yes" does not count as true.
        assertFalse(plugin.isHelperOption("gemstoneCrab"));
        plugin.setHelperOption("gemstoneCrabBlinkIntervalMs", "fast");
        // An unreadable interval falls back to 200.
        assertEquals(200, plugin.getConfig().gemstoneCrabBlinkIntervalMs());
    }

    @Test
    public void shutDownRemovesThePanelTheOverlayAndTheSubscribers() throws Exception {
        // Keeps the first launcher, which restart stops, to probe it afterwards.
        StandInLauncher stopped = launcher;
        plugin.setHelperOption("gemstoneCrab", true);
        restart();
        assertEquals(0, stopped.clientToolbar.getSidebar().getComponentCount());
        assertTrue(stopped.overlayManager.getOverlays().isEmpty());
        stopped.command("login");
        stopped.command("crab 1 100");
        stopped.command("tick");
        // Game events on the stopped launcher raise no crab alert, so its subscribers were
        // removed.
        assertEquals(0, printedCount("Gemstone Crab is at"));
    }
}
