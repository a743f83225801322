/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.config;

/**
 * Marks a plugin's settings interface; ConfigManager.getConfig makes its implementation.
 */
public interface Config
{
}
