/*
 * Loads stages through StageLoader with placeholder textures and advances the race in fixed 50 ms
 * steps, checking traffic staying on roads near a viewer, ramps, edge blocks, cars pushing each
 * other, race-only road closures, gears and boost. CourseTest drives whole courses with the same
 * load and step. A load releases the previous stage first, so tests that load twice start the
 * second stage fresh.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.AssetLoader;
import game.PlayerCar;
import game.TrafficCar;
import stage.StageData;

public class PhysicsTest {
    /**
     * Built once on first load and reused by every later load.
     */
    static StageData map;

    /** Loads a stage as the race screen does (car 0, placeholder models). */
    static void load(int stage) throws Exception {
        Texture[] tex = {new Texture(AssetLoader.load("/data/ki_cars.bmp"), true)};
        if (map == null) {
            map = StageBuilder.build(tex);
        }
        StageLoader.releaseStage();
        StageLoader.loadStage((short) stage, (short) 0, tex[0], tex, tex[0], map, new int[] {0, 1, 2});
    }

    /** One 50 ms step of the race: rivals decide, the scene moves, the course judges. */
    static void step() {
        // Rivals tick before the scene moves, so their choices apply in this step; the course is
        // judged last on the moved positions. Obstacles and course are null-checked before use.
        for (int i = 0; StageLoader.obstacles != null && i < StageLoader.obstacles.length; i++) {
            StageLoader.obstacles[i].tick();
        }
        StageLoader.scene.step(50);
        if (StageLoader.course != null) {
            StageLoader.course.step(50);
        }
    }

    static PlayerCar drive(int x, int z, int heading, int steps) {
        PlayerCar car = StageLoader.playerCar;
        // Places the car with the given heading and holds throttle without steering or boost.
        car.setStart(x, 0, z, heading);
        car.setInput(true, false, 0, false);
        for (int i = 0; i < steps; i++) {
            step();
        }
        return car;
    }

    @Test
    public void trafficKeepsToRoadsAndComesBackToTheViewer() throws Exception {
        load(0);
        TrafficCar[] cars = StageLoader.trafficCars;
        // Each viewer cell is used for 1500 of the 6000 steps.
        int[][] viewers = {{14, 10}, {2, 2}, {9, 12}, {5, 7}};
        for (int s = 0; s < 6000; s++) {
            int[] v = viewers[s / 1500];
            for (int i = 0; i < cars.length; i++) {
                cars[i].keepNear(v[0], v[1]);
                Vector3D p = cars[i].getBody();
                // (p + 2048) >> 12 rounds to the nearest 4096-unit cell: x 14000 gives 16048 >> 12
                // = 3. Every car must stay within 4 cells of the viewer.
                assertTrue("near viewer", Math.abs(((p.x + 2048) >> 12) - v[0]) <= 4 && Math.abs(((p.z + 2048) >> 12) - v[1]) <= 4);
            }
            step();
            for (int i = 0; i < cars.length; i++) {
                Vector3D p = cars[i].getBody();
                // No traffic car may stand on a cell of kind 18 after any step.
                assertNotEquals("on a road cell", 18, map.kind[map.cellIndex(p.x, p.z)]);
            }
        }
        int moving = 0;
        for (int i = 0; i < cars.length; i++) {
            moving += cars[i].speed > 500 ? 1 : 0;
        }
        // At least four traffic cars must end faster than 500.
        assertTrue(moving >= 4);
    }

    @Test
    public void trafficDrivesUpTheRampIntoTheNextCell() throws Exception {
        load(0);
        // kind 11 at (13, 1): a car heading -x leaves over the -x border into the bridge cell (12, 1)
        TrafficCar car = StageLoader.trafficCars[0];
        car.configure(13, 1, (short) 0);
        // Steps until the car leaves cell column 13, at most 200 steps.
        for (int s = 0; s < 200 && ((car.getBody().x + 2048) >> 12) == 13; s++) {
            step();
        }
        assertEquals(12, (car.getBody().x + 2048) >> 12);
    }

    @Test
    public void edgeBlockStopsTheCar() throws Exception {
        load(0);
        // straight road along x in cell (3, 1); heading 0 drives +z into the block beyond z = 438
        PlayerCar car = drive(3 * 4096, 4096, 0, 60);
        // The car must stop with its edge at the block, z = 4096 + 438 - radius within 2, and be
        // almost stopped.
        assertEquals(4096 + 438 - car.radius, car.pos.z, 2);
        assertTrue(car.speed < 200);
    }

    @Test
    public void carsPushEachOtherInsteadOfPassing() throws Exception {
        load(2);
        Vector3D rival = StageLoader.obstacles[0].getBody();
        PlayerCar car = StageLoader.playerCar;
        // Heading 3072 is opposite the +x of heading 1024, so the car starts 1500 to the rival's
        // +x side and drives at it.
        car.setStart(rival.x + 1500, 0, rival.z, 3072);
        car.setInput(true, false, 0, false);
        for (int i = 0; i < 40; i++) {
            // Only the scene steps, so the rival never ticks and can move only by being pushed.
            StageLoader.scene.step(50);
        }
        assertTrue(Math.hypot(car.pos.x - rival.x, car.pos.z - rival.z) >= car.radius + StageLoader.obstacles[0].radius - 3);
        // The cars must stay apart by about their two radii, and the rival must end below x 0x7032
        // - 50.
        assertTrue(rival.x < 0x7032 - 50);
    }

    @Test
    public void raceClosesWrongTurnsOnlyForItself() throws Exception {
        load(2);
        // stage 2 closes the +z side of the start crossing (7, 7)
        assertEquals(7 * 4096 + 2048 - StageLoader.playerCar.radius, drive(7 * 4096, 7 * 4096, 0, 40).pos.z, 2);
        load(0);
        assertTrue(drive(7 * 4096, 7 * 4096, 0, 40).pos.z > 8 * 4096);
    }

    @Test
    public void gearboxShiftsBySpeedOrByHand() throws Exception {
        load(0);
        PlayerCar car = drive(3 * 4096, 4096, 1024, 70);
        // Driving +x, the automatic gearbox reaches gear 5 and over 150 km/h after 70 steps.
        assertEquals(5, car.getGear());
        assertTrue(car.getSpeedKmh() > 150);
        // In manual mode the car stays in gear 1; one shift up must take it past the speed gear 1
        // reached.
        car.setManual(true);
        car = drive(3 * 4096, 4096, 1024, 40);
        assertEquals(1, car.getGear());
        int top = car.getSpeedKmh();
        car.shift(1);
        driveOn(car, 20);
        assertEquals(2, car.getGear());
        assertTrue(car.getSpeedKmh() > top);
        car = drive(3 * 4096, 4096, 1024, 0);
        // Braking from a standstill selects gear 0, and the car must roll more than 200 toward -x.
        car.setInput(false, true, 0, false);
        driveOn(car, 20);
        assertEquals(0, car.getGear());
        assertTrue(car.pos.x < 3 * 4096 - 200);
    }

    private static void driveOn(PlayerCar car, int steps) {
        for (int i = 0; i < steps; i++) {
            step();
        }
    }

    @Test
    public void boostOnlyWhereAFlameExists() throws Exception {
        load(0);
        // Stage 0 gives no boost even with boost input held.
        StageLoader.playerCar.setInput(true, false, 0, true);
        assertFalse(StageLoader.playerCar.isBoosting());
        load(6);
        PlayerCar car = StageLoader.playerCar;
        // On stage 6 the car starts at cell (1, 2); with boost held for 100 steps it must be
        // boosting and above 200 km/h.
        car.setStart(1 * 4096, 0, 2 * 4096, 0);
        car.setInput(true, false, 0, true);
        driveOn(car, 100);
        assertTrue(car.isBoosting());
        assertTrue(car.getSpeedKmh() > 200);
    }
}
