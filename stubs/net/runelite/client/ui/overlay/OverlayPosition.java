/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui.overlay;

public enum OverlayPosition
{
	/**
	 * RuneLite defines more positions; this stub has only this one.
	 */
	DYNAMIC
}
