/*
 * A floor of one fixed height over its range; the height is cut to an int once, and heightAt
 * ignores the point.
 */
package stage;

/**
 * A level floor.
 */
public class FlatWall extends Wall {
    private final int height;

    public FlatWall(float minX, float maxX, float minZ, float maxZ, float height) {
        super(minX, maxX, minZ, maxZ);
        this.height = (int) height;
    }

    public boolean isFloor() {
        return true;
    }

    public int heightAt(int x, int z) {
        return height;
    }
}
