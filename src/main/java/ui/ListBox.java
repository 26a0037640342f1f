package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A box of fixed size showing text of one id wrapped to its width; UP/DOWN scroll it by a line
 * while it has the focus.
 */
public class ListBox extends Panel {
    private int first;
    private int rows;

    public ListBox(Graphics g, ScreenContext ctx, int textId, int x, int y, int w, int h, int fg, int bg) {
        super(g, ctx, textId, x, y, w, h, fg, bg);
    }

    public int height() {
        return h;
    }

    protected void collect(Vector out) {
        out.addElement(this);
    }

    protected boolean scroll(int dir) {
        int next = first + dir;
        if (next < 0 || next + rows > lines().size()) {
            return false;
        }
        first = next;
        return true;
    }

    public void paint() {
        // Rows are counted in the part of the box the clip leaves visible.
        int boxH = Math.min(h, g.getClipY() + g.getClipHeight() - y);
        int fh = font().getHeight();
        rows = Math.max(1, (boxH - 2 * PAD) / fh);
        Vector lines = lines();
        first = Math.max(0, Math.min(first, lines.size() - rows));
        drawBox(h);
        g.setColor(fg);
        for (int i = 0; i < rows && first + i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(first + i), x + PAD, y + PAD + i * fh, Graphics.TOP | Graphics.LEFT);
        }
    }
}
