/*
 * Groups equipment changes into timed gear switches and checks each one against an ordered
 * training sequence of equipment steps. beginSession starts only when the live equipment already
 * matches the first step, and then expects the second. Equipment-container events collect per-slot
 * before and after items into one pending switch. The tick handler, or a change after a gap,
 * closes that switch. It is recorded and reported to the session only if the equipment then
 * matches the expected step, and the expected index then advances and wraps. Every public tracker
 * method except the constructor is synchronized, so the event handlers and callers share this
 * state under one lock.
 */
package com.example.essentialsplus.helpers;

import com.example.essentialsplus.helpers.GearSwitchTrainingSequence.Step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.runelite.api.Client;
import net.runelite.api.Item;
import net.runelite.api.ItemContainer;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.ItemContainerChanged;
import net.runelite.client.eventbus.Subscribe;

public final class GearSwitchEquipmentTracker
{
	private static final int EQUIPMENT_CONTAINER_ID = 94;

	private final Client client;
	private final GearSwitchTrainingSession session;
	/**
	 * Holds only switches that matched their expected step. Kept by endSession, and cleared by
	 * beginSession and dispose.
	 */
	private final List<SwitchResult> completedSwitches = new ArrayList<>();
	/**
	 * Keyed by slot, in the order slots first changed. Each entry holds the slot's net change
	 * since the pending switch began.
	 */
	private final Map<Integer, ItemChange> pendingChanges = new LinkedHashMap<>();

	/**
	 * Last seen map of slot to item id, with -1 for an empty slot; null when not tracking.
	 */
	private Map<Integer, Integer> currentEquipment;
	private List<Step> sequence = Collections.emptyList();
	/**
	 * Zero-based index into sequence of the step the next switch must produce; -1 when there is no
	 * sequence.
	 */
	private int expectedSequenceIndex = -1;
	private boolean tracking;
	/**
	 * -1 means no switch is pending. The two ticks bound the pending switch inclusively.
	 */
	private int pendingStartTick = -1;
	private int pendingLastChangeTick = -1;

	public GearSwitchEquipmentTracker(Client client, GearSwitchTrainingSession session)
	{
		this.client = client;
		this.session = session;
	}

	/**
	 * Resets all state, including completed switches, before validating. It returns false when
	 * there are fewer than two steps, when equipment cannot be read, or when the equipment does
	 * not exactly match step one. The list is copied so later edits by the caller cannot change
	 * the running sequence.
	 */
	public synchronized boolean beginSession(List<Step> trainingSequence)
	{
		clearPending();
		completedSwitches.clear();
		tracking = false;
		currentEquipment = null;
		sequence = Collections.emptyList();
		expectedSequenceIndex = -1;

		if (trainingSequence == null || trainingSequence.size() < 2)
		{
			return false;
		}

		Map<Integer, Integer> liveEquipment = snapshot(client.getItemContainer(EQUIPMENT_CONTAINER_ID));
		List<Step> copiedSequence = new ArrayList<>(trainingSequence);
		if (liveEquipment == null || !copiedSequence.get(0).matches(liveEquipment))
		{
			return false;
		}

		sequence = Collections.unmodifiableList(copiedSequence);
		expectedSequenceIndex = 1;
		currentEquipment = liveEquipment;
		tracking = true;
		return true;
	}

	/**
	 * Leaves completedSwitches intact so results stay readable after the session stops; dispose
	 * also clears them.
	 */
	public synchronized void endSession()
	{
		tracking = false;
		currentEquipment = null;
		sequence = Collections.emptyList();
		expectedSequenceIndex = -1;
		clearPending();
	}

	public synchronized void dispose()
	{
		endSession();
		completedSwitches.clear();
	}

	@Subscribe
	public synchronized void onItemContainerChanged(ItemContainerChanged event)
	{
		if (event.getContainerId() != EQUIPMENT_CONTAINER_ID || !session.getSnapshot().isActive())
		{
			return;
		}

		Map<Integer, Integer> latest = snapshot(event.getItemContainer());
		if (latest == null)
		{
			return;
		}

		// With no baseline yet, the first snapshot becomes the baseline and no change is counted.
		// Tracking can start this way with no sequence, in which case finishPendingSwitch never
		// records anything.
		if (!tracking || currentEquipment == null)
		{
			currentEquipment = latest;
			tracking = true;
			return;
		}

		int changedAtTick = client.getTickCount();
		// Closes a switch whose last change is two or more ticks old, so these changes start a new
		// one. Example: last change at tick 100, now 102, so it closes.
		if (!pendingChanges.isEmpty() && changedAtTick - pendingLastChangeTick >= 2)
		{
			finishPendingSwitch();
		}

		for (Map.Entry<Integer, Integer> entry : latest.entrySet())
		{
			int slot = entry.getKey();
			// A slot missing from the baseline is treated as empty (-1).
			int beforeItem = currentEquipment.getOrDefault(slot, -1);
			int afterItem = entry.getValue();
			if (beforeItem == afterItem)
			{
				continue;
			}

			if (pendingStartTick < 0)
			{
				pendingStartTick = changedAtTick;
			}

			ItemChange existing = pendingChanges.get(slot);
			// Compares against the slot's item when the pending switch first saw it, so a swap
			// that returns cancels out. Example: slot 3 goes 100 to 200 and back to 100, so its
			// entry is removed.
			int originalBefore = existing == null ? beforeItem : existing.getBeforeItemId();
			if (originalBefore == afterItem)
			{
				pendingChanges.remove(slot);
			}
			else
			{
				pendingChanges.put(slot, new ItemChange(slot, originalBefore, afterItem));
			}
			pendingLastChangeTick = changedAtTick;
		}

		currentEquipment = latest;
		// If every change cancelled out, the start tick is reset so the next change opens a fresh
		// switch.
		if (pendingChanges.isEmpty())
		{
			clearPending();
		}
	}

	@Subscribe
	public synchronized void onGameTick(GameTick ignored)
	{
		if (!session.getSnapshot().isActive())
		{
			// An inactive session drops the baseline and any pending switch without recording it.
			if (tracking || !pendingChanges.isEmpty())
			{
				endSession();
			}
			return;
		}

		// Rebuilds the baseline from the live container; tracking stays off while it cannot be
		// read.
		if (!tracking || currentEquipment == null)
		{
			currentEquipment = snapshot(client.getItemContainer(EQUIPMENT_CONTAINER_ID));
			tracking = currentEquipment != null;
			return;
		}

		// Finish the pending switch once a tick has passed without further equipment changes.
		if (!pendingChanges.isEmpty() && client.getTickCount() - pendingLastChangeTick >= 1)
		{
			finishPendingSwitch();
		}
	}

	public synchronized List<SwitchResult> getCompletedSwitches()
	{
		// Returns a copy, so later switches do not appear in a list already handed out.
		return Collections.unmodifiableList(new ArrayList<>(completedSwitches));
	}

	public synchronized SwitchResult getLatestSwitch()
	{
		return completedSwitches.isEmpty() ? null : completedSwitches.get(completedSwitches.size() - 1);
	}

	/**
	 * Returns a fresh read-only copy of live equipment, or null when the container is unavailable.
	 * It does not touch the tracked baseline.
	 */
	public synchronized Map<Integer, Integer> captureCurrentEquipment()
	{
		Map<Integer, Integer> snapshot = snapshot(client.getItemContainer(EQUIPMENT_CONTAINER_ID));
		return snapshot == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(snapshot));
	}

	public synchronized Step getExpectedStep()
	{
		return tracking && expectedSequenceIndex >= 0 && expectedSequenceIndex < sequence.size()
				? sequence.get(expectedSequenceIndex) : null;
	}

	/**
	 * One-based for display. Unlike getExpectedStep, it ignores the tracking flag.
	 */
	public synchronized int getExpectedStepNumber()
	{
		return expectedSequenceIndex < 0 ? -1 : expectedSequenceIndex + 1;
	}

	private void finishPendingSwitch()
	{
		if (pendingChanges.isEmpty())
		{
			clearPending();
			return;
		}

		List<ItemChange> changes = new ArrayList<>(pendingChanges.values());
		// Counts ticks inclusively: start 100 and last change 101 gives 2, and a single-tick
		// switch gives 1.
		int durationTicks = Math.max(1, pendingLastChangeTick - pendingStartTick + 1);
		// A switch counts only if the whole equipment now equals the expected step. Otherwise it
		// is discarded and the expected index stays put.
		boolean expectedFinished = expectedSequenceIndex >= 0
				&& expectedSequenceIndex < sequence.size()
				&& sequence.get(expectedSequenceIndex).matches(currentEquipment);
		if (expectedFinished)
		{
			SwitchResult result = new SwitchResult(pendingStartTick, pendingLastChangeTick, durationTicks,
					System.currentTimeMillis(), changes);
			completedSwitches.add(result);
			session.recordSwitch(durationTicks);
			// Wraps to the start: with three steps, a match at index 2 makes index 0 (step one)
			// expected next.
			expectedSequenceIndex = (expectedSequenceIndex + 1) % sequence.size();
		}

		clearPending();
	}

	private void clearPending()
	{
		pendingChanges.clear();
		pendingStartTick = -1;
		pendingLastChangeTick = -1;
	}

	/**
	 * Gives every array index an entry, in slot order, mapping null items and ids of zero or below
	 * to -1. It returns null when the container or its items are unavailable.
	 */
	private static Map<Integer, Integer> snapshot(ItemContainer container)
	{
		if (container == null || container.getItems() == null)
		{
			return null;
		}
		Item[] items = container.getItems();
		Map<Integer, Integer> snapshot = new LinkedHashMap<>();
		for (int i = 0; i < items.length; i++)
		{
			Item item = items[i];
			snapshot.put(i, item == null || item.getId() <= 0 ? -1 : item.getId());
		}
		return snapshot;
	}

	/**
	 * Net change of one slot within a switch: before comes from the first change seen, after from
	 * the latest.
	 */
	public static final class ItemChange
	{
		private final int slot;
		private final int beforeItemId;
		private final int afterItemId;

		private ItemChange(int slot, int beforeItemId, int afterItemId)
		{
			this.slot = slot;
			this.beforeItemId = beforeItemId;
			this.afterItemId = afterItemId;
		}

		public int getSlot()
		{
			return slot;
		}

		public int getBeforeItemId()
		{
			return beforeItemId;
		}

		public int getAfterItemId()
		{
			return afterItemId;
		}
	}

	/**
	 * A matched switch. Its ticks are game ticks, while completedAtMillis is wall-clock time when
	 * the switch was closed.
	 */
	public static final class SwitchResult
	{
		private final int startedTick;
		private final int lastChangeTick;
		private final int durationTicks;
		private final long completedAtMillis;
		private final List<ItemChange> changes;

		private SwitchResult(int startedTick, int lastChangeTick, int durationTicks,
							long completedAtMillis, List<ItemChange> changes)
		{
			this.startedTick = startedTick;
			this.lastChangeTick = lastChangeTick;
			this.durationTicks = durationTicks;
			this.completedAtMillis = completedAtMillis;
			this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
		}

		public int getStartedTick()
		{
			return startedTick;
		}

		public int getLastChangeTick()
		{
			return lastChangeTick;
		}

		public int getDurationTicks()
		{
			return durationTicks;
		}

		public long getCompletedAtMillis()
		{
			return completedAtMillis;
		}

		public List<ItemChange> getChanges()
		{
			return changes;
		}
	}
}
