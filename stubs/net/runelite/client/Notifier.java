/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client;

import net.runelite.client.config.Notification;

/**
 * Prints each notification's message where the host would show a desktop notification.
 */
public class Notifier
{
	public void notify(Notification notification, String message)
	{
		System.out.println("[notification] " + message);
	}
}
