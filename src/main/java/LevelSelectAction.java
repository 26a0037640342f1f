/**
 * Starts a level, or for indices of 9 and above opens the options screen.
 */
class LevelSelectAction implements ui.Action {
    short index;
    private final CarMenuScreen screen;

    public LevelSelectAction(CarMenuScreen carMenuScreen, short index) {
        this.screen = carMenuScreen;
        this.index = index;
    }
    public void run() {
        if(index >= 9) {
            this.screen.screenManager.setScreen(this.screen.optionsScreen);
        } else {
            ((ProgressStore)this.screen.modelSelector).setRaceType(index);
            ((CarPreviewScreen)this.screen.carSelector).setLevel(this.index, true);
            ((Bindable)this.screen.gameScreen).setOnline(false);
            this.screen.screenManager.setScreen(this.screen.gameScreen);
        }

    }

    /**
     * A level is enabled only while SaveData.version is at least its index.
     */
    public boolean isEnabled() {
        return SaveData.version >= index;
    }
}
