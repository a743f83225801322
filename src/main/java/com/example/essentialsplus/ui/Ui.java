package com.example.essentialsplus.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The plugin's colours and the painting helpers its cards share.
 */
public final class Ui {
    /**
     * These colours are shared across the plugin; the stylesheet in WikiWindow repeats TEXT and
     * ACCENT as hex, so change both places together.
     */
    public static final Color BG = new Color(0x1E1E1E);
    public static final Color CARD = new Color(0x2B2B2B);
    public static final Color TEXT = new Color(0xDCDCDC);
    public static final Color MUTED = new Color(0xA89C88);
    public static final Color GOLD = new Color(0xFFD700);
    public static final Color ACCENT = new Color(0xFF9800);
    private static final Color OUTLINE = new Color(0x4A4A4A);

    private Ui() {
    }

    /** An antialiased copy of the graphics; the caller disposes it. */
    public static Graphics2D prepare(Graphics graphics) {
        // create() returns a separate copy, so the hints set here do not stay on the component's
        // own graphics.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** The rounded outline along the component's edge, matching its 8-pixel card corners. */
    public static void paintDragOutline(Graphics2D g, JComponent component) {
        g.setColor(OUTLINE);
        // One less than the size keeps the right and bottom strokes inside the painted area.
        g.drawRoundRect(0, 0, component.getWidth() - 1, component.getHeight() - 1, 8, 8);
    }
}
