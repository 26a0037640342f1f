package ui;

import java.util.Vector;

/**
 * One menu page: its items, the focused one and the soft key buttons.
 */
public class Layer {
    Vector items = new Vector();
    Item focus;

    public void add(Item item) {
        items.addElement(item);
    }

    Vector focusable() {
        Vector out = new Vector();
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).collect(out);
        }
        return out;
    }

    /** Moves the focus by dir over enabled, visible items, wrapping round; from -1 finds the first. */
    void move(int dir) {
        Vector list = focusable();
        int n = list.size();
        int at = list.indexOf(focus);
        int start = at < 0 ? (dir > 0 ? -1 : n) : at;
        for (int k = 1; k <= n; k++) {
            Item it = (Item) list.elementAt(((start + dir * k) % n + n) % n);
            if (it.isEnabled() && it.isVisible()) {
                setFocus(it);
                return;
            }
        }
    }

    void setFocus(Item item) {
        if (focus != null) {
            focus.focused = false;
        }
        focus = item;
        if (focus != null) {
            focus.focused = true;
        }
    }

    /** Keeps the focus if it may stay, else moves it to the first item that may have it. */
    void checkFocus() {
        if (focus == null || !focus.isEnabled() || !focus.isVisible()) {
            setFocus(null);
            move(1);
        }
    }

    void pressSoftKey(short key) {
        for (int i = 0; i < items.size(); i++) {
            Object it = items.elementAt(i);
            if (it instanceof Button && ((Button) it).softKey == key) {
                ((Button) it).fire();
                return;
            }
        }
    }

    void paint() {
        for (int i = 0; i < items.size(); i++) {
            Item it = (Item) items.elementAt(i);
            if (it.isVisible()) {
                it.paint();
            }
        }
    }
}
