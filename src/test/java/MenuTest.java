import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2 to 5 and 7: the main menu and the screens it opens. */
public class MenuTest extends MidletTestCase {

    @Before
    public void toMenu() {
        openMainMenu();
    }

    /** Up and down cycle six buttons; each opens its screen, by select or by the left soft key. */
    @Test
    public void mainMenuOpensItsSixScreens() {
        press(UP);
        assertEquals(5, game.menuIndex);
        press(DOWN);
        assertEquals(0, game.menuIndex);
        int[] opens = {5, 4, 10, 6, 7, 14};
        for (int item = 0; item < 6; item++) {
            openMainMenu();
            press(DOWN, item);
            press(item % 2 == 0 ? SELECT : SOFT_LEFT);
            assertEquals("item " + item, opens[item], game.gameState);
            if (item == 1) {
                frames(20);
                leaveMusicSetting();
            }
        }
    }

    /** Music setting: left plays the music, right stops it, select slides out to the menu. */
    @Test
    public void musicSettingSwitchesTheMusicAndReturns() {
        press(DOWN);
        press(SELECT);
        assertEquals(4, game.gameState);
        frames(20);
        press(LEFT);
        assertTrue(game.musicOn);
        assertEquals(Player.STARTED, game.bgm.player.getState());
        press(RIGHT);
        assertFalse(game.musicOn);
        assertEquals(Player.PREFETCHED, game.bgm.player.getState());
        leaveMusicSetting();
        assertEquals(3, game.gameState);
    }

    /** Help: down and up turn the pages, both ends stop, the right soft key goes back. */
    @Test
    public void helpTurnsItsPages() {
        press(DOWN, 3);
        press(SELECT);
        assertEquals(6, game.gameState);
        assertTrue(PagedText.hasNextPage());
        press(UP);
        assertFalse(PagedText.hasPrevPage());
        press(DOWN, 10);
        assertTrue(PagedText.hasPrevPage());
        assertFalse(PagedText.hasNextPage());
        press(UP, 10);
        assertFalse(PagedText.hasPrevPage());
        press(SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }

    /** About: the publisher text in black on the board; the right soft key goes back. */
    @Test
    public void aboutShowsItsTextAndGoesBack() {
        press(DOWN, 4);
        press(SELECT);
        assertEquals(7, game.gameState);
        assertTrue(countColour(60, 60, 200, 40, 0x000000) > 20);
        press(SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }

    /** Top scores: the timed mode's best in the upper half, the untimed mode's in the lower. */
    @Test
    public void topScoresShowBothModesBest() {
        GameCanvas.bestScoreNormal[0] = 88888;
        GameCanvas.bestScoreHard[0] = 0;
        press(DOWN, 2);
        press(SELECT);
        assertEquals(10, game.gameState);
        int upper = countColour(100, 90, 120, 14, 0xFFEB3B);
        int lower = countColour(100, 150, 120, 14, 0xFFEB3B);
        assertTrue(upper + " " + lower, lower > 0 && upper > 4 * lower);
        GameCanvas.bestScoreNormal[0] = 0;
        GameCanvas.bestScoreHard[0] = 88888;
        frame();
        assertTrue(countColour(100, 150, 120, 14, 0xFFEB3B) > 4 * countColour(100, 90, 120, 14, 0xFFEB3B));
        press(SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }
}
