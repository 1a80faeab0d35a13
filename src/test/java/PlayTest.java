/*
 * Plays through the game loop by pressing keys and touches on the canvas and by writing its fields
 * directly, then waits on the game thread with Phone.waitFor and Phone.ticks. NAME_ASCENDING fixes
 * the order, and job09 depends on this: it resumes the game that job08 saved, with a score of 40.
 * Resetting fields such as opponentCount first, then letting one tick pass before staging a case,
 * keeps the running thread from acting on a half-built setup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game from NEW GAME to MISSION COMPLETED, pause and resume, and the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @Test
    public void job03_aNewGameStartsLevelOneWithThreeLives() {
        GameCanvas game = Phone.newGame();
        assertEquals(1, game.level);
        assertEquals(3, game.lives);
        assertEquals(0, game.score);
        // The clock starts at 2000 and drops by one each tick, so a few ticks may already have
        // passed by the time it is read.
        assertTrue(game.timeLeft > 1990 && game.timeLeft <= 2000);
    }

    @Test
    public void job04_thePlayerWalksTurnsAndFightsWhileMummiesComeAndTheClockRuns() {
        GameCanvas game = Phone.newGame();
        int clock = game.timeLeft;
        game.keyPressed(-4);
        Phone.waitFor("walking right", () -> game.distance >= 10);
        assertTrue(game.scrollX < 0);
        game.keyReleased(-4);
        // Two ticks let the walk settle after the key is released; over the next three ticks the
        // distance must not change.
        Phone.ticks(game, 2);
        int distance = game.distance;
        Phone.ticks(game, 3);
        assertEquals(distance, game.distance);

        game.keyPressed(-3);
        game.keyReleased(-3);
        // Key -3 sets direction -1; key 49 sets the punch, 3, and the punch returns to -1 once it
        // ends.
        assertEquals(-1, game.direction);
        game.keyPressed(49);
        assertEquals(3, game.direction);
        Phone.waitFor("the punch to end", () -> game.direction == -1);
        game.pointerPressed(220, 370);
        Phone.waitFor("the touch arrow to walk", () -> game.distance > distance);
        game.pointerReleased(220, 370);
        // Letting go of the touch arrow at (220, 370) sets direction 0, and the kick, key 50,
        // returns to that value once it ends.
        assertEquals(0, game.direction);
        game.keyPressed(50);
        assertEquals(4, game.direction);
        Phone.waitFor("the kick to end", () -> game.direction == 0);
        game.pointerPressed(150, 370);
        assertEquals(2, game.direction);

        // Jumping to distance 50 is enough for a mummy to appear, and by then the clock has
        // dropped below its starting value.
        game.distance = 50;
        Phone.waitFor("a mummy", () -> game.opponentCount > 0);
        assertTrue(game.timeLeft < clock);
    }

    @Test
    public void job05_damageOrTheClockTakesALifeAndRestartsTheLevel() {
        GameCanvas game = Phone.newGame();
        game.playerX = 130;
        game.damage = 50;
        // Damage of 50 takes a life and sets missionFailed; the restart that follows clears
        // damage, puts the player back at x 80 and refills the clock.
        Phone.waitFor("a life to go", () -> game.lives == 2);
        assertTrue(game.missionFailed);
        Phone.waitFor("the level to restart", () -> !game.exiting);
        assertEquals(0, game.damage);
        assertEquals(80, game.playerX);
        assertTrue(game.timeLeft > 1990);

        // A clock at 1 runs out on the next tick, which costs a life just as damage does.
        game.timeLeft = 1;
        Phone.waitFor("a life to go", () -> game.lives == 1);
        assertTrue(game.missionFailed);
    }

    @Test
    public void job06_fillingTheDragonsBarWinsTheStageAndMovesToTheNextLevel() {
        GameCanvas game = Phone.newGame();
        Phone.reachDragon(game);
        // Energy 40 leaves the dragon's bar close to full, so repeated punches, one every 20 ms,
        // win the stage within the wait.
        game.energy = 40;
        game.damage = 0;
        Phone.waitFor("the stage to be won", () -> {
            game.keyPressed(49);
            Phone.sleep(20);
            return game.stageWon;
        });
        assertEquals(1000, game.score);
        assertEquals(2, game.level);
        Phone.waitFor("the stage to end", () -> game.exiting);
        // Read once the stage is exiting, timeLeft is the bonus that gets added; the score becomes
        // 1000 plus that value when the next level starts.
        int timeLeft = game.timeLeft;
        Phone.waitFor("the next level", () -> !game.exiting);
        assertEquals(1000 + timeLeft, game.score);
        assertEquals(0, game.distance);
        // The next level resets the scenery, moving the first ped back to x 240, and clears the
        // boss fight.
        assertEquals(240, game.scenery.pedX[0]);
        assertFalse(game.bossFight);
    }

    @Test
    public void job07_winningLevelFiveShowsMissionCompleted() {
        // newGameOn sets level 5 and marks resources unloaded, so the level's images load on the
        // next frame.
        GameCanvas game = Phone.newGameOn(5);
        game.score = 5000;
        Phone.reachDragon(game);
        game.energy = 50;
        Phone.holdAttack(game, 2);
        MissionCompleteScreen done = Phone.waitShown(MissionCompleteScreen.class);
        assertTrue(game.gameEnded);
        // 5000 plus 1000 for the dragon is already 6000, so a score above 6000 shows the time
        // bonus was added too.
        assertTrue(game.score > 6000);
        done.paint(Image.createImage(240, 400).getGraphics());

        done.keyPressed(-6);
        // The ended game is not offered as RESUME.
        assertEquals("NEW GAME, INFO", Phone.items(Phone.waitShown(MenuScreen.class)));
    }

    @Test
    public void job08_theRightSoftKeySavesTheGameAndTheMenuOffersResume() {
        GameCanvas game = Phone.newGame();
        game.keyPressed(-4);
        Phone.waitFor("walking right", () -> game.distance >= 10);
        game.keyReleased(-4);
        game.score = 40;
        game.keyPressed(-7);
        assertEquals("RESUME, NEW GAME, INFO", Phone.items(Phone.waitShown(MenuScreen.class)));
        byte[] saved = RecordStoreUtil.readSaveData(5);
        // Byte 5 of the save record is 1 and byte 39 holds the score, 40.
        assertEquals(1, saved[5]);
        assertEquals(40, saved[39]);
    }

    @Test
    public void job09_touchingResumeBringsTheSavedGameBack() {
        // Runs after job08 and relies on its save, so the main menu still lists RESUME.
        MenuScreen menu = Phone.mainMenu();
        assertEquals("RESUME, NEW GAME, INFO", Phone.items(menu));
        GameCanvas game = Phone.midlet.game;
        int distance = game.distance;
        // These fields are cleared only to prove that resuming brings them back from the record
        // store rather than leaving the objects as they were.
        game.distance = 0;
        game.score = 0;
        game.lives = 0;
        // A touch at y 82 falls in the first slot, RESUME.
        menu.pointerPressed(120, 82);
        Phone.waitShown(GameCanvas.class);
        assertEquals(distance, game.distance);
        assertEquals(40, game.score);
        assertEquals(3, game.lives);
        // After a resume the save record shrinks to a single byte.
        assertEquals(1, RecordStoreUtil.readSaveData(5).length);
    }

    @Test
    public void rule_aMummyDiesOnlyToAnAttackFacingIt() {
        GameCanvas game = Phone.newGame();
        // {side the mummy comes from (0 right, 1 left), the player's attack, killed}
        int[][] cases = {{0, 2, 1}, {0, 3, 0}, {1, 5, 1}, {1, 4, 0}};
        for (int[] c : cases) {
            game.opponentCount = 0;
            Phone.ticks(game, 1);
            int score = game.score;
            game.damage = 0;
            // Damage and contact ticks are cleared so that a case that does not kill starts from
            // zero and must show new damage.
            game.contactTicks = 0;
            Phone.holdAttack(game, c[1]);
            game.opponentType[0] = (byte) c[0];
            game.opponentState[0] = 0;
            game.opponentX[0] = c[0] == 0 ? -121 : 66;
            // The count is written last, so the game thread only sees the mummy once its type,
            // state and position are set.
            game.opponentCount = 1;
            if (c[2] == 1) {
                // A kill adds exactly 10 to the score and does no damage to the player.
                Phone.waitFor("the mummy to die", () -> game.score == score + 10);
                assertEquals(0, game.damage);
            } else {
                // Eight ticks of contact without a kill leave the score and the mummy's state as
                // they were and do cause damage.
                Phone.ticks(game, 8);
                assertEquals(score, game.score);
                assertEquals(0, game.opponentState[0]);
                assertTrue(game.damage > 0);
            }
        }

        // the second of two mummies is killed: it goes, the one still walking stays
        game.opponentCount = 0;
        Phone.ticks(game, 1);
        Phone.holdAttack(game, 2);
        game.opponentType[0] = 1;
        game.opponentState[0] = 1;
        game.opponentX[0] = 0;
        game.opponentType[1] = 0;
        game.opponentState[1] = 0;
        game.opponentX[1] = -121;
        game.opponentCount = 2;
        // When only slot 1 is removed, slot 0 must keep its type and state, so the removal leaves
        // earlier entries in place.
        Phone.waitFor("the killed mummy to go", () -> game.opponentCount == 1);
        assertEquals(1, game.opponentType[0]);
        assertEquals(1, game.opponentState[0]);
    }

    @Test
    public void rule_fromLevelThreeTheDragonThrowsWeaponsThatHurtOrScore() throws Exception {
        GameCanvas game = Phone.newGameOn(3);
        game.distance = 500;
        // The chain picture has to be loaded as well as the boss fight begun before a throw is
        // forced.
        Phone.waitFor("the dragon", () -> game.bossFight && Phone.get(game, "chainImage") != null);
        game.damage = 0;
        int score = game.score;
        // Setting attackPicked with attackState 2 makes the dragon throw a chain; left alone, it
        // reaches the player, does damage and leaves the score unchanged.
        game.attackPicked = true;
        game.attackState = 2;
        Phone.waitFor("a chain", () -> (Byte) Phone.get(game, "fireCount") > 0);
        Phone.waitFor("the chain to arrive", () -> (Byte) Phone.get(game, "fireCount") == 0);
        assertTrue(game.damage > 0);
        assertEquals(score, game.score);

        Phone.holdAttack(game, 2);
        game.attackPicked = true;
        game.attackState = 2;
        Phone.waitFor("a chain", () -> (Byte) Phone.get(game, "fireCount") > 0);
        Phone.waitFor("the chain to be hit", () -> (Byte) Phone.get(game, "fireCount") == 0);
        // A chain hit by the held attack raises the score in whole hundreds.
        assertTrue(game.score > score);
        assertEquals(0, (game.score - score) % 100);

        // the second of two chains arrives first: it goes, the other flies on
        int[] fireX = (int[]) Phone.get(game, "fireX");
        fireX[0] = 200;
        game.fireActive[0] = 1;
        fireX[1] = 0;
        game.fireActive[1] = 1;
        // fireCount is set through reflection with setByte, because Phone.get can only read a
        // field.
        java.lang.reflect.Field fireCount = GameCanvas.class.getDeclaredField("fireCount");
        fireCount.setAccessible(true);
        fireCount.setByte(game, (byte) 2);
        Phone.waitFor("the arrived chain to go", () -> (Byte) Phone.get(game, "fireCount") == 1);
        // The chain left at x 200 must still be flying after the one at x 0 is removed.
        assertTrue(fireX[0] > 150);
    }

    @Test
    public void rule_aSavedGameOnEveryLevelComesBackOnResumeWithItsScenery() {
        for (int level = 1; level <= 5; level++) {
            GameCanvas game = Phone.newGameOn(level);
            game.distance = 300;
            game.score = 1230 + level;
            game.lives = 2;
            // All nine mummy slots are filled at x -121 so that the save has to carry a full
            // opponent list.
            for (int i = 0; i < 9; i++) {
                game.opponentX[i] = -121;
            }
            game.opponentCount = 9;
            SceneryLayer scenery = game.scenery;
            int[][] all = {scenery.treeX, scenery.stoneX, scenery.pedX, scenery.trunkX, scenery.hutX, scenery.bushX,
                scenery.houseX, scenery.cloudY};
            for (int a = 0; a < all.length; a++) {
                for (int i = 0; i < all[a].length; i++) {
                    // Every scenery slot gets its own value, for example 100 - 7 * 2 - 3 * 1 = 83
                    // for pedX[1], so a restored array shows whether its own values came back.
                    all[a][i] = 100 - 7 * a - 3 * i;
                }
            }
            game.keyPressed(-7);
            MenuScreen menu = Phone.waitShown(MenuScreen.class);
            // After the save, the scenery is overwritten with 240 and the fields reset, so only
            // values read back from the record store can pass the asserts.
            for (int[] positions : all) {
                java.util.Arrays.fill(positions, 240);
            }
            game.level = 1;
            game.score = 0;
            game.distance = 0;
            game.opponentCount = 0;
            Phone.choose(menu, "RESUME");

            assertEquals(level, game.level);
            assertEquals(1230 + level, game.score);
            assertEquals(300, game.distance);
            assertEquals(2, game.lives);
            assertEquals(9, game.opponentCount);
            // For each level, the indexes into all of the scenery arrays whose positions the save
            // brings back; level 1, for example, restores treeX and stoneX.
            int[][] saved = {{0, 1}, {2, 3, 4}, {5}, {6, 1, 3}, {7, 3}};
            for (int a : saved[level - 1]) {
                for (int i = 0; i < all[a].length; i++) {
                    assertEquals("level " + level + " scenery " + a + "[" + i + "]", 100 - 7 * a - 3 * i, all[a][i]);
                }
            }
            // Waiting for the canvas lets the resumed game take the screen before the next pass
            // leaves it through Phone.mainMenu.
            Phone.waitShown(GameCanvas.class);
        }
    }
}
