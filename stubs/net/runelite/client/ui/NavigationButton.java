/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui;

public final class NavigationButton
{
	private final PluginPanel panel;

	private NavigationButton(PluginPanel panel)
	{
		this.panel = panel;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public PluginPanel getPanel()
	{
		return panel;
	}

	public static final class Builder
	{
		private PluginPanel panel;

		public Builder panel(PluginPanel panel)
		{
			this.panel = panel;
			return this;
		}

		public NavigationButton build()
		{
			return new NavigationButton(panel);
		}
	}
}
