/*
 * Watches the gemstone crab the local player is fighting and alerts as its health crosses
 * configured percentage thresholds. It also draws a screen-edge flash and a ten-minute countdown
 * panel. The tick handler chooses the crab, starts the countdown when a different crab is picked
 * up, and fires each threshold at most once per crab. notifyAtThreshold sets the flash start time
 * that render reads and later clears, and that field is volatile because both paths write it.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.TrayIcon;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.runelite.api.Actor;
import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameTick;
import net.runelite.client.Notifier;
import net.runelite.client.config.FlashNotification;
import net.runelite.client.config.Notification;
import net.runelite.client.config.NotificationSound;
import net.runelite.client.config.RequestFocusType;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayLayer;
import net.runelite.client.ui.overlay.OverlayPosition;

@Singleton
public class GemstoneCrabHelper extends Overlay
{
	/**
	 * Ten minutes, i.e. 600,000 ms.
	 */
	private static final long DEATH_TIMER_DURATION_MILLIS = 10 * 60 * 1000L;
	private static final int GEMSTONE_CRAB_NPC_ID = 14779;
	private static final int FLASH_BORDER_SIZE = 28;
	private static final Color FLASH_COLOR = new Color(255, 152, 0, 135);
	private static final Color TIMER_PANEL_COLOR = new Color(18, 20, 26, 220);
	private static final Color TIMER_BORDER_COLOR = new Color(255, 152, 0, 230);
	/**
	 * Desktop alert shown as a tray info message with a 5-second timeout. It has no sound, focus
	 * request, flash or game message, and is sent even while the client is focused.
	 */
	private static final Notification DESKTOP_NOTIFICATION = Notification.ON
			.withInitialized(true)
			.withOverride(true)
			.withTray(true)
			.withTrayIconType(TrayIcon.MessageType.INFO)
			.withRequestFocus(RequestFocusType.OFF)
			.withSound(NotificationSound.OFF)
			.withVolume(0)
			.withTimeout(5000)
			.withGameMessage(false)
			.withFlash(FlashNotification.DISABLED)
			.withSendWhenFocused(true);

	private final Client client;
	private final EssentialsPlusConfig config;
	private final Notifier notifier;
	/**
	 * Thresholds already fired for the current crab. Cleared when the crab changes or is lost, so
	 * a new crab fires them again.
	 */
	private final Set<Integer> notifiedThresholds = new HashSet<>();
	private NPC trackedCrab;
	private volatile long flashStartedAt;
	/**
	 * 0 means no countdown is shown.
	 */
	private long deathTimerStartedAt;

	@Inject
	public GemstoneCrabHelper(Client client, EssentialsPlusConfig config, Notifier notifier)
	{
		this.client = client;
		this.config = config;
		this.notifier = notifier;
		setPosition(OverlayPosition.DYNAMIC);
		setLayer(OverlayLayer.ALWAYS_ON_TOP);
	}

	@Subscribe
	public void onGameTick(GameTick tick)
	{
		if (!config.gemstoneCrab() || client.getGameState() != GameState.LOGGED_IN)
		{
			reset();
			return;
		}

		Player player = client.getLocalPlayer();
		if (player == null)
		{
			reset();
			return;
		}

		NPC crab = getTrackedCrab(player);
		// Losing the crab stops the countdown and re-arms thresholds, but unlike reset it lets a
		// running flash finish.
		if (crab == null || crab.isDead())
		{
			trackedCrab = null;
			deathTimerStartedAt = 0;
			notifiedThresholds.clear();
			return;
		}

		// A different NPC object restarts the countdown from now; the same crab keeps its start
		// time across ticks.
		if (crab != trackedCrab)
		{
			trackedCrab = crab;
			deathTimerStartedAt = System.currentTimeMillis();
			notifiedThresholds.clear();
		}

		int maxHealth = crab.getHealthScale();
		int currentHealth = crab.getHealthRatio();
		// Skips ticks without usable health values; thresholds are checked again on the next tick.
		if (maxHealth <= 0 || currentHealth < 0)
		{
			return;
		}

		// Example: ratio 1 on a scale of 30 gives 3.33%, which fires threshold 5 but not 1.
		double percent = (currentHealth * 100.0) / maxHealth;
		for (int threshold : parseThresholds(config.gemstoneCrabThresholds()))
		{
			// add returns false for a threshold already fired, so each fires once per crab.
			// Several thresholds crossed in one tick all fire, highest first.
			if (percent <= threshold && notifiedThresholds.add(threshold))
			{
				notifyAtThreshold(threshold);
			}
		}
	}

	private NPC getTrackedCrab(Player player)
	{
		// Prefers an NPC the player is interacting with that has the crab id. With no target, it
		// keeps the previous crab if that crab is still nearby and loaded. Any other target drops
		// it.
		Actor interacting = player.getInteracting();
		if (interacting instanceof NPC && ((NPC) interacting).getId() == GEMSTONE_CRAB_NPC_ID)
		{
			return (NPC) interacting;
		}
		if (interacting == null && trackedCrab != null && isTrackedCrabNearby(player, trackedCrab))
		{
			return trackedCrab;
		}
		return null;
	}

	private boolean isTrackedCrabNearby(Player player, NPC crab)
	{
		WorldPoint playerLocation = player.getWorldLocation();
		WorldPoint crabLocation = crab.getWorldLocation();
		if (playerLocation == null || crabLocation == null || playerLocation.distanceTo(crabLocation) > 15)
		{
			return false;
		}
		// Confirms this same NPC object is still in the client's NPC list.
		for (NPC npc : client.getNpcs())
		{
			if (npc == crab)
			{
				return true;
			}
		}
		return false;
	}

	private void notifyAtThreshold(int threshold)
	{
		String message = "Gemstone Crab is at " + threshold + "% health.";
		// Each alert channel is switched independently; the flash only sets a start time for
		// render.
		if (config.gemstoneCrabInGameNotification())
		{
			flashStartedAt = System.currentTimeMillis();
		}
		if (config.gemstoneCrabSound())
		{
			playConfiguredSound();
		}
		if (config.gemstoneCrabDesktopNotification())
		{
			notifier.notify(DESKTOP_NOTIFICATION, message);
		}
	}

	public void playConfiguredSound()
	{
		// Plays nothing when preferences are unavailable or game sound effects are muted;
		// otherwise it uses the configured sound id and volume.
		if (client.getPreferences() == null || client.getPreferences().getSoundEffectVolume() == 0)
		{
			return;
		}
		client.playSoundEffect(config.gemstoneCrabSoundId(), config.gemstoneCrabSoundVolume());
	}

	public void reset()
	{
		trackedCrab = null;
		notifiedThresholds.clear();
		flashStartedAt = 0;
		deathTimerStartedAt = 0;
	}

	/**
	 * Strips % and splits on commas, semicolons and whitespace, skipping empty pieces. Any
	 * non-integer or value outside 1 to 100 rejects the whole string with null, as does an empty
	 * result. Duplicates merge and output is descending, e.g. "5%; 1, 20 5" becomes "20,5,1".
	 */
	public static String normalizeThresholds(String thresholds)
	{
		if (thresholds == null)
		{
			return null;
		}
		Set<Integer> parsed = new TreeSet<>(Collections.reverseOrder());
		for (String part : thresholds.replace("%", "").split("[,;\\s]+"))
		{
			if (part.trim().isEmpty())
			{
				continue;
			}
			try
			{
				int value = Integer.parseInt(part.trim());
				if (value < 1 || value > 100)
				{
					return null;
				}
				parsed.add(value);
			}
			catch (NumberFormatException ignored)
			{
				return null;
			}
		}
		if (parsed.isEmpty())
		{
			return null;
		}
		StringBuilder normalized = new StringBuilder();
		for (int value : parsed)
		{
			if (normalized.length() > 0)
			{
				normalized.append(',');
			}
			normalized.append(value);
		}
		return normalized.toString();
	}

	private Set<Integer> parseThresholds(String thresholds)
	{
		String normalized = normalizeThresholds(thresholds);
		if (normalized == null)
		{
			// Invalid or empty config falls back to thresholds 5 and 1.
			normalized = "5,1";
		}
		Set<Integer> parsed = new TreeSet<>(Collections.reverseOrder());
		for (String part : normalized.split(","))
		{
			parsed.add(Integer.parseInt(part));
		}
		return parsed;
	}

	@Override
	public Dimension render(Graphics2D graphics)
	{
		if (!config.gemstoneCrab())
		{
			return null;
		}
		// The countdown draws regardless of the flash state. Both paths return null, so the
		// overlay reports no size.
		if (config.gemstoneCrabDeathTimer() && deathTimerStartedAt > 0)
		{
			drawDeathTimer(graphics);
		}
		if (!config.gemstoneCrabInGameNotification() || flashStartedAt == 0)
		{
			return null;
		}
		long elapsed = System.currentTimeMillis() - flashStartedAt;
		// An expired flash is cleared so later frames skip straight past it.
		if (elapsed >= config.gemstoneCrabFlashDurationMs())
		{
			flashStartedAt = 0;
			return null;
		}
		// Blinks by interval: with 250 ms, 0 to 249 draws, 250 to 499 hides and 500 to 749 draws.
		if ((elapsed / config.gemstoneCrabBlinkIntervalMs()) % 2 != 0)
		{
			return null;
		}

		int width = client.getCanvasWidth();
		int height = client.getCanvasHeight();
		graphics.setColor(FLASH_COLOR);
		// Flash a border along the edges of the screen.
		graphics.fillRect(0, 0, width, FLASH_BORDER_SIZE);
		graphics.fillRect(0, height - FLASH_BORDER_SIZE, width, FLASH_BORDER_SIZE);
		// The side bars span only between the top and bottom bars, so the translucent corners are
		// not painted twice.
		graphics.fillRect(0, FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, height - FLASH_BORDER_SIZE * 2);
		graphics.fillRect(width - FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, FLASH_BORDER_SIZE, height - FLASH_BORDER_SIZE * 2);
		return null;
	}

	private void drawDeathTimer(Graphics2D graphics)
	{
		long elapsed = System.currentTimeMillis() - deathTimerStartedAt;
		// Clamped at zero, so it holds 00:00 until the crab is lost. Seconds round up: 59,001 ms
		// gives 60, shown as "01:00".
		long remainingMillis = Math.max(0, DEATH_TIMER_DURATION_MILLIS - elapsed);
		long remainingSeconds = (remainingMillis + 999) / 1000;
		String timer = String.format("%02d:%02d", remainingSeconds / 60, remainingSeconds % 60);

		// Works on a copy so font and colour changes do not leak into the shared graphics; it is
		// disposed in finally.
		Graphics2D g = (Graphics2D) graphics.create();
		try
		{
			Font titleFont = g.getFont().deriveFont(Font.BOLD, 16f);
			Font timeFont = g.getFont().deriveFont(Font.BOLD, 48f);
			FontMetrics titleMetrics = g.getFontMetrics(titleFont);
			FontMetrics timeMetrics = g.getFontMetrics(timeFont);
			String title = "Gemstone Crab death timer";
			int paddingX = 18;
			// Fits the wider of the title and the time, plus padding. The panel is centred on the
			// canvas but kept at least 4 px from the left edge.
			int panelWidth = Math.max(titleMetrics.stringWidth(title), timeMetrics.stringWidth(timer)) + paddingX * 2;
			int panelHeight = titleMetrics.getHeight() + timeMetrics.getHeight() + 22;
			int x = Math.max(4, (client.getCanvasWidth() - panelWidth) / 2);
			int y = 62;
			int titleY = y + 10 + titleMetrics.getAscent();
			int timeY = titleY + titleMetrics.getDescent() + timeMetrics.getAscent() + 3;

			g.setColor(TIMER_PANEL_COLOR);
			g.fillRoundRect(x, y, panelWidth, panelHeight, 16, 16);
			g.setColor(TIMER_BORDER_COLOR);
			g.drawRoundRect(x, y, panelWidth - 1, panelHeight - 1, 16, 16);

			g.setFont(titleFont);
			g.setColor(Color.BLACK);
			// A black copy offset by one pixel is drawn first as a shadow under the coloured
			// title.
			g.drawString(title, x + (panelWidth - titleMetrics.stringWidth(title)) / 2 + 1, titleY + 1);
			g.setColor(new Color(255, 204, 102));
			g.drawString(title, x + (panelWidth - titleMetrics.stringWidth(title)) / 2, titleY);

			g.setFont(timeFont);
			int timeX = x + (panelWidth - timeMetrics.stringWidth(timer)) / 2;
			g.setColor(Color.BLACK);
			g.drawString(timer, timeX + 2, timeY + 2);
			// The time turns red for the last 30 seconds.
			g.setColor(remainingSeconds <= 30 ? new Color(255, 92, 92) : Color.WHITE);
			g.drawString(timer, timeX, timeY);
		}
		finally
		{
			g.dispose();
		}
	}

}
