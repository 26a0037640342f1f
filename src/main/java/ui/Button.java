package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A soft key of a page (0 left, 2 right): its image at x, y and the action the key runs.
 */
public class Button extends Item {
    short softKey;
    private Image image;

    public Button(Graphics g, String imagePath, int x, int y, short softKey, Action action) {
        this.g = g;
        this.x = x;
        this.y = y;
        this.softKey = softKey;
        this.action = action;
        try {
            image = Image.createImage(imagePath);
        } catch (java.io.IOException e) {
        }
    }

    public void paint() {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
