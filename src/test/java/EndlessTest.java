import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Jobs 9, 10, 11 and 16: the endless modes, their scoring, level up and score screen. */
public class EndlessTest extends MidletTestCase {

    /** No two equal items stand on each other; column 3 ends in a run of three 3s. */
    static final String[] BOARD = {"121212", "343434", "121212", "343434", "121312", "343334", "121312"};

    @Before
    public void resetBests() {
        GameCanvas.bestScoreNormal = new int[3];
        GameCanvas.bestScoreHard = new int[3];
    }

    private void clearColumnThree() {
        setBoard(BOARD);
        aim(3);
        pick();
        assertEquals("", stick());
        frames(25);
    }

    /** Timed mode: a run of three clears for 100 points, and 200 s end the round. */
    @Test
    public void timedGameScoresAClearAndEndsAtTheTimeLimit() {
        startMode(1);
        assertEquals(98, game.currentLevel);
        clearColumnThree();
        assertEquals(100, game.score);
        game.elapsedMs = 199990;
        frames(2);
        assertEquals(13, game.gameState);
    }

    /** Untimed mode: the clock does not end the round and 9 discards nothing. */
    @Test
    public void untimedGameHasNoTimeLimitAndNoDiscard() {
        startMode(2);
        assertEquals(99, game.currentLevel);
        game.elapsedMs = 199990;
        frames(5);
        assertEquals(0, game.gameState);
        assertEquals(199990, game.elapsedMs);
        setBoard(BOARD);
        aim(0);
        pick();
        assertEquals(1, stick().length());
        press(NINE);
        assertEquals(1, stick().length());
    }

    /** 9 empties the stick, then needs ten pickups before it works again. */
    @Test
    public void discardNeedsTenPickupsBetweenUses() {
        startMode(1);
        setBoard(BOARD);
        aim(0);
        pick();
        press(NINE);
        assertEquals("", stick());
        for (int i = 0; i < 10; i++) {
            setBoard(BOARD);
            aim(0);
            pick();
            if (i == 0) {
                press(NINE);
                assertEquals("1", stick());
            }
        }
        assertEquals("1", stick());
        press(NINE);
        assertEquals("", stick());
    }

    /** 100 for three, 400 for nine, and a tenth more for a clear within 5 s of the last. */
    @Test
    public void pointsGrowWithTheRunAndWithinTheComboWindow() {
        startMode(2);
        clearColumnThree();
        assertEquals(100, game.score);
        clearColumnThree();
        assertEquals(210, game.score);
        game.timerRemainMs = 0;
        frames(2);
        for (int i = 0; i < 6; i++) {
            game.stickItems.addElement(new Scroller(0, 0, 3));
        }
        clearColumnThree();
        assertEquals(610, game.score);
    }

    /** More than six items on the stick end the round. */
    @Test
    public void aSeventhItemOnTheStickEndsTheRound() {
        startMode(2);
        setBoard(BOARD);
        for (int i = 0; i < 6; i++) {
            game.stickItems.addElement(new Scroller(0, 0, 5 + i % 2));
        }
        aim(0);
        pick();
        assertEquals(13, game.gameState);
    }

    /** Job 11: past 20000 points the banner runs and the level rises; a new round starts at 0. */
    @Test
    public void levelRisesEach20000PointsOfARound() {
        startMode(1);
        game.score = 20001;
        frame();
        assertEquals(1, game.level);
        frames(60);
        assertFalse(game.bonusFlag);
        assertEquals(0, GameCanvas.inputLockTicks);
        press(SOFT_LEFT);
        press(DOWN);
        press(SELECT);
        assertEquals(0, game.gameState);
        assertEquals(0, game.score);
        assertEquals(0, game.level);
        game.random = new Random(1);
        frame();
        for (int col = 0; col < 6; col++) {
            for (int row = 0; row < 7; row++) {
                assertTrue(game.board[col][row].kind <= 4);
            }
        }
        game.score = 20001;
        frame();
        assertEquals(1, game.level);
        frames(60);
    }

    /** Job 16: a new best is saved for its mode and marked; then play again or go to the menu. */
    @Test
    public void scoreScreenSavesANewBestAndOffersAnotherRound() {
        startMode(1);
        clearColumnThree();
        game.elapsedMs = 200000;
        frames(2);
        assertEquals(13, game.gameState);
        assertEquals(100, GameCanvas.bestScoreNormal[0]);
        assertEquals(0, GameCanvas.bestScoreHard[0]);
        assertTrue(game.newRecordFlag);
        GameCanvas.bestScoreNormal[0] = 0;
        game.loadRecords();
        assertEquals("saved", 100, GameCanvas.bestScoreNormal[0]);
        press(SOFT_LEFT);
        assertEquals(0, game.gameState);
        assertEquals(0, game.score);
        assertFalse(game.newRecordFlag);
        game.elapsedMs = 200000;
        frames(25);
        assertEquals(13, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }
}
