import com.mascotcapsule.micro3d.v3.Texture;

import game.Placement;
import game.PlayerCar;
import game.Scene;

/**
 * A race against rivals from the start to the finish of process = {startX, startZ, v, endX,
 * endZ, v}: the player reaching the finish first wins, a rival finishing first loses. The
 * rivals are ticked by the race screen.
 */
public class RaceStage extends Stage {
    private static final int REACH = 1500;

    private final int[] process;
    private final Placement[] rivals;
    private final PlayerCar player;

    public RaceStage(int[] inf, int[] process, Texture trackTex, Placement[] rivals, PlayerCar player, Scene scene) {
        this.process = process;
        this.rivals = rivals;
        this.player = player;
        closeSides(inf, scene);
    }

    public void step(long ms) {
        if (!isRunning()) {
            return;
        }
        time += ms;
        if (near(player.getBody(), process[3], process[4], REACH)) {
            won = true;
            return;
        }
        for (int i = 0; i < rivals.length; i++) {
            if (rivals[i].isFinished()) {
                lost = true;
            }
        }
    }
}
