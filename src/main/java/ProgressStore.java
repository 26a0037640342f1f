/**
 * The race screen as the menu and lobby see it: what to race next, and the story progress.
 */
public interface ProgressStore {
    void setRaceType(short type);

    void setRaceData(byte[] data);

    void unlock(short level);
}
