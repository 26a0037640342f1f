/*
 * Loads the texts of a language from a UTF-8 resource into an array indexed by line and hands them
 * out by id. A new language replaces the array only after its whole file has been read.
 */
package ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The texts of the chosen language: /data/strings_N.txt (UTF-8), one line per text id.
 */
public class ScreenContext {
    private String[] texts;

    public ScreenContext(int language) {
        setLanguage(language);
    }

    /** Keeps the texts loaded before when the file cannot be read. */
    public void setLanguage(int language) {
        try {
            InputStream in = getClass().getResourceAsStream("/data/strings_" + language + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            Vector lines = new Vector();
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                // Lines split on LF, and CR is dropped, so CRLF files give the same texts.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A last line without a newline is kept, while a trailing newline adds no empty text.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
            String[] loaded = new String[lines.size()];
            lines.copyInto(loaded);
            // Assigned only at the end, so an IOException partway through leaves the old texts in
            // place.
            texts = loaded;
        } catch (IOException e) {
        }
    }

    public String get(int id) {
        // An id is the zero-based line number in the file.
        return texts[id];
    }
}
