/*
 * Holds the pages of a menu as layers indexed in order of addition, remembers the current one, and
 * forwards selection, soft keys, movement and painting to it.
 */
package ui;

import java.util.Vector;

/**
 * The pages of a menu, addressed by the order of addPage, and the keys acting on the current one.
 */
public class MenuController {
    Vector pages = new Vector();
    private int current;

    public void addPage(Layer page) {
        pages.addElement(page);
    }

    public void showPage(int page) {
        // checkFocus runs on every switch, so the shown page focuses an enabled, visible item when
        // it has one.
        current = page;
        page().checkFocus();
    }

    public int currentPage() {
        return current;
    }

    public void layout() {
        for (int i = 0; i < pages.size(); i++) {
            ((Layer) pages.elementAt(i)).checkFocus();
        }
    }

    public void select() {
        Item focus = page().focus;
        if (focus != null) {
            focus.fire();
        }
    }

    public void pressSoftKey(short key) {
        page().pressSoftKey(key);
    }

    public void moveUp() {
        move(-1);
    }

    public void moveDown() {
        move(1);
    }

    private void move(int dir) {
        Layer page = page();
        // The focused item gets UP/DOWN first, so a list box scrolls its text before the focus
        // leaves it.
        if (page.focus == null || !page.focus.scroll(dir)) {
            page.move(dir);
        }
    }

    public void paint() {
        page().paint();
    }

    private Layer page() {
        return (Layer) pages.elementAt(current);
    }
}
