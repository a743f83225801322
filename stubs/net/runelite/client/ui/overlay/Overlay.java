/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.ui.overlay;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Something painted over the game canvas. The stand-in paints every overlay over the whole
 * canvas, whatever its position and layer.
 */
public abstract class Overlay
{
	private OverlayPosition position;
	private OverlayLayer layer;

	public void setPosition(OverlayPosition position)
	{
		this.position = position;
	}

	public void setLayer(OverlayLayer layer)
	{
		this.layer = layer;
	}

	public abstract Dimension render(Graphics2D graphics);
}
