/*
 * Checks the order in which SceneHost calls Screen methods and that key presses reach a screen for
 * one frame only; Logged appends each call to a shared buffer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import engine.SceneHost;
import engine.Screen;

public class SceneHostTest {
    static class Logged extends Screen {
        final StringBuffer log;
        final String name;

        Logged(String name, StringBuffer log) {
            this.name = name;
            this.log = log;
        }

        public void init() {
            log.append(name).append(".init ");
        }

        public void reset() {
            log.append(name).append(".reset ");
        }

        public boolean isReady() {
            return true;
        }

        public void update(int keys) {
            log.append(name).append(".update(").append(keys).append(") ");
        }
    }

    /**
     * Exposes keyPressed so a test can feed key codes directly.
     */
    static class Host extends SceneHost {
        Host() {
            super(Emulator.start());
        }

        void press(int keyCode) {
            keyPressed(keyCode);
        }
    }

    @Test
    public void setScreenResetsTheOldAndInitsTheNew() {
        StringBuffer log = new StringBuffer();
        SceneHost host = new Host();
        Screen menu = new Logged("menu", log);
        host.setScreen(menu);
        host.setScreen(new Logged("race", log));
        host.frame();
        // setScreen inits the new screen at once and resets the old one before that init; frame
        // then updates only the current screen, with 0 since no key was pressed.
        assertEquals("menu.init menu.reset race.init race.update(0) ", log.toString());
    }

    @Test
    public void aPressReachesOnlyTheNextFrame() {
        StringBuffer log = new StringBuffer();
        Host host = new Host();
        host.setScreen(new Logged("s", log));
        host.press(-6);
        host.press(host.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        host.frame();
        host.frame();
        // Both presses merge into one key mask on the first frame; the second frame gets 0
        // although no key was released.
        assertEquals("s.init s.update(16640) s.update(0) ", log.toString());
    }
}
