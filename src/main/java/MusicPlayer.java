import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource in a loop. A device without a MIDI player stays silent.
 */
public class MusicPlayer {
    private Player player = null;

    public void play(String resource) {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
