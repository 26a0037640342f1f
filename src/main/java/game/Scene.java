package game;

import java.util.Vector;

import stage.StageData;

/**
 * The bodies of one stage on the city map. Each step moves the bodies, pushes apart the ones
 * that touch (but for two traffic cars), keeps each out of its cell's walls and the closed cell sides and sets it on the
 * floor. Closed sides are the scene's own, so the shared map stays as it is.
 */
public class Scene {
    private StageData data;
    private final Vector bodies = new Vector();
    /** cellX, cellZ, side (0 -x, 1 -z, 2 +x, 3 +z) of each closed border. */
    private int[] closed = new int[0];

    public void setStageData(StageData data) {
        this.data = data;
    }

    void add(Body body) {
        bodies.addElement(body);
    }

    /** Blocks the border side of the cell for every body of this scene. */
    public void closeSide(int cellX, int cellZ, int side) {
        int[] more = new int[closed.length + 3];
        System.arraycopy(closed, 0, more, 0, closed.length);
        more[closed.length] = cellX;
        more[closed.length + 1] = cellZ;
        more[closed.length + 2] = side;
        closed = more;
    }

    public void setup() {
        for (int i = 0; i < bodies.size(); i++) {
            Body b = (Body) bodies.elementAt(i);
            b.reset();
            b.place();
        }
    }

    public void step(long ms) {
        int n = bodies.size();
        for (int i = 0; i < n; i++) {
            Body b = (Body) bodies.elementAt(i);
            b.drive(ms);
            b.last.set(b.pos);
            b.move(ms);
        }
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                contact((Body) bodies.elementAt(i), (Body) bodies.elementAt(j));
            }
        }
        for (int i = 0; i < n; i++) {
            Body b = (Body) bodies.elementAt(i);
            keep(b);
            b.place();
        }
    }

    /** Traffic cars do not touch each other: they share the guide lines and would jam. */
    private void contact(Body a, Body b) {
        if (a instanceof TrafficCar && b instanceof TrafficCar) {
            return;
        }
        int dx = b.pos.x - a.pos.x;
        int dz = b.pos.z - a.pos.z;
        int d = Body.distance(dx, dz);
        int overlap = a.radius + b.radius - d;
        if (overlap <= 0 || d == 0) {
            return;
        }
        int px = dx * overlap / (2 * d);
        int pz = dz * overlap / (2 * d);
        a.pos.x -= px;
        a.pos.z -= pz;
        b.pos.x += px;
        b.pos.z += pz;
        a.hit(-dx, -dz);
        b.hit(dx, dz);
    }

    /** Map edge, walls, closed sides and floor. */
    private void keep(Body b) {
        if (data.cellIndex(b.pos.x, b.pos.z) < 0) {
            b.pos.set(b.last);
            b.speed = 0;
        }
        int x = b.pos.x;
        int z = b.pos.z;
        if (data.collide(b.pos, b.radius)) {
            b.hit(b.pos.x - x, b.pos.z - z);
        }
        for (int i = 0; i < closed.length; i += 3) {
            int side = closed[i + 2];
            if ((side & 1) == 0) {
                int line = closed[i] * 4096 + (side == 0 ? -2048 : 2048);
                if (Math.abs(b.pos.z - closed[i + 1] * 4096) <= 2048 && Math.abs(b.pos.x - line) < b.radius) {
                    int to = b.last.x < line ? line - b.radius : line + b.radius;
                    b.hit(to - b.pos.x, 0);
                    b.pos.x = to;
                }
            } else {
                int line = closed[i + 1] * 4096 + (side == 1 ? -2048 : 2048);
                if (Math.abs(b.pos.x - closed[i] * 4096) <= 2048 && Math.abs(b.pos.z - line) < b.radius) {
                    int to = b.last.z < line ? line - b.radius : line + b.radius;
                    b.hit(0, to - b.pos.z);
                    b.pos.z = to;
                }
            }
        }
        b.pos.y = data.groundHeight(b.pos.x, b.pos.z);
    }
}
