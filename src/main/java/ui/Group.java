package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A column of items in a box w x h at x, y; the first added is at the top.
 */
public abstract class Group extends Item {
    protected Vector items = new Vector();
    protected int h;

    public Group(int w, int h, int x, int y, Graphics g) {
        this.width = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.g = g;
    }

    public void add(Item item) {
        items.addElement(item);
    }

    public int height() {
        return h;
    }

    protected void place(int x, int y, int w) {
        this.x = x;
        this.y = y;
    }

    protected void collect(Vector out) {
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).collect(out);
        }
    }

    /** Places the visible items one under the other from top; returns the height they take. */
    protected int layout(int top) {
        int cy = top;
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            if (it.isVisible()) {
                it.place(x, cy, width);
                cy += it.height();
            }
        }
        return cy - top;
    }

    protected void paintItems() {
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            if (it.isVisible()) {
                it.paint();
            }
        }
    }
}
