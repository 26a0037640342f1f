/*
 * A menu line that paints its label centred: on a filled highlight box when focused, in white when
 * enabled, and in grey when disabled. When built with an id, the label is read from the text table
 * on each paint; otherwise it is the fixed string. Subclasses can replace drawText.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One line of a menu: the text of an id (read at paint time) or a plain string, centred,
 * highlighted when focused and greyed when disabled.
 */
public class MenuItem extends Item {
    protected ScreenContext ctx;
    protected int textId;
    protected String text;

    public MenuItem(ScreenContext ctx, int textId, Graphics g, Action action) {
        this.ctx = ctx;
        this.textId = textId;
        this.g = g;
        this.action = action;
    }

    public MenuItem(String text, Graphics g, Action action) {
        this.text = text;
        this.g = g;
        this.action = action;
    }

    protected String label() {
        // ctx is set only by the id constructor, so it decides which source is used.
        return ctx != null ? ctx.get(textId) : text;
    }

    public int height() {
        // Leaves two pixels above and two below the font.
        return font().getHeight() + 4;
    }

    protected void collect(Vector out) {
        out.addElement(this);
    }

    public void paint() {
        if (focused) {
            g.setColor(0x961c19);
            // Fill and border sit 4 pixels in from each side; the border is one pixel narrower
            // because drawRect covers width plus one.
            g.fillRect(x + 4, y, width - 8, height() - 1);
            g.setColor(0xf5c501);
            g.drawRect(x + 4, y, width - 9, height() - 2);
        } else if (isEnabled()) {
            g.setColor(0xffffff);
        } else {
            g.setColor(0x808080);
        }
        drawText();
    }

    protected void drawText() {
        g.drawString(label(), x + (width >> 1), y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
