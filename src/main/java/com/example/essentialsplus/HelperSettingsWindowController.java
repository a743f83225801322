/*
 * Opens, refreshes and handles actions for one settings window per helper key, taking its title
 * and HTML from the panel and showing them through the wiki window manager. The panel and the
 * window manager are fetched from suppliers on every call, and a null from either makes the call
 * do nothing. Every method builds the window key with the same prefix, so all of them address the
 * same window for a given helper. Action payloads of the form "key/action" go to the panel first,
 * and the window is then rebuilt from the panel's new state.
 */
package com.example.essentialsplus;

import com.example.essentialsplus.ui.EssentialsPlusPanel;
import com.example.essentialsplus.wiki.WikiWindow;
import com.example.essentialsplus.wiki.WikiWindows;

import java.util.Collections;
import java.util.function.Supplier;

final class HelperSettingsWindowController {
    /**
     * Read fresh on each call rather than cached, so a panel or window manager that appears or
     * goes away later is seen on the next call.
     */
    private final Supplier<EssentialsPlusPanel> panelSupplier;
    private final Supplier<WikiWindows> windowsSupplier;

    HelperSettingsWindowController(Supplier<EssentialsPlusPanel> panelSupplier, Supplier<WikiWindows> windowsSupplier) {
        this.panelSupplier = panelSupplier;
        this.windowsSupplier = windowsSupplier;
    }

    void open(String helperKey) {
        EssentialsPlusPanel panel = panelSupplier.get();
        WikiWindows windows = windowsSupplier.get();
        if (panel == null || windows == null) {
            return;
        }
        windows.openContent(windowKey(helperKey), panel.helperSettingsTitle(helperKey), panel.helperSettingsHtml(helperKey));
    }

    void refresh(String helperKey) {
        EssentialsPlusPanel panel = panelSupplier.get();
        WikiWindows windows = windowsSupplier.get();
        if (panel == null || windows == null) {
            return;
        }
        // Unlike open, this updates the window already registered under the key and passes an
        // empty map as the last argument.
        windows.updateContent(windowKey(helperKey), panel.helperSettingsTitle(helperKey),
                panel.helperSettingsHtml(helperKey), Collections.emptyMap());
    }

    boolean isOpen(String helperKey) {
        WikiWindows windows = windowsSupplier.get();
        return windows != null && windows.isContentOpen(windowKey(helperKey));
    }

    void handleAction(WikiWindow window, String payload) {
        int separator = payload.indexOf('/');
        // A result of -1 means there is no slash, and 0 means the helper key would be empty, so
        // both payloads are dropped. For example, "mining/toggle" splits into helper "mining" and
        // action "toggle", while "/toggle" is ignored.
        if (separator <= 0) {
            return;
        }

        String helperKey = payload.substring(0, separator);
        String action = payload.substring(separator + 1);
        EssentialsPlusPanel panel = panelSupplier.get();
        WikiWindows windows = windowsSupplier.get();
        if (panel == null || windows == null) {
            return;
        }

        // The panel applies the action before the window is re-rendered, so the HTML fetched below
        // already reflects the change.
        panel.activateHelperSettingsAction(helperKey, action);
        // For the "closed" action the panel is still told, but no content is pushed to the window.
        if (!"closed".equals(action)) {
            windows.updateContent(window, windowKey(helperKey), panel.helperSettingsTitle(helperKey),
                    panel.helperSettingsHtml(helperKey), Collections.emptyMap());
        }
    }

    /**
     * For example, helper "mining" maps to "helper-settings:mining".
     */
    private static String windowKey(String helperKey) {
        return "helper-settings:" + helperKey;
    }
}
