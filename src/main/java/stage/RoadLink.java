package stage;

/**
 * The road guides of one cell kind. Group g holds the rows for a car travelling toward side g
 * (0 -x, 1 -z, 2 +x, 3 +z); each row is {exitSide, waypoint x, y, z, exit point x, y, z},
 * cell-local.
 */
public class RoadLink {
    private final int[][][] groups;

    public RoadLink(int[][] g0, int[][] g1, int[][] g2, int[][] g3) {
        groups = new int[][][] {g0, g1, g2, g3};
    }

    /** The rows for the heading 0..3, or null. */
    public int[][] rows(int heading) {
        return groups[heading];
    }
}
