package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A group that draws its items as they are, without scrolling.
 */
public class PlainGroup extends Group {
    public PlainGroup(int w, int h, int x, int y, Graphics g) {
        super(w, h, x, y, g);
    }

    public void paint() {
        layout(y);
        paintItems();
    }
}
