/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

public interface NPC extends Actor
{
	int getId();
}
