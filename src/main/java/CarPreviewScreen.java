/*
 * Plays a short run of 3D cutscenes before a level (intro) or after it (outro). In each CarScene a
 * camera watches up to four car models move along fixed paths, and after a delay a text panel with
 * a speaker portrait appears. The expected order is setScreens and setLevel, then init() to load
 * images and textures and build that level's scenes, then update(keys) once per frame until the
 * screen hands control to gameScreen, finishScreen or backScreen through the SceneHost; reset()
 * releases what init() built. update() measures each frame into elapsed, and each CarScene's
 * render() turns elapsed plus carryTime into fixed 50 ms animation steps. The static carType and
 * sharedTextures choose and texture the player's own car, which scenes request with car code 6.
 */
import game.Placement;
import game.Scene;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;
import engine.Actor;
import engine.AssetLoader;
import engine.CameraActor;
import engine.ColoredFigureBinding;
import engine.Entity;
import engine.FigureBinding;
import engine.KeyframeActor;
import engine.SceneHost;
import engine.Screen;
import engine.TrackActor;
import ui.Panel;
import ui.ScreenContext;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is per instance except sharedTextures and carType, which CarScene reads while init()
 * builds the scenes.
 */
public class CarPreviewScreen extends Screen {
    private SceneHost host;
    private Graphics3D graphics3D;
    private Graphics graphics;
    private int width;
    private int height;
    private Screen gameScreen;
    private Screen finishScreen;
    private Screen backScreen;
    private ScreenContext context;
    /**
     * Soft-key icons that init() loads, update() draws in the bottom bar and reset() drops.
     */
    private Image backImage = null;
    private Image menuImage = null;
    private Image playImage = null;
    private Image skipImage = null;
    /**
     * Set only at the end of an init() in which nothing threw, and cleared by reset(). update()
     * does nothing while it is false, so an exception in init() leaves the screen inert.
     */
    private boolean ready;
    /**
     * Wall-clock time of the last frame in ms; previousTime and elapsed are derived from it on
     * each update().
     */
    private long now;
    private long previousTime;
    private long elapsed;
    /**
     * Leftover ms not yet spent on 50 ms animation steps. CarScene.render() reads and updates it,
     * and it goes negative when a short frame still takes one step. reset() does not clear it.
     */
    private long carryTime;
    /**
     * True for the scenes before a level and false for those after. It selects the scene set,
     * where each exit leads, the left soft-key icon, and whether reset() frees sharedTextures[1].
     */
    private boolean intro = true;
    /**
     * Two textures built by init(): a model texture from ki_cars.bmp and one made from
     * all_cars.bmp. Every CarScene receives this same array, and only reset() disposes it.
     */
    private Texture[] carTextures = null;
    /**
     * Static pair passed whole to setTexture for the player's car (code 6), so it is shared by
     * every instance of this screen.
     */
    public static Texture[] sharedTextures = new Texture[2];
    /**
     * Chooses the player's car for code 6: 0, 1, 2 and 3 load the CHALLENGER, CHARGER, CORVETTE
     * and DRIVE_VAN figures. It must be set before init() builds the scenes.
     */
    public static int carType;
    /**
     * Selects the scene set that init() builds; levels 1 to 8 have scenes, while 0 and 9 have
     * none.
     */
    private int level = 0;
    /**
     * Built by init() and played in order from index 0. Null means no cutscene, and update() then
     * leaves on the first ready frame.
     */
    private CarScene[] scenes = null;
    private int sceneIndex = 0;
    /**
     * Frames left before FIRE or the right soft key is accepted. init() and each advance set it to
     * 10, and every ready frame decrements it.
     */
    private int sceneTimer = 10;
    private static final int DEFAULT_TIMER = 10;
    /**
     * Effect built at the end of init() and passed to every render call of the current scene.
     */
    private Effect3D effect = null;

    /**
     * Only stores the drawing targets and screen size and marks the screen not ready; nothing is
     * loaded until init().
     */
    public CarPreviewScreen(SceneHost host, Graphics3D graphics3D, Graphics graphics, int width, int height, ScreenContext context) {
        this.host = host;
        this.graphics3D = graphics3D;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.ready = false;
        this.context = context;
    }

    /**
     * init() casts gameScreen to Bindable for every level and finishScreen to ProgressStore after
     * a level, so these must be set first. A failed cast is caught in init() and leaves the screen
     * not ready.
     */
    public void setScreens(Screen gameScreen, Screen finishScreen, Screen backScreen) {
        this.gameScreen = gameScreen;
        this.finishScreen = finishScreen;
        this.backScreen = backScreen;
    }

    /**
     * Takes effect at the next init(). When an outro moves on, update() calls this with level + 1
     * and intro true, so the next init() builds that level's intro.
     */
    public void setLevel(int level, boolean intro) {
        this.level = level;
        this.intro = intro;
    }

    /**
     * Releases what init() built. carTextures[0] is the same object as sharedTextures[0], so that
     * shared slot is disposed here too but keeps its reference. sharedTextures[1] is disposed and
     * cleared only after an outro. This screen never assigns that slot itself.
     */
    public void reset() {
        // The clock fields are cleared so a later init() starts fresh; carryTime is left as it is.
        this.elapsed = 0L;
        this.previousTime = 0L;
        this.now = 0L;
        this.effect = null;
        // The null check covers a reset() before any init(), or after an init() that threw before
        // the textures were built.
        if (this.carTextures != null) {
            for (int i = 0; i < this.carTextures.length; i++) {
                this.carTextures[i].dispose();
            }
        }
        this.carTextures = null;
        // Each CarScene frees only its own figures; the textures it refers to belong to
        // carTextures and were handled above.
        if (this.scenes != null) {
            for (int i = 0; i < this.scenes.length; i++) {
                this.scenes[i].dispose();
            }
        }
        if (!this.intro) {
            if (sharedTextures[1] != null) {
                sharedTextures[1].dispose();
            }
            sharedTextures[1] = null;
        }
        this.scenes = null;
        this.backImage = null;
        this.menuImage = null;
        this.playImage = null;
        this.skipImage = null;
        this.ready = false;
        // Asks the VM to collect the dropped images, scenes and figures before the next screen
        // loads its own.
        System.gc();
    }

    /**
     * Loads everything for the current level and intro flag, and sets ready only if every step
     * succeeds. Any exception is printed and init() returns with ready still false, so update()
     * then draws nothing. setScreens and setLevel must have run before this.
     */
    public void init() {
        try {
            this.now = System.currentTimeMillis();
            this.graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            this.sceneTimer = 10;
            // Back and menu icons go at the left soft key, play in the middle and skip at the
            // right, matching where update() draws them.
            this.backImage = AssetLoader.loadImage("/data/soft_back.png");
            this.menuImage = AssetLoader.loadImage("/data/soft_menu.png");
            this.playImage = AssetLoader.loadImage("/data/soft_play.png");
            this.skipImage = AssetLoader.loadImage("/data/soft_skip.png");
            // The second car texture starts as an ImageTexture from all_cars.bmp, which is
            // adjusted by setColors(13, 100) and then converted.
            ImageTexture index = new ImageTexture("/data/all_cars.bmp");
            index.setColors(13, 100);
            this.carTextures = new Texture[2];
            // The true flag builds a model texture in the Micro3D API. The GRANADA and POLICE
            // figures use this texture (index 0) on its own.
            this.carTextures[0] = new Texture(AssetLoader.load("/data/ki_cars.bmp"), true);
            this.carTextures[1] = index.toTexture();
            // This must happen before the scenes below are built, because a CarScene with car code
            // 6 passes sharedTextures to setTexture in its constructor.
            sharedTextures[0] = this.carTextures[0];
            // Every playback starts at the first scene.
            this.sceneIndex = 0;
            // Each CarScene takes a text id, the panel delay in ms, camera parameters, car model
            // codes, one path per car, the textures and a portrait code. An intro plays several
            // scenes per level, and an outro plays one.
            if (this.intro) {
                // A level with no matching case keeps scenes as it was, which is null after
                // construction or reset(). Example: level 1 builds four scenes. Scene 0 has
                // cameraParams {1, 33453, 130, 8238}, a tracking camera placed at (33453, 130,
                // 8238) that follows its only car, code 6, the player's car.
                switch(this.level) {
                    case 0:
                    case 9:
                        this.scenes = null;
                        break;
                    case 1:
                        this.scenes = new CarScene[4];
                        // This car's path is four groups of three numbers, each with a zero middle
                        // value. The panel appears after 5000 ms, and portrait code 3 loads
                        // typ_tankwart.png.
                        this.scenes[0] = new CarScene(67, 5000, new int[]{1, 33453, 130, 8238}, new int[]{6}, new int[][]{{28672, 0, 12288, 28672, 0, 8192, 32026, 0, 8192, 33297, 0, 8516}}, this.carTextures, 3);
                        this.scenes[1] = new CarScene(68, 3000, new int[]{0, 44440, 266, 32248, -159, -4569}, new int[]{4}, new int[][]{{40960, 0, 30720, 41560, 0, 32168, 43008, 0, 32768, 44456, 0, 33368, 45056, 0, 34816, 45056, 0, 38912}}, this.carTextures, 3);
                        this.scenes[2] = new CarScene(69, 3000, new int[]{0, 27916, 358, 29839, -172, -2525}, new int[]{3}, new int[][]{{28672, 0, 24576, 28672, 0, 28672, 36864, 0, 28672}}, this.carTextures, 3);
                        // cameraParams {2} is CAMERA_FRONT, which reads no further numbers because
                        // the camera follows car 0, here the police car with code 5.
                        this.scenes[3] = new CarScene(70, 3000, new int[]{2}, new int[]{5}, new int[][]{{28672, 0, 28672, 40960, 0, 28672, 40960, 0, 30720, 41560, 0, 32168, 43008, 0, 32768, 44456, 0, 33368, 45056, 0, 34816, 45056, 0, 43008}}, this.carTextures, 3);
                        break;
                    case 2:
                        this.scenes = new CarScene[2];
                        // Two cars, the player's car and a CHARGER, each on its own path. The 8000
                        // ms delay keeps the panel hidden longer while they drive.
                        this.scenes[0] = new CarScene(71, 8000, new int[]{1, 27147, 191, 28122}, new int[]{6, 1}, new int[][]{{24576, 0, 28672, 27765, 0, 28964}, {18432, 0, 28672, 27765, 0, 28640}}, this.carTextures, 2);
                        // With null car arrays the shot shows only the keyframe camera over the
                        // world. {0, 36450, 694, 11785, 45, -2744} gives keyframe (36450, 694,
                        // 11785) and offset (45, -2744, 0).
                        this.scenes[1] = new CarScene(72, 3000, new int[]{0, 36450, 694, 11785, 45, -2744}, null, null, this.carTextures, 2);
                        break;
                    case 3:
                        this.scenes = new CarScene[5];
                        this.scenes[0] = new CarScene(73, 3000, new int[]{0, 36165, 585, 12138, 56, -2644}, new int[]{6, 4}, new int[][]{{36692, 0, 11365}, {37091, 0, 11365}}, this.carTextures, 0);
                        this.scenes[1] = new CarScene(74, 3000, new int[]{0, 36211, 557, 10977, 198, -3449}, new int[]{6, 4}, new int[][]{{36692, 0, 11365}, {37091, 0, 11365}}, this.carTextures, 0);
                        this.scenes[2] = new CarScene(75, 3000, new int[]{0, 29277, 375, 21099, -81, -1551}, new int[]{3}, new int[][]{{24779, 0, 20480, 27910, 0, 20386, 28394, 0, 19859, 28701, 0, 15828}}, this.carTextures, 0);
                        this.scenes[3] = new CarScene(76, 3000, new int[]{0, 20615, 411, 44602, -27, -450}, new int[]{5}, new int[][]{{16384, 0, 45056, 19936, 0, 45056, 20377, 0, 45917, 20377, 0, 50253}}, this.carTextures, 0);
                        this.scenes[4] = new CarScene(77, 3000, new int[]{0, 57917, 757, 42299, 9, 1429}, null, null, this.carTextures, 0);
                        break;
                    case 4:
                        this.scenes = new CarScene[3];
                        this.scenes[0] = new CarScene(78, 3000, new int[]{0, 57917, 757, 42299, 9, 1429}, new int[]{3}, new int[][]{{58614, 0, 41245}}, this.carTextures, 1);
                        this.scenes[1] = new CarScene(79, 3000, new int[]{0, 44440, 266, 32248, -159, -4569}, new int[]{4}, new int[][]{{40960, 0, 30720, 41560, 0, 32168, 43008, 0, 32768, 44456, 0, 33368, 45056, 0, 34816, 45056, 0, 38912}}, this.carTextures, 1);
                        // Each of the three cars gets a path of one group of three numbers, all
                        // framed by one keyframe camera.
                        this.scenes[2] = new CarScene(80, 3000, new int[]{0, 46289, 487, 20741, 30, -423}, new int[]{4, 6, 3}, new int[][]{{45596, 0, 21571}, {45190, 0, 21571}, {44729, 0, 21571}}, this.carTextures, 1);
                        break;
                    case 5:
                        this.scenes = new CarScene[4];
                        this.scenes[0] = new CarScene(81, 3000, new int[]{0, 57917, 757, 42299, 9, 1429}, new int[]{3}, new int[][]{{58614, 0, 41245}}, this.carTextures, 1);
                        this.scenes[1] = new CarScene(82, 3000, new int[]{0, 61425, 415, 18395, 30, -2048}, new int[]{6}, new int[][]{{61632, 0, 20477, 61632, 0, 10126, 61185, 0, 8832, 60182, 0, 8145, 58521, 0, 8012, 55151, 0, 8012}}, this.carTextures, 1);
                        this.scenes[2] = new CarScene(83, 2500, new int[]{0, 33206, 284, 8275, -20, -628}, null, null, this.carTextures, 1);
                        this.scenes[3] = new CarScene(84, 3000, new int[]{0, 57917, 757, 42299, 9, 1429}, new int[]{3}, new int[][]{{58614, 0, 41245}}, this.carTextures, 1);
                        break;
                    case 6:
                        this.scenes = new CarScene[3];
                        this.scenes[0] = new CarScene(85, 3000, new int[]{0, 57917, 757, 42299, 9, 1429}, new int[]{3}, new int[][]{{58614, 0, 41245}}, this.carTextures, 1);
                        this.scenes[1] = new CarScene(86, 2500, new int[]{0, 33547, 288, 7639, -193, -573}, new int[]{6, 1, 2}, new int[][]{{35751, 0, 8459, 32608, 0, 8459}, {35751, 0, 8183, 32608, 0, 8183}, {35751, 0, 7854, 32608, 0, 7854}}, this.carTextures, 1);
                        this.scenes[2] = new CarScene(87, 2500, new int[]{0, 36450, 694, 11785, 45, -2744}, null, null, this.carTextures, 1);
                        break;
                    case 7:
                        this.scenes = new CarScene[6];
                        this.scenes[0] = new CarScene(88, 2000, new int[]{0, 36165, 585, 12138, 56, -2644}, new int[]{6, 4}, new int[][]{{36692, 0, 11365}, {37091, 0, 11365}}, this.carTextures, 0);
                        this.scenes[1] = new CarScene(89, 2000, new int[]{0, 29277, 375, 21099, -81, -1551}, new int[]{3}, new int[][]{{24779, 0, 20480, 27910, 0, 20386, 28394, 0, 19859, 28701, 0, 15828}}, this.carTextures, 0);
                        this.scenes[2] = new CarScene(90, 2000, new int[]{0, 20615, 411, 44602, -27, -450}, new int[]{5}, new int[][]{{16384, 0, 45056, 19936, 0, 45056, 20377, 0, 45917, 20377, 0, 50253}}, this.carTextures, 0);
                        this.scenes[3] = new CarScene(91, 2000, new int[]{0, 32514, 451, 36149, -48, -546}, null, null, this.carTextures, 0);
                        this.scenes[4] = new CarScene(92, 2000, new int[]{0, 44440, 266, 32248, -159, -4569}, new int[]{4}, new int[][]{{40960, 0, 30720, 41560, 0, 32168, 43008, 0, 32768, 44456, 0, 33368, 45056, 0, 34816, 45056, 0, 38912}}, this.carTextures, 0);
                        this.scenes[5] = new CarScene(93, 3000, new int[]{0, 46289, 487, 20741, 30, -423}, new int[]{4, 6, 3}, new int[][]{{45596, 0, 21571}, {45190, 0, 21571}, {44729, 0, 21571}}, this.carTextures, 0);
                        break;
                    case 8:
                        this.scenes = new CarScene[3];
                        this.scenes[0] = new CarScene(94, 2500, new int[]{0, 46289, 487, 20741, 30, -423}, new int[]{4, 6, 3}, new int[][]{{45596, 0, 21571}, {45190, 0, 21571}, {44729, 0, 21571}}, this.carTextures, 0);
                        // The largest group here: the player's car, a CHARGER, a GRANADA and a
                        // CORVETTE, each on a one-point path.
                        this.scenes[1] = new CarScene(95, 2500, new int[]{0, 11872, 338, 22122, -168, -2184}, new int[]{6, 1, 4, 2}, new int[][]{{12086, 0, 20480}, {12495, 0, 20480}, {12086, 0, 21327}, {12495, 0, 21327}}, this.carTextures, 0);
                        this.scenes[2] = new CarScene(96, 2500, new int[]{0, 57917, 757, 42299, 9, 1429}, new int[]{3}, new int[][]{{58614, 0, 41245}}, this.carTextures, 0);
                }
            } else {
                // Outro: one scene per level, each with a 2500 ms panel delay. After the switch,
                // finishScreen is cast to ProgressStore and unlock(level + 1) runs for every
                // outro, including levels 0 and 9, which build no scene.
                switch(this.level) {
                    case 0:
                    case 9:
                        this.scenes = null;
                        break;
                    case 1:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(97, 2500, new int[]{0, 29775, 472, 29237, -11, -2521}, new int[]{6}, new int[][]{{34816, 0, 28672, 30304, 0, 28472}}, this.carTextures, 3);
                        break;
                    case 2:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(98, 2500, new int[]{0, 36836, 533, 12531, 17, -2343}, new int[]{6, 1}, new int[][]{{37199, 0, 11800}, {36864, 0, 11800}}, this.carTextures, 2);
                        break;
                    case 3:
                        this.scenes = new CarScene[1];
                        // Outros for levels 3, 5 and 8 reuse this camera, car and path, differing
                        // only in text id and portrait.
                        this.scenes[0] = new CarScene(99, 2500, new int[]{0, 57789, 346, 42454, -99, -2475}, new int[]{6}, new int[][]{{56448, 0, 41347, 57436, 0, 42072, 58209, 0, 41834, 58593, 0, 41076}}, this.carTextures, 1);
                        break;
                    case 4:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(100, 2500, new int[]{0, 46289, 487, 20741, 30, -423}, new int[]{4, 6, 3}, new int[][]{{45596, 0, 21571}, {45190, 0, 21571}, {44729, 0, 21571}}, this.carTextures, 1);
                        break;
                    case 5:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(101, 2500, new int[]{0, 57789, 346, 42454, -99, -2475}, new int[]{6}, new int[][]{{56448, 0, 41347, 57436, 0, 42072, 58209, 0, 41834, 58593, 0, 41076}}, this.carTextures, 1);
                        break;
                    case 6:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(102, 2500, new int[]{0, 36836, 533, 12531, 17, -2343}, new int[]{6, 1}, new int[][]{{37199, 0, 11800}, {36864, 0, 11800}}, this.carTextures, 1);
                        break;
                    case 7:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(103, 2500, new int[]{0, 46289, 487, 20741, 30, -423}, new int[]{4, 6, 3}, new int[][]{{45596, 0, 21571}, {45190, 0, 21571}, {44729, 0, 21571}}, this.carTextures, 0);
                        break;
                    case 8:
                        this.scenes = new CarScene[1];
                        this.scenes[0] = new CarScene(104, 2500, new int[]{0, 57789, 346, 42454, -99, -2475}, new int[]{6}, new int[][]{{56448, 0, 41347, 57436, 0, 42072, 58209, 0, 41834, 58593, 0, 41076}}, this.carTextures, 0);
                }
                ((ProgressStore)this.finishScreen).unlock((short)(this.level + 1));
            }
            ((Bindable)this.gameScreen).setOnline(false);
            // No light and no sphere-map texture, with semi-transparency enabled. Just before
            // this, gameScreen is cast to Bindable and set offline for both intro and outro.
            this.effect = new Effect3D(null, 0, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Runs only when nothing above threw, collecting loading garbage before the first frame.
        System.gc();
        this.ready = true;
    }

    /**
     * Lets the caller poll whether init() finished; it stays false after a failed init().
     */
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Per-frame step driven by the key state bits. Once init() has succeeded it times the frame,
     * draws the 3D shot and the 2D frame around it, shows the panel after the shot's delay, and
     * handles FIRE and both soft keys. Any of these keys may switch the host's screen and return
     * early.
     */
    public void update(int keys) {
        if (this.ready) {
            try {
                // Levels 0 and 9 build no scenes, so the first ready frame moves straight on.
                // An intro goes to finishScreen, and an outro to backScreen.
                if (this.scenes == null) {
                    if (this.intro) {
                        this.host.setScreen(this.finishScreen);
                    } else {
                        this.host.setScreen(this.backScreen);
                    }
                    return;
                }
                // init() sets now, so the first frame measures elapsed from load time rather than
                // from zero. reset() zeroes now, so init() has to run again before the next
                // update.
                this.previousTime = this.now;
                this.now = System.currentTimeMillis();
                this.elapsed = this.now - this.previousTime;
                // Clears to black before the 3D pass, so any part of the screen the world does not
                // cover stays black.
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.width, this.height);
                // 3D is drawn first so the bars, icons and panel painted below appear on top of
                // it.
                this.renderScene();
                this.graphics.setColor(9837593);
                // Top and bottom bars are 20 px high; icons drawn at height - 18 sit inside the
                // bottom bar. 9837593 is also the last colour passed to each Panel.
                this.graphics.fillRect(0, 0, this.width, 20);
                this.graphics.fillRect(0, this.height - 20, this.width, 20);
                this.graphics.setColor(16106753);
                // A 1 px line in a second colour along the inner edge of each bar.
                this.graphics.drawLine(0, 20, this.width, 20);
                this.graphics.drawLine(0, this.height - 20, this.width, this.height - 20);
                // The skip icon shows only while a later scene remains, which is the same
                // condition the right soft key checks below.
                if (this.sceneIndex < this.scenes.length - 1) {
                    this.graphics.drawImage(this.playImage, this.width >> 1, this.height - 18, 0);
                    this.graphics.drawImage(this.skipImage, this.width - 20, this.height - 18, 0);
                } else {
                    this.graphics.drawImage(this.playImage, this.width >> 1, this.height - 18, 0);
                }
                // The left icon reads back before a level and menu after one, matching where
                // SOFT_LEFT leads in each case.
                if (this.intro) {
                    this.graphics.drawImage(this.backImage, 10, this.height - 18, 0);
                } else {
                    this.graphics.drawImage(this.menuImage, 10, this.height - 18, 0);
                }
                // The text panel and speaker portrait appear once the scene's delay has run out
                CarPreviewScreen.CarScene scene = this.scenes[this.sceneIndex];
                // duration counts down in place by real ms. For example, with a 3000 ms delay and
                // 50 ms frames, the panel first shows on about the 61st frame. Because the object
                // itself changes, replaying a shot needs the fresh one that init() builds.
                scene.duration = (int)(scene.duration - this.elapsed);
                if (scene.duration < 0) {
                    this.scenes[this.sceneIndex].panel.paint();
                    // The portrait is optional: code 4, or a failed image load, leaves logo null.
                    if (this.scenes[this.sceneIndex].logo != null) {
                        this.graphics.drawImage(this.scenes[this.sceneIndex].logo, 4, 4, 0);
                    }
                }
                // Advance and skip only work after sceneTimer drops below zero. That takes 11
                // updates after load and after each advance, so a held key moves on at most once
                // per 11 frames. The left soft key ignores this timer.
                --this.sceneTimer;
                if ((keys & GameCanvas.FIRE_PRESSED) != 0 && this.sceneTimer < 0) {
                    // Advancing past the last scene leaves the preview. After an intro it goes to
                    // finishScreen. Otherwise it goes to the next level while level < 8, and to
                    // backScreen after that.
                    if (this.sceneIndex >= this.scenes.length - 1) {
                        if (this.intro) {
                            this.host.setScreen(this.finishScreen);
                        } else if (this.level < 8) {
                            // setLevel also forces intro to true, so the level started from here
                            // plays its intro first.
                            this.setLevel(this.level + 1, true);
                            this.host.setScreen(this.gameScreen);
                        } else {
                            this.host.setScreen(this.backScreen);
                        }
                        return;
                    }
                    // Steps to the next shot, whose own duration has not been touched yet, and
                    // restarts the 10-frame wait.
                    ++this.sceneIndex;
                    this.sceneTimer = 10;
                }
                // Taken at once, with no sceneTimer wait. An intro goes straight into
                // gameScreen, and an outro goes to backScreen.
                if ((keys & SceneHost.SOFT_LEFT) != 0) {
                    if (this.intro) {
                        this.host.setScreen(this.gameScreen);
                    } else {
                        this.host.setScreen(this.backScreen);
                    }
                    return;
                }
                // Skip works only after the timer runs out and while a later scene remains, and it
                // leaves exactly as FIRE does on the last scene. So in an intro it reaches
                // finishScreen, whereas the left soft key goes to gameScreen.
                if ((keys & SceneHost.SOFT_RIGHT) != 0 && this.sceneTimer < 0 && this.sceneIndex < this.scenes.length - 1) {
                    if (this.intro) {
                        this.host.setScreen(this.finishScreen);
                    } else if (this.level < 8) {
                        // The same move to the next level's intro as FIRE on the last outro scene.
                        this.setLevel(this.level + 1, true);
                        this.host.setScreen(this.gameScreen);
                    } else {
                        this.host.setScreen(this.backScreen);
                    }
                    return;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Draws the current shot into the shared Graphics. It binds the Graphics for 3D, lets the shot
     * draw the world and its cars, flushes the queued drawing, and releases the Graphics so the 2D
     * drawing in update() can follow. scenes must be non-null here.
     */
    private void renderScene() {
        this.graphics3D.bind(this.graphics);
        this.scenes[this.sceneIndex].render(this.graphics3D, this.effect);
        this.graphics3D.flush();
        this.graphics3D.release(this.graphics);
    }

    /**
     * One cutscene shot. As an inner class it reads the screen's graphics, context, width and
     * height while building, and elapsed and carryTime while rendering, so it belongs to one
     * CarPreviewScreen. The constructor sets up the portrait, panel, camera and cars; update()
     * counts duration down; render() animates and draws; dispose() frees the figures.
     */
    public class CarScene {
        /**
         * The constructor's portrait switch handles the values 0 to 4: 0 to 3 load a portrait
         * image and 4 leaves none.
         */
        public static final int DRIVER_HELGE = 0;
        public static final int DRIVER_JOE = 1;
        public static final int DRIVER_KUMPEL = 2;
        public static final int DRIVER_TANKWART = 3;
        public static final int DRIVER_NONE = 4;
        public static final int DRIVER_POLICE = 5;
        public static final int DRIVER_DRIVE_VAN = 6;
        /**
         * Values of cameraParams[0]. They decide how many further entries the constructor reads:
         * five for keyframe, three for track, none for front and rear.
         */
        public static final int CAMERA_KEYFRAME = 0;
        public static final int CAMERA_TRACK = 1;
        public static final int CAMERA_FRONT = 2;
        public static final int CAMERA_REAR = 3;
        /**
         * Car codes 0 to 4 as used in carModels; the loader also accepts 5 for the police car and
         * 6 for the player's car.
         */
        public static final int MODEL_CHALLENGER = 0;
        public static final int MODEL_CHARGER = 1;
        public static final int MODEL_CORVETTE = 2;
        public static final int MODEL_VAN = 3;
        public static final int MODEL_GRANADA = 4;
        private Actor actor = null;
        /**
         * Steps left for the keyframe camera's per-step move. At 50 ms a step it drifts for 200
         * steps, about 10 s of animation, and then stays still.
         */
        private int actorFrames = 200;
        public Panel panel = null;
        public Image logo = null;
        /**
         * Ms left before the panel shows; update() subtracts each frame's elapsed and paints the
         * panel once this is negative.
         */
        public int duration = 0;
        /**
         * The screen's carTextures array, kept only when the shot has cars; this shot never
         * disposes it.
         */
        private Texture[] textures = null;
        /**
         * Parallel arrays with one entry per code in carModels. Index 0 is the car that track,
         * front and rear cameras aim at.
         */
        private Figure[] figures = null;
        private Entity[] bindings = null;
        private Placement[] placements = null;
        /**
         * Holds this shot's car placements and is stepped 50 ms at a time in render().
         */
        private Scene timeline = null;

        /**
         * Builds the shot in a fixed order: portrait, panel, camera, cars, and only then the
         * camera target, since track, front and rear cameras need car 0. cameraParams must hold as
         * many entries as its kind reads, and carPaths must hold one path per entry of carModels.
         */
        public CarScene(int textId, int duration, int[] cameraParams, int[] carModels, int[][] carPaths, Texture[] textures, int portrait) {
            try {
                // A failed image load is swallowed, so the shot still builds, just without a
                // portrait.
                switch(portrait) {
                    case 0:
                        this.logo = AssetLoader.loadImage("/data/typ_helge.png");
                        break;
                    case 1:
                        this.logo = AssetLoader.loadImage("/data/typ_joe.png");
                        break;
                    case 2:
                        this.logo = AssetLoader.loadImage("/data/typ_kumpel.png");
                        break;
                    case 3:
                        this.logo = AssetLoader.loadImage("/data/typ_tankwart.png");
                        break;
                    case 4:
                        this.logo = null;
                }
            } catch (Exception e) {
            }

            // The panel is inset 10 px from the left and top and is 20 px narrower than the
            // screen. Its last colour is the same one the screen uses for its bars, and it paints
            // to the screen's Graphics.
            this.panel = new Panel(CarPreviewScreen.this.graphics, CarPreviewScreen.this.context, textId, 10, 10, CarPreviewScreen.this.width - 20, CarPreviewScreen.this.height, 16777215, 9837593);
            this.duration = duration;
            this.panel.setLayer(null);
            // cameraParams[0] selects the camera kind, the remaining entries configure it
            switch(cameraParams[0]) {
                case CAMERA_KEYFRAME:
                    // Keyframe camera: entries 1 to 3 go to setKeyframe, and entries 4 and 5 go to
                    // setOffset with a zero third value. render() then moves it with stepKeyframe
                    // while actorFrames lasts.
                    this.actor = new KeyframeActor(CarPreviewScreen.this.width, CarPreviewScreen.this.height);
                    ((KeyframeActor)this.actor).setKeyframe(cameraParams[1], cameraParams[2], cameraParams[3]);
                    ((KeyframeActor)this.actor).setOffset(cameraParams[4], cameraParams[5], 0);
                    break;
                case CAMERA_TRACK:
                    // Track camera: entries 1 to 3 set its position, and its target and tracked
                    // body are set from car 0 further down.
                    this.actor = new TrackActor(CarPreviewScreen.this.width, CarPreviewScreen.this.height);
                    ((TrackActor)this.actor).setPosition(cameraParams[1], cameraParams[2], cameraParams[3]);
                    break;
                case CAMERA_FRONT:
                case CAMERA_REAR:
                    // Front and rear both use a CameraActor whose follow target and look point are
                    // set from car 0 once the cars exist.
                    this.actor = new CameraActor(CarPreviewScreen.this.width, CarPreviewScreen.this.height);
                    break;
                default:
                    break;
            }

            // Every camera kind gets the same zoom of 768.
            this.actor.setZoom(768);
            // A scene with no cars leaves figures, bindings, placements and timeline null.
            // render() and dispose() check for that.
            if (carModels != null) {
                this.textures = textures;
                this.figures = new Figure[carModels.length];
                this.bindings = new Entity[carModels.length];
                this.placements = new Placement[carModels.length];
                this.timeline = new Scene();

                try {
                    for(int carIndex = 0; carIndex < carModels.length; ++carIndex) {
                        // Codes 0 to 3 texture the figure with both screen textures, while 4 and 5
                        // use only index 0. Each car gets a FigureBinding with 1000, or the
                        // colour-range binding for the police car. It also gets a Placement built
                        // from fixed per-model numbers, the world and its own path, and then joins
                        // the timeline.
                        switch(carModels[carIndex]) {
                            case 0:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/CHALLENGER.mbac"));
                                this.figures[carIndex].setTexture(this.textures);
                                this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                this.placements[carIndex] = new Placement(193.424F, 129.696F, 481.445F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 1:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/CHARGER.mbac"));
                                this.figures[carIndex].setTexture(this.textures);
                                this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                this.placements[carIndex] = new Placement(149.281F, 111.912F, 402.111F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 2:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/CORVETTE.mbac"));
                                this.figures[carIndex].setTexture(this.textures);
                                this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                this.placements[carIndex] = new Placement(160.739F, 106.912F, 400.678F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 3:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/VAN.mbac"));
                                this.figures[carIndex].setTexture(this.textures);
                                this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                this.placements[carIndex] = new Placement(160.392F, 161.809F, 418.087F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 4:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/GRANADA.mbac"));
                                this.figures[carIndex].setTexture(this.textures[0]);
                                this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                this.placements[carIndex] = new Placement(157.416F, 117.976F, 391.462F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 5:
                                this.figures[carIndex] = new Figure(AssetLoader.load("/data/POLICE.mbac"));
                                this.figures[carIndex].setTexture(this.textures[0]);
                                // Eight values passed as they are to ColoredFigureBinding, along
                                // with texture 0.
                                int[] colorRanges = new int[]{0, 76, 27, 103, 33, 224, 64, 255};
                                this.bindings[carIndex] = new ColoredFigureBinding(this.figures[carIndex], this.textures[0], colorRanges, 1000);
                                this.placements[carIndex] = new Placement(144.502F, 133.829F, 377.272F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                this.placements[carIndex].attach(this.timeline);
                                break;
                            case 6:
                                // The player's own car, using the shared textures
                                switch(CarPreviewScreen.carType) {
                                    // The player's car takes the whole sharedTextures pair instead
                                    // of this shot's textures. carType 3 loads DRIVE_VAN.mbac with
                                    // the same Placement numbers as VAN.
                                    case 0:
                                        this.figures[carIndex] = new Figure(AssetLoader.load("/data/CHALLENGER.mbac"));
                                        this.figures[carIndex].setTexture(CarPreviewScreen.sharedTextures);
                                        this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                        this.placements[carIndex] = new Placement(193.424F, 129.696F, 481.445F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                        this.placements[carIndex].attach(this.timeline);
                                        break;
                                    case 1:
                                        this.figures[carIndex] = new Figure(AssetLoader.load("/data/CHARGER.mbac"));
                                        this.figures[carIndex].setTexture(CarPreviewScreen.sharedTextures);
                                        this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                        this.placements[carIndex] = new Placement(149.281F, 111.912F, 402.111F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                        this.placements[carIndex].attach(this.timeline);
                                        break;
                                    case 2:
                                        this.figures[carIndex] = new Figure(AssetLoader.load("/data/CORVETTE.mbac"));
                                        this.figures[carIndex].setTexture(CarPreviewScreen.sharedTextures);
                                        this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                        this.placements[carIndex] = new Placement(160.739F, 106.912F, 400.678F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                        this.placements[carIndex].attach(this.timeline);
                                        break;
                                    case 3:
                                        this.figures[carIndex] = new Figure(AssetLoader.load("/data/DRIVE_VAN.mbac"));
                                        this.figures[carIndex].setTexture(CarPreviewScreen.sharedTextures);
                                        this.bindings[carIndex] = new FigureBinding(this.figures[carIndex], 1000);
                                        this.placements[carIndex] = new Placement(160.392F, 161.809F, 418.087F, 0.0F, 0.0F, 0.0F, this.bindings[carIndex], RenderHelper.world, carPaths[carIndex]);
                                        this.placements[carIndex].attach(this.timeline);
                                }
                        }
                    }
                } catch (Exception e) {
                }

                // Camera targets are set only now that car 0 exists; a keyframe camera takes no
                // target.
                switch(cameraParams[0]) {
                    case CAMERA_TRACK:
                        ((TrackActor)this.actor).setTarget(this.bindings[0]);
                        ((TrackActor)this.actor).setTrackedBody(this.placements[0].position());
                        break;
                    case CAMERA_FRONT:
                        ((CameraActor)this.actor).setTarget(this.bindings[0]);
                        ((CameraActor)this.actor).setFollowBody(this.placements[0].position());
                        // The look point is car 0's position moved by +300 in x, +100 in y and
                        // +750 in z; the rear case below uses -250 in z instead.
                        Vector3D look = this.placements[0].position();
                        look.z += 750;
                        look.x += 300;
                        look.y += 100;
                        ((CameraActor)this.actor).setLook(look);
                        break;
                    case CAMERA_REAR:
                        ((CameraActor)this.actor).setTarget(this.bindings[0]);
                        ((CameraActor)this.actor).setFollowBody(this.placements[0].position());
                        Vector3D rearLook = this.placements[0].position();
                        rearLook.z -= 250;
                        rearLook.x += 300;
                        rearLook.y += 100;
                        ((CameraActor)this.actor).setLook(rearLook);
                        break;
                    default:
                        break;
                }

                // The timeline is set up once over the world after every car is attached, and then
                // each placement's start offset is zeroed.
                this.timeline.setStageData(RenderHelper.world);
                this.timeline.setup();

                for(int i = 0; i < this.placements.length; ++i) {
                    this.placements[i].setStartOffset(0, 0, 0);
                }

            }
        }

        /**
         * Frees only the figures this shot loaded; the textures belong to the screen's carTextures
         * and sharedTextures and are freed in reset(). A shot without cars has nothing to free.
         */
        public void dispose() {
            if (this.figures != null) {
                for(int i = 0; i < this.figures.length; ++i) {
                    this.figures[i].dispose();
                }
            }

        }

        /**
         * Called by renderScene between bind and release. Animation advances in 50 ms steps
         * derived from the screen's elapsed and carryTime. The world is then drawn through
         * RenderHelper and flushed, and each car binding draws on top. Example: elapsed 120 with
         * carryTime 0 gives 2 steps and leaves carryTime at 20; a following 40 ms frame gives (40
         * + 20) / 50 = 1 step and leaves 10.
         */
        public void render(Graphics3D g3d, Effect3D effect) {
            // Advance the animation in fixed 50 ms steps, carrying the remainder to the next frame
            int steps = Math.max((int)(CarPreviewScreen.this.elapsed + CarPreviewScreen.this.carryTime) / 50, 1);
            // At most 7 steps a frame; a longer gap leaves the rest in carryTime for the next frames.
            steps = Math.min(steps, 7);
            // Short frames still take one step, so carryTime can go negative. Elapsed 10 with
            // carryTime 0 gives 1 step and carryTime -40, which the next frames pay back.
            CarPreviewScreen.this.carryTime += CarPreviewScreen.this.elapsed - steps * 50;

            for(int step = 0; step < steps; ++step) {
                // Cars and their timeline move only when the shot has cars; the camera steps
                // either way.
                if (this.placements != null) {
                    for(int i = 0; i < this.placements.length; ++i) {
                        this.placements[i].tick();
                    }

                    this.timeline.step(50L);
                }

                // stepKeyframe(0, -1, 0) runs once per step until actorFrames reaches zero.
                if (this.actor instanceof KeyframeActor && this.actorFrames > 0) {
                    ((KeyframeActor)this.actor).stepKeyframe(0, -1, 0);
                    --this.actorFrames;
                }

                // The camera updates once per step, after the cars have moved in that step.
                this.actor.update(0L);
            }

            // The world is drawn first and flushed so the cars drawn next come after it;
            // renderScene's own flush then draws the cars.
            RenderHelper.render(this.actor, g3d, effect);
            g3d.flush();
            if (this.bindings != null) {
                for(int i = 0; i < this.bindings.length; ++i) {
                    this.bindings[i].render(this.actor, g3d, effect);
                }

            }
        }
    }
}
