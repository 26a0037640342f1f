/**
 * The check button of the save page: stores SaveData and returns to the main page.
 */
class SaveOptionAction implements ui.Action {
    private final CarMenuScreen screen;

    SaveOptionAction(CarMenuScreen carMenuScreen) {
        this.screen = carMenuScreen;
    }

    public void run() {
        SaveData.save();
        this.screen.menu.showPage(0);
    }

    public boolean isEnabled() {
        return true;
    }
}
