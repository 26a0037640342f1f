import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Login and registration form: a text, the user name and the password, OK and Cancel. state is 1
 * while it is open; either command returns to the game's canvas, and Cancel leaves userName null.
 */
public class Dialog implements CommandListener {

    public volatile int state;
    public String userName;
    public String password;
    private MIDlet midlet;
    private Canvas canvas;
    private Form form;
    private StringItem message;
    private TextField userField;
    private TextField passwordField;
    private Command ok;

    public Dialog(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        if (midlet != null) {
            message = new StringItem(null, "");
            userField = new TextField("User", SaveData.playerName, 32, TextField.ANY);
            passwordField = new TextField("Password", SaveData.playerPassword, 32, TextField.PASSWORD);
            ok = new Command("OK", Command.OK, 1);
            form = new Form(null);
            form.append(message);
            form.append(userField);
            form.append(passwordField);
            form.addCommand(ok);
            form.addCommand(new Command("Cancel", Command.CANCEL, 2));
            form.setCommandListener(this);
        }
    }

    /** Opens the form with the text; the type (1 login, 4 register) changes nothing in it. */
    public void show(int type, String text) {
        state = 1;
        if (midlet == null) {
            return;
        }
        message.setText(text);
        Display.getDisplay(midlet).setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            userName = userField.getString();
            password = passwordField.getString();
        } else {
            userName = null;
            password = null;
        }
        state = 0;
        Display.getDisplay(midlet).setCurrent(canvas);
    }
}
