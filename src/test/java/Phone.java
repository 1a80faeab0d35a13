import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's headless phone, one MIDlet per test JVM, and reads its screens. */
final class Phone {

    static TheWarrior2 midlet;
    static Displayable firstShown;

    static TheWarrior2 start() {
        // Headless is started once per JVM; later calls return the same MIDlet.
        if (midlet == null) {
            // The system class loader makes the MIDlet's classes the same ones the tests cast to
            // and read fields from.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "400", "TheWarrior2"});
            midlet = (TheWarrior2) MIDletBridge.getCurrentMIDlet();
            firstShown = shown();
        }
        return midlet;
    }

    static Displayable shown() {
        return midlet.display.getCurrent();
    }

    static boolean closed() {
        // A closed MIDlet has no context left in the bridge.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Fails the test after 20 seconds instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Displayable> T waitShown(Class<T> screen) {
        waitFor(screen.getName(), () -> screen.isInstance(shown()));
        return screen.cast(shown());
    }

    /** The main menu, reached the way a player leaves whatever screen is up. */
    static MenuScreen mainMenu() {
        start();
        waitFor("the splash to end", () -> !(shown() instanceof SplashScreen));
        if (shown() instanceof GameCanvas) {
            midlet.game.keyPressed(-7);
        } else if (shown() instanceof MissionCompleteScreen) {
            ((MissionCompleteScreen) shown()).keyPressed(-6);
        } else if (shown() instanceof ScrollTextScreen) {
            ((ScrollTextScreen) shown()).keyPressed(-6);
        }
        MenuScreen menu = waitShown(MenuScreen.class);
        // Each right soft key press goes up one menu level until the empty title of the main menu.
        while (!"".equals(get(menu, "title"))) {
            menu.keyPressed(-7);
        }
        return menu;
    }

    static String items(MenuScreen menu) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < menu.itemCount; i++) {
            all.append(i == 0 ? "" : ", ").append(menu.items[i].label);
        }
        return all.toString();
    }

    /** Moves the selection to an item with the arrow keys and presses FIRE. */
    static void choose(MenuScreen menu, String item) {
        // At most itemCount presses, so a missing item fails the assertion instead of looping on
        // the wrapping selection.
        for (int i = 0; i < menu.itemCount && !item.equals(menu.items[menu.selectedIndex].label); i++) {
            menu.keyPressed(-2);
        }
        assertEquals(item, menu.items[menu.selectedIndex].label);
        menu.keyPressed(-5);
    }

    static GameCanvas newGame() {
        choose(mainMenu(), "NEW GAME");
        return waitShown(GameCanvas.class);
    }

    /** A new game moved on to another level, whose images the next frame loads. */
    static GameCanvas newGameOn(int level) {
        GameCanvas game = newGame();
        game.level = (byte) level;
        // Clearing this makes the next frame load the images of the new level.
        game.resourcesLoaded = false;
        return game;
    }

    /** Waits for the game thread to have run n more ticks (the clock drops by one each tick). */
    static void ticks(GameCanvas game, int n) {
        // The clock drops by one per tick, so n ticks have passed once timeLeft has fallen by n.
        int from = game.timeLeft;
        waitFor(n + " ticks", () -> game.timeLeft <= from - n);
    }

    /** Holds an attack for many frames, as a player hammering the key would. */
    static void holdAttack(GameCanvas game, int direction) {
        // A negative timer keeps the attack going for many frames.
        game.actionTimer = -120;
        game.direction = (short) direction;
    }

    /** Takes the player past distance 500, waits for the dragon and walks up to it. */
    static void reachDragon(GameCanvas game) {
        game.distance = 500;
        waitFor("the dragon", () -> game.bossFight);
        game.keyPressed(-4);
        waitFor("the player to reach the dragon", () -> game.playerX > game.enemyX - 20);
        game.keyReleased(-4);
    }

    /** The lines a text page shows. */
    static String text(ScrollTextScreen page) {
        StringBuilder all = new StringBuilder();
        String[] lines = (String[]) get(page, "lines");
        // Only the first lineCount entries are lines; the array may be longer.
        for (int i = 0; i < (Integer) get(page, "lineCount"); i++) {
            all.append(lines[i]).append('|');
        }
        return all.toString();
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
