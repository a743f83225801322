package com.example.essentialsplus.helpers;

import com.example.essentialsplus.EssentialsPlusPlugin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Player;
import net.runelite.api.events.GameTick;
import net.runelite.client.eventbus.Subscribe;

/**
 * Records visits to Nightmare Zone, Miscellania and Tears of Guthix, and tells when each can be
 * done again. Visit times are kept as helper values, so they survive a restart.
 */
public final class ActivityTimers
{
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
	private static final long WEEK_MILLIS = 7 * DAY_MILLIS;
	private static final DateTimeFormatter VISIT_FORMAT =
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm 'UTC'").withZone(ZoneOffset.UTC);

	private final Client client;
	private final EssentialsPlusPlugin plugin;
	private final LongSupplier clock;
	/**
	 * Only Tears of Guthix is weekly; each option name plus "LastVisit" is the key of its stored
	 * visit time.
	 */
	private final List<Activity> activities = List.of(
		// Nightmare Zone is entered in Yanille, so its visit is recorded there.
		new Activity("nightmareZone", "Nightmare Zone", "activityTimerNightmareZone", 10288, false),
		new Activity("miscellania", "Miscellania", "activityTimerMiscellania", 10044, false),
		new Activity("tearsOfGuthix", "Tears of Guthix", "activityTimerTearsOfGuthix", 12948, true));

	public ActivityTimers(Client client, EssentialsPlusPlugin plugin, LongSupplier clock)
	{
		this.client = client;
		this.plugin = plugin;
		this.clock = clock;
	}

	/**
	 * While logged in and tracking, standing in an activity's map region records a visit to it,
	 * if its own tracking option is on too.
	 */
	@Subscribe
	public void onGameTick(GameTick tick)
	{
		Player player = client.getLocalPlayer();
		if (client.getGameState() != GameState.LOGGED_IN || player == null || player.getWorldLocation() == null
			|| !plugin.isHelperOption("activityTimers"))
		{
			return;
		}
		int region = player.getWorldLocation().getRegionID();
		for (Activity activity : activities)
		{
			if (activity.regionId == region && plugin.isHelperOption(activity.option))
			{
				// Written on every tick spent in the region, so the stored visit is the latest
				// tick there, not the arrival.
				plugin.setHelperOption(activity.option + "LastVisit", clock.getAsLong());
			}
		}
	}

	public List<ActivityStatus> getAllActivities()
	{
		long now = clock.getAsLong();
		List<ActivityStatus> statuses = new ArrayList<>();
		for (Activity activity : activities)
		{
			String rule = activity.weekly ? "Available 7 days after each visit."
				: "Available after each daily reset, 00:00 UTC.";
			// Unset or 0 both read as no visit; such a status is unknown and never available.
			long lastVisit = plugin.getHelperValue(activity.option + "LastVisit", Long.class, 0L);
			if (lastVisit <= 0)
			{
				statuses.add(new ActivityStatus(activity, false, true, "No visit recorded yet", rule));
				continue;
			}
			// A weekly activity waits a week from its visit; a daily one waits for the next
			// midnight UTC after it.
			long availableAt = activity.weekly ? lastVisit + WEEK_MILLIS
				: Math.floorDiv(lastVisit, DAY_MILLIS) * DAY_MILLIS + DAY_MILLIS;
			boolean available = now >= availableAt;
			statuses.add(new ActivityStatus(activity, available, false,
				available ? "Available now" : "Available in " + formatWait(availableAt - now),
				"Last visit " + VISIT_FORMAT.format(Instant.ofEpochMilli(lastVisit)) + ". " + rule));
		}
		return statuses;
	}

	/**
	 * Whole minutes, as days and hours, or hours and minutes under a day: 6d 23h, 5h 2m, 40m.
	 */
	private static String formatWait(long millis)
	{
		// Truncated to whole minutes, so a wait under a minute shows "0m". 90,061,000 ms is 1501
		// minutes, shown as "1d 1h".
		long minutes = millis / 60_000L;
		if (minutes >= 24 * 60)
		{
			return minutes / (24 * 60) + "d " + minutes % (24 * 60) / 60 + "h";
		}
		return minutes >= 60 ? minutes / 60 + "h " + minutes % 60 + "m" : minutes + "m";
	}

	private static final class Activity
	{
		private final String id;
		private final String name;
		private final String option;
		private final int regionId;
		private final boolean weekly;

		private Activity(String id, String name, String option, int regionId, boolean weekly)
		{
			this.id = id;
			this.name = name;
			this.option = option;
			this.regionId = regionId;
			this.weekly = weekly;
		}
	}

	public static final class ActivityStatus
	{
		private final Activity activity;
		private final boolean available;
		private final boolean unknown;
		private final String headline;
		private final String detail;

		private ActivityStatus(Activity activity, boolean available, boolean unknown, String headline, String detail)
		{
			this.activity = activity;
			this.available = available;
			this.unknown = unknown;
			this.headline = headline;
			this.detail = detail;
		}

		public String getId()
		{
			return activity.id;
		}

		public String getName()
		{
			return activity.name;
		}

		public boolean isAvailable()
		{
			return available;
		}

		public boolean isUnknown()
		{
			return unknown;
		}

		public String getHeadline()
		{
			return headline;
		}

		public String getDetail()
		{
			return detail;
		}
	}
}
