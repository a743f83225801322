/*
 * Stand-in for the host client, which no registry serves: it does the host's part in loading the
 * plugin and no more, and plays the game through commands typed on standard input.
 */
package net.runelite.client.plugins;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.runelite.api.Client;
import net.runelite.api.GameState;
import net.runelite.api.Item;
import net.runelite.api.coords.WorldPoint;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.ItemContainerChanged;
import net.runelite.client.Notifier;
import net.runelite.client.callback.ClientThread;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.plugins.StandInGameClient.StandInActor;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.overlay.Overlay;
import net.runelite.client.ui.overlay.OverlayManager;

public final class StandInLauncher
{
	private static final int GEMSTONE_CRAB_NPC_ID = 14779;
	private static final String USAGE = "Commands: login | logout | equip SLOT ITEM | tick [N] | walk X Y [PLANE]"
		+ " | crab RATIO SCALE | crab dead | untarget | volume N | quit";

	public final StandInGameClient client = new StandInGameClient();
	public final EventBus eventBus = new EventBus();
	public final ClientThread clientThread = new ClientThread();
	public final OverlayManager overlayManager = new OverlayManager();
	public final ClientToolbar clientToolbar = new ClientToolbar();
	public final EssentialsPlusPlugin plugin = new EssentialsPlusPlugin();
	private StandInActor crab;

	/**
	 * Creates the plugin through a Guice injector that serves the host's parts, with the plugin
	 * itself as a child module, then registers it on the event bus and starts it.
	 */
	public StandInLauncher() throws Exception
	{
		Injector injector = Guice.createInjector(binder ->
		{
			binder.bind(Client.class).toInstance(client);
			binder.bind(EventBus.class).toInstance(eventBus);
			binder.bind(ClientThread.class).toInstance(clientThread);
			binder.bind(ConfigManager.class).toInstance(new ConfigManager());
			binder.bind(OverlayManager.class).toInstance(overlayManager);
			binder.bind(ClientToolbar.class).toInstance(clientToolbar);
			binder.bind(Notifier.class).toInstance(new Notifier());
		});
		injector.createChildInjector(plugin).injectMembers(plugin);
		eventBus.register(plugin);
		onSwingThread(((Plugin) plugin)::startUp);
	}

	public void stop() throws Exception
	{
		eventBus.unregister(plugin);
		onSwingThread(((Plugin) plugin)::shutDown);
	}

	private interface Step
	{
		void run() throws Exception;
	}

	private static void onSwingThread(Step step) throws Exception
	{
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				step.run();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		if (failure[0] != null)
		{
			throw failure[0];
		}
	}

	/**
	 * Runs one typed command on the client thread and waits for it; an unknown or malformed one
	 * prints the usage line and changes nothing.
	 */
	public void command(String line) throws Exception
	{
		FutureTask<Boolean> task = new FutureTask<>(() -> run(line.trim().split("\\s+")));
		clientThread.invoke(task);
		if (!task.get())
		{
			System.out.println(USAGE);
		}
	}

	private boolean run(String[] words)
	{
		try
		{
			switch (words[0] + "/" + words.length)
			{
				case "login/1":
				case "logout/1":
					// Only the state changes. Unlike the game client, which posts an event on
					// every game-state change, no event is posted here.
					client.gameState = "login".equals(words[0]) ? GameState.LOGGED_IN : GameState.LOGIN_SCREEN;
					return true;
				case "equip/3":
				{
					int slot = Integer.parseInt(words[1]);
					int item = Integer.parseInt(words[2]);
					if (slot < 0 || slot >= client.equipment.length)
					{
						return false;
					}
					client.equipment[slot] = item <= 0 ? null : new Item(item);
					eventBus.post(new ItemContainerChanged(StandInGameClient.EQUIPMENT,
						client.getItemContainer(StandInGameClient.EQUIPMENT)));
					return true;
				}
				case "tick/1":
				case "tick/2":
				{
					int count = words.length == 2 ? Integer.parseInt(words[1]) : 1;
					for (int i = 0; i < count; i++)
					{
						// Ends the current tick: the equipment typed since the last tick belongs to it.
						eventBus.post(new GameTick());
						client.tickCount++;
					}
					return count >= 0;
				}
				case "walk/3":
				case "walk/4":
					client.player.location = new WorldPoint(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
						words.length == 4 ? Integer.parseInt(words[3]) : 0);
					return true;
				case "crab/2":
					if (!"dead".equals(words[1]) || crab == null)
					{
						return false;
					}
					crab.dead = true;
					return true;
				case "crab/3":
				{
					int ratio = Integer.parseInt(words[1]);
					int scale = Integer.parseInt(words[2]);
					if (crab == null || crab.dead)
					{
						client.npcs.remove(crab);
						WorldPoint at = client.player.location;
						crab = new StandInActor(GEMSTONE_CRAB_NPC_ID, new WorldPoint(at.getX() + 1, at.getY(), at.getPlane()));
						// The crab only joins or leaves the NPC list. Unlike the game client, no
						// spawn or despawn event is posted here.
						client.npcs.add(crab);
					}
					crab.healthRatio = ratio;
					crab.healthScale = scale;
					client.player.interacting = crab;
					return true;
				}
				case "untarget/1":
					client.player.interacting = null;
					return true;
				case "volume/2":
				{
					int volume = Integer.parseInt(words[1]);
					if (volume < 0)
					{
						return false;
					}
					client.soundEffectVolume = volume;
					return true;
				}
				default:
					return false;
			}
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * One window: a game canvas that paints every overlay, and the navigation buttons' panels as
	 * a scrollable sidebar.
	 */
	private void show()
	{
		JPanel canvas = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics graphics)
			{
				super.paintComponent(graphics);
				client.canvasWidth = getWidth();
				client.canvasHeight = getHeight();
				WorldPoint at = client.player.location;
				graphics.setColor(Color.LIGHT_GRAY);
				graphics.drawString(client.gameState + " · tick " + client.tickCount + " · at " + at.getX() + ", "
					+ at.getY() + ", " + at.getPlane(), 10, getHeight() - 40);
				for (Overlay overlay : overlayManager.getOverlays())
				{
					Graphics2D g = (Graphics2D) graphics.create();
					try
					{
						overlay.render(g);
					}
					finally
					{
						g.dispose();
					}
				}
			}
		};
		canvas.setBackground(new Color(52, 70, 44));
		canvas.setPreferredSize(new Dimension(client.canvasWidth, client.canvasHeight));
		new Timer(40, event -> canvas.repaint()).start();

		JFrame frame = new JFrame("Essentials Plus · stand-in host");
		frame.add(canvas, BorderLayout.CENTER);
		JScrollPane sidebar = new JScrollPane(clientToolbar.getSidebar(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sidebar.setPreferredSize(new Dimension(240, client.canvasHeight));
		sidebar.getVerticalScrollBar().setUnitIncrement(16);
		frame.add(sidebar, BorderLayout.EAST);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				System.out.println("Type quit to end.");
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) throws Exception
	{
		StandInLauncher launcher = new StandInLauncher();
		SwingUtilities.invokeAndWait(launcher::show);
		System.out.println(USAGE);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null && !"quit".equals(line.trim()); line = input.readLine())
		{
			if (!line.trim().isEmpty())
			{
				launcher.command(line);
			}
		}
		launcher.stop();
		System.exit(0);
	}
}
