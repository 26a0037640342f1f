/**
 * Flips SaveData.musicEnabled and stops or starts the menu music through the screen's shared
 * musicPlayer. Constructing one already starts playback whenever music is enabled.
 */
class MusicToggleAction implements ui.Action {
    private final CarMenuScreen screen;

    public MusicToggleAction(CarMenuScreen carMenuScreen) {
        this.screen = carMenuScreen;
        if(SaveData.musicEnabled) {
            this.screen.musicPlayer.play("/data/music_menu.mid");
        }

    }

    public void run() {
        if(SaveData.musicEnabled) {
            this.screen.musicPlayer.stop();
            SaveData.musicEnabled = false;
        } else {
            this.screen.musicPlayer.play("/data/music_menu.mid");
            SaveData.musicEnabled = true;
        }

    }

    public boolean isEnabled() {
        return true;
    }
}
