package engine;

import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Chase camera: the eye sits at the followed body plus an offset turned with the target's
 * heading (x side, y up, z behind); it looks at the body or at a fixed point.
 */
public class CameraActor extends Actor {
    private Vector3D body = new Vector3D();
    private Vector3D offset = new Vector3D();
    private Vector3D lookPoint;

    public CameraActor(int width, int height) {
        super(width, height);
    }

    public void setFollowBody(Vector3D body) {
        this.body = body;
    }

    public void setOffset(Vector3D offset) {
        this.offset = offset;
    }

    public void setLook(Vector3D point) {
        lookPoint = point;
    }

    protected void move(long ms) {
        int h = target == null ? 0 : target.heading;
        int s = Util3D.sin(h);
        int c = Util3D.cos(h);
        // forward is (s, 0, c), the right side (c, 0, -s); behind means minus forward
        eye.set(body.x + ((offset.x * c - offset.z * s) >> 12),
                body.y + offset.y,
                body.z + ((-offset.x * s - offset.z * c) >> 12));
        look.set(lookPoint == null ? body : lookPoint);
    }
}
