/*
 * Builds a twelve-page menu drawn over a live 3D preview of the car chosen in
 * SaveData.selectedCar. It also wires each page's items to actions that change settings, start
 * levels or switch screens. init loads the menu, the car model and its textures, a physics scene
 * and four cameras; update then runs every frame, drawing the 3D scene, header and footer bands,
 * the title and the menu before passing key bits to the menu. setScreens should come before init,
 * because init passes the lobby screen to ExitLinkAction while the other actions read the screen
 * fields only when they run. reset drops everything, and init must be called again before anything
 * is drawn.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class CarMenuScreen extends engine.Screen {
	 /**
	  * Only stores references and loads no assets, so ready stays false and update draws nothing
	  * until init succeeds.
	  */
	 public CarMenuScreen(engine.SceneHost screenManager, Graphics3D graphics3D, Graphics graphics, int width, int height, ui.ScreenContext ctx) {
		    this.screenManager = screenManager;
		    this.graphics3D = graphics3D;
		    this.graphics = graphics;
		    this.width = width;
		    this.height = height;
		    this.ready = false;
		    this.ctx = ctx;
		    this.dirty = false;
		  }
		  /**
		   * MusicToggleAction starts and stops menu music through this player, and each
		   * MusicToggleAction built in init may start it playing.
		   */
		  MusicPlayer musicPlayer = new MusicPlayer();
		  engine.SceneHost screenManager;
		  private Graphics graphics;
		  private Graphics3D graphics3D;
		  private int width;
		  private int height;
		  ui.ScreenContext ctx;
		  /**
		   * Every field from here to effect stays null until init and is nulled again by reset;
		   * renderScene dereferences them with no checks, so it may only run while ready is true.
		   */
		  private game.Scene physics = null;
		  private game.TrafficCar carBody = null;
		  private engine.Actor activeCamera = null;
		  private engine.Actor frontCamera = null;
		  private engine.Actor orbitCamera = null;
		  private engine.Actor sideCamera = null;
		  private engine.Actor rearCamera = null;
		  private Texture[] textures = null;
		  private Figure carFigure = null;
		  private engine.FigureBinding scene = null;
		  private Vector3D carPosition = null;
		  private Vector3D cameraTarget = null;
		  private Effect3D effect = null;
		  /**
		   * Sums frameDelta in milliseconds and goes back to zero at each camera switch.
		   */
		  private long cameraTimer = 0;
		  private boolean ready;
		  /**
		   * Set partway through init, so the first frameDelta in update covers the time since that
		   * point in init.
		   */
		  private long currentTime;
		  private long previousTime;
		  private long frameDelta;
		  /**
		   * When true, init opens the save-game page, index 11, instead of the controller's
		   * initial page.
		   */
		  private boolean dirty;

		  /**
		   * Must be called after reset() and before init(), because reset() clears the
		   * flag and init() reads it to choose the starting page.
		   */
		  public void markDirty() {
		    dirty = true;
		  }

		  /**
		   * Built again on every init and nulled by reset.
		   */
		  ui.MenuController menu;

		  engine.Screen gameScreen;
		  engine.Screen cutSceneScreen;
		  engine.Screen progressScreen;
		  engine.Screen lobbyScreen;

		  /**
		   * The actions read these fields when they run, not when init builds them; lobbyScreen is
		   * the exception, since init hands it to ExitLinkAction directly.
		   */
		  public void setScreens(engine.Screen gameScreen, engine.Screen cutSceneScreen, engine.Screen progressScreen, engine.Screen lobbyScreen) {
		    this.gameScreen = gameScreen;
		    this.cutSceneScreen = cutSceneScreen;
		    this.progressScreen = progressScreen;
		    this.lobbyScreen = lobbyScreen;
		  }

		  private Image titleImage;

		  /**
		   * Clearing ready makes update draw nothing. Nulling the model, textures, physics and
		   * cameras lets the collector reclaim them before the next init.
		   */
		  public void reset() {
		    frameDelta = 0;
		    previousTime = 0;
		    currentTime = 0;
		    menu = null;
		    titleImage = null;
		    physics = null;
		    carBody = null;
		    activeCamera = null;
		    frontCamera = null;
		    orbitCamera = null;
		    sideCamera = null;
		    rearCamera = null;
		    textures = null;
		    carFigure = null;
		    scene = null;
		    carPosition = null;
		    cameraTarget = null;
		    effect = null;
		    cameraTimer = 0;
		    ready = false;
		    dirty = false;
		    System.gc();
		  }

		  /**
		   * Builds all pages before calling layout and then loads the 3D assets. ready becomes
		   * true only if the whole block finishes without an exception.
		   */
		  public void init() {
		    try {
		      // MenuCommand, LanguageAction and showPage address pages by the order of the
		      // addPage calls below: 0 main, 1 easy levels, 2 hard levels, 3 racing, 4 rules, 5-9
		      // rule texts, 10 language, 11 save game. Reordering addPage breaks every such index.
		      menu = new ui.MenuController();
		      ui.Layer mainPage = new ui.Layer();
		      ui.Layer levelEasyPage = new ui.Layer();
		      ui.Layer levelHardPage = new ui.Layer();
		      ui.Layer racingPage = new ui.Layer();
		      ui.Layer rulesPage = new ui.Layer();
		      ui.Layer ruleText26Page = new ui.Layer();
		      ui.Layer ruleText22Page = new ui.Layer();
		      ui.Layer ruleText32Page = new ui.Layer();
		      ui.Layer ruleText24Page = new ui.Layer();
		      ui.Layer ruleText30Page = new ui.Layer();
		      ui.Layer languagePage = new ui.Layer();
		      ui.Layer saveGamePage = new ui.Layer();
		      ui.Group mainMenu = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      // lobbyScreen is cast and captured here, so it must already have been set through
		      // setScreens.
		      mainMenu.add(new ui.MenuItem(ctx, 4, graphics, new ExitLinkAction((RaceLobby) lobbyScreen)));
		      mainMenu.add(new ui.MenuItem(ctx, 3, graphics, new ui.MenuCommand(menu, 4)));
		      mainMenu.add(new ui.MenuItem(ctx, 2, graphics, new ui.MenuCommand(menu, 3)));
		      mainMenu.add(new ui.MenuItem(ctx, 1, graphics, new LobbyAction(this)));
		      mainMenu.add(new ui.MenuItem(ctx, 0, graphics, new ui.MenuCommand(menu, 1)));
		      mainPage.add(mainMenu);
		      // Each back button sits in soft-key slot 0, which update triggers on SOFT_LEFT
		      // through pressSoftKey((short) 0). This one returns to page 0.
		      levelEasyPage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 0)));
		      ui.Group levelEasy = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      // Easy levels use indices 0-8 and hard levels 9-12; LevelSelectAction sends any
		      // index of 9 or more to the lobby screen instead of starting a level.
		      levelEasy.add(new ui.MenuItem(ctx, 14, graphics, new LevelSelectAction(this, (short) 0)));
		      // Each ShortItem gets a number one below its level index, for example 7 for level 8,
		      // and the first item at level 0 is a plain MenuItem.
		      levelEasy.add(new ShortItem(ctx, 13, (short) 7, graphics, new LevelSelectAction(this, (short) 8)));
		      levelEasy.add(new ShortItem(ctx, 12, (short) 6, graphics, new LevelSelectAction(this, (short) 7)));
		      levelEasy.add(new ShortItem(ctx, 11, (short) 5, graphics, new LevelSelectAction(this, (short) 6)));
		      levelEasy.add(new ShortItem(ctx, 10, (short) 4, graphics, new LevelSelectAction(this, (short) 5)));
		      levelEasy.add(new ShortItem(ctx, 9, (short) 3, graphics, new LevelSelectAction(this, (short) 4)));
		      levelEasy.add(new ShortItem(ctx, 8, (short) 2, graphics, new LevelSelectAction(this, (short) 3)));
		      levelEasy.add(new ShortItem(ctx, 7, (short) 1, graphics, new LevelSelectAction(this, (short) 2)));
		      levelEasy.add(new ShortItem(ctx, 6, (short) 0, graphics, new LevelSelectAction(this, (short) 1)));
		      levelEasyPage.add(levelEasy);
		      levelHardPage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 0)));
		      ui.Group levelHard = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      // All four indices are 9 or more, so LevelSelectAction sends them to the lobby.
		      // isEnabled keeps level 9 unavailable until SaveData.unlockedLevel reaches 9.
		      levelHard.add(new ui.MenuItem(ctx, 13, graphics, new LevelSelectAction(this, (short) 9)));
		      levelHard.add(new ui.MenuItem(ctx, 11, graphics, new LevelSelectAction(this, (short) 10)));
		      levelHard.add(new ui.MenuItem(ctx, 9, graphics, new LevelSelectAction(this, (short) 11)));
		      levelHard.add(new ui.MenuItem(ctx, 7, graphics, new LevelSelectAction(this, (short) 12)));
		      levelHardPage.add(levelHard);
		      racingPage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 0)));
		      ui.Group racingMenu = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      racingMenu.add(new ui.MenuItem(ctx, 16, graphics, new ui.MenuCommand(menu, 10)));
		      // The same two text ids are passed in opposite order depending on the stored flag,
		      // so the toggle starts in the state that SaveData holds.
		      if(SaveData.transmissionFlag) {
		        racingMenu.add(new ui.ToggleItem(ctx, 19, 20, graphics, new TransmissionToggleAction(this)));
		      } else {
		        racingMenu.add(new ui.ToggleItem(ctx, 20, 19, graphics, new TransmissionToggleAction(this)));
		      }

		      if(SaveData.musicEnabled) {
		        // Building MusicToggleAction starts the menu music when it is enabled, so every
		        // init with music on starts playback again.
		        racingMenu.add(new ui.ToggleItem(ctx, 17, 18, graphics, new MusicToggleAction(this)));
		      } else {
		        racingMenu.add(new ui.ToggleItem(ctx, 18, 17, graphics, new MusicToggleAction(this)));
		      }

		      racingPage.add(racingMenu);
		      rulesPage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 0)));
		      ui.Group rulesMenu = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      rulesMenu.add(new ui.MenuItem(ctx, 25, graphics, new ui.MenuCommand(menu, 5)));
		      rulesMenu.add(new ui.MenuItem(ctx, 21, graphics, new ui.MenuCommand(menu, 6)));
		      rulesMenu.add(new ui.MenuItem(ctx, 31, graphics, new ui.MenuCommand(menu, 7)));
		      rulesMenu.add(new ui.MenuItem(ctx, 23, graphics, new ui.MenuCommand(menu, 8)));
		      rulesMenu.add(new ui.MenuItem(ctx, 29, graphics, new ui.MenuCommand(menu, 9)));
		      rulesPage.add(rulesMenu);
		      // Back buttons on the rule-text pages return to page 4, the rules list, rather than
		      // to the main page.
		      ruleText26Page.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 4)));
		      // Centres the scroll marker near the bottom; with width 176 it sits at x 83 and y
		      // height - 18.
		      ruleText26Page.add(new ui.ScrollBar(graphics, "/data/soft_scroll.png", (width >> 1) - 5, height - 18));
		      ui.Group ruleText26 = new ui.ScrollGroup(width, height - 70, 0, 40, graphics);
		      // The text box is sized from the screen; for a 176 by 208 screen it is 171 wide and
		      // 148 high.
		      ruleText26.add(new ui.ListBox(graphics, ctx, 26, 0, 0, width - 5, height - 60, 16777215, 9837593));
		      ruleText26Page.add(ruleText26);
		      ruleText22Page.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 4)));
		      ruleText22Page.add(new ui.ScrollBar(graphics, "/data/soft_scroll.png", (width >> 1) - 5, height - 18));
		      ui.Group ruleText22 = new ui.ScrollGroup(width, height - 70, 0, 40, graphics);
		      ruleText22.add(new ui.ListBox(graphics, ctx, 22, 0, 0, width - 5, height - 60, 16777215, 9837593));
		      ruleText22Page.add(ruleText22);
		      ruleText32Page.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 4)));
		      ruleText32Page.add(new ui.ScrollBar(graphics, "/data/soft_scroll.png", (width >> 1) - 5, height - 18));
		      ui.Group ruleText32 = new ui.ScrollGroup(width, height - 70, 0, 40, graphics);
		      ruleText32.add(new ui.ListBox(graphics, ctx, 32, 0, 0, width - 5, height - 60, 16777215, 9837593));
		      ruleText32Page.add(ruleText32);
		      ruleText24Page.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 4)));
		      ruleText24Page.add(new ui.ScrollBar(graphics, "/data/soft_scroll.png", (width >> 1) - 5, height - 18));
		      ui.Group ruleText24 = new ui.ScrollGroup(width, height - 70, 0, 40, graphics);
		      ruleText24.add(new ui.ListBox(graphics, ctx, 24, 0, 0, width - 5, height - 60, 16777215, 9837593));
		      ruleText24Page.add(ruleText24);
		      ruleText30Page.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 4)));
		      ruleText30Page.add(new ui.ScrollBar(graphics, "/data/soft_scroll.png", (width >> 1) - 5, height - 18));
		      ui.Group ruleText30 = new ui.ScrollGroup(width, height - 70, 0, 40, graphics);
		      ruleText30.add(new ui.ListBox(graphics, ctx, 30, 0, 0, width - 5, height - 60, 16777215, 9837593));
		      ruleText30Page.add(ruleText30);
		      // The language page is reached from the racing page through its item 16, so back
		      // returns to page 3.
		      languagePage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 3)));
		      ui.Group languageList = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      // Each language item passes its own code from 0 to 5, and every one returns to page
		      // 3 after applying it.
		      languageList.add(new ui.MenuItem("T\u00fcrk\u00e7e", graphics, new LanguageAction(this, 5, menu, 3)));
		      languageList.add(new ui.MenuItem("Espa\u00f1ol", graphics, new LanguageAction(this, 4, menu, 3)));
		      languageList.add(new ui.MenuItem("Italiano", graphics, new LanguageAction(this, 3, menu, 3)));
		      languageList.add(new ui.MenuItem("Fran\u00e7ais", graphics, new LanguageAction(this, 2, menu, 3)));
		      languageList.add(new ui.MenuItem("English", graphics, new LanguageAction(this, 1, menu, 3)));
		      languageList.add(new ui.MenuItem("Deutsch", graphics, new LanguageAction(this, 0, menu, 3)));
		      languagePage.add(languageList);
		      saveGamePage.add(new ui.Button(graphics, "/data/soft_back.png", 10, height - 18, (short) 0, new ui.MenuCommand(menu, 0)));
		      // The confirm button uses soft-key slot 2, which update triggers on SOFT_RIGHT.
		      saveGamePage.add(new ui.Button(graphics, "/data/soft_haken.png", width - 20, height - 18, (short) 2, new SaveOptionAction(this)));
		      ui.Group saveGameMenu = new ui.ScrollGroup(width, height - 70, 0, 45, graphics);
		      saveGameMenu.add(new ui.Panel(graphics, ctx, 28, 0, 0, width - 10, 40, 16777215, 9837593));
		      saveGamePage.add(saveGameMenu);
		      menu.addPage(mainPage);
		      menu.addPage(levelEasyPage);
		      menu.addPage(levelHardPage);
		      menu.addPage(racingPage);
		      menu.addPage(rulesPage);
		      menu.addPage(ruleText26Page);
		      menu.addPage(ruleText22Page);
		      menu.addPage(ruleText32Page);
		      menu.addPage(ruleText24Page);
		      menu.addPage(ruleText30Page);
		      menu.addPage(languagePage);
		      menu.addPage(saveGamePage);
		      // Called once, after every page is added.
		      menu.layout();
		      if(dirty) {
		        menu.showPage(11);
		      }

		      currentTime = System.currentTimeMillis();
		      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

		      // Values 0 to 2 pick specific models; any other value, negatives included, falls
		      // through to the default model.
		      switch(SaveData.selectedCar) {
		        case 0:
		          carFigure = new Figure(engine.AssetLoader.load("/data/CHALLENGER.mbac"));
		          break;
		        case 1:
		          carFigure = new Figure(engine.AssetLoader.load("/data/CHARGER.mbac"));
		          break;
		        case 2:
		          carFigure = new Figure(engine.AssetLoader.load("/data/CORVETTE.mbac"));
		          break;
		        default:
		          carFigure = new Figure(engine.AssetLoader.load("/data/DRIVE_VAN.mbac"));
		      }

		      // The shared car texture is recoloured from the selected track and course. It goes
		      // in slot 1 of the texture array, after the ki_cars texture in slot 0.
		      ImageTexture carTexture = new ImageTexture("/data/all_cars.bmp");
		      carTexture.setColors(SaveData.selectedTrack, SaveData.selectedCourse);
		      textures = new Texture[2];
		      textures[0] = new Texture(engine.AssetLoader.load("/data/ki_cars.bmp"), true);
		      textures[1] = carTexture.toTexture();
		      carFigure.setTexture(textures);
		      scene = new engine.FigureBinding(carFigure, 400);
		      physics = new game.Scene();
		      physics.setStageData(RenderHelper.world);
		      // Uses the same cases as the model switch, so each model gets its own constructor
		      // numbers. Adding a car needs a case in both switches.
		      switch(SaveData.selectedCar) {
		        case 0:
		          carBody = new game.TrafficCar(193.424F, 129.696F, 481.445F, 0.0F, 0.0F, 0.0F, scene, RenderHelper.world);
		          break;
		        case 1:
		          carBody = new game.TrafficCar(149.281F, 111.912F, 402.111F, 0.0F, 0.0F, 0.0F, scene, RenderHelper.world);
		          break;
		        case 2:
		          carBody = new game.TrafficCar(160.739F, 106.912F, 400.678F, 0.0F, 0.0F, 0.0F, scene, RenderHelper.world);
		          break;
		        default:
		          carBody = new game.TrafficCar(160.392F, 161.809F, 418.087F, 0.0F, 0.0F, 0.0F, scene, RenderHelper.world);
		      }

		      // The car is attached to the physics scene before setup runs and is configured after
		      // it.
		      carBody.attach(physics);
		      physics.setup();
		      carBody.configure(7, 7, (short) 0);
		      frontCamera = new engine.CameraActor(width, height);
		      // The front camera starts active; renderScene then cycles front, orbit, side, rear
		      // and back to front.
		      activeCamera = frontCamera;
		      frontCamera.setPerspective(10, 8192, 768);
		      ((engine.CameraActor)frontCamera).setTarget(scene);
		      ((engine.CameraActor)frontCamera).setFollowBody(carBody.getBody());
		      ((engine.CameraActor)frontCamera).setOffset(new Vector3D(89, 250, 800));
		      // Unlike the other three cameras, this one gets no setPerspective, and renderScene
		      // sets its position anew every frame.
		      orbitCamera = new engine.TrackActor(width, height);
		      ((engine.TrackActor)orbitCamera).setTarget(scene);
		      ((engine.TrackActor)orbitCamera).setTrackedBody(carBody.getBody());
		      orbitCamera.setZoom(256);
		      sideCamera = new engine.CameraActor(width, height);
		      sideCamera.setPerspective(10, 8192, 768);
		      ((engine.CameraActor)sideCamera).setTarget(scene);
		      ((engine.CameraActor)sideCamera).setFollowBody(carBody.getBody());
		      ((engine.CameraActor)sideCamera).setOffset(new Vector3D(450, 130, 700));
		      rearCamera = new engine.CameraActor(width, height);
		      rearCamera.setPerspective(10, 8192, 768);
		      ((engine.CameraActor)rearCamera).setTarget(scene);
		      ((engine.CameraActor)rearCamera).setFollowBody(carBody.getBody());
		      ((engine.CameraActor)rearCamera).setOffset(new Vector3D(350, 130, -200));
		      carPosition = new Vector3D();
		      cameraTarget = new Vector3D();
		      // One effect object is shared by both render calls in renderScene.
		      effect = new Effect3D(null, 0, true, null);
		      titleImage = engine.AssetLoader.loadImage("/data/titlefont2.png");
		    } catch (Exception ex) {
		      ex.printStackTrace();
		      return;
		    }

		    System.gc();
		    ready = true;
		  }

		  public boolean isReady() {
		    return ready;
		  }

		  /**
		   * keys is a bit mask, so several keys can act in one frame, handled in the order up,
		   * down, fire, left soft key, right soft key. Key handling comes after menu.paint, so its
		   * effect shows on the next frame.
		   */
		  public void update(int keys) {
		    if(ready) {
		      try {
		        previousTime = currentTime;
		        currentTime = System.currentTimeMillis();
		        frameDelta = currentTime - previousTime;
		        graphics.setColor(0);
		        graphics.fillRect(0, 0, width, height);
		        renderScene();
		        graphics.setColor(9837593);
		        // A 37-pixel header band and a 20-pixel footer band are drawn over the 3D image.
		        // The two lines that follow mark their inner edges.
		        graphics.fillRect(0, 0, width, 37);
		        graphics.fillRect(0, height - 20, width, 20);
		        graphics.setColor(16106753);
		        graphics.drawLine(0, 37, width, 37);
		        graphics.drawLine(0, height - 20, width, height - 20);
		        graphics.drawImage(titleImage, width >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		        menu.paint();
		        if((keys & GameCanvas.UP_PRESSED) != 0) {
		          menu.moveUp();
		        }

		        if((keys & GameCanvas.DOWN_PRESSED) != 0) {
		          menu.moveDown();
		        }

		        if((keys & GameCanvas.FIRE_PRESSED) != 0) {
		          menu.select();
		        }

		        if((keys & engine.SceneHost.SOFT_LEFT) != 0) {
		          menu.pressSoftKey((short) 0);
		        }

		        if((keys & engine.SceneHost.SOFT_RIGHT) != 0) {
		          menu.pressSoftKey((short) 2);
		        }
		      } catch (Exception ignored) {
		          return;
		      }

		    }
		  }

		  private void renderScene() {
		    // switch to the next camera every ten seconds
		    cameraTimer += frameDelta;
		    // The switch happens only after more than 10000 ms. Time beyond that is dropped
		    // because the timer goes back to zero.
		    if(cameraTimer > 10000L) {
		      cameraTimer = 0L;
		      if(activeCamera == frontCamera) {
		        activeCamera = orbitCamera;
		      } else if(activeCamera == orbitCamera) {
		        activeCamera = sideCamera;
		      } else if(activeCamera == sideCamera) {
		        activeCamera = rearCamera;
		      } else if(activeCamera == rearCamera) {
		        activeCamera = frontCamera;
		      }
		    }

		    // carPosition still holds the active camera's position from the previous frame, or the
		    // zero vector from init on the first frame. Shifting by 12 divides it by 4096 before
		    // it is passed to keepNear.
		    carBody.keepNear(carPosition.x >> 12, carPosition.z >> 12);
		    // Physics always advances a fixed 50 ms whatever frameDelta is, so simulated speed
		    // follows the frame rate.
		    physics.step(50L);
		    graphics3D.bind(graphics);
		    activeCamera.update(0L);
		    // getPosition is given the existing vectors to fill, and its results are stored back
		    // into the fields.
		    carPosition = activeCamera.getPosition(carPosition);
		    cameraTarget = scene.getPosition(cameraTarget);
		    // place the orbit camera in the middle of the grid cell around the car
		    ((engine.TrackActor)orbitCamera).setPosition((cameraTarget.x + 2048 >> 12 << 12) + 512, 300, (cameraTarget.z + 2048 >> 12 << 12) + 512);
		    // The world is drawn and flushed before the car, both with the same camera and effect.
		    // The binding is released only after the last flush.
		    RenderHelper.render(activeCamera, graphics3D, effect);
		    graphics3D.flush();
		    scene.render(activeCamera, graphics3D, effect);
		    graphics3D.flush();
		    graphics3D.release(graphics);
		  }
	
}
