/*
 * Builds a StageData with StageBuilder and checks its 16 by 16 cell grid, ground heights,
 * collision pushes and road rows. Cells are 4096 units wide and centred on multiples of 4096; the
 * expected values follow from the road bounds given in the comments.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.AssetLoader;
import stage.StageData;

public class StageGeometryTest {
    static StageData data;

    @BeforeClass
    public static void build() throws Exception {
        data = StageBuilder.build(new Texture[] {new Texture(AssetLoader.load("/data/ki_cars.bmp"), true)});
    }

    /** Moves a body at the cell-local point of cell (cx, cz) through collide; returns it cell-local. */
    static Vector3D collide(int cx, int cz, int x, int z, int radius) {
        // Converts cell-local coordinates to world ones and back after collide, so expectations
        // stay small.
        Vector3D p = new Vector3D(cx * 4096 + x, 0, cz * 4096 + z);
        data.collide(p, radius);
        p.set(p.x - cx * 4096, 0, p.z - cz * 4096);
        return p;
    }

    @Test
    public void buildGivesTheSixteenBySixteenMap() {
        assertEquals(16, data.width);
        assertEquals(16, data.depth);
        assertEquals(256, data.roads.length);
        assertEquals(3, data.kind[17]);
        assertNotNull(data.roads[17]);
        assertNull(data.roads[0]);
        // The index is cz * 16 + cx; x = 6143 and z = 2048 both fall in -2048..2047 around 4096,
        // giving cell (1, 1) = 17, while x = -2049 is off the map.
        assertEquals(17, data.cellIndex(4096 + 2047, 4096 - 2048));
        assertEquals(-1, data.cellIndex(-2049, 0));
    }

    @Test
    public void groundIsFlatOrFollowsTheRamp() {
        assertEquals(0, data.groundHeight(1 * 4096 + 700, 2 * 4096));
        // kind 13 at cell (11, 1) rises from 0 at x = -2048 to 721.445 at x = +2048
        assertEquals(0, data.groundHeight(11 * 4096 - 2048, 4096), 1);
        // Half way up the ramp the height is about 721.445 / 2 = 360.7.
        assertEquals(360, data.groundHeight(11 * 4096, 4096 + 300), 1);
        assertEquals(721, data.groundHeight(11 * 4096 + 2047, 4096), 1);
    }

    @Test
    public void edgeBlockPushesTowardTheRoad() {
        // kind 0 at (1, 2): road along z between x = -438.857 and 438.857
        assertEquals(238, collide(1, 2, 600, 100, 200).x);
        assertEquals(-238, collide(1, 2, -1000, 100, 200).x);
        Vector3D onRoad = new Vector3D(4096, 0, 8192);
        assertFalse(data.collide(onRoad, 200));
        assertEquals(4096, onRoad.x);
    }

    @Test
    public void curveKeepsBodiesInsideTheRing() {
        // kind 3 at (1, 1): road band between radius 1609.143 and 2486.857 around (2048, 2048)
        Vector3D p = collide(1, 1, 1000, 1000, 200);
        // (1000, 1000) lies about 1482 from the centre, inside the inner edge, and is pushed out
        // to about 1609 + 200; (-1000, -1000) lies about 4310 away and is pulled in to about 2487
        // - 200.
        assertEquals(1810, Math.sqrt(sq(p.x - 2048) + sq(p.z - 2048)), 2);
        p = collide(1, 1, -1000, -1000, 200);
        assertEquals(2286, Math.sqrt(sq(p.x - 2048) + sq(p.z - 2048)), 2);
        // kind 17 at (11, 5): the ring leaves the -x road end open
        assertEquals(-1500, collide(11, 5, -1500, 0, 200).x);
        assertEquals(1399, collide(11, 5, 1500, 0, 200).x, 1);
    }

    @Test
    public void crossingCornerIsRounded() {
        // kind 2 at (5, 3): corner square -877.714..-438.857 rounded around (-877.714, -877.714)
        Vector3D p = collide(5, 3, -500, -500, 100);
        // (-500, -500) lies about 534 from the corner centre, nearer than expected, so it is
        // pushed outward; on the road arm at z = -1500 nothing moves.
        assertEquals(539.857, Math.sqrt(sq(p.x + 877.714) + sq(p.z + 877.714)), 2);
        assertEquals(-1500, collide(5, 3, 0, -1500, 100).z);
    }

    @Test
    public void roadRowsFollowTheHeading() {
        // Cell (5, 3), the crossing; its rows for heading 0 number three, and field 4 of the first
        // is -2048, the cell's edge.
        int crossing = 3 * 16 + 5;
        int[][] west = data.linkAt(crossing).rows(0);
        assertEquals(3, west.length);
        assertEquals(0, west[0][0]);
        assertEquals(-2048, west[0][4]);
        // Cell (1, 2), whose road runs along z, has no rows for heading 0 but has them for heading
        // 3.
        assertNull(data.linkAt(2 * 16 + 1).rows(0));
        assertEquals(3, data.linkAt(2 * 16 + 1).rows(3)[0][0]);
    }

    static double sq(double v) {
        return v * v;
    }
}
