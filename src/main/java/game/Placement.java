package game;

import com.mascotcapsule.micro3d.v3.Vector3D;

import stage.StageData;
import engine.Entity;

/**
 * A rival: drives its route of x, y, z points in order at race speed. tick() is its decision
 * for one 50 ms step (the race screen calls it before each scene step).
 */
public class Placement extends Body {
    private static final int RACE_SPEED = 3300;
    private static final int ACCEL = 1800;
    private static final int BRAKE = 4000;
    /** Turn per tick in 4096ths of a turn. */
    private static final int TURN = 256;
    /** Distance at which a route point counts as reached. */
    private static final int REACH = 600;

    private final int[] route;
    private int next;
    private int offsetX, offsetZ, startHeading;
    private boolean finished;

    public Placement(float w, float h, float l, float ox, float oy, float oz, Entity entity, StageData data, int[] route) {
        super(w, l, entity);
        this.route = route;
        // A route of one point parks the car there.
        if (route.length > 3) {
            startHeading = angleOf(route[3] - route[0], route[5] - route[2]);
        }
    }

    /** Starts the rival at (dx, dz) beside the first route point, heading the given way. */
    public void setStartOffset(int dx, int dz, int heading) {
        offsetX = dx;
        offsetZ = dz;
        startHeading = heading;
        reset();
        place();
    }

    void reset() {
        pos.set(route[0] + offsetX, route[1], route[2] + offsetZ);
        heading = startHeading;
        speed = 0;
        next = 1;
        finished = route.length <= 3;
    }

    public void tick() {
        if (finished) {
            approach(0, BRAKE / 20);
            return;
        }
        int x = route[next * 3];
        int z = route[next * 3 + 2];
        if (distance(x - pos.x, z - pos.z) < REACH) {
            if (next * 3 + 3 >= route.length) {
                finished = true;
                return;
            }
            next++;
            x = route[next * 3];
            z = route[next * 3 + 2];
        }
        int left = turnToward(x, z, TURN);
        int target = Math.abs(left) > TURN ? RACE_SPEED / 3 : RACE_SPEED;
        approach(target, speed < target ? ACCEL / 20 : BRAKE / 20);
    }

    void drive(long ms) {
    }

    public Vector3D position() {
        return new Vector3D(pos);
    }

    public boolean isFinished() {
        return finished;
    }
}
