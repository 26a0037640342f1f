import javax.microedition.lcdui.Graphics;

import com.mascotcapsule.micro3d.v3.Vector3D;

import game.Scene;

/**
 * The rules of one course (StageLoader.course): step() runs after each 50 ms scene step and
 * sets won or lost; time is the time driven so far in ms.
 */
public abstract class Stage {
    public boolean won, lost;
    public long time;

    public boolean isRunning() {
        return !won && !lost;
    }

    public abstract void step(long ms);

    /** HUD extras of the course. */
    public void draw(Graphics g, int w, int h) {
    }

    static boolean near(Vector3D p, int x, int z, int range) {
        long dx = p.x - x;
        long dz = p.z - z;
        return dx * dx + dz * dz < (long) range * range;
    }

    /**
     * Closes the wrong turns of a course: groups of four ints (side, flag, cellX, cellZ); a group
     * with flag != 0 closes that side of that cell. The groups' sides are 0 +x, 1 +z, 2 -x, 3 -z.
     */
    static void closeSides(int[] inf, Scene scene) {
        for (int i = 0; i + 3 < inf.length; i += 4) {
            if (inf[i + 1] != 0) {
                scene.closeSide(inf[i + 2], inf[i + 3], (inf[i] + 2) & 3);
            }
        }
    }
}
