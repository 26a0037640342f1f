package ui;

/** Test helper: the text the focused item of a menu's current page draws, and moving that focus. */
public final class MenuProbe {
    private MenuProbe() {
    }

    static Layer page(MenuController menu) {
        return (Layer) menu.pages.elementAt(menu.currentPage());
    }

    public static String focusText(MenuController menu) {
        return ((MenuItem) page(menu).focus).label();
    }

    /** Puts the focus on the index-th item of the current page, whether it may take it or not. */
    public static void focus(MenuController menu, int index) {
        Layer page = page(menu);
        page.setFocus((Item) page.focusable().elementAt(index));
    }
}
