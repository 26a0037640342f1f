import java.io.IOException;

import com.mascotcapsule.micro3d.v3.Texture;

import engine.AssetLoader;

/**
 * The bytes of an 8-bit BMP whose palette can be recoloured before it becomes a texture.
 */
public class ImageTexture {
    /** Colours (0xRRGGBB) that setColors picks from. */
    private static final int[] COLORS = {
        0xc01010, 0x1040c0, 0x10a030, 0xe0c010, 0xf0f0f0, 0x202020, 0xe07010, 0x8020a0
    };
    /** Palette entries per recoloured colour, dark to full. */
    private static final int SHADES = 16;

    private final byte[] bytes;

    public ImageTexture(String bmpPath) {
        try {
            bytes = AssetLoader.load(bmpPath);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Palette entries 0 to 15 become shades of colour a, entries 16 to 31 shades of colour b
     * (both taken from the colour table, modulo its size).
     */
    public void setColors(int a, int b) {
        int palette = 14 + (bytes[14] & 0xff) + ((bytes[15] & 0xff) << 8);
        shade(palette, COLORS[a % COLORS.length]);
        shade(palette + SHADES * 4, COLORS[b % COLORS.length]);
    }

    private void shade(int at, int rgb) {
        for (int i = 0; i < SHADES; i++) {
            int p = at + i * 4;
            // BMP palette entries are blue, green, red, reserved
            bytes[p] = (byte) ((rgb & 0xff) * (i + 1) / SHADES);
            bytes[p + 1] = (byte) (((rgb >> 8) & 0xff) * (i + 1) / SHADES);
            bytes[p + 2] = (byte) (((rgb >> 16) & 0xff) * (i + 1) / SHADES);
        }
    }

    public Texture toTexture() {
        return new Texture(bytes, true);
    }
}
