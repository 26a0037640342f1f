package engine;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

/**
 * A figure with flashing lights (the police car): while flashing, every other render draws it
 * with a texture whose palette has the colours of each pair of entries in colorRanges swapped.
 */
public class ColoredFigureBinding extends FigureBinding {
    private final Texture texture;
    private final int[] colorRanges;
    private Texture swapped;
    private boolean flashing;
    private boolean phase;

    public ColoredFigureBinding(Figure figure, Texture texture, int[] colorRanges, int radius) {
        super(figure, radius);
        this.texture = texture;
        this.colorRanges = colorRanges;
    }

    public void setFlashing(boolean on) {
        flashing = on;
        if (!on) {
            phase = false;
            figure.setTexture(texture);
        }
    }

    public boolean isFlashing() {
        return flashing;
    }

    protected void draw(Actor actor, Graphics3D g3d, Effect3D effect) {
        if (flashing) {
            phase = !phase;
            if (swapped == null) {
                swapped = new Texture(swapPalette(texture.getData()), true);
            }
            figure.setTexture(phase ? swapped : texture);
        }
        super.draw(actor, g3d, effect);
    }

    /** A copy of the 8-bit BMP bytes with the palette entries of each pair swapped. */
    private byte[] swapPalette(byte[] bmp) {
        byte[] out = new byte[bmp.length];
        System.arraycopy(bmp, 0, out, 0, bmp.length);
        int palette = 14 + (bmp[14] & 0xff) + ((bmp[15] & 0xff) << 8);
        for (int i = 0; i + 1 < colorRanges.length; i += 2) {
            int a = palette + colorRanges[i] * 4;
            int b = palette + colorRanges[i + 1] * 4;
            for (int k = 0; k < 3; k++) {
                byte t = out[a + k];
                out[a + k] = out[b + k];
                out[b + k] = t;
            }
        }
        return out;
    }
}
