/*
 * Checks helper settings windows. A toggle link flips the helper and redraws the window. A second
 * open reuses the window until it is closed, and a closed window is not reopened by a refresh.
 * Link payloads need a key before their first slash, and a "closed" action reaches the helper
 * without a redraw.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.wiki.WikiWindow;

import java.awt.event.WindowEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelperSettingsWindowsTest extends PluginTestBase {
    @Test
    public void settingsWindowTogglesItsHelperAndIsReusedUntilClosed() throws Exception {
        onEdt(() -> plugin.openHelperSettings("treeCooldowns"));
        WikiWindow window = window("Tree cooldowns");
        assertTrue(text(window).contains("Tree cooldowns is OFF"));

        // The toggle turns the helper on and redraws the page with its new state.
        click(window, "essentialsplus-helper:treeCooldowns/toggle");
        assertTrue(plugin.isHelperOption("treeCooldowns"));
        assertTrue(text(window).contains("Tree cooldowns is ON"));
        // Waits for the card's queued checkbox update.
        onEdt(() -> { });
        assertTrue(checkbox("Tree cooldowns").isSelected());

        onEdt(() -> plugin.openHelperSettings("treeCooldowns"));
        // Opening again brings forward the same window instead of adding a second one.
        assertEquals(1, windows("Tree cooldowns").size());

        // WINDOW_CLOSING runs WikiWindows.closed, which drops the window from the open set.
        onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertFalse(plugin.isHelperSettingsWindowOpen("treeCooldowns"));
        onEdt(() -> checkbox("Tree cooldowns").doClick());
        onEdt(() -> plugin.refreshHelperSettingsWindow("treeCooldowns"));
        // Neither the checkbox nor a refresh reopens a closed settings window.
        assertTrue(windows("Tree cooldowns").isEmpty());
    }

    @Test
    public void payloadsWithoutAKeyAreIgnoredAndOnlyTheFirstSlashSplits() throws Exception {
        onEdt(() -> plugin.openHelperSettings("treeCooldowns"));
        WikiWindow window = window("Tree cooldowns");
        click(window, "essentialsplus-helper:treeCooldowns");
        // A payload with no slash, or with an empty key, changes nothing.
        click(window, "essentialsplus-helper:/toggle");
        assertFalse(plugin.isHelperOption("treeCooldowns"));
        assertFalse(plugin.isHelperOption(""));
        assertEquals("Tree cooldowns", window.getTitle());

        click(window, "essentialsplus-helper:a/b/c");
        // Only the first slash splits, so the key is "a" and "b/c" stays one action. The window is
        // redrawn with key a's title.
        assertEquals("a", window.getTitle());
    }

    @Test
    public void closedReachesTheHelperWithoutRedrawingTheWindow() throws Exception {
        onEdt(() -> plugin.openHelperSettings("gemstoneCrab"));
        WikiWindow window = window("Gemstone Crab");
        click(window, "essentialsplus-helper:gemstoneCrab/thresholds-edit");
        assertTrue(text(window).contains("Current text"));

        // "closed" reaches the helper but leaves the shown page as it was.
        click(window, "essentialsplus-helper:gemstoneCrab/closed");
        assertTrue(text(window).contains("Current text"));
        onEdt(() -> plugin.refreshHelperSettingsWindow("gemstoneCrab"));
        // The next refresh no longer shows the edit box, because the helper ended editing on
        // "closed".
        assertFalse(text(window).contains("Current text"));
    }
}
