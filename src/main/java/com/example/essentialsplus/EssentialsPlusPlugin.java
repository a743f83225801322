/*
 * startUp builds the gear-switch session and equipment tracker, the activity timers, the panel,
 * the wiki windows and the settings-window controller. It then registers the crab helper, tracker
 * and timers on the event bus, adds the crab helper as an overlay and puts the panel on the
 * toolbar; shutDown takes these down and clears the panel and wiki windows. Helper options are raw
 * keys in the essentialsplus group, written by setHelperOption and read by getHelperValue with a
 * fallback. A gear-switch session is started on the client thread with clamped options, and a
 * running flag lets its optional STOP cue play once, whether the session times out or is stopped.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.helpers.ActivityTimers;
import com.example.essentialsplus.helpers.GearSwitchEquipmentTracker;
import com.example.essentialsplus.helpers.GearSwitchTrainingSequence.Step;
import com.example.essentialsplus.helpers.GearSwitchTrainingSession;
import com.example.essentialsplus.helpers.GemstoneCrabHelper;
import com.example.essentialsplus.ui.EssentialsPlusPanel;
import com.example.essentialsplus.wiki.WikiWindows;
import com.google.inject.Provides;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import javax.inject.Inject;
import javax.swing.SwingUtilities;

import net.runelite.api.Client;
import net.runelite.api.Preferences;
import net.runelite.api.events.GameTick;
import net.runelite.client.callback.ClientThread;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.EventBus;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.ui.ClientToolbar;
import net.runelite.client.ui.NavigationButton;
import net.runelite.client.ui.overlay.OverlayManager;

/**
 * Creates and joins the helpers, the sidebar panel and the helper-settings windows, and keeps
 * every helper option in the config manager under the plugin's group.
 */
public class EssentialsPlusPlugin extends Plugin {
    static final String CONFIG_GROUP = "essentialsplus";
    private static final int GO_CUE_SOUND_ID = 2266;
    private static final int STOP_CUE_SOUND_ID = 2277;

    @Inject
    private Client client;
    @Inject
    private ClientThread clientThread;
    @Inject
    private ClientToolbar clientToolbar;
    @Inject
    private OverlayManager overlayManager;
    @Inject
    private EventBus eventBus;
    @Inject
    private ConfigManager configManager;
    @Inject
    private EssentialsPlusConfig config;
    @Inject
    private GemstoneCrabHelper gemstoneCrabHelper;

    /** Where the training session and the activity timers read the time; a test may move it. */
    volatile LongSupplier clock = System::currentTimeMillis;

    /**
     * Set when a session starts; getAndSet(false) in endGearSwitchSession lets only the first end,
     * from the tick check or from a stop, play the STOP cue.
     */
    private final AtomicBoolean gearSwitchSessionRunning = new AtomicBoolean();
    private EssentialsPlusPanel panel;
    private NavigationButton navigationButton;
    private WikiWindows wikiWindows;
    private HelperSettingsWindowController helperSettingsWindows;
    private GearSwitchTrainingSession gearSwitchTrainingSession;
    private GearSwitchEquipmentTracker gearSwitchEquipmentTracker;
    private ActivityTimers activityTimers;

    @Provides
    EssentialsPlusConfig provideConfig(ConfigManager configManager) {
        return configManager.getConfig(EssentialsPlusConfig.class);
    }

    @Override
    protected void startUp() {
        // The lambda reads the field on every call, so a clock swapped in later reaches the
        // session and the timers too.
        gearSwitchTrainingSession = new GearSwitchTrainingSession(() -> clock.getAsLong());
        gearSwitchEquipmentTracker = new GearSwitchEquipmentTracker(client, gearSwitchTrainingSession);
        activityTimers = new ActivityTimers(client, this, () -> clock.getAsLong());
        panel = new EssentialsPlusPanel(this);
        // helperSettingsWindows is still null at this point; the lambda reads it only when an
        // action comes in, after the next line has set it.
        wikiWindows = new WikiWindows((window, payload) -> helperSettingsWindows.handleAction(window, payload),
                panel.getHelpersCard());
        // Suppliers, so the controller always gets the current panel and wiki windows, which are
        // null after shutDown.
        helperSettingsWindows = new HelperSettingsWindowController(() -> panel, () -> wikiWindows);
        eventBus.register(gemstoneCrabHelper);
        overlayManager.add(gemstoneCrabHelper);
        eventBus.register(gearSwitchEquipmentTracker);
        eventBus.register(activityTimers);
        navigationButton = NavigationButton.builder().panel(panel).build();
        clientToolbar.addNavigation(navigationButton);
    }

    @Override
    protected void shutDown() {
        clientToolbar.removeNavigation(navigationButton);
        eventBus.unregister(activityTimers);
        eventBus.unregister(gearSwitchEquipmentTracker);
        overlayManager.remove(gemstoneCrabHelper);
        eventBus.unregister(gemstoneCrabHelper);
        gemstoneCrabHelper.reset();
        gearSwitchTrainingSession.stop();
        gearSwitchEquipmentTracker.dispose();
        wikiWindows.closeAll();
        panel.dispose();
        // With panel null, a refresh that setHelperOption has already queued finds nothing to
        // refresh.
        wikiWindows = null;
        panel = null;
    }

    /** A session that ran out of time gets its STOP cue on the next tick. */
    @Subscribe
    public void onGameTick(GameTick tick) {
        // getSnapshot brings the session up to date and ends it once its length has passed, which
        // is the state this check looks for.
        if (gearSwitchSessionRunning.get() && !gearSwitchTrainingSession.getSnapshot().isActive()) {
            endGearSwitchSession();
        }
    }

    /** Stores the option under the very key given, then refreshes the card on the Swing thread. */
    public void setHelperOption(String key, Object value) {
        configManager.setConfiguration(CONFIG_GROUP, key, value);
        // Turning training off stops a running session at once; the check matches only a Boolean
        // false value.
        if ("gearSwitchTraining".equals(key) && Boolean.FALSE.equals(value)) {
            stopGearSwitchTrainingSession();
        }
        // Callers may be on the client thread, as the activity timers are on each tick, so the
        // card is refreshed later on the Swing thread.
        SwingUtilities.invokeLater(() -> {
            if (panel != null) {
                panel.refresh();
            }
        });
    }

    public boolean isHelperOption(String key) {
        return getHelperValue(key, Boolean.class, false);
    }

    /** The fallback stands in while the key is unset or its value does not read as the type. */
    public <T> T getHelperValue(String key, Class<T> type, T fallback) {
        T value = configManager.getConfiguration(CONFIG_GROUP, key, type);
        return value == null ? fallback : value;
    }

    public EssentialsPlusConfig getConfig() {
        return config;
    }

    public void openHelperSettings(String helperKey) {
        helperSettingsWindows.open(helperKey);
    }

    public void refreshHelperSettingsWindow(String helperKey) {
        helperSettingsWindows.refresh(helperKey);
    }

    public boolean isHelperSettingsWindowOpen(String helperKey) {
        return helperSettingsWindows.isOpen(helperKey);
    }

    public ActivityTimers getActivityTimers() {
        return activityTimers;
    }

    public GearSwitchTrainingSession getGearSwitchTrainingSession() {
        return gearSwitchTrainingSession;
    }

    public GearSwitchEquipmentTracker getGearSwitchEquipmentTracker() {
        return gearSwitchEquipmentTracker;
    }

    /** Reads the worn equipment on the client thread; the callback gets null when it is unreadable. */
    public void captureCurrentGearSwitchEquipment(Consumer<Map<Integer, Integer>> callback) {
        // The callback runs on the client thread as well.
        clientThread.invoke(() -> callback.accept(gearSwitchEquipmentTracker.captureCurrentEquipment()));
    }

    /**
     * Refused while the helper is off, or when the tracker refuses the steps (see beginSession);
     * otherwise the session starts with the current duration and scoring options.
     */
    public void startGearSwitchTrainingSession(List<Step> steps, Consumer<Boolean> callback) {
        clientThread.invoke(() -> {
            // The tracker's beginSession is called only when the helper is on.
            boolean started = isHelperOption("gearSwitchTraining") && gearSwitchEquipmentTracker.beginSession(steps);
            if (started) {
                // Tiers are fastest first with their points: by default a switch of 1 tick scores
                // 100, 2 ticks 50, 3 ticks 25 and anything slower 0. A stored length of 90 minutes
                // is clamped to 60.
                gearSwitchTrainingSession.start(boundedOption("gearSwitchSessionMinutes", 10, 1, 60),
                        new int[]{boundedOption("gearSwitchThreshold1Ticks", 1, 1, 20),
                                boundedOption("gearSwitchThreshold2Ticks", 2, 1, 20),
                                boundedOption("gearSwitchThreshold3Ticks", 3, 1, 20)},
                        new int[]{boundedOption("gearSwitchPoints1", 100, 0, 1000),
                                boundedOption("gearSwitchPoints2", 50, 0, 1000),
                                boundedOption("gearSwitchPoints3", 25, 0, 1000)});
                gearSwitchSessionRunning.set(true);
                if (getHelperValue("gearSwitchGoCue", Boolean.class, false)) {
                    playCue(GO_CUE_SOUND_ID);
                }
            }
            // Also called, with false, when the start is refused.
            callback.accept(started);
        });
    }

    public void stopGearSwitchTrainingSession() {
        // With no session running, the session's stop changes nothing and, the flag being clear,
        // no cue plays.
        gearSwitchTrainingSession.stop();
        gearSwitchEquipmentTracker.endSession();
        endGearSwitchSession();
    }

    private void endGearSwitchSession() {
        // The flag is cleared whether or not the STOP cue option is on.
        if (gearSwitchSessionRunning.getAndSet(false) && getHelperValue("gearSwitchStopCue", Boolean.class, false)) {
            playCue(STOP_CUE_SOUND_ID);
        }
    }

    /** Played at the game's sound-effect volume, and not at all while that is 0. */
    private void playCue(int soundId) {
        // Runs on the client thread, so the preferences are read and the sound played there
        // whichever thread asked for the cue.
        clientThread.invoke(() -> {
            Preferences preferences = client.getPreferences();
            if (preferences != null && preferences.getSoundEffectVolume() > 0) {
                client.playSoundEffect(soundId, preferences.getSoundEffectVolume());
            }
        });
    }

    /** The option clamped to the bounds of its control in the training panel. */
    private int boundedOption(String key, int fallback, int min, int max) {
        // Example: a stored 0 for gearSwitchThreshold1Ticks becomes 1, and 25 becomes 20. An unset
        // or unreadable value gives the fallback, which is then clamped too.
        return Math.max(min, Math.min(max, getHelperValue(key, Integer.class, fallback)));
    }
}
