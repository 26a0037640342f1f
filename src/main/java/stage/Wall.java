package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * One collision shape of a cell, over a cell-local range (cells span -2048 to 2048 on x and z).
 * Floors give the ground height; the other kinds block bodies.
 */
public abstract class Wall {
    protected final float minX, maxX, minZ, maxZ;

    public Wall(float minX, float maxX, float minZ, float maxZ) {
        this.minX = minX;
        this.maxX = maxX;
        this.minZ = minZ;
        this.maxZ = maxZ;
    }

    public boolean isFloor() {
        return false;
    }

    /** Ground height at the cell-local point (floors). */
    public int heightAt(int x, int z) {
        return 0;
    }

    /** Moves the cell-local point p of a body with the radius out of the closed area. */
    public boolean push(Vector3D p, int radius) {
        return false;
    }
}
