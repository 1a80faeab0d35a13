/*
 * Forces the last life away with heavy damage, then checks that game over lasts, the score is kept
 * and a touch closes the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The last life lost: the game is over and a touch ends it. */
public class GameOverTest {

    @Test
    public void job05_losingTheLastLifeEndsInGameOverAndATouchClosesTheGame() {
        GameCanvas game = Phone.newGame();
        game.score = 60;
        game.lives = 1;
        game.damage = 50;
        Phone.waitFor("game over", () -> game.gameOver && game.exiting);
        Phone.waitFor("the score to be kept", () -> "60".equals(RecordStoreUtil.readString(2)));
        // Waiting past three and a half seconds shows that game over stays on screen until the
        // player touches it.
        Phone.sleep(3500);
        assertTrue(game.gameOver);
        assertEquals(0, game.lives);
        game.pointerPressed(120, 200);
        assertTrue(Phone.closed());
    }
}
