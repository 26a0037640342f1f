/*
 * Plays every level's cut scenes on a car preview screen, with and without intro, pressing fire
 * every twelfth frame, and checks that each run hands over to the next screen within 99 frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import engine.AssetLoader;
import engine.SceneHost;
import engine.Screen;

public class CutSceneTest {
    /**
     * Do-nothing screen the preview hands over to; once it becomes current, the scenes have ended.
     */
    static class Next extends Screen implements ProgressStore, Bindable {
        public void init() {
        }

        public void reset() {
        }

        public boolean isReady() {
            return true;
        }

        public void update(int keys) {
        }

        public void setRaceType(short type) {
        }

        public void setRaceData(byte[] data) {
        }

        public void unlock(short level) {
        }

        public void setOnline(boolean online) {
        }
    }

    @Test
    public void everyLevelsScenesPlayToTheirEndOnFire() throws Exception {
        SceneHost host = new SceneHost(Emulator.start());
        SaveData.strings = new ui.ScreenContext(0);
        RenderHelper.world = StageBuilder.build(new Texture[] {new Texture(AssetLoader.load("/data/ki_cars.bmp"), true)});
        Next next = new Next();
        CarPreviewScreen preview = new CarPreviewScreen(host, new Graphics3D(), Image.createImage(176, 220).getGraphics(), 176, 220, SaveData.strings);
        preview.setScreens(next, next, next);
        for (int level = 1; level <= 8; level++) {
            for (int intro = 0; intro < 2; intro++) {
                preview.setLevel(level, intro == 1);
                host.setScreen(preview);
                assertTrue("level " + level, preview.isReady());
                // The loop ends once the host shows another screen, and reaching frame 100 fails
                // the level.
                for (int frame = 1; host.getScreen() == preview; frame++) {
                    assertTrue("level " + level, frame < 100);
                    preview.update(frame % 12 == 0 ? GameCanvas.FIRE_PRESSED : 0);
                }
                // Puts the do-nothing screen back before the next level's scenes start.
                host.setScreen(next);
            }
        }
    }
}
