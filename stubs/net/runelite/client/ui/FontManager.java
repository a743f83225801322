/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui;

import java.awt.Font;

/**
 * The host ships its own game fonts; the stand-in gives the JDK's Dialog font, which every
 * machine has, in the same two roles.
 */
public final class FontManager
{
	private static final Font RUNESCAPE_BOLD_FONT = new Font(Font.DIALOG, Font.BOLD, 12);
	private static final Font RUNESCAPE_SMALL_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

	private FontManager()
	{
	}

	public static Font getRunescapeBoldFont()
	{
		return RUNESCAPE_BOLD_FONT;
	}

	public static Font getRunescapeSmallFont()
	{
		return RUNESCAPE_SMALL_FONT;
	}
}
