import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.Actor;
import engine.Entity;
import stage.StageData;

/**
 * Draws the city around a camera.
 */
public final class RenderHelper {
    /** The city map every screen draws. */
    public static StageData world;

    /** Cells drawn on each side of the camera's cell. */
    private static final int REACH = 2;

    private static final Vector3D eye = new Vector3D();

    private RenderHelper() {
    }

    /** Renders the road and building of each cell within REACH cells of the camera eye. */
    public static void render(Actor actor, Graphics3D g3d, Effect3D effect) {
        actor.getPosition(eye);
        int ex = (eye.x + 2048) >> 12;
        int ez = (eye.z + 2048) >> 12;
        for (int cz = ez - REACH; cz <= ez + REACH; cz++) {
            for (int cx = ex - REACH; cx <= ex + REACH; cx++) {
                if (cx < 0 || cz < 0 || cx >= world.width || cz >= world.depth) {
                    continue;
                }
                int index = cz * world.width + cx;
                draw(world.roads[index], cx, cz, actor, g3d, effect);
                draw(world.buildings[index], cx, cz, actor, g3d, effect);
            }
        }
    }

    private static void draw(Entity e, int cx, int cz, Actor actor, Graphics3D g3d, Effect3D effect) {
        if (e != null) {
            e.setTransform(cx * 4096, 0, cz * 4096, 0);
            e.render(actor, g3d, effect);
        }
    }
}
