package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A block beside the road. side: 0 the block lies on the +x side of the road, 1 on -x, 2 on +z,
 * 3 on -z. A body touching it is pushed out toward the road.
 */
public class EdgeWall extends Wall {
    private final short side;

    public EdgeWall(float minX, float maxX, float minZ, float maxZ, short side) {
        super(minX, maxX, minZ, maxZ);
        this.side = side;
    }

    public boolean push(Vector3D p, int radius) {
        if (side < 2) {
            if (p.z < minZ || p.z > maxZ) {
                return false;
            }
            if (side == 0 && p.x > minX - radius && p.x <= maxX) {
                p.x = (int) Math.floor(minX) - radius;
                return true;
            }
            if (side == 1 && p.x < maxX + radius && p.x >= minX) {
                p.x = (int) Math.ceil(maxX) + radius;
                return true;
            }
        } else {
            if (p.x < minX || p.x > maxX) {
                return false;
            }
            if (side == 2 && p.z > minZ - radius && p.z <= maxZ) {
                p.z = (int) Math.floor(minZ) - radius;
                return true;
            }
            if (side == 3 && p.z < maxZ + radius && p.z >= minZ) {
                p.z = (int) Math.ceil(maxZ) + radius;
                return true;
            }
        }
        return false;
    }
}
