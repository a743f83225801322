/*
 * Defines Step, an immutable named map of equipment slot to item id that the gear-switch tracker
 * compares against live equipment; the outer class only holds it and cannot be instantiated.
 */
package com.example.essentialsplus.helpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GearSwitchTrainingSequence
{
	private GearSwitchTrainingSequence()
	{
	}

	public static final class Step
	{
		private final String name;
		private final Map<Integer, Integer> equipment;

		public Step(String name, Map<Integer, Integer> equipment)
		{
			// A null or blank name becomes "Equipment set"; other names are trimmed.
			this.name = name == null || name.trim().isEmpty() ? "Equipment set" : name.trim();
			this.equipment = Collections.unmodifiableMap(new LinkedHashMap<>(equipment));
		}

		public String getName()
		{
			return name;
		}

		public Map<Integer, Integer> getEquipment()
		{
			return equipment;
		}

		/**
		 * Steps are immutable, so both with-methods build a new Step instead.
		 */
		public Step withName(String newName)
		{
			return new Step(newName, equipment);
		}

		public Step withEquipment(Map<Integer, Integer> newEquipment)
		{
			return new Step(name, newEquipment);
		}

		/**
		 * Plain map equality: the live map must hold exactly the same slot keys and item ids, with
		 * no partial match.
		 */
		public boolean matches(Map<Integer, Integer> liveEquipment)
		{
			return equipment.equals(liveEquipment);
		}
	}
}
