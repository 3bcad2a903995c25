/*
 * Checks the in-game system menu and the status screen, both opened by soft keys during a round,
 * with the clock held while either is open. The system menu's six items are visited by counting
 * downs from the top: resume, restart, the music setting, help, about and the main menu. Help and
 * about return to it with their back keys. The status screen is checked by counting its ink, not
 * by reading its text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 14 and 15: the system menu and the status screen in a game. */
public class InGameMenusTest extends MidletTestCase {

    private void openSystemMenuItem(int item) {
        press(SOFT_LEFT);
        assertEquals(8, game.gameState);
        assertFalse("the clock is held", game.clockRunning);
        press(DOWN, item);
        press(SELECT);
    }

    @Test
    public void systemMenuResumesRestartsAndOpensItsScreens() {
        startMode(1);
        openSystemMenuItem(0);
        assertEquals(0, game.gameState);
        assertTrue(game.clockRunning);
        game.score = 500;
        openSystemMenuItem(1);
        assertEquals(0, game.gameState);
        assertEquals(0, game.score);
        openSystemMenuItem(2);
        assertEquals(4, game.gameState);
        frames(20);
        leaveMusicSetting();
        assertEquals(8, game.gameState);
        // Back in state 8 the cursor is on the first item again, so three downs reach help, and
        // later four reach about.
        press(DOWN, 3);
        press(SELECT);
        assertEquals(6, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(8, game.gameState);
        press(DOWN, 4);
        press(SELECT);
        assertEquals(7, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(8, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(0, game.gameState);
        openSystemMenuItem(5);
        assertEquals(3, game.gameState);
    }

    /** Pixels off the board's colour in the band where the status screen writes a value. */
    private int valueInk(int y) {
        // The band is 160 by 16 pixels, so 2560 in all; each pixel not in the board's colour
        // counts as ink, so a longer number gives a larger count.
        return 160 * 16 - countColour(80, y, 160, 16, 0xD9C49A);
    }

    @Test
    public void statusScreenShowsTheRoundAndHoldsTheClock() {
        startMode(2);
        game.score = 1;
        press(SOFT_RIGHT);
        assertEquals(9, game.gameState);
        int small = valueInk(115);
        game.score = 88888;
        frame();
        assertTrue("the score is shown", valueInk(115) > small);
        game.score = 1;
        press(SOFT_RIGHT);
        assertEquals(0, game.gameState);
        assertTrue(game.clockRunning);

        openMainMenu();
        // Mode item 3 leads to level select, and select there plays its first level, so the status
        // screen below belongs to a puzzle round.
        press(SELECT);
        press(DOWN, 3);
        press(SELECT);
        press(SELECT);
        frames(20);
        // At 1000 ms the seconds band holds a short value, and at 188000 ms it holds more ink; the
        // frames run in between must leave elapsedMs unchanged.
        game.elapsedMs = 1000;
        press(SOFT_RIGHT);
        small = valueInk(139);
        game.elapsedMs = 188000;
        frames(5);
        assertEquals("held", 188000, game.elapsedMs);
        assertTrue("the seconds are shown", valueInk(139) > small);
    }
}
