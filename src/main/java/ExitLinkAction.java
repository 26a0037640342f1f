/*
 * Menu action that asks the platform to open a fixed link through the lobby's MIDlet and then
 * quits the scene host, swallowing any exception from either call.
 */
import ui.Action;

/**
 * Opens an external link when activated.
 */
class ExitLinkAction implements Action {

    private final RaceLobby lobby;

    ExitLinkAction(RaceLobby lobby) {
        this.lobby = lobby;
    }

    public void run() {
        try {
            ((CCMIDlet) lobby.sceneManager.midlet).platformRequest("http://wap.example/redirect/motoraver-None-/");
            // Quitting runs only if platformRequest returned without throwing.
            lobby.sceneManager.quit();
        } catch (Exception e) {
        }
    }

    public boolean isEnabled() {
        return true;
    }
}
