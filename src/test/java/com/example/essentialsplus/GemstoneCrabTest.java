/*
 * Checks the Gemstone Crab helper. Each health threshold alerts once per crab, and a new crab
 * re-arms the thresholds. The overlay draws a timer and flashes its border after an alert.
 * Thresholds typed key by key in the settings window are normalized, refused, cancelled or dropped
 * on focus loss. Step links stay within bounds, and normalizeThresholds keeps distinct percentages
 * from high to low.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.GemstoneCrabHelper;
import com.example.essentialsplus.ui.HelpersCard;
import com.example.essentialsplus.wiki.WikiWindow;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;

import net.runelite.client.ui.overlay.Overlay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GemstoneCrabTest extends PluginTestBase {
    private static final String EDIT = "essentialsplus-helper:gemstoneCrab/thresholds-edit";

    @Test
    public void eachThresholdAlertsOncePerCrabAndANewCrabArmsThemAgain() throws Exception {
        plugin.setHelperOption("gemstoneCrab", true);
        run("login", "crab 100 100", "tick");
        assertEquals(0, printedCount("Gemstone Crab is at"));
        // Two ticks at 5% still give one alert, because a threshold fires once per crab.
        run("crab 5 100", "tick", "tick");
        assertEquals(1, printedCount("[notification] Gemstone Crab is at 5% health."));
        assertEquals(1, printedCount("[sound] effect 3924 at volume 100"));
        run("crab 1 100", "tick");
        // The shorter text matches any message ending in "at 1% health.", whatever its prefix.
        assertEquals(1, printedCount("at 1% health."));

        run("crab dead", "tick", "crab 100 100", "tick", "crab 5 100", "tick");
        // A dead crab followed by a fresh one re-arms the 5% threshold.
        assertEquals(2, printedCount("at 5% health."));
        run("volume 0", "crab dead", "tick", "crab 1 100", "tick");
        // A crab that jumps straight to 1% fires both the 5% and 1% alerts.
        assertEquals(3, printedCount("at 5% health."));
        assertEquals(2, printedCount("at 1% health."));
        // Three sounds, not five: with volume 0 the last two alerts are still notified but play no
        // sound.
        assertEquals(3, printedCount("[sound] effect 3924"));
    }

    @Test
    public void overlayShowsTheDeathTimerAndFlashesTheBorderAfterAnAlert() throws Exception {
        plugin.setHelperOption("gemstoneCrab", true);
        plugin.setHelperOption("gemstoneCrabBlinkIntervalMs", 60_000);
        run("login", "crab 100 100", "tick");
        // Before any alert, a pixel of the death timer is drawn and the corner pixel is still
        // transparent. After the 5% alert, the flashing border colours the corner.
        BufferedImage before = render();
        assertNotEquals(0, before.getRGB(382, 80));
        assertEquals(0, before.getRGB(2, 2));
        run("crab 5 100", "tick");
        assertNotEquals(0, render().getRGB(2, 2));
    }

    @Test
    public void thresholdsTypedInTheSettingsWindowAreNormalizedOrRefused() throws Exception {
        plugin.setHelperOption("gemstoneCrab", true);
        onEdt(() -> plugin.openHelperSettings("gemstoneCrab"));
        WikiWindow window = window("Gemstone Crab");
        click(window, EDIT);
        // Backspace removes the x and Enter commits. "50, 25%" is stored as "50,25".
        type(window, "50, 25%x\b\n");
        assertEquals("50,25", plugin.getConfig().gemstoneCrabThresholds());

        click(window, EDIT);
        type(window, "abc\n");
        // Text that cannot be read is refused with a message, and the stored value is kept.
        assertTrue(text(window).contains("is not a list of whole percentages"));
        click(window, EDIT);
        // Esc cancels the typed 9, so the Enter after it commits nothing.
        type(window, "9\u001b\n");
        click(window, EDIT);
        type(window, "8");
        // Losing window focus reaches the key listener's focusLost and drops the pending 8, so the
        // next Enter stores nothing.
        onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_LOST_FOCUS)));
        type(window, "\n");
        assertEquals("50,25", plugin.getConfig().gemstoneCrabThresholds());

        run("login", "crab 40 100", "tick");
        assertEquals(1, printedCount("at 50% health."));
        // At 40% the crab is below 50 but not 25, so only the 50% alert fires.
        assertEquals(0, printedCount("at 25% health."));
    }

    @Test
    public void stepLinksStayWithinTheirBounds() throws Exception {
        plugin.setHelperOption("gemstoneCrab", true);
        plugin.setHelperOption("gemstoneCrabBlinkIntervalMs", 50);
        onEdt(() -> plugin.openHelperSettings("gemstoneCrab"));
        WikiWindow window = window("Gemstone Crab");
        // Turns the sound off through a set link, which is how the page's toggle is checked below.
        click(window, "essentialsplus-helper:gemstoneCrab/set:gemstoneCrabSound:false");
        String page = find(launcher.clientToolbar.getSidebar(), HelpersCard.class, card -> true)
                .helperSettingsHtml("gemstoneCrab");
        // At 50 the minus link stays at 50 while the plus link steps to 100, so the interval
        // cannot go below its lower bound.
        assertTrue(page, page.contains("set:gemstoneCrabBlinkIntervalMs:50\">[-]"));
        assertTrue(page, page.contains("set:gemstoneCrabBlinkIntervalMs:100\">[+]"));
        assertTrue(page, page.contains("set:gemstoneCrabSound:true\">[OFF]"));
        click(window, "essentialsplus-helper:gemstoneCrab/set:gemstoneCrab:false");
        // A set link cannot switch the helper itself off; it stays on.
        assertTrue(plugin.isHelperOption("gemstoneCrab"));
    }

    @Test
    public void normalizeThresholdsKeepsDistinctPercentagesFromHighToLow() {
        // Commas, spaces and % are accepted. "1 5" gives 1 and 5, the duplicate 5 is dropped, and
        // the result is sorted high to low.
        assertEquals("5,1", GemstoneCrabHelper.normalizeThresholds("5%, 1 5"));
        assertEquals("100,2,1", GemstoneCrabHelper.normalizeThresholds("1;2;100"));
        assertNull(GemstoneCrabHelper.normalizeThresholds("0"));
        // Values outside 1–100 make the whole input invalid.
        assertNull(GemstoneCrabHelper.normalizeThresholds("101"));
        assertNull(GemstoneCrabHelper.normalizeThresholds("5, x"));
        // Input with only separators and no numbers gives null, as does null input.
        assertNull(GemstoneCrabHelper.normalizeThresholds(" , "));
        assertNull(GemstoneCrabHelper.normalizeThresholds(null));
    }

    private BufferedImage render() {
        // A transparent 765×503 image, so any pixel an overlay leaves undrawn reads 0.
        BufferedImage image = new BufferedImage(765, 503, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        for (Overlay overlay : launcher.overlayManager.getOverlays()) {
            overlay.render(graphics);
        }
        graphics.dispose();
        return image;
    }

    /** Keys as the window hands them on: Enter, Esc and Backspace pressed, other characters typed. */
    private static void type(WikiWindow window, String keys) throws Exception {
        JEditorPane editor = editor(window);
        onEdt(() -> {
            for (char key : keys.toCharArray()) {
                int code = key == '\n' ? KeyEvent.VK_ENTER : key == '\u001b' ? KeyEvent.VK_ESCAPE
                        : key == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.VK_UNDEFINED;
                // The listeners are called directly, so no keyboard focus or real event dispatch
                // is needed.
                for (KeyListener listener : editor.getKeyListeners()) {
                    if (code == KeyEvent.VK_UNDEFINED) {
                        // Typed events carry VK_UNDEFINED and the character, as AWT does for
                        // KEY_TYPED.
                        listener.keyTyped(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, code, key));
                    } else {
                        listener.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, code, key));
                    }
                }
            }
        });
    }
}
