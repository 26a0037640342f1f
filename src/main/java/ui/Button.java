package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A soft key of a page (0 left, 2 right): its image at x, y and the action the key runs.
 */
public class Button extends ScrollBar {
    short softKey;

    public Button(Graphics g, String imagePath, int x, int y, short softKey, Action action) {
        super(g, imagePath, x, y);
        this.softKey = softKey;
        this.action = action;
    }
}
