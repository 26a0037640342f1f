package engine;

import com.mascotcapsule.micro3d.v3.Util3D;

/**
 * Free camera: an eye with pitch and yaw angles (4096 a full turn), stepped by the caller;
 * roll is not used.
 */
public class KeyframeActor extends Actor {
    private int pitch, yaw;

    public KeyframeActor(int width, int height) {
        super(width, height);
    }

    public void setKeyframe(int x, int y, int z) {
        eye.set(x, y, z);
    }

    public void setOffset(int pitch, int yaw, int roll) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public void stepKeyframe(int dPitch, int dYaw, int dRoll) {
        setOffset(pitch + dPitch, yaw + dYaw, 0);
    }

    protected void move(long ms) {
        int c = Util3D.cos(pitch & 4095);
        look.set(eye.x + ((Util3D.sin(yaw & 4095) * c) >> 12),
                eye.y + Util3D.sin(pitch & 4095),
                eye.z + ((Util3D.cos(yaw & 4095) * c) >> 12));
    }
}
