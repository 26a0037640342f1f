/*
 * Runs the online race lobby as a Screen whose update is called once per frame with the
 * pressed-key bits. init builds three menu pages: page 0 with login and registration entries, page
 * 1 with four servers, and page 2 with ten highscore rows. It wires them to RowAction indexes and
 * also loads the selected car model with four cameras for the background view. update polls the
 * session, moves uiState through the login and registration dialogs, and then draws one of three
 * things: only a busy header, a challenge prompt, or the 3D scene with the menu and a news ticker.
 * It also starts a race once the session reports one ready. The session, menuController,
 * highscoreRows and serverIndex are shared by init, RowAction, update and openHighscores. reset
 * releases what init built.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import engine.Actor;
import engine.AssetLoader;
import engine.CameraActor;
import engine.FigureBinding;
import engine.SceneHost;
import engine.Screen;
import engine.TrackActor;
import game.Scene;
import game.TrafficCar;
import ui.Action;
import ui.Button;
import ui.Group;
import ui.HighscoreRow;
import ui.Layer;
import ui.MenuCommand;
import ui.MenuController;
import ui.MenuItem;
import ui.Panel;
import ui.PlainGroup;
import ui.ScreenContext;
import ui.ScrollGroup;

/**
 * Lobby screen for online races. It handles login and registration dialogs, server choice and the
 * highscore list, and shows a rotating 3D view of the selected car behind the menu. Call
 * setSession, setApp and the three scene setters before init, which uses all of them.
 */
public class RaceLobby extends Screen {

    /**
     * Package-visible so ExitLinkAction can reach the MIDlet and call quit.
     */
    SceneHost sceneManager;
    /**
     * raceScene is cast to Bindable and resultScene to ProgressStore whenever a race starts, so
     * both must implement those types.
     */
    private Screen raceScene;
    private Screen menuScene;
    private Screen resultScene;
    private Graphics graphics;
    private Graphics3D graphics3D;
    private int screenWidth;
    private int screenHeight;
    private boolean active;
    /**
     * Set in the constructor and on each drawScene call; the difference drives the camera cycle.
     */
    private long lastFrameTime;
    private MenuController menuController;
    ScreenContext screenContext;
    boolean connecting;
    /**
     * update treats dialog.state 1 as still open, and a null userName after closing as cancelled.
     */
    Dialog dialog;
    javax.microedition.midlet.MIDlet midlet;
    javax.microedition.lcdui.Canvas canvas;
    /**
     * Taken from serverUrls[serverIndex] and passed to fetchHighscores and requestRace.
     */
    private String currentServer;
    /**
     * rankName, rankCode and rankTag are copied from the highscore row chosen for a race.
     */
    public String rankName;
    public String rankCode;
    public String rankTag;
    /**
     * replayId, replayData and replayPending are filled by setReplay; replayPending is cleared by
     * either soft key at the challenge prompt.
     */
    public long replayId;
    public byte[] replayData;
    boolean replayPending;

    private javax.microedition.lcdui.Image skipImage;
    private javax.microedition.lcdui.Image checkImage;
    private javax.microedition.lcdui.Image quitImage;
    private String[] serverUrls;
    /**
     * Range 0 to 3; the race type sent to resultScene is 9 + serverIndex, so server index 2 gives
     * race type 11.
     */
    private int serverIndex;

    /**
     * The shown code assigns uiState and compares it with one of these values at a time rather
     * than combining bits. LOGIN means a login was sent, REGISTER a registration was sent, MENU
     * the login dialog is open, WAIT the registration dialog is open, RANK the highscore page is
     * in use, and DONE allows the challenge prompt.
     */
    public static final int STATE_LOGIN_FLAG = 1;
    public static final int STATE_REGISTER_FLAG = 2;
    public static final int STATE_RANK_FLAG = 4;
    public static final int STATE_MENU_FLAG = 8;
    public static final int STATE_WAIT_FLAG = 16;
    public static final int STATE_DONE_FLAG = 32;
    public int uiState;
    HighscoreRow[] highscoreRows;
    Panel highscoreHeader;
    Panel challengeHeader;
    /**
     * Counts busy frames on page 1; SOFT_LEFT cancels only after it has reached 0, and it goes
     * back to 10 after a cancel.
     */
    public int blinkCounter;
    public Session session;

    /**
     * The 3D fields below are built in init and released in reset.
     */
    private Scene scene3D = null;
    private TrafficCar carActor = null;
    private Actor currentCamera = null;
    private Actor cameraOne = null;
    private Actor cameraTwo = null;
    private Actor cameraThree = null;
    private Actor cameraFour = null;
    private Texture[] carTextures = null;
    private Figure carFigure = null;
    private FigureBinding figureBinding = null;
    private Vector3D carPosition = null;
    private Vector3D cameraTarget = null;
    private Effect3D effect = null;
    /**
     * Milliseconds accumulated since the last camera switch.
     */
    private long cameraTimer = 0;
    private javax.microedition.lcdui.Image titleImage = null;
    private long scrollOffset;
    private int scrollWidth;
    private int scrollPos;
    private String scrollText;
    private long timerA;
    private long timerB;
    private long scrollStep;
    /**
     * Starting at -10000 makes the first page-2 frame wrap at once: after drawing and decrementing
     * to -10001, the check against minus the string width is true for any width under 10001, so
     * the ticker restarts at screenWidth.
     */
    private int titleScrollX;

    /**
     * Only stores references and defaults; images, menus, the dialog and the 3D objects are
     * created in init.
     */
    public RaceLobby(SceneHost sceneManager, Graphics3D graphics3D, Graphics graphics, int screenWidth, int screenHeight, ScreenContext screenContext) {
        this.sceneManager = sceneManager;
        this.titleScrollX = -10000;
        this.graphics3D = graphics3D;
        raceScene = null;
        resultScene = null;
        this.graphics = graphics;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        session = null;
        highscoreRows = null;
        menuController = null;
        menuScene = null;
        lastFrameTime = System.currentTimeMillis();
        uiState = 0;
        dialog = null;
        midlet = null;
        canvas = null;
        currentServer = null;
        rankName = null;
        rankCode = null;
        rankTag = null;
        serverUrls = null;
        highscoreHeader = null;
        serverIndex = 0;
        replayId = 0;
        replayData = null;
        replayPending = false;
        skipImage = null;
        checkImage = null;
        quitImage = null;
        blinkCounter = 10;
        this.screenContext = screenContext;
    }

    public void setRaceScene(Screen raceScene) {
        this.raceScene = raceScene;
    }

    public void setMenuScene(Screen menuScene) {
        this.menuScene = menuScene;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setResultScene(Screen resultScene) {
        this.resultScene = resultScene;
    }

    public void setApp(javax.microedition.midlet.MIDlet mid, javax.microedition.lcdui.Canvas c) {
        midlet = mid;
        canvas = c;
    }

    /**
     * Setting STATE_RANK_FLAG before init makes init open the highscore page, and STATE_DONE_FLAG
     * lets update show a challenge stored by setReplay.
     */
    public void setUiState(int state) {
        uiState = state;
    }

    /**
     * Needs init to have run, because serverUrls and highscoreRows must exist. Unlike the
     * server menu actions, it ignores the fetch result and always opens the highscore page.
     */
    private void openHighscores() {
        // serverIndex is the last server chosen, or 0 if none was chosen since construction.
        currentServer = serverUrls[serverIndex];
        session.fetchHighscores(currentServer, highscoreRows, menuController);
        // Every row is blanked and disabled, then the last row is re-enabled as the entry that
        // RowAction turns into a race without an opponent.
        for (int i = 0; i < highscoreRows.length; i++) {
            highscoreRows[i].setText("", "");
            highscoreRows[i].setEnabled(false);
            highscoreRows[i].setVisible(true);
        }
        highscoreRows[highscoreRows.length - 1].setText("!            Lonely Battle            !", "");
        highscoreRows[highscoreRows.length - 1].setEnabled(true);
        // Page 2 is the third page added in init, the highscore list.
        menuController.showPage(2);
    }

    public void init() {
        // If an image fails to load, that image field stays null.
        try {
            skipImage = AssetLoader.loadImage("/data/soft_skip.png");
            checkImage = AssetLoader.loadImage("/data/soft_haken.png");
            quitImage = AssetLoader.loadImage("/data/soft_quit.png");
        } catch (Exception e) {
        }
        blinkCounter = 10;
        connecting = false;
        // Ten rows get RowAction indexes 8 to 17, so index 17 is the last row.
        highscoreRows = new HighscoreRow[10];
        // Servers 0 to 3 are reached through RowAction indexes 3 to 6.
        serverUrls = new String[4];
        serverUrls[0] = "hts://motoraver-mp1";
        serverUrls[1] = "hts://motoraver-mp2";
        serverUrls[2] = "hts://motoraver-mp3";
        serverUrls[3] = "hts://motoraver-mp4";
        menuController = new MenuController();
        Layer layer1 = new Layer();
        Layer layer2 = new Layer();
        Layer layer3 = new Layer();
        // Built from the midlet and canvas given to setApp.
        dialog = new Dialog(midlet, canvas);
        // Needs the session from setSession.
        session.connect();
        // highscoreHeader is painted while the session is busy and challengeHeader during the
        // challenge prompt; both are drawn by calling paint directly and have no layer.
        highscoreHeader = new Panel(graphics, screenContext, 47, 10, 30, screenWidth - 20, screenHeight, 0xffffff, 0x961c19);
        highscoreHeader.setLayer((Layer) null);
        challengeHeader = new Panel(graphics, screenContext, 40, 10, 45, screenWidth - 20, screenHeight, 0xffffff, 0x961c19);
        challengeHeader.setLayer((Layer) null);
        // indexes from 8 upwards select a highscore row, lower ones are menu entries
        class RowAction implements Action {

            int index;

            public RowAction(int i) {
                index = i;
            }

            /**
             * Index -1 leaves the lobby, 0 opens the registration dialog, 1 opens the login
             * dialog, 2 returns to page 0, and 3 to 6 choose a server.
             */
            public void run() {
                if (index > 7) {
                    // With ten rows this is index 17. It starts a solo race only when the session
                    // has no opponent data. Otherwise the last row requests a race like any other
                    // row.
                    if (index == 8 + highscoreRows.length - 1 && (session.opponentData == null || session.opponentData.length == 0)) {
                        ((ProgressStore) resultScene).setRaceType((short) (9 + serverIndex));
                        ((ProgressStore) resultScene).setRaceData(null);
                        ((Bindable) raceScene).setOnline(true);
                        session.clearPending();
                        sceneManager.setScreen(raceScene);
                    } else {
                        // The race does not start here; update starts it once session.isRaceReady
                        // is true while page 2 is shown or uiState is STATE_RANK_FLAG.
                        session.requestRace(highscoreRows[index - 8].entryId, currentServer);
                        rankTag = highscoreRows[index - 8].tag;
                        rankName = highscoreRows[index - 8].name;
                        rankCode = highscoreRows[index - 8].code;
                    }
                    return;
                }
                switch (index) {
                    case -1:
                        // Disconnects before switching to menuScene, so the lobby leaves no
                        // connection behind.
                        session.disconnect();
                        session.clearPending();
                        sceneManager.setScreen(menuScene);
                        break;
                    case 0:
                        // uiState WAIT makes update wait for this dialog and then send a
                        // registration.
                        dialog.show(4, SaveData.strings.get(38));
                        uiState = STATE_WAIT_FLAG;
                        break;
                    case 1:
                        // uiState MENU makes update wait for this dialog and then send a login.
                        dialog.show(1, SaveData.strings.get(34));
                        uiState = STATE_MENU_FLAG;
                        break;
                    case 2:
                        menuController.showPage(0);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // The server items are added in reverse, so the first item is index 6 and
                        // maps to server 3, while the last item is index 3 and maps to server 0.
                        serverIndex = index - 3;
                        currentServer = serverUrls[serverIndex];
                        // If the fetch fails, the page returns to 0 and the rows are left
                        // untouched.
                        if (!session.fetchHighscores(currentServer, highscoreRows, menuController)) {
                            menuController.showPage(0);
                            break;
                        }
                        for (int i = 0; i < highscoreRows.length; i++) {
                            highscoreRows[i].setText("", "");
                            highscoreRows[i].setEnabled(false);
                        }
                        highscoreRows[highscoreRows.length - 1].setText("!            Lonely Battle            !", "");
                        highscoreRows[highscoreRows.length - 1].setEnabled(true);
                        menuController.showPage(2);
                }
            }

            public boolean isEnabled() {
                return true;
            }
        }
        // Page 0: a back button that leaves the lobby, then a scrolling group with a header panel
        // and the registration and login items.
        layer1.add(new Button(graphics, "/data/soft_back.png", 10, screenHeight - 18, (short) 0, new RowAction(-1)));
        Group menuGroup = new ScrollGroup(screenWidth, screenHeight - 60, 0, 45, graphics);
        menuGroup.add(new Panel(graphics, SaveData.strings, 33, 10, 30, screenWidth - 20, screenHeight, 0xffffff, 0x961c19));
        menuGroup.add(new MenuItem(screenContext, 38, graphics, new RowAction(0)));
        menuGroup.add(new MenuItem(screenContext, 34, graphics, new RowAction(1)));
        layer1.add(menuGroup);
        // Page 1: a back button to page 0 and the four server items.
        layer2.add(new Button(graphics, "/data/soft_back.png", 10, screenHeight - 18, (short) 0, new RowAction(2)));
        Group menuGroup2 = new ScrollGroup(screenWidth, screenHeight - 70, 0, 45, graphics);
        menuGroup2.add(new MenuItem(screenContext, 13, graphics, new RowAction(6)));
        menuGroup2.add(new MenuItem(screenContext, 11, graphics, new RowAction(5)));
        menuGroup2.add(new MenuItem(screenContext, 9, graphics, new RowAction(4)));
        menuGroup2.add(new MenuItem(screenContext, 7, graphics, new RowAction(3)));
        layer2.add(menuGroup2);
        layer3.add(new Button(graphics, "/data/soft_back.png", 10, screenHeight - 18, (short) 0, new MenuCommand(menuController, 1)));
        Group highscoreGroup = new PlainGroup(screenWidth, screenHeight, 0, 45, graphics);
        // Rows start with placeholder text. Only the last row is left enabled.
        for (int i = 0; i < highscoreRows.length; i++) {
            if (i == highscoreRows.length - 1) {
                highscoreRows[i] = new HighscoreRow("!            Lonely Battle            !", graphics, new RowAction(8 + i));
            } else {
                highscoreRows[i] = new HighscoreRow("!            highscoreDummy           !", graphics, new RowAction(8 + i));
                highscoreRows[i].setEnabled(false);
            }
            highscoreRows[i].setVisible(true);
            highscoreGroup.add(highscoreRows[i]);
        }
        layer3.add(highscoreGroup);
        // The order of addPage fixes the page numbers 0, 1 and 2 used by showPage and currentPage
        // everywhere in this class.
        menuController.addPage(layer1);
        menuController.addPage(layer2);
        menuController.addPage(layer3);
        menuController.layout();
        menuController.showPage(0);
        switch (uiState) {
            // Opens the highscore list at once when the caller set STATE_RANK_FLAG before init.
            case RaceLobby.STATE_RANK_FLAG:
                openHighscores();
                break;
        }
        try {
            // selectedCar 0 to 2 picks one of three models and any other value picks the fourth;
            // the second switch uses the same mapping to pick the spawn coordinates.
            switch (SaveData.selectedCar) {
                case 0:
                    carFigure = new Figure(AssetLoader.load("/data/CHALLENGER.mbac"));
                    break;
                case 1:
                    carFigure = new Figure(AssetLoader.load("/data/CHARGER.mbac"));
                    break;
                case 2:
                    carFigure = new Figure(AssetLoader.load("/data/CORVETTE.mbac"));
                    break;
                default:
                    carFigure = new Figure(AssetLoader.load("/data/DRIVE_VAN.mbac"));
                    break;
            }
            // Texture slot 0 comes from one file. Slot 1 comes from the car sheet, recoloured with
            // selectedTrack and selectedCourse.
            ImageTexture carSheet = new ImageTexture("/data/all_cars.bmp");
            carSheet.setColors(SaveData.selectedTrack, SaveData.selectedCourse);
            carTextures = new Texture[2];
            carTextures[0] = new Texture(AssetLoader.load("/data/ki_cars.bmp"), true);
            carTextures[1] = carSheet.toTexture();
            carFigure.setTexture(carTextures);
            // The single figureBinding is shared by the car actor, every camera's target and the
            // car render pass in drawScene.
            figureBinding = new FigureBinding(carFigure, 400);
            scene3D = new Scene();
            scene3D.setStageData(RenderHelper.world);
            switch (SaveData.selectedCar) {
                case 0:
                    carActor = new TrafficCar(193.424F, 129.696F, 481.445F, 0.0F, 0.0f, 0.0f, figureBinding, RenderHelper.world);
                    break;
                case 1:
                    carActor = new TrafficCar(149.281F, 111.912F, 402.111F, 0.0F, 0.0f, 0.0f, figureBinding, RenderHelper.world);
                    break;
                case 2:
                    carActor = new TrafficCar(160.739F, 106.912F, 400.678F, 0.0F, 0.0f, 0.0f, figureBinding, RenderHelper.world);
                    break;
                default:
                    carActor = new TrafficCar(160.392F, 161.809F, 418.087F, 0.0F, 0.0f, 0.0f, figureBinding, RenderHelper.world);
                    break;
            }
            carActor.attach(scene3D);
            scene3D.setup();
            carActor.configure(7, 7, (short) 0);
            // cameraOne starts as the current camera. Cameras one, three and four follow the car's
            // body at different offsets. cameraTwo is a TrackActor that drawScene repositions
            // every frame.
            currentCamera = cameraOne = new CameraActor(screenWidth, screenHeight);
            cameraOne.setPerspective(10, 8192, 768);
            ((CameraActor) cameraOne).setTarget(figureBinding);
            ((CameraActor) cameraOne).setFollowBody(carActor.getBody());
            ((CameraActor) cameraOne).setOffset(new Vector3D(89, 250, 800));
            cameraTwo = new TrackActor(screenWidth, screenHeight);
            ((TrackActor) cameraTwo).setTarget(figureBinding);
            ((TrackActor) cameraTwo).setTrackedBody(carActor.getBody());
            cameraTwo.setZoom(256);
            cameraThree = new CameraActor(screenWidth, screenHeight);
            cameraThree.setPerspective(10, 8192, 768);
            ((CameraActor) cameraThree).setTarget(figureBinding);
            ((CameraActor) cameraThree).setFollowBody(carActor.getBody());
            ((CameraActor) cameraThree).setOffset(new Vector3D(450, 130, 700));
            cameraFour = new CameraActor(screenWidth, screenHeight);
            cameraFour.setPerspective(10, 8192, 768);
            ((CameraActor) cameraFour).setTarget(figureBinding);
            ((CameraActor) cameraFour).setFollowBody(carActor.getBody());
            ((CameraActor) cameraFour).setOffset(new Vector3D(350, 130, -200));
            carPosition = new Vector3D();
            cameraTarget = new Vector3D();
            effect = new Effect3D(null, 0, true, null);
            titleImage = AssetLoader.loadImage("/data/titlefont2.png");
        } catch (Exception e) {
        }
        scrollOffset = 0;
        scrollPos = 0;
        scrollStep = 0;
        timerB = 0;
        timerA = 0;
        scrollText = null;
        // Marks the lobby ready for isReady.
        active = true;
    }

    /**
     * Requires a complete init, because carTextures and carFigure are disposed without null
     * checks.
     */
    public void reset() {
        // Cleared first so isReady reports false while the resources are released.
        active = false;
        serverUrls = null;
        highscoreRows = null;
        dialog = null;
        currentServer = null;
        scene3D = null;
        carActor = null;
        currentCamera = null;
        cameraOne = null;
        cameraTwo = null;
        cameraThree = null;
        cameraFour = null;
        // Textures and the figure are disposed explicitly before their references are dropped; the
        // other fields are only nulled.
        for (int i = 0; i < carTextures.length; i++) {
            carTextures[i].dispose();
        }
        carTextures = null;
        carFigure.dispose();
        carFigure = null;
        figureBinding = null;
        carPosition = null;
        cameraTarget = null;
        effect = null;
        titleImage = null;
        highscoreHeader = null;
        skipImage = null;
        checkImage = null;
        quitImage = null;
        scrollText = null;
        System.gc();
    }

    /**
     * Returns true from init until reset.
     */
    public boolean isReady() {
        return active;
    }

    /**
     * Both advances the lobby state and draws the frame.
     */
    public void update(int keysPressed) {
        // Polled first so the event bits read below belong to this frame.
        session.poll();
        // Subtracting the bit clears it, since the check above proves it is set. The lobby
        // reconnects, goes back to page 0 and draws nothing this frame.
        if ((session.events & Session.EVENT_SESSION_LOST) != 0) {
            session.events -= Session.EVENT_SESSION_LOST;
            menuController.showPage(0);
            session.loginState = 0;
            session.connect();
            uiState = 0;
            return;
        }
        if (uiState == STATE_LOGIN_FLAG && (session.events & Session.EVENT_ERROR) != 0) {
            // Reopens the login dialog with the error text. The MENU block below then runs in the
            // same call and waits on the dialog.
            dialog.show(1, new StringBuffer().append("Login\n").append(session.errorText).toString());
            uiState = STATE_MENU_FLAG;
        }
        if (uiState == STATE_REGISTER_FLAG && (session.events & Session.EVENT_ERROR) != 0) {
            dialog.show(4, new StringBuffer().append("Register\n").append(session.errorText).toString());
            uiState = STATE_WAIT_FLAG;
        }
        // Returns without drawing while the dialog's state is 1. When it closes, a user name sends
        // the registration and shows page 1, and a null name goes back to page 0. A leftover error
        // bit is cleared so the REGISTER error check does not fire on an old error next frame.
        if (uiState == STATE_WAIT_FLAG) {
            if (dialog.state == 1) {
                return;
            }
            uiState = STATE_REGISTER_FLAG;
            if (dialog.userName != null) {
                session.register(dialog.userName, dialog.password);
                menuController.showPage(1);
            } else {
                menuController.showPage(0);
            }
            if ((session.events & Session.EVENT_ERROR) != 0) {
                session.events -= Session.EVENT_ERROR;
            }
        }
        // Same flow as the registration block, but it sends a login and moves to STATE_LOGIN_FLAG.
        if (uiState == STATE_MENU_FLAG) {
            if (dialog.state == 1) {
                return;
            }
            uiState = STATE_LOGIN_FLAG;
            if (dialog.userName != null) {
                session.login(dialog.userName, dialog.password);
                menuController.showPage(1);
            } else {
                menuController.showPage(0);
            }
            if ((session.events & Session.EVENT_ERROR) != 0) {
                session.events -= Session.EVENT_ERROR;
            }
        }
        // While busy, only the header is drawn. On page 1, the quit key works once blinkCounter
        // has been counted down from 10 to 0, which takes ten busy frames. Pressing it then drops
        // the login and reconnects.
        if (session.isBusy()) {
            highscoreHeader.paint();
            if (menuController.currentPage() == 1) {
                graphics.drawImage(quitImage, 10, screenHeight - 18, 0);
                blinkCounter--;
                if (blinkCounter <= 0 && (keysPressed & SceneHost.SOFT_LEFT) != 0) {
                    blinkCounter = 10;
                    session.loginState = 0;
                    menuController.showPage(0);
                    session.disconnect();
                    session.connect();
                    uiState = 0;
                }
            }
            return;
        }
        // From here on the frame is drawn in order: black background, 3D car, a red top bar of 37
        // pixels and bottom bar of 20 pixels with yellow edge lines, then the title.
        session.clearPending();
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        drawScene();
        graphics.setColor(0x961c19);
        graphics.fillRect(0, 0, screenWidth, 37);
        graphics.fillRect(0, screenHeight - 20, screenWidth, 20);
        graphics.setColor(0xf5c501);
        graphics.drawLine(0, 37, screenWidth, 37);
        graphics.drawLine(0, screenHeight - 20, screenWidth, screenHeight - 20);
        graphics.drawImage(titleImage, screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
        // A challenge set by setReplay is offered only in STATE_DONE_FLAG with data present.
        // Either soft key leaves the prompt for the highscore page, and SOFT_RIGHT accepts the challenge
        // first.
        if (replayPending && uiState == RaceLobby.STATE_DONE_FLAG && replayData != null) {
            challengeHeader.paint();
            graphics.drawImage(checkImage, screenWidth - checkImage.getWidth() - 4, screenHeight - checkImage.getHeight() - 4, 0);
            graphics.drawImage(quitImage, 4, screenHeight - quitImage.getHeight() - 4, 0);
            if ((keysPressed & SceneHost.SOFT_RIGHT) != 0) {
                replayPending = false;
                session.acceptChallenge(replayId, replayData);
                // Setting STATE_RANK_FLAG lets the race-ready check below start the race once the
                // session is ready.
                openHighscores();
                uiState = STATE_RANK_FLAG;
            }
            if ((keysPressed & SceneHost.SOFT_LEFT) != 0) {
                replayPending = false;
                openHighscores();
                uiState = STATE_RANK_FLAG;
            }
            return;
        }
        // Hands the session's race data to resultScene with race type 9 + serverIndex and switches
        // to raceScene, skipping the menu for this frame.
        if (session.isRaceReady() && (menuController.currentPage() == 2 || uiState == STATE_RANK_FLAG)) {
            ((ProgressStore) resultScene).setRaceType((short) (9 + serverIndex));
            ((ProgressStore) resultScene).setRaceData(session.getRaceData());
            ((Bindable) raceScene).setOnline(true);
            session.clearPending();
            sceneManager.setScreen(raceScene);
            return;
        }
        // SOFT_LEFT and SOFT_RIGHT map to soft keys 0 and 2 here, the same bits the prompts
        // above read.
        if ((keysPressed & GameCanvas.FIRE_PRESSED) != 0) {
            // Menu input is read only when no dialog, busy state, prompt or race start has
            // returned earlier.
            menuController.select();
        }
        if ((keysPressed & GameCanvas.UP_PRESSED) != 0) {
            menuController.moveUp();
        }
        if ((keysPressed & GameCanvas.DOWN_PRESSED) != 0) {
            menuController.moveDown();
        }
        if ((keysPressed & SceneHost.SOFT_LEFT) != 0) {
            menuController.pressSoftKey((short) 0);
        }
        if ((keysPressed & SceneHost.SOFT_RIGHT) != 0) {
            menuController.pressSoftKey((short) 2);
        }
        menuController.paint();
        // Page 1 draws the news ticker. The other pages only rebuild its text when the news
        // changes.
        if (menuController.currentPage() == 1) {
            scrollMessage(false);
        } else {
            scrollMessage(true);
        }
        if (menuController.currentPage() == 2) {
            // Clips to the bottom strip right of the scaled 50-pixel margin. The text moves one
            // pixel left per frame and wraps to screenWidth once fully past the left edge. With a
            // string width of 120, it wraps when titleScrollX reaches -120.
            graphics.setClip(AssetLoader.scale(50), screenHeight - SaveData.smallFont.getHeight() - 5, screenWidth - AssetLoader.scale(50), SaveData.smallFont.getHeight() + 5);
            graphics.setColor(0xffffff);
            graphics.drawString(SaveData.strings.get(45), AssetLoader.scale(50) + titleScrollX--, screenHeight - SaveData.smallFont.getHeight() - 5, 0);
            if (titleScrollX <= -SaveData.smallFont.stringWidth(SaveData.strings.get(45))) {
                titleScrollX = screenWidth;
            }
            // Restores the full clip so the next frame draws unclipped.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * scrollWidth doubles as the ticker's x offset. Empty news lines are skipped, so "A", "", "B"
     * gives "+++ A+++ B +++". With measureOnly true the text is rebuilt and measured but not drawn.
     */
    public void scrollMessage(boolean measureOnly) {
        if (measureOnly) {
            // The text is rebuilt only when the session flags new news, and the flag is cleared so
            // each change is built once.
            if (session.newsChanged) {
                session.newsChanged = false;
                scrollText = "";
                for (int i = 0; i < session.newsLines.length; i++) {
                    if (session.newsLines[i].compareTo("") != 0) {
                        scrollText = new StringBuffer().append(scrollText).append("+++ ").append(session.newsLines[i]).toString();
                    }
                }
                scrollText = new StringBuffer().append(scrollText).append(" +++").toString();
                // In this mode scrollWidth becomes the text width, which is the starting offset if
                // page 1 is drawn before the next news change.
                scrollWidth = SaveData.smallFont.stringWidth(scrollText);
            }
            return;
        }
        if (session.newsChanged) {
            session.newsChanged = false;
            scrollText = "";
            for (int i = 0; i < session.newsLines.length; i++) {
                if (session.newsLines[i].compareTo("") != 0) {
                    scrollText = new StringBuffer().append(scrollText).append("+++ ").append(session.newsLines[i]).toString();
                }
            }
            scrollText = new StringBuffer().append(scrollText).append(" +++").toString();
            // In draw mode a rebuilt text restarts at the right edge.
            scrollWidth = screenWidth;
        }
        // scrollText stays null until the first news change, so nothing is drawn before that.
        if (scrollText != null) {
            graphics.setClip(AssetLoader.scale(50), screenHeight - SaveData.smallFont.getHeight() - 5, screenWidth - AssetLoader.scale(50), SaveData.smallFont.getHeight() + 5);
            graphics.setColor(0xffffff);
            // The offset falls by one pixel per call and wraps to screenWidth after the whole text
            // has left the strip.
            graphics.drawString(scrollText, AssetLoader.scale(50) + scrollWidth--, screenHeight - SaveData.smallFont.getHeight() - 5, 0);
            if (scrollWidth <= -SaveData.smallFont.stringWidth(scrollText)) {
                scrollWidth = screenWidth;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            scrollOffset += scrollStep;
        }
    }

    /**
     * Only stores the challenge. update offers it on a later frame.
     */
    public void setReplay(long replayid, byte[] data) {
        replayId = replayid;
        replayData = data;
        replayPending = true;
    }

    private void drawScene() {
        long previousTime = lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        // The first frame measures from construction time, so a long gap before it can switch the
        // camera at once.
        long deltaTime = lastFrameTime - previousTime;
        // cycle through the four cameras every 10 seconds
        if ((cameraTimer += deltaTime) > 10000) {
            // Overshoot past 10000 ms is dropped, and the order is one, two, three, four, then one
            // again.
            cameraTimer = 0;
            if (currentCamera == cameraOne) {
                currentCamera = cameraTwo;
            } else if (currentCamera == cameraTwo) {
                currentCamera = cameraThree;
            } else if (currentCamera == cameraThree) {
                currentCamera = cameraFour;
            } else if (currentCamera == cameraFour) {
                currentCamera = cameraOne;
            }
        }
        // carPosition holds the previous frame's camera position, and shifting by 12 turns it into
        // 4096-unit cells, so x 20480 gives 5.
        carActor.keepNear(carPosition.x >> 12, carPosition.z >> 12);
        // The scene advances a fixed 50 ms per frame whatever deltaTime was.
        scene3D.step(50L);
        graphics3D.bind(graphics);
        currentCamera.update(0L);
        carPosition = currentCamera.getPosition(carPosition);
        cameraTarget = figureBinding.getPosition(cameraTarget);
        ((TrackActor) cameraTwo).setPosition((cameraTarget.x + 2048 >> 12 << 12) + 512, 300, (cameraTarget.z + 2048 >> 12 << 12) + 512);
        // The world is drawn first and the car second, with a flush after each pass, all between
        // bind and release.
        RenderHelper.render(currentCamera, graphics3D, effect);
        graphics3D.flush();
        figureBinding.render(currentCamera, graphics3D, effect);
        graphics3D.flush();
        graphics3D.release(graphics);
    }
}
