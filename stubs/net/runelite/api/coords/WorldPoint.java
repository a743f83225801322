/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api.coords;

public final class WorldPoint
{
	private final int x;
	private final int y;
	private final int plane;

	public WorldPoint(int x, int y, int plane)
	{
		this.x = x;
		this.y = y;
		this.plane = plane;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getPlane()
	{
		return plane;
	}

	/**
	 * Tiles between the two points, the larger of the two axis distances; points on different
	 * planes are as far apart as can be.
	 */
	public int distanceTo(WorldPoint other)
	{
		if (other.plane != plane)
		{
			return Integer.MAX_VALUE;
		}
		return Math.max(Math.abs(other.x - x), Math.abs(other.y - y));
	}

	/**
	 * Regions are 64 by 64 tiles: the region's x index in the high byte, its y index in the low.
	 */
	public int getRegionID()
	{
		return (x >> 6) << 8 | (y >> 6);
	}
}
