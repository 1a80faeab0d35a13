/*
 * Checks that both ways of leaving keep the score: the phone destroying the MIDlet mid-level, and
 * EXIT on the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Leaving the game: the phone closing it mid-level, and EXIT on the main menu. */
public class ExitTest {

    @Test
    public void job13_exitKeepsTheHighScoreAndTheRunningGameAndCloses() {
        GameCanvas game = Phone.newGame();
        game.score = 70;
        Phone.midlet.destroyApp(true);
        assertEquals("70", RecordStoreUtil.readString(2));
        assertEquals(70, RecordStoreUtil.readSaveData(5)[39]);

        game.keyPressed(-7);
        MenuScreen menu = Phone.waitShown(MenuScreen.class);
        // The score is set only after the game has been left, yet record 2 reads 90 after EXIT, so
        // closing stores the game's current score.
        game.score = 90;
        menu.keyPressed(-7);
        assertTrue(Phone.closed());
        assertEquals("90", RecordStoreUtil.readString(2));
    }
}
