package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas that shows one screen at a time and runs the frame loop, about 10 frames a second.
 */
public class SceneHost extends GameCanvas implements Runnable {
    /** Left soft key bit. */
    public static final int SOFT_LEFT = 16384;
    /** Right soft key bit. */
    public static final int SOFT_RIGHT = 8192;

    public MIDlet midlet;
    private Screen screen;
    /** The keys pressed since the last frame, as GameCanvas key state bits plus the soft keys. */
    private int pressed;
    private volatile boolean running;

    public SceneHost(MIDlet midlet) {
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }

    public synchronized void setScreen(Screen s) {
        if (screen != null) {
            screen.reset();
        }
        screen = s;
        s.init();
    }

    public Screen getScreen() {
        return screen;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            frame();
            long rest = 100 - (System.currentTimeMillis() - begin);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * One frame: the screen's update with the keys pressed since the last frame (a held key counts
     * once; a screen that needs held keys reads getKeyStates()), then the flush. The flush waits for
     * the event thread that delivers the keys, so it runs outside the lock that keyPressed takes.
     */
    public void frame() {
        synchronized (this) {
            int keys = pressed;
            pressed = 0;
            if (screen != null) {
                screen.update(keys);
            }
        }
        flushGraphics();
    }

    public void quit() {
        running = false;
        midlet.notifyDestroyed();
    }

    protected synchronized void keyPressed(int keyCode) {
        if (keyCode == -6) {
            pressed |= SOFT_LEFT;
        } else if (keyCode == -7) {
            pressed |= SOFT_RIGHT;
        } else {
            pressed |= 1 << getGameAction(keyCode);
        }
    }
}
