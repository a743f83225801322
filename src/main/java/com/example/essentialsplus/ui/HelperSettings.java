/*
 * Builds the HTML of a helper's settings page and carries out the actions that its links send
 * back. helperSettingsHtml writes the current value into each link, so a click stores exactly the
 * value shown on it, and activateHelperSettingsAction hands that on to the plugin's
 * setHelperOption. The threshold editor keeps its edit flag, draft and message in this object.
 * "thresholds-edit" turns editing on, keyPressed and keyTyped then build or finish the draft, and
 * each key asks the plugin to refresh the crab window so the page is rebuilt showing the new text.
 */
package com.example.essentialsplus.ui;

import com.example.essentialsplus.EssentialsPlusConfig;
import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.helpers.GemstoneCrabHelper;

import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.Set;

/**
 * The settings page of each helper that HelpersCard does not draw itself: its on/off state with a
 * toggle, and for the Gemstone Crab each of its options, with typed entry of the thresholds.
 */
public class HelperSettings {
    private static final String CRAB = "gemstoneCrab";
    /**
     * Page titles by helper key; a key missing here is shown as the key itself.
     */
    private static final Map<String, String> NAMES = Map.ofEntries(
            Map.entry("attackDistance", "Attack Distance"),
            Map.entry("attackTimer", "Attack timer"),
            Map.entry("enemyAttackStyle", "Enemy attack style"),
            Map.entry("enemyAttackTimer", "Enemy attack timer"),
            Map.entry(CRAB, "Gemstone Crab"),
            Map.entry("itemInformation", "Item information"),
            Map.entry("treeCooldowns", "Tree cooldowns"),
            Map.entry("blastFurnace", "Blast Furnace"),
            Map.entry("chatHelper", "Chat helper"),
            Map.entry("worldHopTracker", "World hop tracker"),
            Map.entry("knownTileMemory", "Distant Gielinor"),
            Map.entry("playerHoverStats", "Player hover stats"),
            Map.entry("npcHoverStats", "NPC hover stats"),
            Map.entry("idleNotifier", "Idle Notifier"),
            Map.entry("babaYagaStockTracker", "Baba Yaga stock"),
            Map.entry("entityHider", "Entity Hider"));
    /** The crab options that the page's "set:KEY:VALUE" links may store. */
    private static final Set<String> CRAB_OPTIONS = Set.of("gemstoneCrabDeathTimer", "gemstoneCrabInGameNotification",
            "gemstoneCrabSound", "gemstoneCrabDesktopNotification", "gemstoneCrabFlashDurationMs",
            "gemstoneCrabBlinkIntervalMs", "gemstoneCrabSoundId", "gemstoneCrabSoundVolume");

    private final EssentialsPlusPlugin plugin;
    /**
     * Gates the key and focus handlers; nothing is typed into the draft until the Edit link sets
     * it.
     */
    private boolean editingThresholds;
    private String thresholdDraft = "";
    /**
     * Null hides the message line. It lasts until the next Edit or a successful save, so it stays
     * after a cancel.
     */
    private String thresholdMessage;

    public HelperSettings(EssentialsPlusPlugin plugin) {
        this.plugin = plugin;
    }

    public String helperSettingsTitle(String helperKey) {
        return NAMES.getOrDefault(helperKey, helperKey);
    }

    public String helperSettingsHtml(String helperKey) {
        // Escaped because an unknown key is shown as its own text.
        String title = HelpersCard.escapeHtml(helperSettingsTitle(helperKey));
        // An unset helper reads as OFF.
        boolean enabled = plugin.isHelperOption(helperKey);
        StringBuilder html = new StringBuilder("<html><body><h2>").append(title).append("</h2><p>")
                .append(title).append(" is <b>").append(enabled ? "ON" : "OFF").append("</b> &nbsp; ")
                .append(HelpersCard.helperLink(helperKey, "toggle", enabled ? "[Turn off]" : "[Turn on]"))
                .append("</p>");
        if (CRAB.equals(helperKey)) {
            appendGemstoneCrabOptions(html);
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Each toggle and step link carries the value it stores, worked out when the page was built;
     * steps stay within the bounds given here.
     */
    private void appendGemstoneCrabOptions(StringBuilder html) {
        EssentialsPlusConfig config = plugin.getConfig();
        html.append("<hr>");
        // Each toggle link stores the opposite of the current value: with the death timer on, its
        // link is "set:gemstoneCrabDeathTimer:false".
        toggleRow(html, "gemstoneCrabDeathTimer", "Death timer", config.gemstoneCrabDeathTimer());
        toggleRow(html, "gemstoneCrabInGameNotification", "In-game flash", config.gemstoneCrabInGameNotification());
        toggleRow(html, "gemstoneCrabSound", "Sound", config.gemstoneCrabSound());
        toggleRow(html, "gemstoneCrabDesktopNotification", "Desktop notification",
                config.gemstoneCrabDesktopNotification());
        // Example: at 3000 ms the [-] link stores 2500 and [+] stores 3500; at 10000 ms [+] stores
        // 10000 again.
        stepRow(html, "gemstoneCrabFlashDurationMs", "Flash duration", config.gemstoneCrabFlashDurationMs(),
                " ms", 500, 500, 10000);
        stepRow(html, "gemstoneCrabBlinkIntervalMs", "Blink interval", config.gemstoneCrabBlinkIntervalMs(),
                " ms", 50, 50, 1000);
        stepRow(html, "gemstoneCrabSoundId", "Sound id", config.gemstoneCrabSoundId(), "", 1, 0, 10000);
        stepRow(html, "gemstoneCrabSoundVolume", "Sound volume", config.gemstoneCrabSoundVolume(), "", 10, 0, 100);
        html.append("<hr><p>Alert thresholds (%): <b>")
                .append(HelpersCard.escapeHtml(config.gemstoneCrabThresholds())).append("</b> ");
        if (editingThresholds) {
            html.append("<br>Type percentages such as 50, 25, then press Enter. Esc cancels. Current text: ")
                    .append("<font color=\"#FFD700\">").append(HelpersCard.escapeHtml(thresholdDraft))
                    .append("</font><br>").append(HelpersCard.helperLink(CRAB, "thresholds-save", "[Save]"))
                    .append(" &nbsp; ").append(HelpersCard.helperLink(CRAB, "thresholds-cancel", "[Cancel]"));
        } else {
            html.append(HelpersCard.helperLink(CRAB, "thresholds-edit", "[Edit]"));
        }
        html.append("</p>");
        if (thresholdMessage != null) {
            html.append("<p><font color=\"#FFD700\">").append(HelpersCard.escapeHtml(thresholdMessage))
                    .append("</font></p>");
        }
    }

    private static void toggleRow(StringBuilder html, String key, String label, boolean on) {
        html.append("<p>").append(label).append(": ")
                .append(HelpersCard.helperLink(CRAB, "set:" + key + ":" + !on, on ? "[ON]" : "[OFF]")).append("</p>");
    }

    private static void stepRow(StringBuilder html, String key, String label, int value, String unit,
                                int step, int min, int max) {
        // Only the stepped values are clamped; the current value is shown as stored, even outside
        // min and max.
        html.append("<p>").append(label).append(": <b>").append(value).append(unit).append("</b> &nbsp; ")
                .append(HelpersCard.helperLink(CRAB, "set:" + key + ":" + Math.max(min, value - step), "[-]"))
                .append(" ")
                .append(HelpersCard.helperLink(CRAB, "set:" + key + ":" + Math.min(max, value + step), "[+]"))
                .append("</p>");
    }

    public void activateHelperSettingsAction(String helperKey, String action) {
        // Toggle works for any helper key; every other action applies to the Gemstone Crab page
        // alone.
        if ("toggle".equals(action)) {
            plugin.setHelperOption(helperKey, !plugin.isHelperOption(helperKey));
        } else if (!CRAB.equals(helperKey)) {
            return;
        } else if ("thresholds-edit".equals(action)) {
            editingThresholds = true;
            thresholdDraft = "";
            thresholdMessage = null;
        } else if ("thresholds-save".equals(action)) {
            saveThresholds();
        } else if ("thresholds-cancel".equals(action) || "closed".equals(action)) {
            // A "closed" action ends editing the same way Cancel does, dropping the draft.
            cancelThresholdEdit();
        } else if (action.startsWith("set:")) {
            String[] parts = action.split(":");
            // Only three-part actions naming a listed crab option are stored; the value goes in as
            // the link's text, such as "2500" or "false".
            if (parts.length == 3 && CRAB_OPTIONS.contains(parts[1])) {
                plugin.setHelperOption(parts[1], parts[2]);
            }
        }
    }

    /** Text that normalizeThresholds refuses leaves the stored thresholds, and the page says so. */
    private void saveThresholds() {
        String normalized = GemstoneCrabHelper.normalizeThresholds(thresholdDraft);
        if (normalized == null) {
            // The raw draft goes into the message and is escaped only when the page is built.
            thresholdMessage = "\"" + thresholdDraft + "\" is not a list of whole percentages from 1 to 100;"
                    + " the thresholds are unchanged.";
        } else {
            plugin.setHelperOption("gemstoneCrabThresholds", normalized);
            thresholdMessage = null;
        }
        // Editing ends either way, so after a refused draft the user presses Edit and types again.
        editingThresholds = false;
        thresholdDraft = "";
    }

    private void cancelThresholdEdit() {
        editingThresholds = false;
        thresholdDraft = "";
    }

    /** While the thresholds are being typed every key goes to them; otherwise keys are left alone. */
    public void keyPressed(KeyEvent e) {
        if (!editingThresholds) {
            return;
        }
        // keyPressed handles the control keys, while keyTyped adds printable characters.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancelThresholdEdit();
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            saveThresholds();
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && !thresholdDraft.isEmpty()) {
            thresholdDraft = thresholdDraft.substring(0, thresholdDraft.length() - 1);
        }
        // Every key is consumed while editing, including ones not handled here, so nothing else
        // reacts to it.
        e.consume();
        // Rebuilds the crab page so the new draft or the end of editing shows.
        plugin.refreshHelperSettingsWindow(CRAB);
    }

    public void keyTyped(KeyEvent e) {
        if (!editingThresholds) {
            return;
        }
        char character = e.getKeyChar();
        // Control characters, such as those of Enter, Esc and Backspace, are left to keyPressed;
        // the draft stops growing at 40 characters.
        if (!Character.isISOControl(character) && thresholdDraft.length() < 40) {
            thresholdDraft += character;
        }
        e.consume();
        plugin.refreshHelperSettingsWindow(CRAB);
    }

    public void keyReleased(KeyEvent e) {
        if (editingThresholds) {
            // Released keys are consumed too, so none of the three key events of a keystroke gets
            // past while editing.
            e.consume();
        }
    }

    public void focusLost() {
        if (editingThresholds) {
            // Losing focus throws the draft away, as Esc does.
            cancelThresholdEdit();
            plugin.refreshHelperSettingsWindow(CRAB);
        }
    }
}
