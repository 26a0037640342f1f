/*
 * Sets the game up once and saves settings when the MIDlet is destroyed. startApp loads the saved
 * settings and builds the shared strings, font and city map. It then creates the four screens on
 * one Graphics3D, Graphics and screen size, and wires them to each other before showing the menu.
 * pauseApp keeps no state.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.AssetLoader;
import engine.SceneHost;
import ui.ScreenContext;

/**
 * The MIDlet: loads the settings and the city map, builds and wires the screens and shows the
 * main menu.
 */
public class CCMIDlet extends MIDlet {
    SceneHost host = null;

    protected void startApp() {
        // startApp runs again after a pause, so a set host means the screens and map already exist
        // and are not rebuilt.
        if (host != null) {
            return;
        }
        SaveData.load();
        // Built after SaveData.load so it uses the saved language.
        SaveData.strings = new ScreenContext(SaveData.language);
        SaveData.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            RenderHelper.world = StageBuilder.build(new Texture[] {new Texture(AssetLoader.load("/data/ki_cars.bmp"), true)});
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        host = new SceneHost(this);
        Graphics graphics = host.getGraphics();
        int width = host.getWidth();
        int height = host.getHeight();
        AssetLoader.screenWidth = width;
        Graphics3D graphics3D = new Graphics3D();
        CarMenuScreen menu = new CarMenuScreen(host, graphics3D, graphics, width, height, SaveData.strings);
        CarPreviewScreen preview = new CarPreviewScreen(host, graphics3D, graphics, width, height, SaveData.strings);
        RaceLobby lobby = new RaceLobby(host, graphics3D, graphics, width, height, SaveData.strings);
        // The race screen is created last because the other screens' setScreens calls take it.
        RaceScreen race = new RaceScreen(host, graphics3D, graphics, width, height, menu, preview, lobby);
        // The race screen fills two of the menu's slots.
        menu.setScreens(race, preview, race, lobby);
        preview.setScreens(race, race, menu);
        lobby.setRaceScene(race);
        lobby.setResultScene(race);
        lobby.setMenuScene(menu);
        lobby.setSession(new Session(this));
        lobby.setApp(this, host);
        Display.getDisplay(this).setCurrent(host);
        host.setScreen(menu);
        host.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Only destroyApp stores the settings.
        SaveData.save();
    }
}
