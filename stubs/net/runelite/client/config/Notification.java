/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.config;

import java.awt.TrayIcon;

/**
 * How a notification is delivered. Immutable: each with* method returns a changed copy.
 */
public final class Notification implements Cloneable
{
	public static final Notification ON = new Notification();

	private boolean initialized;
	private boolean override;
	private boolean tray;
	private TrayIcon.MessageType trayIconType;
	private RequestFocusType requestFocus;
	private NotificationSound sound;
	private int volume;
	private int timeout;
	private boolean gameMessage;
	private FlashNotification flash;
	private boolean sendWhenFocused;

	private Notification copy()
	{
		try
		{
			return (Notification) clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	public Notification withInitialized(boolean initialized)
	{
		Notification copy = copy();
		copy.initialized = initialized;
		return copy;
	}

	public Notification withOverride(boolean override)
	{
		Notification copy = copy();
		copy.override = override;
		return copy;
	}

	public Notification withTray(boolean tray)
	{
		Notification copy = copy();
		copy.tray = tray;
		return copy;
	}

	public Notification withTrayIconType(TrayIcon.MessageType trayIconType)
	{
		Notification copy = copy();
		copy.trayIconType = trayIconType;
		return copy;
	}

	public Notification withRequestFocus(RequestFocusType requestFocus)
	{
		Notification copy = copy();
		copy.requestFocus = requestFocus;
		return copy;
	}

	public Notification withSound(NotificationSound sound)
	{
		Notification copy = copy();
		copy.sound = sound;
		return copy;
	}

	public Notification withVolume(int volume)
	{
		Notification copy = copy();
		copy.volume = volume;
		return copy;
	}

	public Notification withTimeout(int timeout)
	{
		Notification copy = copy();
		copy.timeout = timeout;
		return copy;
	}

	public Notification withGameMessage(boolean gameMessage)
	{
		Notification copy = copy();
		copy.gameMessage = gameMessage;
		return copy;
	}

	public Notification withFlash(FlashNotification flash)
	{
		Notification copy = copy();
		copy.flash = flash;
		return copy;
	}

	public Notification withSendWhenFocused(boolean sendWhenFocused)
	{
		Notification copy = copy();
		copy.sendWhenFocused = sendWhenFocused;
		return copy;
	}
}
