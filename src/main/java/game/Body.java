package game;

import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.Entity;

/**
 * A car of the scene: a live position, a heading (0..4095, forward = (sin, cos)), a speed in
 * world units per second (negative when reversing) and the radius it collides with.
 */
public abstract class Body {
    public Vector3D pos = new Vector3D();
    public int heading;
    public int speed;
    public int radius;
    /** The position before the scene's last move. */
    final Vector3D last = new Vector3D();
    protected Entity entity;
    protected Scene scene;

    protected Body(float width, float length, Entity entity) {
        radius = (int) ((width + length) / 4);
        this.entity = entity;
    }

    public void attach(Scene scene) {
        this.scene = scene;
        scene.add(this);
    }

    public Vector3D getBody() {
        return pos;
    }

    /** Puts the body at its start. */
    abstract void reset();

    /** Sets speed and heading for the next ms milliseconds; the scene then moves the body. */
    abstract void drive(long ms);

    void move(long ms) {
        pos.x += (int) ((long) Util3D.sin(heading) * speed * ms / 4096000L);
        pos.z += (int) ((long) Util3D.cos(heading) * speed * ms / 4096000L);
    }

    /** Places the entity where the body is. */
    void place() {
        entity.setTransform(pos.x, pos.y, pos.z, heading);
    }

    /** The body was pushed by (px, pz): it loses the part of its speed that ran against the push. */
    void hit(int px, int pz) {
        int length = distance(px, pz);
        if (length == 0) {
            return;
        }
        int along = (Util3D.sin(heading) * px + Util3D.cos(heading) * pz) / length;
        if (speed < 0) {
            along = -along;
        }
        if (along < 0) {
            speed = speed * (4096 + along) / 4096;
        }
    }

    /** Turns toward the world point (x, z) by at most maxTurn; returns the angle that was left. */
    int turnToward(int x, int z, int maxTurn) {
        int diff = ((angleOf(x - pos.x, z - pos.z) - heading + 2048) & 4095) - 2048;
        heading = (heading + Math.max(-maxTurn, Math.min(maxTurn, diff))) & 4095;
        return diff;
    }

    /** Moves speed toward target by at most step. */
    void approach(int target, int step) {
        speed = speed < target ? Math.min(target, speed + step) : Math.max(target, speed - step);
    }

    static int distance(int dx, int dz) {
        return (int) Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    /** The heading (0..4095) of the direction (dx, dz). */
    static int angleOf(int dx, int dz) {
        long ax = Math.abs(dx);
        long az = Math.abs(dz);
        if (ax == 0 && az == 0) {
            return 0;
        }
        int a;
        if (ax <= az) {
            a = atan(ax, az);
        } else {
            a = 1024 - atan(az, ax);
        }
        if (dz < 0) {
            a = 2048 - a;
        }
        return dx < 0 ? (4096 - a) & 4095 : a;
    }

    /** atan(p / q) for 0 <= p <= q, in 4096ths of a turn. */
    private static int atan(long p, long q) {
        return (int) ((512 * p * q + 178 * p * (q - p)) / (q * q));
    }
}
