import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Keys from the phone's keypad reach SceneHost on the emulator's event thread, which also
 * paints the frames the frame loop flushes. In its own JVM, since a failure leaves the game hung.
 */
public class RaceKeypadTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameFlowTest.startGame();
    }

    @Test
    public void raceTimeKeepsRunningWhileKeysArePressedAndReleased() throws Exception {
        SaveData.unlockedLevel = 1;
        GameFlowTest.chooseLevel(1);
        GameFlowTest.press(GameFlowTest.LEFT_SOFT);
        GameFlowTest.waitUntil(() -> GameFlowTest.host.getScreen() instanceof RaceScreen);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int[] keys = {Canvas.UP, Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN};
        long end = System.currentTimeMillis() + 4000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            int code = GameFlowTest.host.getKeyCode(keys[i % keys.length]);
            display.keyPressed(code);
            Thread.sleep(3);
            display.keyReleased(code);
        }
        Stage course = StageLoader.course;
        long before = course.time;
        Thread.sleep(1000);
        assertTrue(course.isRunning());
        assertTrue(course.time >= before + 500);
    }
}
