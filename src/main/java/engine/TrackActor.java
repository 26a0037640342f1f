package engine;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Roadside camera: a fixed eye that turns to watch its target entity (or, without one, the
 * tracked body).
 */
public class TrackActor extends Actor {
    private Vector3D body = new Vector3D();

    public TrackActor(int width, int height) {
        super(width, height);
    }

    public void setTrackedBody(Vector3D body) {
        this.body = body;
    }

    public void setPosition(int x, int y, int z) {
        eye.set(x, y, z);
    }

    protected void move(long ms) {
        if (target != null) {
            target.getPosition(look);
        } else {
            look.set(body);
        }
    }
}
