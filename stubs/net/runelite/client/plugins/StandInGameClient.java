/*
 * Stand-in for the host client, which no registry serves: a game client with no game behind it.
 * Its state is what the launcher's typed commands set.
 */
package net.runelite.client.plugins;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Preferences;
import net.runelite.api.coords.WorldPoint;

public class StandInGameClient implements Client
{
	static final int EQUIPMENT = 94;

	final Item[] equipment = new Item[14];
	final StandInActor player = new StandInActor(-1, new WorldPoint(3200, 3200, 0));
	final List<NPC> npcs = new CopyOnWriteArrayList<>();
	volatile int tickCount;
	volatile GameState gameState = GameState.LOGIN_SCREEN;
	volatile int soundEffectVolume = 127;
	volatile int canvasWidth = 765;
	volatile int canvasHeight = 503;

	@Override
	public ItemContainer getItemContainer(int id)
	{
		if (id != EQUIPMENT)
		{
			return null;
		}
		Item[] worn = equipment.clone();
		return () -> worn;
	}

	@Override
	public int getTickCount()
	{
		return tickCount;
	}

	@Override
	public GameState getGameState()
	{
		return gameState;
	}

	@Override
	public Player getLocalPlayer()
	{
		return player;
	}

	@Override
	public List<NPC> getNpcs()
	{
		return npcs;
	}

	@Override
	public Preferences getPreferences()
	{
		return () -> soundEffectVolume;
	}

	@Override
	public void playSoundEffect(int id, int volume)
	{
		// Only prints the effect id and volume, where the game client would play the sound.
		System.out.println("[sound] effect " + id + " at volume " + volume);
	}

	@Override
	public int getCanvasWidth()
	{
		return canvasWidth;
	}

	@Override
	public int getCanvasHeight()
	{
		return canvasHeight;
	}

	/**
	 * The local player, or an NPC when it has an id of its own.
	 */
	static final class StandInActor implements NPC, Player
	{
		private final int id;
		volatile WorldPoint location;
		volatile Actor interacting;
		volatile boolean dead;
		volatile int healthScale = -1;
		volatile int healthRatio = -1;

		StandInActor(int id, WorldPoint location)
		{
			this.id = id;
			this.location = location;
		}

		@Override
		public int getId()
		{
			return id;
		}

		@Override
		public Actor getInteracting()
		{
			return interacting;
		}

		@Override
		public WorldPoint getWorldLocation()
		{
			return location;
		}

		@Override
		public boolean isDead()
		{
			return dead;
		}

		@Override
		public int getHealthScale()
		{
			return healthScale;
		}

		@Override
		public int getHealthRatio()
		{
			return healthRatio;
		}
	}
}
