/*
 * A sloped floor whose height is read from the plane through three points, stored as the first
 * point and the plane's normal.
 */
package stage;

/**
 * A sloped floor: the plane through three points.
 */
public class TriangleWall extends Wall {
    private final float x1, y1, z1;
    /** Normal of the plane. */
    private final float nx, ny, nz;

    public TriangleWall(float minX, float maxX, float minZ, float maxZ,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
        super(minX, maxX, minZ, maxZ);
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        // The normal is the cross product of the two edges leaving the first point.
        float ax = x2 - x1, ay = y2 - y1, az = z2 - z1;
        float bx = x3 - x1, by = y3 - y1, bz = z3 - z1;
        nx = ay * bz - az * by;
        ny = az * bx - ax * bz;
        nz = ax * by - ay * bx;
    }

    public boolean isFloor() {
        return true;
    }

    public int heightAt(int x, int z) {
        // Solving the plane equation for y: y1 minus (nx dx + nz dz) divided by ny.
        return (int) (y1 - (nx * (x - x1) + nz * (z - z1)) / ny);
    }
}
