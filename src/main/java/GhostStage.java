import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.Entity;
import game.PlayerCar;
import game.Scene;

/**
 * A time trial from the path's start {x, y, z} to its end {x, y, z}; reaching the end wins. A
 * recorded run is replayed on the ghost entity and the player's run is recorded, both as one
 * sample per 50 ms step: int x, int y, int z, short heading (DataOutputStream).
 */
public class GhostStage extends Stage {
    private static final int REACH = 1500;

    private final int[] path;
    private final Entity ghost;
    private final PlayerCar player;
    private DataInputStream run;
    private final ByteArrayOutputStream recording = new ByteArrayOutputStream();
    private final DataOutputStream recorder = new DataOutputStream(recording);

    public GhostStage(int[] path, int[] inf, Texture trackTex, Entity ghost, PlayerCar player, Scene scene) {
        this.path = path;
        this.ghost = ghost;
        this.player = player;
        closeSides(inf, scene);
    }

    /** The run to replay; null for none. */
    public void setRun(byte[] bytes) {
        run = bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public byte[] getRecording() {
        return recording.toByteArray();
    }

    public void step(long ms) {
        if (!isRunning()) {
            return;
        }
        time += ms;
        Vector3D p = player.getBody();
        try {
            recorder.writeInt(p.x);
            recorder.writeInt(p.y);
            recorder.writeInt(p.z);
            recorder.writeShort(player.heading);
            if (run != null && run.available() >= 14) {
                ghost.setTransform(run.readInt(), run.readInt(), run.readInt(), run.readShort());
            }
        } catch (IOException e) {
        }
        if (near(p, path[3], path[5], REACH)) {
            won = true;
        }
    }
}
