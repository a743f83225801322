/*
 * Puts the Helpers card at the top of a BorderLayout with a 6-pixel empty margin and hands
 * refresh, dispose and each helper-settings call straight on to that card.
 */
package com.example.essentialsplus.ui;

import com.example.essentialsplus.EssentialsPlusPlugin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import net.runelite.client.ui.PluginPanel;

/**
 * The plugin's sidebar panel: it holds the Helpers card and hands the helper-settings calls on to
 * it.
 */
public class EssentialsPlusPanel extends PluginPanel {
    private final HelpersCard helpersCard;

    public EssentialsPlusPanel(EssentialsPlusPlugin plugin) {
        setLayout(new BorderLayout());
        setBackground(Ui.BG);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        helpersCard = new HelpersCard(plugin);
        // NORTH gives the card its preferred height instead of stretching it over the panel.
        add(helpersCard, BorderLayout.NORTH);
    }

    public HelpersCard getHelpersCard() {
        return helpersCard;
    }

    public void refresh() {
        helpersCard.refresh();
    }

    /**
     * Called from the plugin's shutDown.
     */
    public void dispose() {
        helpersCard.dispose();
    }

    public String helperSettingsTitle(String helperKey) {
        return helpersCard.helperSettingsTitle(helperKey);
    }

    public String helperSettingsHtml(String helperKey) {
        return helpersCard.helperSettingsHtml(helperKey);
    }

    public void activateHelperSettingsAction(String helperKey, String action) {
        helpersCard.activateHelperSettingsAction(helperKey, action);
    }
}
