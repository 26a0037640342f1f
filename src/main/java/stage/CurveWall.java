package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A ring boundary around (cx, cz). inner = true keeps bodies outside the radius, false keeps
 * them inside. Only the part of the ring within the range blocks.
 */
public class CurveWall extends Wall {
    private final float radius, cx, cz;
    private final boolean inner;

    public CurveWall(float minX, float maxX, float minZ, float maxZ, float radius, float cx, float cz, boolean inner) {
        super(minX, maxX, minZ, maxZ);
        this.radius = radius;
        this.cx = cx;
        this.cz = cz;
        this.inner = inner;
    }

    public boolean push(Vector3D p, int r) {
        float dx = p.x - cx;
        float dz = p.z - cz;
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        if (d == 0) {
            return false;
        }
        // the ring point in the body's direction must lie in the range
        float rx = cx + dx * radius / d;
        float rz = cz + dz * radius / d;
        if (rx < minX || rx > maxX || rz < minZ || rz > maxZ) {
            return false;
        }
        float keep;
        if (inner) {
            keep = radius + r;
            if (d >= keep) {
                return false;
            }
            keep += 1;
        } else {
            keep = radius - r;
            if (d <= keep) {
                return false;
            }
            keep -= 1;
        }
        p.x = (int) (cx + dx * keep / d);
        p.z = (int) (cz + dz * keep / d);
        return true;
    }
}
