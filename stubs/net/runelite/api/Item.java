/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

public final class Item
{
	private final int id;

	public Item(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}
}
