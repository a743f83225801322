package com.example.essentialsplus.helpers;

import java.util.function.LongSupplier;

/**
 * One timed training session that scores each recorded switch by speed tiers. Every method is
 * synchronized, so the client thread and the Swing thread see one consistent state.
 */
public final class GearSwitchTrainingSession
{
	private final LongSupplier clock;
	/**
	 * Empty until the first start.
	 */
	private int[] tickLimits = new int[0];
	private int[] tierPoints = new int[0];
	private boolean running;
	private long startedAt;
	private long lengthMillis;
	private long elapsedMillis;
	private int completedSwitches;
	private int totalPoints;
	/**
	 * -1 means no switch scored since the start.
	 */
	private int lastSwitchTicks = -1;
	private int lastSwitchPoints;

	public GearSwitchTrainingSession(LongSupplier clock)
	{
		this.clock = clock;
	}

	/**
	 * Starts anew with the given length and tiers, fastest first: tier i is worth tierPoints[i]
	 * for a switch of at most tickLimits[i] ticks.
	 */
	public synchronized void start(int minutes, int[] tickLimits, int[] tierPoints)
	{
		// Copied, so later changes to the caller's arrays do not alter the running tiers.
		this.tickLimits = tickLimits.clone();
		this.tierPoints = tierPoints.clone();
		// Long arithmetic: 10 minutes gives 600,000 ms.
		lengthMillis = minutes * 60_000L;
		startedAt = clock.getAsLong();
		elapsedMillis = 0;
		completedSwitches = 0;
		totalPoints = 0;
		lastSwitchTicks = -1;
		lastSwitchPoints = 0;
		running = true;
	}

	/**
	 * Freezes the elapsed time.
	 */
	public synchronized void stop()
	{
		// Brings the elapsed time up to now before freezing it; a session already ended stays as
		// it was.
		if (update())
		{
			running = false;
		}
	}

	public synchronized void recordSwitch(int ticks)
	{
		// A switch after the session ended, or before any start, is neither counted nor scored.
		if (!update())
		{
			return;
		}
		int points = 0;
		// The first tier whose limit fits wins, so limits should rise. With {1, 2, 3} and {100,
		// 50, 25}, 2 ticks scores 50, and 4 ticks counts as a switch worth 0.
		for (int tier = 0; tier < tickLimits.length; tier++)
		{
			if (ticks <= tickLimits[tier])
			{
				points = tierPoints[tier];
				break;
			}
		}
		completedSwitches++;
		totalPoints += points;
		lastSwitchTicks = ticks;
		lastSwitchPoints = points;
	}

	public synchronized Snapshot getSnapshot()
	{
		boolean active = update();
		// Remaining reads 0 once the session is inactive.
		return new Snapshot(active, elapsedMillis, active ? lengthMillis - elapsedMillis : 0, completedSwitches,
			totalPoints, lastSwitchTicks, lastSwitchPoints);
	}

	/**
	 * Brings the elapsed time up to now and ends a session whose length has passed; answers
	 * whether the session is still active.
	 */
	private boolean update()
	{
		if (running)
		{
			elapsedMillis = Math.min(lengthMillis, clock.getAsLong() - startedAt);
			// The session ends exactly when the elapsed time reaches its length.
			running = elapsedMillis < lengthMillis;
		}
		return running;
	}

	public static final class Snapshot
	{
		private final boolean active;
		private final long elapsedMillis;
		private final long remainingMillis;
		private final int completedSwitches;
		private final int totalPoints;
		private final int lastSwitchTicks;
		private final int lastSwitchPoints;

		private Snapshot(boolean active, long elapsedMillis, long remainingMillis, int completedSwitches,
						 int totalPoints, int lastSwitchTicks, int lastSwitchPoints)
		{
			this.active = active;
			this.elapsedMillis = elapsedMillis;
			this.remainingMillis = remainingMillis;
			this.completedSwitches = completedSwitches;
			this.totalPoints = totalPoints;
			this.lastSwitchTicks = lastSwitchTicks;
			this.lastSwitchPoints = lastSwitchPoints;
		}

		public boolean isActive()
		{
			return active;
		}

		public long getElapsedMillis()
		{
			return elapsedMillis;
		}

		public long getRemainingMillis()
		{
			return remainingMillis;
		}

		public int getCompletedSwitches()
		{
			return completedSwitches;
		}

		public int getTotalPoints()
		{
			return totalPoints;
		}

		public int getLastSwitchTicks()
		{
			return lastSwitchTicks;
		}

		public int getLastSwitchPoints()
		{
			return lastSwitchPoints;
		}
	}
}
