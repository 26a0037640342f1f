package game;

import java.util.Random;

import stage.RoadLink;
import stage.StageData;
import engine.Entity;

/**
 * A car of the city traffic. It drives the road guides of the map cell by cell, in the right
 * lane, picking at random among the guide rows for its direction (0 -x, 1 -z, 2 +x, 3 +z).
 */
public class TrafficCar extends Body {
    private static final int SPEED = 1400;
    private static final int ACCEL = 1500;
    /** Turn rate in 4096ths of a turn per second. */
    private static final int TURN = 2048;
    /** Side offset of the lane from the guide line. */
    private static final int LANE = 150;
    /** Cells from the viewer beyond which the car is placed near the viewer again. */
    private static final int RANGE = 3;

    private final StageData data;
    private final Random random = new Random();
    private int cellX, cellZ, dir;
    /** The guide row: exit side, waypoint x, y, z, exit point x, y, z (cell-local). */
    private int[] row;
    private boolean pastWaypoint;

    public TrafficCar(float w, float h, float l, float ox, float oy, float oz, Entity entity, StageData data) {
        super(w, l, entity);
        this.data = data;
    }

    /** Puts the car on the centre of the cell, heading dir. */
    public void configure(int cellX, int cellZ, short dir) {
        pos.set(cellX * 4096, data.groundHeight(cellX * 4096, cellZ * 4096), cellZ * 4096);
        heading = (3 - dir) * 1024;
        speed = 0;
        enter(cellX, cellZ, dir);
        place();
    }

    /** The viewer is in the cell: a car too far from it comes back on a road near it. */
    public void keepNear(int cellX, int cellZ) {
        if (Math.abs(cellX - this.cellX) <= RANGE && Math.abs(cellZ - this.cellZ) <= RANGE) {
            return;
        }
        for (int i = 0; i < 64; i++) {
            int x = cellX + random.nextInt(2 * RANGE + 1) - RANGE;
            int z = cellZ + random.nextInt(2 * RANGE + 1) - RANGE;
            int index = data.cellIndex(x * 4096, z * 4096);
            if ((Math.abs(x - cellX) > 1 || Math.abs(z - cellZ) > 1) && index >= 0) {
                RoadLink link = data.linkAt(index);
                int d = random.nextInt(4);
                for (int k = 0; k < 4; k++, d = (d + 1) & 3) {
                    if (link.rows(d) != null) {
                        configure(x, z, (short) d);
                        return;
                    }
                }
            }
        }
    }

    /** Traffic starts where configure puts it. */
    void reset() {
    }

    void drive(long ms) {
        int cx = (pos.x + 2048) >> 12;
        int cz = (pos.z + 2048) >> 12;
        if (cx != cellX || cz != cellZ) {
            int d = dir;
            if (cx < cellX) {
                d = 0;
            } else if (cz < cellZ) {
                d = 1;
            } else if (cx > cellX) {
                d = 2;
            } else if (cz > cellZ) {
                d = 3;
            }
            enter(cx, cz, d);
        }
        int tx = cellX * 4096 + row[1] + laneX(dir);
        int tz = cellZ * 4096 + row[3] + laneZ(dir);
        if (distance(tx - pos.x, tz - pos.z) < 400) {
            pastWaypoint = true;
        }
        if (pastWaypoint) {
            tx = cellX * 4096 + row[4] + laneX(row[0]);
            tz = cellZ * 4096 + row[6] + laneZ(row[0]);
        }
        int left = turnToward(tx, tz, (int) (TURN * ms / 1000));
        approach(Math.abs(left) > 256 ? SPEED / 4 : SPEED, (int) (ACCEL * ms / 1000));
    }

    /** Takes a guide row of the cell for direction d; without one the car keeps its old row. */
    private void enter(int cx, int cz, int d) {
        int[][] rows = data.linkAt(data.cellIndex(cx * 4096, cz * 4096)).rows(d);
        if (rows == null) {
            return;
        }
        cellX = cx;
        cellZ = cz;
        dir = d;
        row = rows[random.nextInt(rows.length)];
        pastWaypoint = false;
    }

    /** The right-hand lane offset for direction d. */
    private static int laneX(int d) {
        return d == 3 ? LANE : d == 1 ? -LANE : 0;
    }

    private static int laneZ(int d) {
        return d == 0 ? LANE : d == 2 ? -LANE : 0;
    }
}
