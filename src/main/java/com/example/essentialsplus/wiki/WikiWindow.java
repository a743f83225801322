/*
 * A Swing frame that shows one content key's HTML in a read-only editor pane inside a scroll pane.
 * WikiWindows creates and keeps these frames. Each frame reports activated links to its owner
 * through linkActivated and reports closing through closed. The pane's key events go to the given
 * RuneLite KeyListener, and losing window focus calls that listener's focusLost. setContent swaps
 * the title and HTML but keeps the reader's scroll position.
 */
package com.example.essentialsplus.wiki;

import com.example.essentialsplus.ui.Ui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLDocument;

import net.runelite.client.input.KeyListener;

/**
 * A window showing one content key's HTML, read-only. Its key events and its loss of focus go to
 * the given listener.
 */
public final class WikiWindow extends JFrame {
    private final String key;
    private final JEditorPane content = new JEditorPane();
    private final JScrollPane scroll = new JScrollPane(content);

    /**
     * Package-private: only WikiWindows creates frames, and it passes itself as owner so link and
     * close events return to it. The style rule uses the same hex values as Ui.TEXT and Ui.ACCENT.
     */
    WikiWindow(WikiWindows owner, String key, KeyListener keyListener) {
        this.key = key;
        content.setContentType("text/html");
        content.setEditable(false);
        content.setBackground(Ui.BG);
        ((HTMLDocument) content.getDocument()).getStyleSheet().addRule(
                "body { color: #DCDCDC; font-family: sans-serif; } a { color: #FF9800; }");
        // The caret never scrolls the view, so an update keeps the reader's place.
        ((DefaultCaret) content.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        content.addHyperlinkListener(event -> {
            // Hover events (ENTERED, EXITED) are ignored. The description is the raw href text, so
            // links in the helper scheme arrive even when they do not form a URL.
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && event.getDescription() != null) {
                owner.linkActivated(this, event.getDescription());
            }
        });
        content.addKeyListener(keyListener);
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent event) {
                keyListener.focusLost();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // windowClosing runs before DISPOSE_ON_CLOSE disposes the frame. The owner
                // therefore drops this window from its map, and a later open builds a new one.
                owner.closed(WikiWindow.this);
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        scroll.setPreferredSize(new Dimension(440, 520));
        add(scroll);
        pack();
    }

    String getKey() {
        return key;
    }

    /** Shows the title and HTML; the map's entries become properties of the shown document. */
    void setContent(String title, String html, Map<?, ?> properties) {
        // The position is captured before setText replaces the text. It is restored in a later
        // Swing event so the restore is not overwritten by the new text's layout.
        Point position = scroll.getViewport().getViewPosition();
        setTitle(title);
        content.setText(html);
        // The document is fetched after setText, so the properties land on the document now shown.
        // An empty map adds nothing.
        properties.forEach(content.getDocument()::putProperty);
        SwingUtilities.invokeLater(() -> scroll.getViewport().setViewPosition(position));
    }
}
