class LobbyAction implements ui.Action {
    private final CarMenuScreen screen;
    
	LobbyAction(CarMenuScreen carMenuScreen) {
        this.screen = carMenuScreen;
    }

    /**
     * The options screen must be a RaceLobby; it is reset to state 0 before it is shown.
     */
    public void run() {
        ((RaceLobby)this.screen.optionsScreen).setUiState( 0);
        this.screen.screenManager.setScreen(this.screen.optionsScreen);
    }

    public boolean isEnabled() {
        return true;
    }
}
