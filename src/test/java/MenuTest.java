/*
 * Walks the menus from the splash onward, with arrow keys, soft keys and touch. It reads each
 * screen's items and text through Phone's reflection helpers and checks what the record store
 * holds. NAME_ASCENDING runs the tests in name order on one shared MIDlet, so each starts from the
 * screen the previous one left: job10 leaves a saved game behind, and the rule tests run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menus, the INFO pages and the record store, on a fresh phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Captured once in startTheGame, before any test can write a record, so the rule test can
     * check the store as a fresh install creates it.
     */
    static String firstRecords;

    @BeforeClass
    public static void startTheGame() {
        Phone.start();
        // Joins the four string records, the save record's length and its first byte into one
        // string that the rule test compares whole.
        firstRecords = RecordStoreUtil.readString(1) + RecordStoreUtil.readString(2) + RecordStoreUtil.readString(3)
                + RecordStoreUtil.readString(4) + RecordStoreUtil.readSaveData(5).length + RecordStoreUtil.readSaveData(5)[0];
    }

    /**
     * Reaching INFO through the main menu also asserts its four items, so each page test fails
     * early if the INFO list changes.
     */
    static MenuScreen info() {
        Phone.choose(Phone.mainMenu(), "INFO");
        MenuScreen menu = Phone.waitShown(MenuScreen.class);
        assertEquals("HIGH SCORE, HELP, ABOUT US, DISCLAIMER", Phone.items(menu));
        return menu;
    }

    static ScrollTextScreen page(String item) {
        Phone.choose(info(), item);
        return Phone.waitShown(ScrollTextScreen.class);
    }

    static int colourAt(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, so masking with 0xFFFFFF drops alpha and lets pictures with
        // different transparency compare by colour alone.
        return pixel[0] & 0xFFFFFF;
    }

    static int colourOf(String picture) {
        try {
            // Pixel (2, 1) is sampled from the picture itself, so the expected colour follows the
            // image file rather than being written into the test.
            return colourAt(Image.createImage(picture), 2, 1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void job01_theSplashHandsOverToTheMainMenu() {
        // The splash must be the first screen captured by Phone.start, before waitShown sees the
        // main menu replace it.
        assertTrue(Phone.firstShown instanceof SplashScreen);
        MenuScreen menu = Phone.waitShown(MenuScreen.class);
        assertEquals("NEW GAME, INFO", Phone.items(menu));
    }

    @Test
    public void job02_theMainMenuAnswersArrowsSoftKeysAndTouch() {
        MenuScreen menu = Phone.mainMenu();
        // Key -2 moves the selection down, from NEW GAME to INFO.
        menu.keyPressed(-2);
        assertEquals(1, menu.selectedIndex);
        Image screen = Image.createImage(240, 400);
        menu.paint(screen.getGraphics());
        // The row pitch is the font height plus 400 / 12, so with a 240 by 400 screen the second
        // button sits 33 pixels plus one font height below the first.
        int step = ((Font) Phone.get(menu, "font")).getHeight() + 400 / 12;
        // With INFO selected, the first row shows button1's colour and the second row button2's,
        // so the selected item is the one drawn with button2.
        assertEquals(colourOf("/button1.png"), colourAt(screen, 53, 40 + 25 + 1));
        assertEquals(colourOf("/button2.png"), colourAt(screen, 53, 40 + step + 25 + 1));
        menu.keyPressed(-6);
        assertEquals("HIGH SCORE, HELP, ABOUT US, DISCLAIMER", Phone.items(menu));
        // Inside INFO the right soft command turns from EXIT to BACK, and key -7 follows it back
        // to the main menu.
        assertEquals("BACK", ((Command) Phone.get(menu, "rightCommand")).getLabel());
        menu.keyPressed(-7);
        assertEquals("NEW GAME, INFO", Phone.items(menu));
        assertEquals("EXIT", ((Command) Phone.get(menu, "rightCommand")).getLabel());

        // A touch at y 137 falls in the second item's slot and opens INFO, and one at (210, 380)
        // in the bottom right corner acts as BACK.
        menu.pointerPressed(120, 137);
        assertEquals("HIGH SCORE, HELP, ABOUT US, DISCLAIMER", Phone.items(menu));
        menu.pointerPressed(210, 380);
        assertEquals("NEW GAME, INFO", Phone.items(menu));
    }

    @Test
    public void job10_highScoreShowsTheBestScoreKept() {
        ScrollTextScreen page = page("HIGH SCORE");
        // Each line of a page is followed by a bar, so a fresh store shows a single line reading 0
        // Points.
        assertEquals("0 Points |", Phone.text(page));

        GameCanvas game = Phone.newGame();
        game.score = 120;
        // Leaving a running game with -7 adds RESUME at the top of the main menu and raises the
        // kept high score to 120.
        game.keyPressed(-7);
        assertEquals("RESUME, NEW GAME, INFO", Phone.items(Phone.waitShown(MenuScreen.class)));
        assertEquals("120 Points |", Phone.text(page("HIGH SCORE")));
    }

    @Test
    public void job11_helpAboutAndDisclaimerShowWrappedTextThatScrolls() {
        ScrollTextScreen help = page("HELP");
        assertEquals("Help", Phone.get(help, "title"));
        assertTrue(Phone.text(help).startsWith("The Mission for Warrior is |to free Queen."));
        // Scrolling depends on lastVisible, which stays 0 until the page has been painted, so the
        // test waits for a paint before pressing keys.
        Phone.waitFor("the page to be drawn", () -> (Integer) Phone.get(help, "lastVisible") > 0);
        help.keyPressed(-2);
        help.keyPressed(-2);
        assertEquals(2, Phone.get(help, "firstLine"));
        help.keyPressed(-1);
        assertEquals(1, Phone.get(help, "firstLine"));

        // Key -6 leaves a page and returns to the INFO menu, whose title is INFO.
        help.keyPressed(-6);
        MenuScreen menu = Phone.waitShown(MenuScreen.class);
        assertEquals("INFO", Phone.get(menu, "title"));
        Phone.choose(menu, "ABOUT US");
        assertTrue(Phone.text(Phone.waitShown(ScrollTextScreen.class)).replace("|", "").contains("The Warrior 2 Version 1.0.0"));
        // Key -5 on the page object also leads back to the INFO menu.
        help.keyPressed(-5);
        Phone.choose(Phone.waitShown(MenuScreen.class), "DISCLAIMER");
        assertTrue(Phone.text(Phone.waitShown(ScrollTextScreen.class)).replace("|", "").startsWith("By running this application,"));

        help.keyPressed(-6);
        Phone.waitShown(MenuScreen.class).keyPressed(-7);
        // An empty title marks the main menu; Phone.mainMenu relies on this too when it presses -7
        // until the title is empty.
        assertEquals("", Phone.get(menu, "title"));
        Phone.sleep(300);
        // Painting the main menu after the screen changes have settled passes as long as drawing
        // raises nothing.
        menu.paint(Image.createImage(240, 400).getGraphics());
    }

    @Test
    public void job12_theSlotUnderTheLastItemOpensTheSoundSetting() {
        MenuScreen menu = Phone.mainMenu();
        // The array holds the slot heights for the first four rows; indexing it by itemCount
        // touches the empty row just below the last item, which opens SETTINGS.
        menu.pointerPressed(120, new int[] {82, 137, 187, 237}[menu.itemCount]);
        assertEquals("SETTINGS", Phone.get(menu, "title"));
        assertEquals("SOUND", Phone.items(menu));
        menu.keyPressed(-5);
        assertEquals("SOUND", Phone.get(menu, "title"));
        assertEquals("ON, OFF", Phone.items(menu));
        assertEquals(0, menu.selectedIndex);

        // Moving down to OFF and pressing FIRE stores its index, 1, in record 3 and returns to
        // SETTINGS; opening SOUND again preselects OFF.
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertEquals("1", RecordStoreUtil.readString(3));
        assertEquals("SETTINGS", Phone.get(menu, "title"));
        menu.keyPressed(-5);
        assertEquals(1, menu.selectedIndex);
        // Two presses of -7 climb from SETTINGS back to the main menu.
        menu.keyPressed(-7);
        menu.keyPressed(-7);
        assertEquals("", Phone.get(menu, "title"));
    }

    @Test
    public void rule_menuSelectionWrapsAtBothEnds() {
        MenuScreen menu = info();
        // With four INFO items, pressing up on the first item wraps to index 3, and pressing down
        // on the last wraps back to 0.
        menu.keyPressed(-1);
        assertEquals(3, menu.selectedIndex);
        menu.keyPressed(-2);
        assertEquals(0, menu.selectedIndex);

        // A menu built with null items must take arrow keys without failing and keep its selection
        // at 0.
        MenuScreen empty = new MenuScreen(Phone.midlet, Phone.midlet, null, "/icon.png");
        empty.keyPressed(-1);
        empty.keyPressed(-2);
        assertEquals(0, empty.selectedIndex);
    }

    @Test
    public void rule_recordStoreStartsAtZeroAndKeepsOnlyABeatenHighScore() {
        assertEquals("000010", firstRecords);
        // A second call with a lower score leaves 900 in place, so only a beaten high score is
        // written.
        RecordStoreUtil.initScores("Fight", 0, 900);
        RecordStoreUtil.initScores("Fight", 0, 300);
        assertEquals(900, RecordStoreUtil.readHighScore("Fight"));
    }

    @Test
    public void rule_wrapTextBreaksAtSpacesNewlinesAndInsideLongWords() {
        ScrollTextScreen page = new ScrollTextScreen(Phone.start(), "t");
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Each line is allowed the screen width less one M and 80 pixels of margin.
        int width = 240 - font.stringWidth("M") - 80;

        page.wrapText("one two\nthree");
        // The newline ends a line of its own and is dropped, while the last word gets the space
        // every line ends with.
        assertEquals("one two|three |", Phone.text(page));

        String words = "kill the mummies and the dragon that block the way to the Queen";
        page.wrapText(words);
        String[] lines = Phone.text(page).split("\\|");
        assertTrue(lines.length > 2);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line.trim()) <= width);
            // Every line ends with a space, and joining the lines rebuilds the text plus one
            // trailing space, so no character is lost or doubled.
            assertTrue(line, line.endsWith(" "));
        }
        assertEquals(words + " ", String.join("", lines));

        String word = "Aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
        // A word wider than a line must be cut inside the word; joining the pieces still rebuilds
        // it.
        page.wrapText(word);
        lines = Phone.text(page).split("\\|");
        assertTrue(lines.length > 2);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line.trim()) <= width);
        }
        assertEquals(word + " ", String.join("", lines));
    }
}
