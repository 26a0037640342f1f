/*
 * A boxed block of text that is wrapped again from the text table whenever its lines or height are
 * needed, so a language change shows on the next paint. The box is as tall as the wrapped text
 * plus padding, capped at h. place keeps the x given at construction as an offset from the column
 * x that the group supplies.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text of one id, wrapped to the width and drawn in a box (fg text and border on bg); the box
 * grows with the text up to h.
 */
public class Panel extends Item {
    protected static final int PAD = 3;
    protected ScreenContext ctx;
    protected int textId;
    /**
     * The constructor's x, kept so that each layout can add it to the group's column x.
     */
    protected int left;
    protected int h;
    protected int fg;
    protected int bg;
    protected Layer layer;

    public Panel(Graphics g, ScreenContext ctx, int textId, int x, int y, int w, int h, int fg, int bg) {
        this.g = g;
        this.ctx = ctx;
        this.textId = textId;
        this.left = x;
        this.x = x;
        this.y = y;
        this.width = w;
        this.h = h;
        this.fg = fg;
        this.bg = bg;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    protected void place(int x, int y, int w) {
        this.x = x + left;
        this.y = y;
    }

    public int height() {
        // Example: 3 lines of a 12-pixel font give 36 + 6 = 42 when h is at least that, plus 2
        // pixels of spacing below the box.
        return Math.min(h, lines().size() * font().getHeight() + 2 * PAD) + 2;
    }

    protected Vector lines() {
        return wrap(font(), ctx.get(textId), width - 2 * PAD);
    }

    public void paint() {
        // height() includes the 2 spacing pixels, so they are taken off the box here.
        drawBox(height() - 2);
        Vector lines = lines();
        g.setColor(fg);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + PAD, y + PAD + i * font().getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void drawBox(int boxH) {
        g.setColor(bg);
        g.fillRect(x, y, width, boxH);
        g.setColor(fg);
        // drawRect covers one pixel more than its size, hence the minus one to keep the border on
        // the fill.
        g.drawRect(x, y, width - 1, boxH - 1);
    }

    /** Breaks text at spaces into lines no wider than w (a longer single word keeps its own line). */
    static Vector wrap(Font f, String text, int w) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // A word that would overflow closes the current line first; an empty line takes any
            // word, so an overlong word still gets a line of its own.
            if (line.length() > 0 && f.stringWidth(line.toString() + " " + word) > w) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            // Skips the space; after the last word end equals the length, so start passes it and
            // the loop ends.
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }
}
