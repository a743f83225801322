/*
 * Builds a sidebar card of helper checkboxes grouped under category headings, each of which writes
 * its option through plugin.setHelperOption on click and opens plugin.openHelperSettings on
 * right-click. A search field re-runs filterHelpers on every document change, hiding rows whose
 * searchable text lacks the query and hiding any category left with no visible rows. The card also
 * supplies settings-window content: title, HTML and link actions are routed by helper key, with
 * "activityTimers" and "gearSwitchTraining" handled here and every other key passed to
 * HelperSettings. Key events go to the gear switch training panel first and reach HelperSettings
 * only when the panel declines them. A one-second Swing timer refreshes those two settings windows
 * while they are open, until dispose stops it.
 */
package com.example.essentialsplus.ui;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.helpers.ActivityTimers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.runelite.client.input.KeyListener;
import net.runelite.client.ui.FontManager;

/**
 * Helpers card: togglable helpers grouped by category, with a search field
 * that filters them by name and description.
 */
public class HelpersCard extends JPanel implements KeyListener {
    private final EssentialsPlusPlugin plugin;

    /**
     * Handles the title, HTML, link actions and key input for every helper key that this card does
     * not handle itself.
     */
    private final HelperSettings helperSettings;
    /**
     * Maps each category name to its whole section, heading plus rows. The map keeps insertion
     * order, which is the order of first use in addHelper: Combat, Items, Skilling, Utility.
     */
    private final Map<String, JPanel> categorySections = new LinkedHashMap<>();
    /**
     * Maps each category name to its inner rows panel. filterHelpers walks only these children, so
     * headings are never matched or hidden one by one.
     */
    private final Map<String, JPanel> categoryRows = new LinkedHashMap<>();
    /**
     * Keyed by component identity rather than equals. A row component with no entry is matched
     * against its category name alone.
     */
    private final Map<Component, String> searchableText = new IdentityHashMap<>();
    private final JTextField searchField = new JTextField();
    /**
     * The tooltip is both hover help and part of the searchable text, so changing it changes which
     * queries find this helper.
     */
    private final JCheckBox attackDistance = box("Attack Distance",
            "Outlines bow and crossbow range based on the active style. Right-click for options.");
    private final JCheckBox attackTimer = box("Attack timer",
            "Ticks until your next attack, above your head. Right-click for options");
    private final JCheckBox gearSwitchTraining = box("Gear switch training",
            "Train equipment switches in timed sessions. Right-click for duration, scoring, and cue settings.");
    private final JCheckBox enemyAttackStyle = box("Enemy attack style",
            "Color NPC tiles by their main attack style. Right-click to set distance, combat filtering, fill, and colors.");
    private final JCheckBox enemyAttackTimer = box("Enemy attack timer",
            "Ticks until attacking NPCs hit next, above their heads. Right-click for options");
    private final JCheckBox gemstoneCrab = box("Gemstone Crab",
            "Shows a 10-minute death timer and alerts at selected health thresholds while fighting the Gemstone Crab. "
                    + "Right-click for options.");
    private final JCheckBox itemInformation = box("Item information",
            "Shows item prices, banked quantities and charge information. Right-click for options.");
    private final JCheckBox treeCooldowns = box("Tree cooldowns",
            "Respawn countdown on felled trees and remaining chopping time. Right-click for options");
    private final JCheckBox blastFurnace = box("Blast Furnace",
            "Highlights conveyor belt, bar dispenser & bank chest, shows coal in furnace, coffer time, "
                    + "and bars craftable from bank ores. Right-click for options");
    private final JCheckBox chatHelper = box("Chat helper",
            "Auto-clear after one minute, duplicate collapsing, spam filtering, name highlighting, and copying. "
                    + "Right-click for options");
    private final JCheckBox worldHopTracker = box("World hop tracker",
            "Show world-hop attempts per hour and today in chat. Right-click for hop hotkeys and filters.");
    private final JCheckBox knownTileMemory = box("Distant Gielinor",
            "Remember terrain and structures beyond the loaded scene. Right-click for rendering, cache, "
                    + "and floating town-name options.");
    private final JCheckBox playerHoverStats = box("Player hover stats",
            "Hold a hotkey over another player to show stats. Right-click to set the hotkey.");
    private final JCheckBox npcHoverStats = box("NPC hover stats",
            "Hold a hotkey over an NPC to show combat stats. Right-click to set the hotkey.");
    private final JCheckBox idleNotifier = box("Idle Notifier",
            "Blink and play a sound after a sustained activity ends. Right-click for timing, sound, and repeat options.");
    private final JCheckBox babaYagaStockTracker = box("Baba Yaga stock",
            "Track Astral and Soul rune stock by world. Right-click to open the list and settings.");
    private final JCheckBox entityHider = box("Entity Hider",
            "Hide NPCs, other players, pets, ground items, and effects. Right-click for categories, range, display limits, and effect sources.");
    private final JCheckBox activityTimers = box("Activity timers",
            "Track Nightmare Zone, Miscellania, and Tears of Guthix. Right-click for the schedule and options.");
    /**
     * Details panel shown directly under its checkbox in the Combat rows. It also provides the
     * settings HTML, link actions and key capture for the "gearSwitchTraining" window.
     */
    private final GearSwitchTrainingPanel gearSwitchTrainingPanel;
    /**
     * Fires once a second on the Swing thread while running; started at the end of the constructor
     * and stopped only by dispose.
     */
    private final Timer helperSettingsRefreshTimer;

    public HelpersCard(EssentialsPlusPlugin plugin) {
        this.plugin = plugin;
        this.helperSettings = new HelperSettings(plugin);
        setOpaque(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));

        JLabel title = new JLabel("Helpers");
        title.setFont(FontManager.getRunescapeBoldFont());
        title.setForeground(Ui.ACCENT);
        title.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        add(title);
        searchField.setToolTipText("Search helper names and descriptions");
        searchField.setAlignmentX(LEFT_ALIGNMENT);
        searchField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));
        // All three document events re-filter, so typing, deleting, pasting and attribute changes
        // each update the visible rows at once.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override public void insertUpdate(DocumentEvent e) { filterHelpers(); }
            @Override public void removeUpdate(DocumentEvent e) { filterHelpers(); }
            @Override public void changedUpdate(DocumentEvent e) { filterHelpers(); }
        });
        add(searchField);

        // Each listener stores the new selected state under the same key that refresh later reads
        // back into the checkbox.
        attackDistance.addActionListener(e -> plugin.setHelperOption(
                "attackDistance", attackDistance.isSelected()));
        settingsOnRightClick(attackDistance, "attackDistance");
        addHelper("Combat", attackDistance);

        attackTimer.addActionListener(e -> plugin.setHelperOption(
                "attackTimer", attackTimer.isSelected()));
        enemyAttackTimer.addActionListener(e -> plugin.setHelperOption(
                "enemyAttackTimer", enemyAttackTimer.isSelected()));
        gearSwitchTraining.addActionListener(e -> plugin.setHelperOption(
                "gearSwitchTraining", gearSwitchTraining.isSelected()));
        // These two checkboxes get right-click handling through optionsMenu, which only forwards
        // the box and helper key.
        optionsMenu(attackTimer, "attackTimer", "Attack timer", Color.WHITE, "attackTimer");
        optionsMenu(enemyAttackTimer, "enemyAttackTimer", "Enemy attack timer",
                new Color(0xFF7043), "enemyAttackTimer");
        addHelper("Combat", attackTimer);
        // Must be assigned before refresh runs at the end of the constructor, because refresh
        // calls gearSwitchTrainingPanel.refresh.
        gearSwitchTrainingPanel = new GearSwitchTrainingPanel(plugin, plugin.getGearSwitchTrainingSession());
        // The checkbox is added before its details panel so the panel sits directly below it in
        // the Combat rows.
        addHelper("Combat", gearSwitchTraining);
        // The panel's search text repeats the checkbox label and tooltip, so any query that keeps
        // the checkbox visible keeps the panel visible as well.
        addHelperDetails("Combat", gearSwitchTrainingPanel,
                gearSwitchTraining.getText() + " " + gearSwitchTraining.getToolTipText());
        gearSwitchTrainingPanel.setActive(true);
        settingsOnRightClick(gearSwitchTraining, "gearSwitchTraining");
        addHelper("Combat", enemyAttackTimer);
        enemyAttackStyle.addActionListener(e -> plugin.setHelperOption(
                "enemyAttackStyle", enemyAttackStyle.isSelected()));
        settingsOnRightClick(enemyAttackStyle, "enemyAttackStyle");
        addHelper("Combat", enemyAttackStyle);
        gemstoneCrab.addActionListener(e -> plugin.setHelperOption(
                "gemstoneCrab", gemstoneCrab.isSelected()));
        settingsOnRightClick(gemstoneCrab, "gemstoneCrab");
        addHelper("Combat", gemstoneCrab);
        itemInformation.addActionListener(e -> plugin.setHelperOption(
                "itemInformation", itemInformation.isSelected()));
        settingsOnRightClick(itemInformation, "itemInformation");
        addHelper("Items", itemInformation);
        treeCooldowns.addActionListener(e -> plugin.setHelperOption(
                "treeCooldowns", treeCooldowns.isSelected()));
        settingsOnRightClick(treeCooldowns, "treeCooldowns");
        addHelper("Skilling", treeCooldowns);
        blastFurnace.addActionListener(e -> plugin.setHelperOption(
                "blastFurnace", blastFurnace.isSelected()));
        settingsOnRightClick(blastFurnace, "blastFurnace");
        addHelper("Skilling", blastFurnace);
        chatHelper.addActionListener(e -> plugin.setHelperOption(
                "chatHelper", chatHelper.isSelected()));
        settingsOnRightClick(chatHelper, "chatHelper");
        addHelper("Utility", chatHelper);
        worldHopTracker.addActionListener(e -> plugin.setHelperOption(
                "worldHopTracker", worldHopTracker.isSelected()));
        settingsOnRightClick(worldHopTracker, "worldHopTracker");
        addHelper("Utility", worldHopTracker);
        knownTileMemory.addActionListener(e -> plugin.setHelperOption(
                "knownTileMemory", knownTileMemory.isSelected()));
        settingsOnRightClick(knownTileMemory, "knownTileMemory");
        addHelper("Utility", knownTileMemory);
        babaYagaStockTracker.addActionListener(e -> plugin.setHelperOption(
                "babaYagaStockTracker", babaYagaStockTracker.isSelected()));
        settingsOnRightClick(babaYagaStockTracker, "babaYagaStockTracker");
        addHelper("Utility", babaYagaStockTracker);
        playerHoverStats.addActionListener(e -> plugin.setHelperOption(
                "playerHoverStats", playerHoverStats.isSelected()));
        settingsOnRightClick(playerHoverStats, "playerHoverStats");
        // Added after gemstoneCrab, so the two hover-stat rows come last in Combat even though
        // Combat was created earlier.
        addHelper("Combat", playerHoverStats);
        npcHoverStats.addActionListener(e -> plugin.setHelperOption(
                "npcHoverStats", npcHoverStats.isSelected()));
        settingsOnRightClick(npcHoverStats, "npcHoverStats");
        addHelper("Combat", npcHoverStats);
        idleNotifier.addActionListener(e -> plugin.setHelperOption(
                "idleNotifier", idleNotifier.isSelected()));
        settingsOnRightClick(idleNotifier, "idleNotifier");
        addHelper("Utility", idleNotifier);
        entityHider.addActionListener(e -> plugin.setHelperOption(
                "entityHider", entityHider.isSelected()));
        settingsOnRightClick(entityHider, "entityHider");
        addHelper("Utility", entityHider);
        // Besides storing the option, this redraws an open schedule window so its ON/OFF line and
        // [Pause]/[Enable] link match the checkbox.
        activityTimers.addActionListener(e -> {
            plugin.setHelperOption("activityTimers", activityTimers.isSelected());
            plugin.refreshHelperSettingsWindow("activityTimers");
        });
        addHelper("Utility", activityTimers);
        settingsOnRightClick(activityTimers, "activityTimers");
        // Polls every 1000 ms and redraws only the windows that are open; setCoalesce merges
        // queued ticks into one if the event thread falls behind.
        helperSettingsRefreshTimer = new Timer(1000, e -> {
            if (plugin.isHelperSettingsWindowOpen("activityTimers"))
                plugin.refreshHelperSettingsWindow("activityTimers");
            if (plugin.isHelperSettingsWindowOpen("gearSwitchTraining"))
                plugin.refreshHelperSettingsWindow("gearSwitchTraining");
        });
        helperSettingsRefreshTimer.setCoalesce(true);

        // Loads the saved states before the timer starts; listeners do not fire here because
        // setSelected does not raise action events.
        refresh();
        helperSettingsRefreshTimer.start();
    }

    /**
     * Right-clicking a helper checkbox opens its separate settings window.
     */
    private void settingsOnRightClick(JCheckBox box, String helperKey) {
        box.addMouseListener(new MouseAdapter() {
            // One flag per checkbox, since each call creates its own adapter. It records whether
            // the press already opened the window.
            private boolean openedOnPress;
            @Override
            public void mousePressed(MouseEvent e) {
                // Because isPopup also accepts any right-button event, a plain right press
                // normally opens the window here rather than on release.
                openedOnPress = isPopup(e);
                if (openedOnPress) {
                    plugin.openHelperSettings(helperKey);
                    e.consume();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The popup trigger may be reported on release; avoid opening
                // twice when the press callback already handled it.
                if (isPopup(e)) {
                    // For a right click, the press opens the window and sets the flag; the release
                    // is also a right-button event, but the flag stops a second open. Only when
                    // the press was not recognised does the release open the window.
                    if (!openedOnPress) plugin.openHelperSettings(helperKey);
                    e.consume();
                }
            }

            private boolean isPopup(MouseEvent e) {
                // The right-button check makes a right click count on platforms that report the
                // popup trigger on the other half of the click.
                return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);
            }
        });
    }

    /**
     * Creates a category's section on first use and appends it to the card below the search field,
     * so first use fixes where the category appears.
     */
    private void addHelper(String category, JCheckBox helper) {
        JPanel section = categorySections.get(category);
        if (section == null) {
            section = new JPanel();
            section.setOpaque(false);
            section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
            section.setAlignmentX(LEFT_ALIGNMENT);
            JLabel heading = new JLabel(category);
            heading.setFont(FontManager.getRunescapeBoldFont());
            heading.setForeground(Ui.ACCENT);
            heading.setBorder(BorderFactory.createEmptyBorder(8, 0, 2, 0));
            heading.setAlignmentX(LEFT_ALIGNMENT);
            section.add(heading);
            // Rows live in their own panel apart from the heading, so filtering can hide rows
            // while the heading stays until the whole section is hidden.
            JPanel rows = new JPanel();
            rows.setOpaque(false);
            rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
            rows.setAlignmentX(LEFT_ALIGNMENT);
            section.add(rows);
            categorySections.put(category, section);
            categoryRows.put(category, rows);
            add(section);
        }
        helper.setAlignmentX(LEFT_ALIGNMENT);
        categoryRows.get(category).add(helper);
        // For example, itemInformation is indexed as "Items Item information Shows item prices,
        // ...", so the query "items" finds every row in that category through the category name.
        searchableText.put(helper, category + " " + helper.getText() + " " + helper.getToolTipText());
    }

    /**
     * The category must already exist through addHelper; otherwise categoryRows.get returns null
     * and adding the component throws.
     */
    private void addHelperDetails(String category, JComponent component, String searchText) {
        component.setAlignmentX(LEFT_ALIGNMENT);
        categoryRows.get(category).add(component);
        searchableText.put(component, category + " " + searchText);
    }

    private void filterHelpers() {
        // Trimmed and lowercased with Locale.ROOT, so a query of only spaces counts as empty and
        // shows every row.
        String query = searchField.getText().trim().toLowerCase(Locale.ROOT);
        for (Map.Entry<String, JPanel> category : categoryRows.entrySet()) {
            boolean hasMatches = false;
            for (Component component : category.getValue().getComponents()) {
                String text = searchableText.getOrDefault(component, category.getKey())
                        .toLowerCase(Locale.ROOT);
                // Example: "timer" matches Attack timer, Enemy attack timer and Gemstone Crab
                // ("death timer") in Combat, plus Activity timers in Utility. Gear switch training
                // says "timed", so it and its panel are hidden, and the Items section disappears.
                boolean matches = query.isEmpty() || text.contains(query);
                component.setVisible(matches);
                hasMatches |= matches;
            }
            // A section stays visible only if at least one of its rows matched; an empty query
            // makes every section visible again.
            categorySections.get(category.getKey()).setVisible(hasMatches);
        }
        // Visibility changes alter layout, so the card is revalidated before it repaints.
        revalidate();
        repaint();
    }

    /**
     * Two keys get fixed titles here; every other key takes its title from HelperSettings.
     */
    public String helperSettingsTitle(String helperKey) {
        if ("activityTimers".equals(helperKey)) return "Activity Schedule";
        if ("gearSwitchTraining".equals(helperKey)) return "Gear Switch Training";
        return helperSettings.helperSettingsTitle(helperKey);
    }

    public String helperSettingsHtml(String helperKey) {
        // Schedule HTML is rebuilt on each call from live activity status, which is why the timer
        // simply asks for a refresh.
        if ("activityTimers".equals(helperKey)) return activityTimersHtml();
        if ("gearSwitchTraining".equals(helperKey)) return gearSwitchTrainingPanel.settingsHtml();
        return helperSettings.helperSettingsHtml(helperKey);
    }

    /**
     * The action is the part after the slash in a helperLink URL, such as "toggle-global" or
     * "toggle:activityTimerMiscellania". It must not be null.
     */
    public void activateHelperSettingsAction(String helperKey, String action) {
        if ("activityTimers".equals(helperKey)) {
            if ("toggle-global".equals(action)) {
                plugin.setHelperOption("activityTimers", !plugin.isHelperOption("activityTimers"));
            } else if (action.startsWith("toggle:")) {
                String key = action.substring("toggle:".length());
                // Only the three activity option keys can be flipped; any other "toggle:" suffix
                // changes nothing, though the window is still refreshed.
                if ("activityTimerNightmareZone".equals(key)
                        || "activityTimerMiscellania".equals(key)
                        || "activityTimerTearsOfGuthix".equals(key)) {
                    plugin.setHelperOption(key, !plugin.isHelperOption(key));
                }
            }
            // Redraws the window so its links show the option state just written.
            plugin.refreshHelperSettingsWindow(helperKey);
            return;
        }
        if ("gearSwitchTraining".equals(helperKey)) {
            gearSwitchTrainingPanel.activateSettingsAction(action);
            plugin.refreshHelperSettingsWindow(helperKey);
            return;
        }
        // Other helpers are delegated without a refresh call here.
        helperSettings.activateHelperSettingsAction(helperKey, action);
    }

    private String activityTimersHtml() {
        boolean enabled = plugin.isHelperOption("activityTimers");
        StringBuilder html = new StringBuilder("<html><body><h2>Activity schedule</h2><p>");
        // The global link says [Pause] while tracking is on and [Enable] while it is off, and both
        // send the same toggle action.
        html.append("Tracking is <b>").append(enabled ? "ON" : "OFF").append("</b> &nbsp; ")
                .append(helperLink("activityTimers", "toggle-global",
                        enabled ? "[Pause]" : "[Enable]")).append("</p>");
        for (ActivityTimers.ActivityStatus status : plugin.getActivityTimers().getAllActivities()) {
            String option = activityOption(status.getId());
            boolean tracked = plugin.isHelperOption(option);
            // Green for available, grey for unknown, and gold for every other state.
            String color = status.isAvailable() ? "#66FF66"
                    : status.isUnknown() ? "#A89C88" : "#FFD700";
            // Names, headlines and details are escaped because they come from status objects
            // rather than fixed markup.
            html.append("<hr><p><b>").append(escapeHtml(status.getName())).append("</b> &nbsp; ")
                    .append(helperLink("activityTimers", "toggle:" + option,
                            tracked ? "[ON]" : "[OFF]"))
                    .append("<br><font color=\"").append(color).append("\"><b>")
                    .append(escapeHtml(status.getHeadline())).append("</b></font><br>")
                    .append("<font color=\"#A89C88\">").append(escapeHtml(status.getDetail()))
                    .append("</font></p>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Any id other than the first two maps to the Tears of Guthix option, including unrecognised
     * ids.
     */
    private static String activityOption(String id) {
        switch (id) {
            case "nightmareZone": return "activityTimerNightmareZone";
            case "miscellania": return "activityTimerMiscellania";
            default: return "activityTimerTearsOfGuthix";
        }
    }

    /**
     * Example: helperLink("activityTimers", "toggle-global", "[Pause]") gives <a
     * href="essentialsplus-helper:activityTimers/toggle-global">[Pause]</a>. The key and action
     * are split at the slash when the link comes back as an action.
     */
    static String helperLink(String helperKey, String action, String label) {
        return "<a href=\"essentialsplus-helper:" + helperKey + "/" + action + "\">"
                + label + "</a>";
    }

    static String escapeHtml(String value) {
        // The ampersand is replaced first so entities added by later replacements are not escaped
        // twice. Example: A<B & "C" becomes A&lt;B &amp; &quot;C&quot;, and null becomes an empty
        // string.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override public void keyPressed(KeyEvent e) {
        // When the gear switch panel reports the key as handled, HelperSettings never sees it; the
        // same order holds for release and typed events.
        if (gearSwitchTrainingPanel.handleSettingsKeyPressed(e)) return;
        helperSettings.keyPressed(e);
    }
    @Override public void keyReleased(KeyEvent e) {
        if (gearSwitchTrainingPanel.handleSettingsKeyReleased(e)) return;
        helperSettings.keyReleased(e);
    }
    @Override public void keyTyped(KeyEvent e) {
        if (gearSwitchTrainingPanel.handleSettingsKeyTyped(e)) return;
        helperSettings.keyTyped(e);
    }
    @Override public void focusLost() {
        // Both key captures are cancelled on focus loss, since either one may have been waiting
        // for input.
        gearSwitchTrainingPanel.cancelSettingsKeyCapture();
        helperSettings.focusLost();
    }

    /** Syncs each toggle with its saved option. */
    public void refresh() {
        attackDistance.setSelected(plugin.isHelperOption("attackDistance"));
        attackTimer.setSelected(plugin.isHelperOption("attackTimer"));
        enemyAttackTimer.setSelected(plugin.isHelperOption("enemyAttackTimer"));
        enemyAttackStyle.setSelected(plugin.isHelperOption("enemyAttackStyle"));
        gemstoneCrab.setSelected(plugin.isHelperOption("gemstoneCrab"));
        itemInformation.setSelected(plugin.isHelperOption("itemInformation"));
        treeCooldowns.setSelected(plugin.isHelperOption("treeCooldowns"));
        blastFurnace.setSelected(plugin.isHelperOption("blastFurnace"));
        chatHelper.setSelected(plugin.isHelperOption("chatHelper"));
        worldHopTracker.setSelected(plugin.isHelperOption("worldHopTracker"));
        knownTileMemory.setSelected(plugin.isHelperOption("knownTileMemory"));
        babaYagaStockTracker.setSelected(plugin.isHelperOption("babaYagaStockTracker"));
        playerHoverStats.setSelected(plugin.isHelperOption("playerHoverStats"));
        npcHoverStats.setSelected(plugin.isHelperOption("npcHoverStats"));
        idleNotifier.setSelected(plugin.isHelperOption("idleNotifier"));
        entityHider.setSelected(plugin.isHelperOption("entityHider"));
        activityTimers.setSelected(plugin.isHelperOption("activityTimers"));
        gearSwitchTraining.setSelected(plugin.isHelperOption("gearSwitchTraining"));
        // After the checkboxes are synced, the gear switch panel refreshes its own state.
        gearSwitchTrainingPanel.refresh();
    }

    public void dispose() {
        // Stops the one-second polling, so open settings windows are no longer refreshed
        // automatically after this.
        helperSettingsRefreshTimer.stop();
        gearSwitchTrainingPanel.dispose();
    }

    /** Opens the helper's settings window on right-click; the other arguments are unused. */
    private void optionsMenu(JCheckBox box, String prefix, String name,
                             Color defColor, String helperKey) {
        settingsOnRightClick(box, helperKey);
    }

    /**
     * Shared styling for every helper checkbox. The tooltip set here is also read by addHelper and
     * the gear switch search text.
     */
    private static JCheckBox box(String text, String tooltip) {
        JCheckBox b = new JCheckBox(text);
        b.setFont(FontManager.getRunescapeSmallFont());
        b.setForeground(Ui.TEXT);
        b.setOpaque(false);
        b.setFocusPainted(false);
        b.setToolTipText(tooltip);
        return b;
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is fixed at 209 pixels; height follows the laid-out children, so hidden rows
        // shrink the card.
        return new Dimension(209, super.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g2 = Ui.prepare(graphics);
        g2.setColor(Ui.CARD);
        // Fills a rounded background with 8-pixel arcs across the full bounds, then draws the drag
        // outline on top.
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
        Ui.paintDragOutline(g2, this);
        g2.dispose();
    }

}
