import javax.microedition.lcdui.Graphics;

import ui.Action;
import ui.MenuItem;
import ui.ScreenContext;

/**
 * A level entry that also shows the level's best time, SaveData.bestTimes[slot], once it has
 * one.
 */
class ShortItem extends MenuItem {
    private final short slot;

    ShortItem(ScreenContext ctx, int textId, short slot, Graphics g, Action action) {
        super(ctx, textId, g, action);
        this.slot = slot;
    }

    protected String label() {
        long time = SaveData.bestTimes[slot];
        return time == 0 ? super.label() : super.label() + " " + RaceScreen.formatTime(time);
    }
}
