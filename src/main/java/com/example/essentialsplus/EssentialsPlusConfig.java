/*
 * Declares the Gemstone Crab helper's options: the on/off switch, the threshold list kept as
 * comma-separated percentages, and three alert channels that are each switched on alone. It also
 * holds the sound to play with its volume, and the flash and blink timings in milliseconds.
 * HelperSettings reads them through plugin.getConfig() and writes them with setHelperOption under
 * these same key names.
 */
package com.example.essentialsplus;

import net.runelite.client.config.Config;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigItem;

/**
 * The Gemstone Crab helper's settings. Each key is its method's name, under the plugin's group, so
 * the card's and the settings window's options are the very values read here; these defaults
 * hold while a key is unset.
 */
@ConfigGroup(EssentialsPlusPlugin.CONFIG_GROUP)
public interface EssentialsPlusConfig extends Config {
    @ConfigItem(keyName = "gemstoneCrab", name = "Gemstone Crab",
            description = "Death timer and health-threshold alerts while fighting the Gemstone Crab.")
    default boolean gemstoneCrab() {
        // Off until turned on; HelperSettings toggles this same key through setHelperOption.
        return false;
    }

    @ConfigItem(keyName = "gemstoneCrabThresholds", name = "Alert thresholds",
            description = "Health percentages that alert once per crab, e.g. 5,1.")
    default String gemstoneCrabThresholds() {
        // HelperSettings stores new text here only after GemstoneCrabHelper.normalizeThresholds
        // accepts it.
        return "5,1";
    }

    @ConfigItem(keyName = "gemstoneCrabInGameNotification", name = "In-game flash",
            description = "Flash the screen border at a threshold.")
    default boolean gemstoneCrabInGameNotification() {
        return true;
    }

    @ConfigItem(keyName = "gemstoneCrabSound", name = "Sound",
            description = "Play a sound effect at a threshold.")
    default boolean gemstoneCrabSound() {
        return true;
    }

    @ConfigItem(keyName = "gemstoneCrabDesktopNotification", name = "Desktop notification",
            description = "Send a desktop notification at a threshold.")
    default boolean gemstoneCrabDesktopNotification() {
        return true;
    }

    @ConfigItem(keyName = "gemstoneCrabSoundId", name = "Sound id",
            description = "The game sound effect played at a threshold.")
    default int gemstoneCrabSoundId() {
        return 3924;
    }

    @ConfigItem(keyName = "gemstoneCrabSoundVolume", name = "Sound volume",
            description = "Volume of the threshold sound effect.")
    default int gemstoneCrabSoundVolume() {
        // The settings page moves it in steps of 10, held between 0 and 100.
        return 100;
    }

    @ConfigItem(keyName = "gemstoneCrabDeathTimer", name = "Death timer",
            description = "Show the 10-minute countdown of the current crab.")
    default boolean gemstoneCrabDeathTimer() {
        return true;
    }

    @ConfigItem(keyName = "gemstoneCrabFlashDurationMs", name = "Flash duration",
            description = "How long the border flashes, in milliseconds.")
    default int gemstoneCrabFlashDurationMs() {
        // The settings page moves it in steps of 500, held between 500 and 10000.
        return 3000;
    }

    @ConfigItem(keyName = "gemstoneCrabBlinkIntervalMs", name = "Blink interval",
            description = "How long the flashing border stays shown, then hidden, in milliseconds.")
    default int gemstoneCrabBlinkIntervalMs() {
        // Steps of 50 on the settings page, held between 50 and 1000.
        return 200;
    }
}
