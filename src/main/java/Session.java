import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import ui.HighscoreRow;
import ui.MenuController;

/**
 * Client of the game server. Requests are queued and sent one after another on a worker thread, so
 * the screen keeps drawing; poll() hands their answers over on the screen's thread. A server name
 * "hts://motoraver-mpN" is sent as the server parameter to the base URL taken from the system
 * property server.url, else the MIDlet property Server-URL, else http://127.0.0.1:8080. Answers are
 * lines whose first one is OK, ERR and a text, or LOST when the server does not know the session.
 */
public class Session implements Runnable {

    public static final int EVENT_ERROR = 1;
    public static final int EVENT_SESSION_LOST = 2;

    private static final int NEWS = 0;
    private static final int ACCOUNT = 1;
    private static final int LIST = 2;
    private static final int RACE = 3;
    private static final int UPLOAD = 4;

    public int events;
    public String errorText = "";
    /** 1 once a login or registration succeeded, 0 otherwise. */
    public int loginState;
    public boolean newsChanged;
    public String[] newsLines = new String[0];
    /** The run of the entry asked for by requestRace, until getRaceData takes it. */
    public byte[] opponentData;

    private MIDlet midlet;
    private String token;
    private String lastServer;
    private HighscoreRow[] rows;
    private MenuController menu;
    private Vector queue = new Vector();
    private Vector done = new Vector();
    private Request current;
    private Thread worker;

    static class Request {
        int kind;
        String url;
        byte[] body;
        String user;
        String pass;
        String status;
        byte[] data;
    }

    public Session(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Fetches the news lines. */
    public void connect() {
        send(NEWS, "/news", null, null, null);
    }

    /**
     * Drops the session and every request not yet handed over; the running one is let go, so the
     * next request starts on a new worker and the old one ends without handing anything over.
     */
    public synchronized void disconnect() {
        queue.removeAllElements();
        done.removeAllElements();
        current = null;
        worker = null;
        token = null;
        loginState = 0;
    }

    /** Drops the events no screen state has taken. */
    public void clearPending() {
        events = 0;
    }

    public void register(String user, String pass) {
        send(ACCOUNT, new StringBuffer().append("/register?user=").append(encode(user)).append("&pass=").append(encode(pass)).toString(), null, user, pass);
    }

    public void login(String user, String pass) {
        send(ACCOUNT, new StringBuffer().append("/login?user=").append(encode(user)).append("&pass=").append(encode(pass)).toString(), null, user, pass);
    }

    /**
     * Asks for the list of the given server; poll() fills the rows (all but the last) from it. False
     * when not logged in.
     */
    public boolean fetchHighscores(String server, HighscoreRow[] rows, MenuController menu) {
        if (loginState != 1) {
            return false;
        }
        this.rows = rows;
        this.menu = menu;
        lastServer = server;
        send(LIST, new StringBuffer().append("/list?").append(serverQuery(server)).toString(), null, null, null);
        return true;
    }

    public void requestRace(long entryId, String server) {
        send(RACE, new StringBuffer().append("/run?").append(serverQuery(server)).append("&id=").append(entryId).toString(), null, null, null);
    }

    /** Uploads the player's run with its time, name, car and colours to the server last fetched. */
    public void acceptChallenge(long time, byte[] run) {
        send(UPLOAD, new StringBuffer().append("/upload?").append(serverQuery(lastServer)).append("&name=").append(encode(SaveData.playerName))
                .append("&time=").append(time).append("&car=").append(SaveData.selectedCar).append("&a=").append(SaveData.selectedTrack)
                .append("&b=").append(SaveData.selectedCourse).toString(), run, null, null);
    }

    /** True while a request runs or its answer waits for poll(). */
    public synchronized boolean isBusy() {
        return current != null || !queue.isEmpty() || !done.isEmpty();
    }

    public boolean isRaceReady() {
        return opponentData != null;
    }

    public byte[] getRaceData() {
        byte[] run = opponentData;
        opponentData = null;
        return run;
    }

    /** Hands the answers that arrived over to the fields and the rows. */
    public void poll() {
        while (true) {
            Request r;
            synchronized (this) {
                if (done.isEmpty()) {
                    return;
                }
                r = (Request) done.firstElement();
                done.removeElementAt(0);
            }
            if (r.status.equals("LOST")) {
                disconnect();
                events |= EVENT_SESSION_LOST;
                return;
            }
            if (r.status.startsWith("ERR")) {
                errorText = r.status.substring(4);
                events |= EVENT_ERROR;
                continue;
            }
            String[] lines = split(text(r.data), '\n');
            if (r.kind == NEWS) {
                newsLines = lines;
                newsChanged = true;
            } else if (r.kind == ACCOUNT) {
                token = lines[0];
                loginState = 1;
                SaveData.playerName = r.user;
                SaveData.playerPassword = r.pass;
            } else if (r.kind == LIST) {
                for (int i = 0; i < lines.length && i < rows.length - 1; i++) {
                    String[] f = split(lines[i], '\t');
                    HighscoreRow row = rows[i];
                    row.entryId = Long.parseLong(f[0]);
                    row.name = f[1];
                    row.tag = RaceScreen.formatTime(Long.parseLong(f[2]));
                    row.code = new StringBuffer().append(f[3]).append(',').append(f[4]).append(',').append(f[5]).toString();
                    row.setText(row.name, row.tag);
                    row.setEnabled(true);
                }
                menu.layout();
            } else if (r.kind == RACE) {
                opponentData = r.data;
            }
        }
    }

    /** The worker: sends the queued requests in order. */
    public void run() {
        while (true) {
            Request r;
            synchronized (this) {
                if (worker != Thread.currentThread()) {
                    return;
                }
                if (queue.isEmpty()) {
                    worker = null;
                    return;
                }
                r = (Request) queue.firstElement();
                queue.removeElementAt(0);
                current = r;
            }
            try {
                HttpConnection c = (HttpConnection) Connector.open(r.url);
                if (r.body != null) {
                    c.setRequestMethod(HttpConnection.POST);
                    OutputStream out = c.openOutputStream();
                    out.write(r.body);
                    out.close();
                }
                InputStream in = c.openInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    answer.write(buf, 0, n);
                }
                in.close();
                c.close();
                byte[] a = answer.toByteArray();
                int nl = 0;
                while (nl < a.length && a[nl] != '\n') {
                    nl++;
                }
                r.status = text(a, 0, nl);
                r.data = new byte[nl < a.length ? a.length - nl - 1 : 0];
                System.arraycopy(a, a.length - r.data.length, r.data, 0, r.data.length);
            } catch (Exception e) {
                r.status = new StringBuffer().append("ERR ").append(e.getMessage()).toString();
                r.data = new byte[0];
            }
            synchronized (this) {
                // A disconnect while it ran drops the answer.
                if (current == r) {
                    done.addElement(r);
                    current = null;
                }
            }
        }
    }

    private synchronized void send(int kind, String path, byte[] body, String user, String pass) {
        Request r = new Request();
        r.kind = kind;
        r.url = new StringBuffer().append(baseUrl()).append(path).toString();
        r.body = body;
        r.user = user;
        r.pass = pass;
        queue.addElement(r);
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    private String baseUrl() {
        String base = System.getProperty("server.url");
        if (base == null && midlet != null) {
            base = midlet.getAppProperty("Server-URL");
        }
        return base != null ? base : "http://127.0.0.1:8080";
    }

    private String serverQuery(String server) {
        return new StringBuffer().append("server=").append(server.substring(server.indexOf("//") + 2)).append("&session=").append(token).toString();
    }

    private static String encode(String s) {
        byte[] b = text(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            char c = (char) (b[i] & 0xff);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append('%').append(Integer.toHexString(c | 0x100).substring(1));
            }
        }
        return sb.toString();
    }

    /** The parts between the separators; an empty last part is left out. */
    private static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(sep, start);
            if (end < 0) {
                end = s.length();
            }
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    private static String text(byte[] b) {
        return text(b, 0, b.length);
    }

    private static String text(byte[] b, int off, int len) {
        try {
            return new String(b, off, len, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static byte[] text(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
