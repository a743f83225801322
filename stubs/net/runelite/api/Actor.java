/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

import net.runelite.api.coords.WorldPoint;

public interface Actor
{
	Actor getInteracting();

	WorldPoint getWorldLocation();

	boolean isDead();

	int getHealthScale();

	int getHealthRatio();
}
