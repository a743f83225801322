/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.api;

public enum GameState
{
	LOGIN_SCREEN,
	LOGGED_IN
}
