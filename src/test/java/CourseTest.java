/*
 * Drives stages loaded through PhysicsTest and checks how each course ends: a rival or the player
 * reaching the finish first, timed courses running out or reaching their last checkpoint, police
 * flashing near the player, and a recorded run replayed by the ghost car.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.ColoredFigureBinding;
import game.Placement;
import game.PlayerCar;

public class CourseTest {
    /**
     * Steps until the course stops running or maxSteps is reached, and returns the number of steps
     * taken.
     */
    private static int run(int maxSteps) {
        int s = 0;
        while (StageLoader.course.isRunning() && s < maxSteps) {
            PhysicsTest.step();
            s++;
        }
        return s;
    }

    /**
     * Moves the player car directly, then takes one step so the course judges the new position.
     */
    private static void teleport(int x, int z) {
        StageLoader.playerCar.pos.set(x, 0, z);
        PhysicsTest.step();
    }

    @Test
    public void rivalFinishingFirstLosesTheRace() throws Exception {
        PhysicsTest.load(2);
        run(4000);
        Placement rival = StageLoader.obstacles[0];
        assertTrue(StageLoader.course.lost);
        assertTrue(rival.isFinished());
        Vector3D end = rival.position();
        // The rival must have stopped within 1500 of the finish at (0x9000, 0x3000).
        assertTrue(Math.abs(end.x - 0x9000) < 1500 && Math.abs(end.z - 0x3000) < 1500);
    }

    @Test
    public void playerAtTheFinishFirstWinsTheRace() throws Exception {
        PhysicsTest.load(2);
        run(100);
        teleport(0x9000, 0x3000 + 1000);
        assertTrue(StageLoader.course.won);
        assertFalse(StageLoader.obstacles[0].isFinished());
    }

    @Test
    public void timedCourseLosesWhenTimeRunsOutAfterItsBonus() throws Exception {
        PhysicsTest.load(1);
        // the last checkpoint does not count before the first
        teleport(28672, 28672);
        assertTrue(StageLoader.course.isRunning());
        teleport(45056, 40960);
        // Sets the position without stepping, so the next judged position is this one.
        StageLoader.playerCar.pos.set(4096, 0, 4096 * 9);
        run(3000);
        assertTrue(StageLoader.course.lost);
        assertEquals(86000, StageLoader.course.time);
    }

    @Test
    public void timedCourseWinsAtItsLastCheckpoint() throws Exception {
        PhysicsTest.load(3);
        teleport(20480, 45056);
        teleport(28672, 20480);
        assertTrue(StageLoader.course.isRunning());
        teleport(57344, 40960);
        assertTrue(StageLoader.course.won);
    }

    @Test
    public void policeFlashesNearThePlayer() throws Exception {
        PhysicsTest.load(1);
        ColoredFigureBinding police = (ColoredFigureBinding) StageLoader.cars[7];
        Vector3D p = police.getPosition(null);
        teleport(p.x + 4096, p.z);
        assertTrue(police.isFlashing());
        teleport(p.x + 4096 * 5, p.z);
        assertFalse(police.isFlashing());
    }

    @Test
    public void recordedRunReplaysOnTheGhost() throws Exception {
        PhysicsTest.load(9);
        PlayerCar car = StageLoader.playerCar;
        // Holds throttle with steer 1 and keeps each step's position in a new Vector3D for the
        // replay check.
        car.setInput(true, false, 1, false);
        Vector positions = new Vector();
        for (int i = 0; i < 60; i++) {
            PhysicsTest.step();
            positions.addElement(new Vector3D(car.pos));
        }
        byte[] run = ((GhostStage) StageLoader.course).getRecording();
        // Reloading stage 9 and handing it the recording makes cars[1] replay it, and its
        // positions must match the recorded ones exactly.
        PhysicsTest.load(9);
        ((GhostStage) StageLoader.course).setRun(run);
        for (int i = 0; i < 60; i++) {
            PhysicsTest.step();
            Vector3D g = StageLoader.cars[1].getPosition(null);
            Vector3D p = (Vector3D) positions.elementAt(i);
            assertArrayEquals(new int[] {p.x, p.y, p.z}, new int[] {g.x, g.y, g.z});
        }
        // The reloaded player gets no input, so it stands still while the ghost drives.
        assertEquals(0, StageLoader.playerCar.speed);
        teleport(0x9000, 0x3000);
        assertTrue(StageLoader.course.won);
    }
}
