import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 12 and 13: level select and the puzzle levels. */
public class PuzzleTest extends MidletTestCase {

    @Before
    public void toLevelSelect() {
        openMainMenu();
        press(SELECT);
        press(DOWN, 3);
        press(SELECT);
        assertEquals(11, game.gameState);
    }

    /** Presses a key and lets a page slide it starts run out. */
    private void step(int key, int times) {
        for (int n = 0; n < times; n++) {
            press(key);
            for (int i = 0; i < 20 && (game.slidingLeft || game.slidingRight); i++) {
                frame();
            }
        }
    }

    /** Four pages of nine; a level opens when the one before it is cleared; select plays it. */
    @Test
    public void levelSelectPagesAndOpensClearedLevels() {
        frame();
        assertEquals(1, game.selectedLevel);
        step(RIGHT, 3);
        assertEquals(1, game.levelPage);
        press(DOWN, 5);
        assertEquals(16, game.selectedLevel);
        press(SELECT);
        assertEquals("level 16 is locked", 11, game.gameState);
        step(LEFT, 1);
        assertEquals(0, game.levelPage);
        assertEquals(2, game.selectCol);
        step(RIGHT, 12);
        assertEquals(3, game.levelPage);
        assertEquals(2, game.selectCol);
        GameCanvas.levelCleared[35] = true;
        press(SELECT);
        assertEquals(0, game.gameState);
        assertEquals(36, game.currentLevel);
        GameCanvas.levelCleared[35] = false;
        toLevelSelect();
        press(SOFT_RIGHT);
        assertEquals(5, game.gameState);
        assertEquals(3, game.returnState);
    }

    private void playLevelOne() {
        press(SELECT);
        assertEquals(1, game.currentLevel);
        frames(20);
        pick();
        assertEquals("", stick());
    }

    /** Level 1 cleared with an empty stick wins, unlocks and saves level 2, and leads on to it. */
    @Test
    public void clearedBoardWithEmptyStickWins() throws Exception {
        playLevelOne();
        pick();
        assertEquals("", stick());
        press(LEFT);
        press(LEFT);
        assertEquals("a block stops the stick", 2, game.cursorCol);
        pick();
        assertEquals(12, game.gameState);
        assertTrue(GameCanvas.levelCleared[1]);
        RecordStore store = RecordStore.openRecordStore("game0", false);
        assertEquals(1, store.getRecord(1)[1]);
        press(SOFT_LEFT);
        assertEquals(0, game.gameState);
        assertEquals(2, game.currentLevel);
    }

    /** Items left on the stick when the board is cleared lose; retry plays the level again. */
    @Test
    public void itemsLeftOnTheStickLose() {
        playLevelOne();
        press(DOWN);
        pick();
        pick();
        assertEquals("5", stick());
        press(LEFT);
        pick();
        assertEquals(13, game.gameState);
        press(SOFT_LEFT);
        assertEquals(0, game.gameState);
        assertEquals(1, game.currentLevel);
        assertEquals("", stick());
        game.elapsedMs = 199990;
        frames(25);
        assertEquals("200 s lose", 13, game.gameState);
    }
}
