/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui;

import javax.swing.JPanel;

/**
 * A plugin's sidebar panel, shown when its navigation button is added to the toolbar.
 */
public abstract class PluginPanel extends JPanel
{
}
