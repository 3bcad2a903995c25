/*
 * Drives the game from its opening state through loading into state 1, then checks that the music
 * player started, sprites and images loaded, level 0 is marked cleared, and key 7 leads to state
 * 3.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: music prompt, loading, title, main menu. */
public class StartTest extends MidletTestCase {

    @Test
    public void musicPromptLoadsTheGameAndTitleOpensTheMenu() {
        assertEquals(-2, game.gameState);
        press(SOFT_LEFT);
        assertEquals(-1, game.gameState);
        // Frames run until loading leaves state -1, and a load that never finishes would hang this
        // loop.
        while (game.gameState == -1) {
            frame();
        }
        assertEquals(1, game.gameState);
        assertEquals(Player.STARTED, game.bgm.player.getState());
        assertNotNull(game.itemSprites[8]);
        assertNotNull(game.effectSprite);
        assertNotNull(game.imgPkeyPic);
        assertTrue(GameCanvas.levelCleared[0]);
        press('7');
        assertEquals(3, game.gameState);
    }
}
