/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each posted event to the one-argument @Subscribe methods of the registered objects whose
 * parameter accepts it, in the order the objects were registered.
 */
public class EventBus
{
	private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

	public synchronized void register(Object subscriber)
	{
		List<Method> methods = new ArrayList<>();
		for (Class<?> type = subscriber.getClass(); type != null; type = type.getSuperclass())
		{
			for (Method method : type.getDeclaredMethods())
			{
				if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1)
				{
					method.setAccessible(true);
					methods.add(method);
				}
			}
		}
		subscribers.put(subscriber, methods);
	}

	public synchronized void unregister(Object subscriber)
	{
		subscribers.remove(subscriber);
	}

	public void post(Object event)
	{
		Map<Object, List<Method>> current;
		synchronized (this)
		{
			current = new LinkedHashMap<>(subscribers);
		}
		for (Map.Entry<Object, List<Method>> entry : current.entrySet())
		{
			for (Method method : entry.getValue())
			{
				if (!method.getParameterTypes()[0].isInstance(event))
				{
					continue;
				}
				try
				{
					method.invoke(entry.getKey(), event);
				}
				catch (IllegalAccessException | InvocationTargetException e)
				{
					System.err.println("Subscriber " + method + " failed:");
					(e.getCause() != null ? e.getCause() : e).printStackTrace();
				}
			}
		}
	}
}
