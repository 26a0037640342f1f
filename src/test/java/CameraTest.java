/*
 * Checks that a chase camera keeps its eye at a fixed offset from a moving body, turned by the
 * body's heading.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.CameraActor;
import engine.FigureBinding;

public class CameraTest {
    @Test
    public void chaseEyeFollowsTheMovingBody() {
        Vector3D body = new Vector3D(1000, 0, 2000);
        FigureBinding car = new FigureBinding(null, 400);
        CameraActor camera = new CameraActor(176, 208);
        camera.setTarget(car);
        camera.setFollowBody(body);
        camera.setOffset(new Vector3D(0, 250, 800));
        camera.update(0L);
        assertEquals("1000 250 1200", str(camera.getPosition(null)));

        // the body drives on and turns toward +x: the eye stays 800 behind it
        body.set(5000, 100, 3000);
        // Heading 1024 turns the 800 offset from -z to -x, so x is 5000 - 800 = 4200 and y is 100
        // + 250 = 350.
        car.setTransform(5000, 100, 3000, 1024);
        camera.update(0L);
        assertEquals("4200 350 3000", str(camera.getPosition(null)));
    }

    static String str(Vector3D v) {
        return v.x + " " + v.y + " " + v.z;
    }
}
