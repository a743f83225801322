/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

import java.util.List;

public interface Client
{
	ItemContainer getItemContainer(int id);

	int getTickCount();

	GameState getGameState();

	Player getLocalPlayer();

	List<NPC> getNpcs();

	Preferences getPreferences();

	void playSoundEffect(int id, int volume);

	int getCanvasWidth();

	int getCanvasHeight();
}
