import javax.microedition.lcdui.Graphics;

import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.ColoredFigureBinding;
import engine.Entity;

/**
 * A checkpoint run against the clock. The path holds (value, x, z) checkpoints reached in order;
 * each gives value extra seconds and the last one wins. Running out of time loses. The police
 * car flashes while it is within two cells of the player.
 */
public class TimedEffect extends Stage {
    private static final int REACH = 1500;
    private static final int POLICE_RANGE = 8192;

    private long limit;
    private final int[] path;
    private int next;
    private final ColoredFigureBinding police;
    private final Vector3D policePos = new Vector3D();

    public TimedEffect(int limitMs, int[] path, Texture trackTex, Entity police) {
        limit = limitMs;
        this.path = path;
        this.police = (ColoredFigureBinding) police;
    }

    public void step(long ms) {
        if (!isRunning()) {
            return;
        }
        time += ms;
        Vector3D car = StageLoader.playerCar.getBody();
        if (near(car, path[next + 1], path[next + 2], REACH)) {
            if (next + 3 >= path.length) {
                won = true;
                return;
            }
            limit += path[next] * 1000L;
            next += 3;
        }
        if (time >= limit) {
            lost = true;
        }
        police.getPosition(policePos);
        police.setFlashing(near(car, policePos.x, policePos.z, POLICE_RANGE));
    }

    /** The seconds left. */
    public void draw(Graphics g, int w, int h) {
        g.drawString(String.valueOf(Math.max(0, limit - time) / 1000), 4, h - 4, Graphics.BOTTOM | Graphics.LEFT);
    }
}
