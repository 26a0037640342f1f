/*
 * An action that switches a menu to one fixed page index when run, and is always enabled.
 */
package ui;

/**
 * Shows a page of a menu.
 */
public class MenuCommand implements Action {
    private MenuController menu;
    private int page;

    public MenuCommand(MenuController menu, int page) {
        this.menu = menu;
        this.page = page;
    }

    public void run() {
        menu.showPage(page);
    }

    public boolean isEnabled() {
        return true;
    }
}
