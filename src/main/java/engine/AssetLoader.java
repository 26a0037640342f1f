/*
 * Static resource helpers: load() copies a class-path resource into a byte array, loadImage() uses
 * the platform image loader, and scale() maps sizes designed for a 176-pixel-wide screen.
 */
package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resources of the program.
 */
public final class AssetLoader {
    /** Width of the screen; scale() is relative to 176. */
    public static int screenWidth = 176;

    private AssetLoader() {
    }

    public static byte[] load(String path) throws IOException {
        InputStream in = AssetLoader.class.getResourceAsStream(path);
        // A missing resource becomes an IOException carrying its path.
        if (in == null) {
            throw new IOException(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static Image loadImage(String path) throws IOException {
        return Image.createImage(path);
    }

    public static int scale(int v) {
        // Multiplying first keeps precision; with screenWidth 240, scale(88) = 88*240/176 = 120.
        return v * screenWidth / 176;
    }
}
