package com.example.essentialsplus.wiki;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.runelite.client.input.KeyListener;

/**
 * One window per content key. Links of the form essentialsplus-helper:KEY/ACTION are handed on
 * with their window as "KEY/ACTION"; closing a helper-settings window hands on "KEY/closed".
 */
public final class WikiWindows {
    private static final String LINK_PREFIX = "essentialsplus-helper:";
    private static final String HELPER_SETTINGS_PREFIX = "helper-settings:";

    private final Map<String, WikiWindow> windows = new HashMap<>();
    private final BiConsumer<WikiWindow, String> actionHandler;
    private final KeyListener keyListener;

    public WikiWindows(BiConsumer<WikiWindow, String> actionHandler, KeyListener keyListener) {
        this.actionHandler = actionHandler;
        this.keyListener = keyListener;
    }

    /** Shows the key's window, creating it, or updating and bringing forward the open one. */
    public void openContent(String key, String title, String html) {
        // A second open with the same key reuses the existing window instead of adding another.
        WikiWindow window = windows.computeIfAbsent(key, k -> new WikiWindow(this, k, keyListener));
        // Opening passes no properties; only updates carry them.
        window.setContent(title, html, Map.of());
        window.setVisible(true);
        window.toFront();
    }

    /** Updates the key's window while it is open; never opens it. */
    public void updateContent(String key, String title, String html, Map<?, ?> properties) {
        if (isContentOpen(key)) {
            windows.get(key).setContent(title, html, properties);
        }
    }

    /**
     * Updates the given window directly, whether or not it is still in the map.
     */
    public void updateContent(WikiWindow window, String key, String title, String html, Map<?, ?> properties) {
        window.setContent(title, html, properties);
    }

    public boolean isContentOpen(String key) {
        WikiWindow window = windows.get(key);
        // A window that is still in the map but not showing counts as closed.
        return window != null && window.isShowing();
    }

    public void closeAll() {
        // Iterates over a copy so the map itself is not walked while windows are disposed.
        for (WikiWindow window : new ArrayList<>(windows.values())) {
            window.dispose();
        }
        windows.clear();
    }

    void linkActivated(WikiWindow window, String href) {
        if (href.startsWith(LINK_PREFIX)) {
            // Hrefs without the prefix are dropped; "essentialsplus-helper:treeCooldowns/toggle"
            // reaches the handler as "treeCooldowns/toggle".
            actionHandler.accept(window, href.substring(LINK_PREFIX.length()));
        }
    }

    void closed(WikiWindow window) {
        // The two-argument remove drops the entry only while it still maps to this window, so a
        // newer window under the same key is kept.
        windows.remove(window.getKey(), window);
        if (window.getKey().startsWith(HELPER_SETTINGS_PREFIX)) {
            // A key of "helper-settings:gemstoneCrab" hands on "gemstoneCrab/closed".
            actionHandler.accept(window, window.getKey().substring(HELPER_SETTINGS_PREFIX.length()) + "/closed");
        }
    }
}
