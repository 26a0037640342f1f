class LobbyAction implements ui.Action {
    private final CarMenuScreen screen;
    
	LobbyAction(CarMenuScreen carMenuScreen) {
        this.screen = carMenuScreen;
    }

    /**
     * The lobby screen must be a RaceLobby; it is reset to state 0 before it is shown.
     */
    public void run() {
        ((RaceLobby)this.screen.lobbyScreen).setUiState( 0);
        this.screen.screenManager.setScreen(this.screen.lobbyScreen);
    }

    public boolean isEnabled() {
        return true;
    }
}
