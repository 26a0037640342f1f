package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scroll hint of a page: its image at x, y.
 */
public class ScrollBar extends Item {
    private Image image;

    public ScrollBar(Graphics g, String imagePath, int x, int y) {
        this.g = g;
        this.x = x;
        this.y = y;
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
