/*
 * Base camera: update(ms) lets the subclass place eye and look through move(), then builds the
 * view matrix from the eye toward look with y up and stores it in the shared layout. FigureBinding
 * combines each model with getView() and renders through getLayout(), and Entity.render culls by
 * eye and far, so update must run before a frame's entities render.
 */
package engine;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A camera: an eye looking at a point. update() moves it and rebuilds the view and layout that
 * entities render with.
 */
public abstract class Actor {
    protected Vector3D eye = new Vector3D();
    /** The point looked at. */
    protected Vector3D look = new Vector3D(0, 0, 1);
    protected Entity target;
    int near = 10;
    /**
     * Also the cull distance of Entity.render, which skips an entity farther than far plus its
     * radius from the eye.
     */
    int far = 8192;
    int angle = 768;
    private final FigureLayout layout = new FigureLayout();
    private final AffineTrans view = new AffineTrans();
    private final Vector3D dir = new Vector3D();
    private final Vector3D up = new Vector3D(0, 4096, 0);

    public Actor(int width, int height) {
        layout.setCenter(width / 2, height / 2);
        layout.setPerspective(near, far, angle);
    }

    public void update(long ms) {
        move(ms);
        // lookAt takes a direction, not a point, hence look minus eye.
        dir.set(look.x - eye.x, look.y - eye.y, look.z - eye.z);
        view.lookAt(eye, dir, up);
        layout.setAffineTrans(view);
    }

    /** Places eye and look for this frame. */
    protected abstract void move(long ms);

    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
        layout.setPerspective(near, far, angle);
    }

    public void setZoom(int angle) {
        setPerspective(near, far, angle);
    }

    public Vector3D getPosition(Vector3D out) {
        if (out == null) {
            out = new Vector3D();
        }
        out.set(eye);
        return out;
    }

    public void setTarget(Entity e) {
        target = e;
    }

    public FigureLayout getLayout() {
        return layout;
    }

    public AffineTrans getView() {
        return view;
    }
}
