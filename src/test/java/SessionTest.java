/*
 * Runs Session against an in-process GameServer: setUp writes a news file, starts the server on
 * port 0 and passes the port it got to Session through the server.url property. Requests finish in
 * the background, so each step is followed by finish, which polls the session until it is idle
 * before the asserts read its fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.GameServer;
import ui.HighscoreRow;
import ui.MenuController;

/** Session against the server stand-in, started in-process on a free port. */
public class SessionTest {
    static final String MP2 = "hts://motoraver-mp2";
    GameServer server;
    File news;
    Session session;
    HighscoreRow[] rows;

    @Before
    public void setUp() throws Exception {
        news = File.createTempFile("news", ".txt");
        FileOutputStream out = new FileOutputStream(news);
        out.write("first\n\nsecond\n".getBytes("UTF-8"));
        out.close();
        server = new GameServer(0, news.getPath());
        System.setProperty("server.url", "http://127.0.0.1:" + server.http.getAddress().getPort());
        session = new Session(Emulator.start());
    }

    @After
    public void tearDown() {
        server.http.stop(0);
        news.delete();
    }

    void finish() throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds; the loop checks isBusy before polling,
        // so one more poll after it covers work that ended during the last sleep.
        for (int i = 0; i < 500 && session.isBusy(); i++) {
            session.poll();
            Thread.sleep(10);
        }
        session.poll();
    }

    void fetch(String name) throws InterruptedException {
        // Rows start empty and disabled, so a row enabled after the fetch was filled from the
        // server's list.
        rows = new HighscoreRow[10];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new HighscoreRow("", null, null);
            rows[i].setEnabled(false);
        }
        assertTrue(session.fetchHighscores(name, rows, new MenuController()));
        finish();
    }

    void login() throws InterruptedException {
        session.register("ann lee", "pw");
        finish();
        // Login runs on a fresh Session built with null, so what the asserts see comes from login,
        // not from the session that registered.
        session = new Session(null);
        session.login("ann lee", "pw");
        finish();
    }

    @Test
    public void connectFetchesNewsAndRegisteredUserLogsIn() throws Exception {
        session.connect();
        finish();
        assertTrue(session.newsChanged);
        // The blank middle line of the news is kept, and the final newline adds no empty last
        // line.
        assertArrayEquals(new String[] {"first", "", "second"}, session.newsLines);
        login();
        assertEquals(0, session.events);
        assertEquals(1, session.loginState);
        assertEquals("ann lee", SaveData.playerName);
    }

    @Test
    public void wrongPasswordGivesTheServersError() throws Exception {
        session.register("bob", "pw");
        finish();
        session.login("bob", "nope");
        finish();
        assertEquals(Session.EVENT_ERROR, session.events);
        assertEquals("wrong password", session.errorText);
    }

    @Test
    public void uploadedRunIsListedOnItsServerOnly() throws Exception {
        login();
        fetch(MP2);
        SaveData.selectedCar = 2;
        SaveData.selectedTrack = 5;
        SaveData.selectedCourse = 7;
        session.acceptChallenge(61230, new byte[] {1, 2, 3});
        fetch(MP2);
        assertTrue(rows[0].isEnabled());
        assertEquals("ann lee", rows[0].name);
        // 61230 is shown as 1:01.23, that is 61.23 seconds, and the selected car, track and course
        // are joined as 2,5,7.
        assertEquals("1:01.23", rows[0].tag);
        assertEquals("2,5,7", rows[0].code);
        assertFalse(rows[1].isEnabled());
        fetch("hts://motoraver-mp3");
        assertFalse(rows[0].isEnabled());
    }

    @Test
    public void requestedEntryDeliversItsRun() throws Exception {
        login();
        fetch(MP2);
        session.acceptChallenge(5000, new byte[] {9, 8});
        session.acceptChallenge(4000, new byte[] {7});
        fetch(MP2);
        assertFalse(session.isRaceReady());
        // Rows are in time order, so the 4000 run comes first and rows[1] is the 5000 run whose
        // bytes 9, 8 come back.
        session.requestRace(rows[1].entryId, MP2);
        finish();
        assertTrue(session.isRaceReady());
        assertArrayEquals(new byte[] {9, 8}, session.getRaceData());
        // getRaceData hands the run over once; afterwards the session no longer reports it ready.
        assertFalse(session.isRaceReady());
    }

    @Test
    public void restartedServerLosesTheSession() throws Exception {
        login();
        int port = server.http.getAddress().getPort();
        server.http.stop(0);
        // A new server on the same port knows no sessions, so the next fetch reports
        // EVENT_SESSION_LOST, clears the login and later fetches are refused.
        server = new GameServer(port, news.getPath());
        fetch(MP2);
        assertEquals(Session.EVENT_SESSION_LOST, session.events);
        assertEquals(0, session.loginState);
        assertFalse(session.fetchHighscores(MP2, rows, new MenuController()));
    }
}
