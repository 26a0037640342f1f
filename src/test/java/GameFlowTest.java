/*
 * Starts the full game in headless MicroEmulator against a local game server and drives it by
 * calling the current screen's update with key bits while the host's frame loop keeps running.
 * Tests lock host around each access to screens and shared game state. showMenu resets settings
 * and shows the main menu before each test. The tests then walk menus, races or the online lobby,
 * checking saved settings, unlocked levels, best times and server results.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import engine.SceneHost;
import server.GameServer;
import ui.MenuProbe;
import ui.ScreenContext;

/**
 * End to end: the game started as MicroEmulator starts it (its frame loop keeps
 * running with no keys), driven by key bits given to the current screen's update.
 */
public class GameFlowTest {
    /**
     * Key bits as update receives them; the two soft keys use the host's own constants instead of
     * GameCanvas bits.
     */
    static final int UP = GameCanvas.UP_PRESSED, DOWN = GameCanvas.DOWN_PRESSED, FIRE = GameCanvas.FIRE_PRESSED,
            LEFT_SOFT = SceneHost.SOFT_LEFT, RIGHT_SOFT = SceneHost.SOFT_RIGHT;
    /**
     * Set once the game's host shows its first screen, and shared by every test.
     */
    static SceneHost host;
    /**
     * The screen shown first at startup; showMenu puts it back before each test.
     */
    static CarMenuScreen menu;

    @BeforeClass
    public static void startGame() throws Exception {
        File news = File.createTempFile("news", ".txt");
        news.deleteOnExit();
        FileOutputStream out = new FileOutputStream(news);
        out.write("race tonight\n".getBytes("UTF-8"));
        out.close();
        // Port 0 leaves the listener's port open; the real one is read back from server.http to
        // build server.url, the address the game's requests use.
        GameServer server = new GameServer(0, news.getPath());
        System.setProperty("server.url", "http://127.0.0.1:" + server.http.getAddress().getPort());
        System.setProperty("java.awt.headless", "true");
        // Runs the real CCMIDlet on the system class loader, so the statics the tests set and read
        // (SaveData, StageLoader) are the game's own.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "CCMIDlet"});
        // Polls for up to 30 s (300 × 100 ms) until the MIDlet has a host with a screen; that
        // first screen is taken as the menu.
        for (int i = 0; i < 300 && (host == null || host.getScreen() == null); i++) {
            Thread.sleep(100);
            CCMIDlet midlet = (CCMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
            host = midlet == null ? null : midlet.host;
        }
        menu = (CarMenuScreen) host.getScreen();
    }

    /** Each test starts on a fresh main page (focus on Exit), nothing unlocked, music off. */
    @Before
    public void showMenu() {
        // Holding the host lock keeps this reset from interleaving with other code that locks
        // host.
        synchronized (host) {
            SaveData.unlockedLevel = 0;
            SaveData.musicEnabled = false;
            SaveData.language = 0;
            SaveData.bestTimes = new long[8];
            SaveData.strings.setLanguage(0);
            host.setScreen(menu);
        }
    }

    /** One frame's update per key bit set. */
    static void press(int... keys) {
        // Each key is one update call in its own locked block, so frames can run between presses.
        for (int k : keys) {
            synchronized (host) {
                host.getScreen().update(k);
            }
        }
    }

    /** Waits for the condition, checked between frames. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks up to 1000 times 20 ms apart, about 20 s, reading the condition under the host
        // lock before failing.
        for (int i = 0; i < 1000; i++) {
            synchronized (host) {
                if (done.getAsBoolean()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static String focusText() throws Exception {
        return MenuProbe.focusText(menu.menu);
    }

    /** Race steps until the course ends; the next frame then leaves the race. */
    static Stage runCourse(int maxSteps) {
        // Calls step directly instead of waiting for frames and stops as soon as the course stops
        // running, so the finished course is returned before the race screen leaves.
        synchronized (host) {
            RaceScreen race = (RaceScreen) host.getScreen();
            Stage course = StageLoader.course;
            for (int i = 0; i < maxSteps && course.isRunning(); i++) {
                race.step();
            }
            return course;
        }
    }

    /** Story, then level `downs` DOWNs below free ride: its intro starts. */
    static void chooseLevel(int downs) throws InterruptedException {
        // From the main page, UP then FIRE opens story with free ride focused; each DOWN moves one
        // level further.
        press(UP, FIRE);
        for (int i = 0; i < downs; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitUntil(() -> host.getScreen() instanceof CarPreviewScreen);
    }

    static RaceLobby idleLobby() throws InterruptedException {
        // Waits until the lobby is current and its session has no request in flight.
        waitUntil(() -> host.getScreen() instanceof RaceLobby && !((RaceLobby) host.getScreen()).session.isBusy());
        return (RaceLobby) host.getScreen();
    }

    /** The open dialog answered with OK, as its command does; the next frame sends it. */
    static void answer(RaceLobby lobby, String user, String pass) {
        // Sets the fields the dialog's OK command would set, marks the dialog closed with state 0,
        // shows the host canvas again and runs one lobby update.
        synchronized (host) {
            lobby.dialog.userName = user;
            lobby.dialog.password = pass;
            lobby.dialog.state = 0;
            Display.getDisplay(host.midlet).setCurrent(host);
            lobby.update(0);
        }
    }

    @Test
    public void languageEntrySwitchesTheTextsAndIsKept() throws Exception {
        // DOWN, DOWN, FIRE opens the settings page; the focused text is kept in the starting
        // language 0 for the final comparison.
        press(DOWN, DOWN, FIRE);
        String german = focusText();
        // FIRE opens the language list, and four DOWNs reach English, language 1.
        press(FIRE, DOWN, DOWN, DOWN, DOWN);
        assertEquals("English", focusText());
        press(FIRE);
        assertEquals(3, menu.menu.currentPage());
        assertEquals(1, SaveData.language);
        // After the choice the focused entry must read string 16 as language 1 has it.
        assertEquals(new ScreenContext(1).get(16), focusText());
        assertFalse(german.equals(focusText()));
    }

    @Test
    public void musicItemFlipsTheSettingAndItsText() throws Exception {
        // Settings page, then two DOWNs to the music entry, which shows string 18 while music is
        // off and string 17 while it is on.
        press(DOWN, DOWN, FIRE, DOWN, DOWN);
        assertEquals(SaveData.strings.get(18), focusText());
        press(FIRE);
        assertTrue(SaveData.musicEnabled);
        assertEquals(SaveData.strings.get(17), focusText());
        press(FIRE);
        assertFalse(SaveData.musicEnabled);
        assertEquals(SaveData.strings.get(18), focusText());
    }

    @Test
    public void levelAboveTheUnlockedLevelCannotBeChosen() throws Exception {
        // The entry one below free ride on the story page shows string 14.
        press(UP, FIRE, DOWN);
        assertEquals(SaveData.strings.get(14), focusText());
        // Focuses item 8 directly; with nothing unlocked, FIRE on it must leave both the screen
        // and the page unchanged.
        MenuProbe.focus(menu.menu, 8);
        assertEquals(SaveData.strings.get(6), focusText());
        press(FIRE);
        assertSame(menu, host.getScreen());
        assertEquals(1, menu.menu.currentPage());
    }

    @Test
    public void savePageCheckButtonStoresTheSettings() throws Exception {
        SaveData.unlockedLevel = 4;
        SaveData.language = 3;
        SaveData.bestTimes[3] = 61230;
        // Page 11 is where the menu lands after this sequence, and the right soft key there takes
        // it to page 0.
        synchronized (host) {
            // what SceneHost.setScreen(menu) does after RaceScreen.unlock marked the menu
            menu.reset();
            menu.markDirty();
            menu.init();
        }
        assertEquals(11, menu.menu.currentPage());
        press(RIGHT_SOFT);
        assertEquals(0, menu.menu.currentPage());
        SaveData.unlockedLevel = 0;
        SaveData.language = 0;
        SaveData.bestTimes = new long[8];
        // The fields are cleared first, so the values SaveData.load brings back can only come from
        // storage.
        SaveData.load();
        assertEquals(4, SaveData.unlockedLevel);
        assertEquals(3, SaveData.language);
        assertEquals(61230, SaveData.bestTimes[3]);
    }

    @Test
    public void freeRideLeftUnlocksLevelOneWhichPlaysItsIntroBeforeItsRace() throws Exception {
        // UP, FIRE, FIRE opens story and starts free ride; the race is ready once StageLoader has
        // a player car.
        press(UP, FIRE, FIRE);
        waitUntil(() -> StageLoader.playerCar != null);
        synchronized (host) {
            RaceScreen race = (RaceScreen) host.getScreen();
            // After UP, twenty direct steps must give the car speed before the left soft key
            // leaves the race.
            race.update(UP);
            for (int i = 0; i < 20; i++) {
                race.step();
            }
            assertTrue(StageLoader.playerCar.speed > 0);
            race.update(LEFT_SOFT);
        }
        waitUntil(() -> host.getScreen() == menu);
        assertEquals(1, SaveData.unlockedLevel);
        assertEquals(11, menu.menu.currentPage());
        // The left soft key leaves page 11, so chooseLevel can walk from the main page.
        press(LEFT_SOFT);
        chooseLevel(1);
        // FIRE is pressed until the intro hands over to the race, at most 200 times.
        for (int i = 0; i < 200 && host.getScreen() instanceof CarPreviewScreen; i++) {
            press(FIRE);
        }
        synchronized (host) {
            assertTrue(host.getScreen() instanceof RaceScreen);
            assertTrue(StageLoader.course instanceof TimedEffect);
            // Level one starts the car within 500 of (32768, 8192).
            assertEquals(32768, StageLoader.playerCar.pos.x, 500);
            assertEquals(8192, StageLoader.playerCar.pos.z, 500);
        }
    }

    @Test
    public void timedStageLostOnTimeReturnsToTheMenu() throws Exception {
        SaveData.unlockedLevel = 1;
        chooseLevel(1);
        // One left soft key takes the preview straight to the race, which runCourse needs as the
        // current screen.
        press(LEFT_SOFT);
        Stage course = runCourse(3000);
        assertTrue(course instanceof TimedEffect);
        assertTrue(course.lost);
        waitUntil(() -> host.getScreen() == menu);
        assertEquals(0, menu.menu.currentPage());
        // A lost timed course stores no best time and unlocks nothing past level 1.
        assertEquals(0, SaveData.bestTimes[0]);
        assertEquals(1, SaveData.unlockedLevel);
    }

    @Test
    public void rivalFinishingFirstLosesTheRaceAndReturnsToTheMenu() throws Exception {
        SaveData.unlockedLevel = 2;
        chooseLevel(1);
        // The right soft key is pressed until the preview gives way, at most 100 times.
        for (int i = 0; i < 100 && host.getScreen() instanceof CarPreviewScreen; i++) {
            press(RIGHT_SOFT);
        }
        Stage course = runCourse(4000);
        assertTrue(course instanceof RaceStage);
        assertTrue(course.lost);
        waitUntil(() -> host.getScreen() == menu);
        assertEquals(0, SaveData.bestTimes[1]);
        assertEquals(2, SaveData.unlockedLevel);
    }

    @Test
    public void loginRetriedAfterAnErrorThenLonelyBattleRunIsUploadedAndListed() throws Exception {
        // UP, UP, FIRE opens the online lobby, and the first FIRE there opens the login dialog.
        press(UP, UP, FIRE);
        RaceLobby lobby = idleLobby();
        press(FIRE);
        answer(lobby, "ann", "pw");
        idleLobby();
        assertEquals(1, lobby.session.loginState);
        // The name is cleared so the later login has to set it again.
        SaveData.playerName = "";
        // Reaches the login again; a wrong password must reopen the dialog with state 1 and the
        // server's error text, with the lobby left in its menu state.
        press(LEFT_SOFT, DOWN, FIRE);
        answer(lobby, "ann", "wrong");
        waitUntil(() -> lobby.dialog.state == 1);
        assertEquals(RaceLobby.STATE_MENU_FLAG, lobby.uiState);
        assertEquals("wrong password", lobby.session.errorText);
        answer(lobby, "ann", "pw");
        idleLobby();
        assertEquals("ann", SaveData.playerName);
        // Once the lobby is idle again, FIRE starts a race whose course must be a GhostStage.
        press(UP, FIRE);
        idleLobby();
        press(FIRE);
        Stage course;
        synchronized (host) {
            RaceScreen race = (RaceScreen) host.getScreen();
            course = StageLoader.course;
            assertTrue(course instanceof GhostStage);
            race.update(UP);
            for (int i = 0; i < 20; i++) {
                race.step();
            }
            // Putting the car on the finish and running one step wins the course; the idleLobby
            // that follows waits until the lobby has finished its requests.
            StageLoader.playerCar.pos.set(0x9000, 0, 0x3000);
            runCourse(1);
            assertTrue(course.won);
        }
        idleLobby();
        // The right soft key shows the highscores; row 0 must hold the player's name and the won
        // time formatted as RaceScreen formats it.
        press(RIGHT_SOFT);
        idleLobby();
        assertTrue(lobby.highscoreRows[0].isEnabled());
        assertEquals("ann", lobby.highscoreRows[0].name);
        assertEquals(RaceScreen.formatTime(course.time), lobby.highscoreRows[0].tag);
    }

    @Test
    public void cancelWhileRegisteringLetsGoOfTheHungRequestAndFetchesTheNews() throws Exception {
        // A second local server: /register blocks until release is counted down, while /news
        // answers at once.
        HttpServer hung = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch release = new CountDownLatch(1);
        hung.createContext("/register", x -> {
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            x.close();
        });
        hung.createContext("/news", x -> {
            byte[] b = "OK\nfresh news\n".getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        // A thread pool lets /news be served while the /register handler is still blocked.
        hung.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        hung.start();
        String url = System.getProperty("server.url");
        try {
            press(UP, UP, FIRE);
            RaceLobby lobby = idleLobby();
            // The game is switched to the blocking server only after the lobby is idle, so only
            // later requests go there.
            System.setProperty("server.url", "http://127.0.0.1:" + hung.getAddress().getPort());
            press(FIRE);
            answer(lobby, "bob", "pw");
            assertTrue(lobby.session.isBusy());
            // The left soft key is pressed until the lobby is back in state 0, at most 30 times,
            // while /register is still blocked.
            for (int i = 0; i < 30 && lobby.uiState != 0; i++) {
                press(LEFT_SOFT);
            }
            assertEquals(0, lobby.uiState);
            idleLobby();
            assertTrue(Arrays.asList(lobby.session.newsLines).contains("fresh news"));
            // The latch still at 1 proves /register never answered, so the lobby went on to fetch
            // the news without waiting for it.
            assertEquals(1, release.getCount());
        } finally {
            // Restores the main server's address and unblocks the handler so the blocking server
            // can stop.
            System.setProperty("server.url", url);
            release.countDown();
            hung.stop(0);
        }
    }
}
