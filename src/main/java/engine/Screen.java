package engine;

/**
 * One screen of the game; SceneHost shows one at a time.
 */
public abstract class Screen {
    /** Called when the host shows this screen. */
    public abstract void init();

    /** Called when the host leaves this screen. */
    public abstract void reset();

    public abstract boolean isReady();

    /** One frame with the key bits of the host. */
    public abstract void update(int keys);
}
