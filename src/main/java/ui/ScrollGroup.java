/*
 * Scrolls so the focused visible item fits inside the box, then paints the items clipped to the
 * box and restores the caller's clip.
 */
package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A group that scrolls its items so the focused one stays inside its box, and clips them to it.
 */
public class ScrollGroup extends Group {
    private int offset;

    public ScrollGroup(int w, int h, int x, int y, Graphics g) {
        super(w, h, x, y, g);
    }

    public void paint() {
        layout(y - offset);
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            if (it.focused && it.isVisible()) {
                // The item's top in unscrolled content: with group y 45, offset 30 and item y 55
                // it is 55 - 45 + 30 = 40.
                int top = it.y - y + offset;
                if (top + it.height() > offset + h) {
                    offset = top + it.height() - h;
                }
                if (top < offset) {
                    offset = top;
                }
            }
        }
        // Lays the items out again so they use the offset just adjusted.
        layout(y - offset);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, h);
        paintItems();
        g.setClip(cx, cy, cw, ch);
    }
}
