package stage;

import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.Entity;

/**
 * The city map: per cell a road model, a building, a kind; per kind the walls and road guides.
 * Cells are 4096 wide and centred on multiples of 4096; the map index is cellZ * width + cellX.
 */
public class StageData {
    public Entity[] roads;
    public Entity[] buildings;
    public int[] kind;
    /** Walls per cell kind. */
    public Wall[][] walls;
    /** Road guides per cell kind. */
    public RoadLink[] guides;
    public int width;
    public int depth;
    public int scale;

    public StageData(Entity[] roads, Entity[] buildings, int[] kind, Wall[][] walls, RoadLink[] guides,
            int width, int depth, int scale) {
        this.roads = roads;
        this.buildings = buildings;
        this.kind = kind;
        this.walls = walls;
        this.guides = guides;
        this.width = width;
        this.depth = depth;
        this.scale = scale;
    }

    public int cellIndex(int worldX, int worldZ) {
        int cx = (worldX + 2048) >> 12;
        int cz = (worldZ + 2048) >> 12;
        if (cx < 0 || cz < 0 || cx >= width || cz >= depth) {
            return -1;
        }
        return cz * width + cx;
    }

    public Wall[] wallsAt(int index) {
        return walls[kind[index]];
    }

    public RoadLink linkAt(int index) {
        return guides[kind[index]];
    }

    /** Ground height under the world point; 0 outside the map. */
    public int groundHeight(int worldX, int worldZ) {
        int index = cellIndex(worldX, worldZ);
        if (index < 0) {
            return 0;
        }
        int x = worldX - (index % width) * 4096;
        int z = worldZ - (index / width) * 4096;
        Wall[] w = wallsAt(index);
        for (int i = 0; i < w.length; i++) {
            if (w[i].isFloor() && x >= w[i].minX && x <= w[i].maxX && z >= w[i].minZ && z <= w[i].maxZ) {
                return w[i].heightAt(x, z);
            }
        }
        return 0;
    }

    /** Pushes the world point of a body out of its cell's blocking walls; true when it moved. */
    public boolean collide(Vector3D worldPos, int radius) {
        int index = cellIndex(worldPos.x, worldPos.z);
        if (index < 0) {
            return false;
        }
        int ox = (index % width) * 4096;
        int oz = (index / width) * 4096;
        worldPos.x -= ox;
        worldPos.z -= oz;
        boolean moved = false;
        Wall[] w = wallsAt(index);
        for (int i = 0; i < w.length; i++) {
            if (!w[i].isFloor() && w[i].push(worldPos, radius)) {
                moved = true;
            }
        }
        worldPos.x += ox;
        worldPos.z += oz;
        return moved;
    }
}
