package ui;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item showing idA; firing it swaps the shown text with idB and runs its action.
 */
public class ToggleItem extends MenuItem {
    private int other;

    public ToggleItem(ScreenContext ctx, int idA, int idB, Graphics g, Action action) {
        super(ctx, idA, g, action);
        this.other = idB;
    }

    public void fire() {
        if (isEnabled()) {
            int shown = textId;
            textId = other;
            other = shown;
            action.run();
        }
    }
}
