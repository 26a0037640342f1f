/*
 * Checks that cancelling a login dialog clears its state, leaves no user name, and puts the canvas
 * back on the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class DialogTest {
    /** The screen shown once MicroEmulator's event thread has switched to it. */
    static Displayable shown(Class kind) throws InterruptedException {
        Display display = Display.getDisplay(Emulator.start());
        // Polls up to 100 times 20 ms apart, about two seconds, and returns whatever is current
        // even when the wait runs out, so the caller's assertion still decides.
        for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return display.getCurrent();
    }

    @Test
    public void cancelClosesWithoutUserAndReturnsToTheCanvas() throws Exception {
        Emulator.start();
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Dialog dialog = new Dialog(Emulator.midlet, canvas);
        dialog.show(1, "Login");
        assertEquals(1, dialog.state);
        Displayable form = shown(Form.class);
        assertTrue(form instanceof Form);
        // Hands the form a CANCEL command, as its command listener would receive it.
        dialog.commandAction(new Command("Cancel", Command.CANCEL, 2), form);
        assertEquals(0, dialog.state);
        assertNull(dialog.userName);
        assertSame(canvas, shown(Canvas.class));
    }
}
