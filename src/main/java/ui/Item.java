package ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Common base of every menu element. Groups place their items (place) before painting them.
 */
public abstract class Item {
    protected Graphics g;
    protected Action action;
    protected int x;
    protected int y;
    protected int width;
    protected boolean enabled = true;
    protected boolean visible = true;
    protected boolean focused;

    public abstract void paint();

    public int height() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled && (action == null || action.isEnabled());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void fire() {
        if (action != null && isEnabled()) {
            action.run();
        }
    }

    /** Layout hook: a group puts the item at x, y within a column w wide. */
    protected void place(int x, int y, int w) {
        this.x = x;
        this.y = y;
        this.width = w;
    }

    /** Layout hook: adds the items that can take the focus. */
    protected void collect(Vector out) {
    }

    /** UP (-1) / DOWN (1) on the focused item; true when the item used the key itself. */
    protected boolean scroll(int dir) {
        return false;
    }

    protected Font font() {
        return g.getFont();
    }
}
