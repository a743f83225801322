/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.input;

/**
 * A key listener that is also told when its window loses focus.
 */
public interface KeyListener extends java.awt.event.KeyListener
{
	default void focusLost()
	{
	}
}
