/*
 * Runs a race. init either defers to the preview screen or loads the stage, the textures, a ghost
 * run and the camera. update reads the keys and steps the race in fixed 50 ms steps measured from
 * the wall clock. It stops when the course ends and otherwise draws the frame. finish and leave
 * route to the lobby, the menu or the preview screen, and finish records offline best times. The
 * menu and lobby set raceType and raceData through ProgressStore before init, and reset releases
 * the loaded stage.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import engine.AssetLoader;
import engine.CameraActor;
import engine.SceneHost;
import engine.Screen;

/**
 * The race: loads a stage through StageLoader, drives the player's car from the keys, steps the
 * scene, the traffic, the rivals and the course, and draws the world with a small HUD. It leads
 * on to the story cut-scenes, the menu or the online lobby.
 */
public class RaceScreen extends Screen implements ProgressStore, Bindable {
    private SceneHost host;
    private Graphics3D graphics3D;
    private Graphics graphics;
    private int width;
    private int height;
    private CarMenuScreen menuScreen;
    private CarPreviewScreen previewScreen;
    private RaceLobby lobby;
    /**
     * 0 is free ride; a positive type indexes SaveData.bestTimes at raceType - 1.
     */
    private short raceType = 0;
    private byte[] raceData = null;
    private boolean online = false;
    /**
     * Set by every setRaceType and cleared by the next offline init, which then loads nothing.
     */
    private boolean introDue = false;
    /**
     * Makes isReady true without a loaded stage, so update can switch to the preview screen.
     */
    private boolean handOver = false;
    private boolean ready = false;
    private CameraActor camera = null;
    private Effect3D effect = null;
    private long lastTime;
    /**
     * Wall-clock milliseconds not yet used up by 50 ms steps.
     */
    private long carryTime;
    /**
     * Time counted by steps, shown on the HUD when there is no course.
     */
    private long rideTime;

    public RaceScreen(SceneHost host, Graphics3D graphics3D, Graphics graphics, int width, int height, CarMenuScreen menuScreen, CarPreviewScreen previewScreen, RaceLobby lobby) {
        this.host = host;
        this.graphics3D = graphics3D;
        this.graphics = graphics;
        this.width = width;
        this.height = height;
        this.menuScreen = menuScreen;
        this.previewScreen = previewScreen;
        this.lobby = lobby;
    }

    public void setRaceType(short type) {
        raceType = type;
        introDue = true;
    }

    public void setRaceData(byte[] data) {
        raceData = data;
    }

    /**
     * A finished outro unlocks the next level: it becomes the next race, with its intro first.
     */
    public void unlock(short level) {
        setRaceType(level);
        // unlockedLevel only grows: with level 3 unlocked, unlock(2) makes 2 the next race but
        // keeps 3, and the menu is marked dirty only on a change.
        if (SaveData.unlockedLevel < level) {
            SaveData.unlockedLevel = level;
            menuScreen.markDirty();
        }
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void init() {
        // Online races ignore a pending intro and leave introDue set.
        if (!online && introDue) {
            introDue = false;
            handOver = true;
            return;
        }
        try {
            Texture[] terrain = new Texture[] {new Texture(AssetLoader.load("/data/ki_cars.bmp"), true)};
            ImageTexture carSheet = new ImageTexture("/data/all_cars.bmp");
            // The two indices pick the car sheet's colours from ImageTexture's table.
            carSheet.setColors(SaveData.selectedTrack, SaveData.selectedCourse);
            int[] trackInf = new int[] {SaveData.selectedCar, SaveData.selectedTrack, SaveData.selectedCourse};
            // Online, with a downloaded run, the rank code "car,a,b" (the order Session builds it
            // in) replaces the player's own car and colours.
            if (online && raceData != null && lobby.rankCode != null) {
                trackInf = parseCode(lobby.rankCode);
            }
            StageLoader.loadStage(raceType, (short) SaveData.selectedCar, carSheet.toTexture(), terrain, terrain[0], RenderHelper.world, trackInf);
            // Only a ghost course takes a run; a null raceData leaves it with no ghost.
            if (StageLoader.course instanceof GhostStage) {
                ((GhostStage) StageLoader.course).setRun(raceData);
            }
            // The car is manual when transmissionFlag is false.
            StageLoader.playerCar.setManual(!SaveData.transmissionFlag);
            camera = new CameraActor(width, height);
            camera.setPerspective(10, 8192, 768);
            camera.setTarget(StageLoader.cars[0]);
            camera.setFollowBody(StageLoader.playerCar.getBody());
            // Camera mode 3 gets a higher and farther offset.
            if (StageLoader.playerCar.getCameraMode() == 3) {
                camera.setOffset(new Vector3D(0, 400, 1100));
            } else {
                camera.setOffset(new Vector3D(0, 250, 800));
            }
            effect = new Effect3D(null, 0, true, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The clock starts after loading, so the first update does not count loading time as race
        // time.
        lastTime = System.currentTimeMillis();
        carryTime = 0;
        rideTime = 0;
        ready = true;
    }

    private static int[] parseCode(String code) {
        int[] values = new int[3];
        int start = 0;
        for (int i = 0; i < 3; i++) {
            int end = code.indexOf(',', start);
            // Example: "3,1,5" gives {3, 1, 5}.
            values[i] = Integer.parseInt(end < 0 ? code.substring(start) : code.substring(start, end));
            start = end + 1;
        }
        return values;
    }

    public void reset() {
        ready = false;
        handOver = false;
        camera = null;
        effect = null;
        StageLoader.releaseStage();
        System.gc();
    }

    public boolean isReady() {
        // Also true while a handover is due, although nothing was loaded.
        return ready || handOver;
    }

    public void update(int keys) {
        if (handOver) {
            host.setScreen(previewScreen);
            return;
        }
        if (!ready) {
            return;
        }
        // Checked before input and stepping, so leaving runs no further step.
        if ((keys & SceneHost.SOFT_LEFT) != 0) {
            leave();
            return;
        }
        game.PlayerCar car = StageLoader.playerCar;
        // Steering comes from held keys: left and right together cancel to 0.
        int held = host.getKeyStates() | keys;
        int steer = ((held & GameCanvas.RIGHT_PRESSED) != 0 ? 1 : 0)
                - ((held & GameCanvas.LEFT_PRESSED) != 0 ? 1 : 0);
        car.setInput((held & GameCanvas.UP_PRESSED) != 0, (held & GameCanvas.DOWN_PRESSED) != 0, steer,
                (held & GameCanvas.FIRE_PRESSED) != 0);
        // Gear shifts read only the keys argument.
        if ((keys & GameCanvas.GAME_B_PRESSED) != 0) {
            car.shift(1);
        }
        if ((keys & GameCanvas.GAME_A_PRESSED) != 0) {
            car.shift(-1);
        }
        long now = System.currentTimeMillis();
        // Example: 130 ms since the last frame with nothing carried gives two steps and leaves 30
        // ms.
        carryTime += now - lastTime;
        lastTime = now;
        // The scene always moves in 50 ms steps; at most four per frame.
        for (int i = 0; i < 4 && carryTime >= 50; i++) {
            carryTime -= 50;
            step();
            // A finished course ends the frame at once: no further steps and no drawing.
            if (StageLoader.course != null && !StageLoader.course.isRunning()) {
                finish(StageLoader.course.won);
                return;
            }
        }
        // Wall time beyond the four-step cap is dropped, not caught up. After a 500 ms stall, four
        // steps use 200 ms and the 300 ms left is reset to 0.
        if (carryTime > 200) {
            carryTime = 0;
        }
        draw(car);
    }

    /** One 50 ms step of the whole race. */
    void step() {
        rideTime += 50;
        Vector3D player = StageLoader.playerCar.getBody();
        if (StageLoader.trafficCars != null) {
            for (int i = 0; i < StageLoader.trafficCars.length; i++) {
                // Rounds the player's position to the nearest 4096-unit cell, as RenderHelper
                // does: x = 6000 gives (8048 >> 12) = 1.
                StageLoader.trafficCars[i].keepNear((player.x + 2048) >> 12, (player.z + 2048) >> 12);
            }
        }
        if (StageLoader.obstacles != null) {
            for (int i = 0; i < StageLoader.obstacles.length; i++) {
                StageLoader.obstacles[i].tick();
            }
        }
        // Traffic and obstacles move first, then the scene, and the course judges the result last.
        StageLoader.scene.step(50L);
        if (StageLoader.course != null) {
            StageLoader.course.step(50L);
        }
    }

    private void draw(game.PlayerCar car) {
        graphics.setColor(0x6080a0);
        graphics.fillRect(0, 0, width, height);
        graphics3D.bind(graphics);
        camera.update(50L);
        // The city is flushed before the cars, the combined model and the boost flame go into a
        // second flush.
        RenderHelper.render(camera, graphics3D, effect);
        graphics3D.flush();
        StageLoader.cars[0].render(camera, graphics3D, effect);
        if (StageLoader.combined != null) {
            StageLoader.combined.render(camera, graphics3D, effect);
        }
        if (car.isBoosting()) {
            car.getFlame().render(camera, graphics3D, effect);
        }
        graphics3D.flush();
        graphics3D.release(graphics);
        // Course time when there is a course, else the time counted by steps.
        long time = StageLoader.course != null ? StageLoader.course.time : rideTime;
        graphics.setFont(SaveData.smallFont);
        graphics.setColor(0xffffff);
        graphics.drawString(formatTime(time), 4, 4, 0);
        graphics.drawString(car.getSpeedKmh() + " km/h  " + car.getGear(), width - 4, 4, Graphics.TOP | Graphics.RIGHT);
        if (StageLoader.course != null) {
            StageLoader.course.draw(graphics, width, height);
        }
    }

    static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Example: 83456 ms gives 83 s and 45 hundredths, shown as "1:23.45".
        long hundredths = ms % 1000 / 10;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60 + "." + (hundredths < 10 ? "0" : "") + hundredths;
    }

    /** The left soft key: free ride counts as done, any other race as lost. */
    private void leave() {
        // Online always goes to the lobby; an offline race other than free ride returns to the
        // menu with no result.
        if (raceType == 0 && !online) {
            finish(true);
        } else if (online) {
            lobby.setUiState(RaceLobby.STATE_RANK_FLAG);
            host.setScreen(lobby);
        } else {
            host.setScreen(menuScreen);
        }
    }

    private void finish(boolean won) {
        if (online) {
            if (won) {
                // Online wins hand the time and the recorded run to the lobby; this cast needs the
                // online course to be a GhostStage.
                lobby.setReplay(StageLoader.course.time, ((GhostStage) StageLoader.course).getRecording());
                lobby.setUiState(RaceLobby.STATE_DONE_FLAG);
            } else {
                lobby.setUiState(RaceLobby.STATE_RANK_FLAG);
            }
            host.setScreen(lobby);
            return;
        }
        // An offline loss returns to the menu with nothing recorded.
        if (!won) {
            host.setScreen(menuScreen);
            return;
        }
        CarPreviewScreen.carType = SaveData.selectedCar;
        ImageTexture carSheet = new ImageTexture("/data/all_cars.bmp");
        carSheet.setColors(SaveData.selectedTrack, SaveData.selectedCourse);
        // The preview screen gets the player's car and the recoloured sheet in shared slot 1.
        CarPreviewScreen.sharedTextures[1] = carSheet.toTexture();
        if (raceType > 0) {
            long time = StageLoader.course.time;
            // 0 means no time yet. A stored 0 takes 59000, and a stored 61000 is replaced by 59000
            // but not by 62000.
            if (SaveData.bestTimes[raceType - 1] == 0 || time < SaveData.bestTimes[raceType - 1]) {
                SaveData.bestTimes[raceType - 1] = time;
            }
        }
        previewScreen.setLevel(raceType, false);
        host.setScreen(previewScreen);
    }
}
