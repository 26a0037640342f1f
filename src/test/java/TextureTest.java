/*
 * Checks palette recolouring of BMP textures: ImageTexture.setColors shades two palette runs, and
 * a flashing ColoredFigureBinding puts a recoloured texture on its figure for one render and the
 * original on the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import engine.AssetLoader;
import engine.ColoredFigureBinding;
import engine.KeyframeActor;

public class TextureTest {
    /** Palette entry i of BMP bytes as 0xRRGGBB. */
    static int entry(byte[] bmp, int i) {
        // A BMP palette starts after the 14-byte file header and 40-byte info header, at byte 54,
        // with four bytes per entry stored blue, green, red, reserved.
        int p = 54 + i * 4;
        return (bmp[p + 2] & 0xff) << 16 | (bmp[p + 1] & 0xff) << 8 | (bmp[p] & 0xff);
    }

    @Test
    public void setColorsShadesTwoPaletteRuns() {
        ImageTexture sheet = new ImageTexture("/data/all_cars.bmp");
        sheet.setColors(0, 9);
        byte[] bmp = sheet.toTexture().getData();
        assertEquals(0xc01010, entry(bmp, 15));
        // Entry 0 is one sixteenth of entry 15 (0xc0 / 16 = 0x0c), and entry 32, past the second
        // run, stays 0.
        assertEquals(0x0c0101, entry(bmp, 0));
        assertEquals(0x1040c0, entry(bmp, 31));
        assertEquals(0, entry(bmp, 32));
    }

    @Test
    public void flashingSwapsThePaletteOnEveryOtherRender() throws Exception {
        Emulator.start();
        byte[] bmp = AssetLoader.load("/data/ki_cars.bmp");
        bmp[54] = (byte) 0xff; // entry 0 blue
        Texture texture = new Texture(bmp, true);
        Figure figure = new Figure(new byte[0]);
        figure.setTexture(texture);
        ColoredFigureBinding police = new ColoredFigureBinding(figure, texture, new int[] {0, 76}, 500);
        KeyframeActor actor = new KeyframeActor(176, 208);
        actor.update(0L);
        Graphics3D g3d = new Graphics3D();
        // The Graphics3D here throws in renderFigure unless bound, so it is bound to a 1 by 1
        // image's Graphics.
        g3d.bind(Image.createImage(1, 1).getGraphics());
        Effect3D effect = new Effect3D(null, 0, false, null);

        police.setFlashing(true);
        police.render(actor, g3d, effect);
        byte[] swapped = figure.getTextures()[0].getData();
        assertEquals(0, entry(swapped, 0));
        // Entries 0 and 76 of the texture now on the figure have traded colours.
        assertEquals(0xff, entry(swapped, 76));
        police.render(actor, g3d, effect);
        assertSame(texture, figure.getTextures()[0]);

        // out of sight (beyond radius + far plane) it is not drawn, so it does not flash
        police.setTransform(0, 0, 9000, 0);
        police.render(actor, g3d, effect);
        assertSame(texture, figure.getTextures()[0]);
    }
}
