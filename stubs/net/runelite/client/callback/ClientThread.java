/*
 * Stand-in for the host client, which no registry serves: only what this plugin calls.
 */
package net.runelite.client.callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game client's own thread: a task invoked from it runs at once, one invoked from elsewhere
 * is queued to it.
 */
public class ClientThread
{
	private volatile Thread thread;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(task ->
	{
		thread = new Thread(task, "Client");
		thread.setDaemon(true);
		return thread;
	});

	public void invoke(Runnable task)
	{
		if (Thread.currentThread() == thread)
		{
			task.run();
		}
		else
		{
			executor.execute(task);
		}
	}
}
