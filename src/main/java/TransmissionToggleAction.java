/**
 * Switches between the automatic and the manual gearbox, kept in SaveData.transmissionFlag.
 */
class TransmissionToggleAction implements ui.Action {
    private final CarMenuScreen screen;

    TransmissionToggleAction(CarMenuScreen carMenuScreen) {
        this.screen = carMenuScreen;
    }

    public void run() {
        SaveData.transmissionFlag = !SaveData.transmissionFlag;
    }

    public boolean isEnabled() {
        return true;
    }
}
