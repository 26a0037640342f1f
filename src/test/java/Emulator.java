import javax.microedition.midlet.MIDlet;

/**
 * Test helper: starts MicroEmulator headless once per JVM (memory record stores, the test's own
 * class loader) with a tiny MIDlet, so MIDP classes such as GameCanvas and Image work in tests.
 */
public final class Emulator {
    /** The running test MIDlet. */
    public static MIDlet midlet;

    private Emulator() {
    }

    /** The MIDlet MicroEmulator runs; it only reports that it started. */
    public static class Probe extends MIDlet {
        protected void startApp() {
            synchronized (Emulator.class) {
                midlet = this;
                Emulator.class.notifyAll();
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * Starts the emulator with a fresh test MIDlet unless one runs already (a test that called
     * notifyDestroyed, e.g. through SceneHost.quit, ends it); returns the running MIDlet.
     */
    public static synchronized MIDlet start() {
        if (midlet != null && org.microemu.MIDletBridge.getMIDletContext(midlet) == null) {
            midlet = null;
        }
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", Probe.class.getName()});
            long end = System.currentTimeMillis() + 20000;
            while (midlet == null && System.currentTimeMillis() < end) {
                try {
                    Emulator.class.wait(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException("interrupted while starting MicroEmulator");
                }
            }
            if (midlet == null) {
                throw new IllegalStateException("MicroEmulator did not start the test MIDlet");
            }
        }
        return midlet;
    }
}
