/**
 * Starts a level, or for indices of 9 and above opens the lobby screen.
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
            this.screen.screenManager.setScreen(this.screen.lobbyScreen);
        } else {
            ((ProgressStore)this.screen.progressScreen).setRaceType(index);
            ((CarPreviewScreen)this.screen.cutSceneScreen).setLevel(this.index, true);
            ((Bindable)this.screen.gameScreen).setOnline(false);
            this.screen.screenManager.setScreen(this.screen.gameScreen);
        }

    }

    /**
     * A level is enabled only while SaveData.unlockedLevel is at least its index.
     */
    public boolean isEnabled() {
        return SaveData.unlockedLevel >= index;
    }
}
