/*
 * Pushes a body out of a box through the side it has sunk into least, leaving it exactly one
 * radius clear of that edge.
 */
package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A plain block: a body touching it is pushed out the shortest way.
 */
public class SideWall extends Wall {
    public SideWall(float minX, float maxX, float minZ, float maxZ) {
        super(minX, maxX, minZ, maxZ);
    }

    public boolean push(Vector3D p, int radius) {
        float left = p.x + radius - minX;
        float right = maxX - (p.x - radius);
        float near = p.z + radius - minZ;
        float far = maxZ - (p.z - radius);
        // Each value is how far the body's circle reaches past one side; any value not above zero
        // means no overlap.
        if (left <= 0 || right <= 0 || near <= 0 || far <= 0) {
            return false;
        }
        // Example: box x 0..100, body at x 10 with radius 20: left 30, right 110, so it moves to x
        // -20.
        float least = Math.min(Math.min(left, right), Math.min(near, far));
        if (least == left) {
            p.x = (int) Math.floor(minX) - radius;
        } else if (least == right) {
            p.x = (int) Math.ceil(maxX) + radius;
        } else if (least == near) {
            p.z = (int) Math.floor(minZ) - radius;
        } else {
            p.z = (int) Math.ceil(maxZ) + radius;
        }
        return true;
    }
}
