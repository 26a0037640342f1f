package engine;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Something placed in the world. Entities can be chained with merge; render() of the head
 * renders the whole chain, each member at its own place.
 */
public abstract class Entity {
    int x, y, z, heading;
    /** Fixed model turn about y, added to the heading. */
    int turn;
    int radius;
    private Entity next;

    protected Entity(int radius) {
        this.radius = radius;
    }

    public Vector3D getPosition(Vector3D out) {
        if (out == null) {
            out = new Vector3D();
        }
        out.set(x, y, z);
        return out;
    }

    public void setTransform(int x, int y, int z, int heading) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.heading = heading;
    }

    /** Adds a fixed model rotation; the models turn about y only. */
    public void rotate(int x, int y, int z) {
        turn += y;
    }

    public Entity merge(Entity other) {
        Entity last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = other;
        return this;
    }

    public void render(Actor actor, Graphics3D g3d, Effect3D effect) {
        for (Entity e = this; e != null; e = e.next) {
            long dx = e.x - actor.eye.x;
            long dy = e.y - actor.eye.y;
            long dz = e.z - actor.eye.z;
            long reach = e.radius + actor.far;
            if (dx * dx + dy * dy + dz * dz <= reach * reach) {
                e.draw(actor, g3d, effect);
            }
        }
    }

    /** Draws this entity alone. */
    protected abstract void draw(Actor actor, Graphics3D g3d, Effect3D effect);
}
