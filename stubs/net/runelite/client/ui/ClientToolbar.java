/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows the panel of each navigation button in one sidebar, stacked in the order they were added.
 */
public class ClientToolbar
{
	private final JPanel sidebar = new JPanel();

	public ClientToolbar()
	{
		sidebar.setLayout(new BorderLayout());
	}

	public void addNavigation(NavigationButton button)
	{
		// Unlike RuneLite's toolbar icon, this shows the panel itself; each add takes NORTH.
		sidebar.add(button.getPanel(), BorderLayout.NORTH);
		sidebar.revalidate();
	}

	public void removeNavigation(NavigationButton button)
	{
		sidebar.remove(button.getPanel());
		sidebar.revalidate();
		sidebar.repaint();
	}

	public JPanel getSidebar()
	{
		return sidebar;
	}
}
