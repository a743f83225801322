/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui.overlay;

public enum OverlayLayer
{
	/**
	 * RuneLite defines more layers; this stub has only this one.
	 */
	ALWAYS_ON_TOP
}
