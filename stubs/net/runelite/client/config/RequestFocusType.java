/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.config;

public enum RequestFocusType
{
	OFF
}
