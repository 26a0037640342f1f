/*
 * Builds small menus from the ui classes on one 176×208 image and checks focus, soft keys, page
 * commands, list box scrolling and language switching, by counting action runs or comparing
 * painted pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.*;

public class MenuTest {
    /**
     * Action that counts its runs; setting enabled to false is how the focus test makes an item
     * unselectable.
     */
    static class Count implements Action {
        int runs;
        boolean enabled = true;

        public void run() {
            runs++;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    static Image image;
    static Graphics g;
    static ScreenContext ctx;

    /**
     * One emulator, image and graphics for all tests, so each paint draws over the previous test's
     * pixels.
     */
    @BeforeClass
    public static void setUp() {
        Emulator.start();
        image = Image.createImage(176, 208);
        g = image.getGraphics();
        ctx = new ScreenContext(1);
    }

    /**
     * Reads the whole image as ints so two paints can be compared pixel for pixel.
     */
    static int[] pixels() {
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    @Test
    public void focusSkipsDisabledItem() {
        Count a = new Count(), locked = new Count(), c = new Count();
        locked.enabled = false;
        MenuController menu = new MenuController();
        Layer page = new Layer();
        Group group = new ScrollGroup(176, 100, 0, 45, g);
        group.add(new MenuItem(ctx, 6, g, a));
        group.add(new MenuItem(ctx, 7, g, locked));
        group.add(new MenuItem(ctx, 8, g, c));
        page.add(group);
        menu.addPage(page);
        menu.layout();
        // Focus starts on the first item, so one moveDown must pass the disabled item and land on
        // the third.
        menu.moveDown();
        menu.select();
        assertEquals(0, locked.runs);
        assertEquals(1, c.runs);
    }

    @Test
    public void softKeyRunsItsButton() {
        Count left = new Count(), right = new Count();
        MenuController menu = new MenuController();
        Layer page = new Layer();
        page.add(new Button(g, "/data/soft_back.png", 10, 190, (short) 0, left));
        page.add(new Button(g, "/data/soft_haken.png", 156, 190, (short) 2, right));
        menu.addPage(page);
        menu.layout();
        // Soft key 2 must run only the button created with key 2.
        menu.pressSoftKey((short) 2);
        assertEquals(0, left.runs);
        assertEquals(1, right.runs);
    }

    @Test
    public void menuCommandShowsPage() {
        Count onSecond = new Count();
        MenuController menu = new MenuController();
        Layer first = new Layer(), second = new Layer();
        first.add(new MenuItem(ctx, 0, g, new MenuCommand(menu, 1)));
        second.add(new MenuItem(ctx, 1, g, onSecond));
        menu.addPage(first);
        menu.addPage(second);
        menu.layout();
        // Selecting the first page's command shows page 1, whose only item the next select runs.
        menu.select();
        assertEquals(1, menu.currentPage());
        menu.select();
        assertEquals(1, onSecond.runs);
    }

    @Test
    public void listBoxScrollsLongText() {
        Count after = new Count();
        MenuController menu = new MenuController();
        Layer page = new Layer();
        Group group = new ScrollGroup(176, 150, 0, 40, g);
        // Text 26 in an 80×30 box scrolls, so moveDown and select stay inside the list box and the
        // item after it must not run.
        group.add(new ListBox(g, ctx, 26, 0, 0, 80, 30, 0xffffff, 0x961c19));
        group.add(new MenuItem(ctx, 4, g, after));
        page.add(group);
        menu.addPage(page);
        menu.layout();
        menu.paint();
        int[] before = pixels();
        menu.moveDown();
        menu.select();
        menu.paint();
        assertEquals(0, after.runs);
        // The second paint must differ because the list box's text moved.
        assertFalse(java.util.Arrays.equals(before, pixels()));
    }

    @Test
    public void languageSwitchChangesTexts() {
        ScreenContext texts = new ScreenContext(0);
        MenuItem exit = new MenuItem(texts, 4, g, new Count());
        Layer page = new Layer();
        page.add(exit);
        MenuController menu = new MenuController();
        menu.addPage(page);
        menu.layout();
        menu.paint();
        int[] german = pixels();
        java.util.HashSet first = new java.util.HashSet();
        // Each of the six languages must give a different text 0 and a non-empty text 104.
        for (int lang = 0; lang < 6; lang++) {
            texts.setLanguage(lang);
            first.add(texts.get(0));
            assertTrue(texts.get(104).length() > 0);
        }
        assertEquals(6, first.size());
        texts.setLanguage(1);
        assertEquals("Exit", texts.get(4));
        // Clears the image so the repaint shows only the language 1 text.
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        menu.paint();
        assertFalse(java.util.Arrays.equals(german, pixels()));
    }
}
