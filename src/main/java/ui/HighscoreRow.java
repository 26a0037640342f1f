package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A row of the highscore list: left text at the left edge, right text at the right edge, and
 * the entry it stands for.
 */
public class HighscoreRow extends MenuItem {
    public long entryId;
    public String tag;
    public String name;
    public String code;
    private String right = "";

    public HighscoreRow(String text, Graphics g, Action action) {
        super(text, g, action);
    }

    public void setText(String left, String right) {
        this.text = left;
        this.right = right;
    }

    protected void drawText() {
        g.drawString(text, x + 6, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, x + width - 6, y + 2, Graphics.TOP | Graphics.RIGHT);
    }
}
