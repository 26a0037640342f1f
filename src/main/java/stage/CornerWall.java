package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The inner corner square of a crossing, closed by a quarter disc around its outer corner so
 * the road corner is rounded. corner names the outer corner: 0 (+x, +z), 1 (+x, -z),
 * 2 (-x, +z), 3 (-x, -z).
 */
public class CornerWall extends Wall {
    private final float ox, oz, size;

    public CornerWall(float minX, float maxX, float minZ, float maxZ, short corner) {
        super(minX, maxX, minZ, maxZ);
        ox = corner < 2 ? maxX : minX;
        oz = (corner & 1) == 0 ? maxZ : minZ;
        size = maxX - minX;
    }

    public boolean push(Vector3D p, int radius) {
        if (p.x < minX - radius || p.x > maxX + radius || p.z < minZ - radius || p.z > maxZ + radius) {
            return false;
        }
        float dx = p.x - ox;
        float dz = p.z - oz;
        float d = (float) Math.sqrt(dx * dx + dz * dz);
        float keep = size + radius;
        if (d >= keep || d == 0) {
            return false;
        }
        keep += 1;
        p.x = (int) (ox + dx * keep / d);
        p.z = (int) (oz + dz * keep / d);
        return true;
    }
}
