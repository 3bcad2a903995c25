import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 18 and 19: pause when the canvas is hidden, and touch. */
public class PauseAndTouchTest extends MidletTestCase {

    @Test
    public void hiddenCanvasPausesAndAKeyResumesWithTheMusic() throws Exception {
        openMainMenu();
        press(DOWN);
        press(SELECT);
        frames(20);
        press(LEFT);
        leaveMusicSetting();
        startMode(2);
        assertEquals(Player.STARTED, game.bgm.player.getState());
        Display display = Display.getDisplay(MyMIDlet.instance);
        display.setCurrent(new Form("call"));
        for (int i = 0; i < 100 && game.gameState != 15; i++) {
            Thread.sleep(20);
        }
        assertEquals(15, game.gameState);
        assertEquals(Player.PREFETCHED, game.bgm.player.getState());
        display.setCurrent(game);
        for (int i = 0; i < 100 && game.paused; i++) {
            Thread.sleep(20);
        }
        holdLoop();
        assertEquals(15, game.gameState);
        press('0');
        assertEquals(0, game.gameState);
        assertTrue(game.musicOn);
        assertEquals(Player.STARTED, game.bgm.player.getState());
    }

    /** A pause on the help screen resumes there, and its back key still leads to the main menu. */
    @Test
    public void aPausedScreenKeepsItsWayBack() {
        openMainMenu();
        press(DOWN, 3);
        press(SELECT);
        game.hideNotify();
        press('0');
        assertEquals(6, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }

    /** The emulator restores a minimized window by calling startApp again; the game goes on. */
    @Test
    public void aResumeKeepsTheGameRunning() throws Exception {
        openMainMenu();
        assertEquals(3, game.gameState);
        game.paused = false;
        MyMIDlet.instance.startApp();
        Thread.sleep(300);
        assertFalse(game.paused);
        holdLoop();
        assertEquals(3, game.gameState);
    }

    /** The bottom strip's left third is the left soft key, the rest the right; its corner is 9. */
    @Test
    public void tapsActAsSoftKeysAndDiscard() {
        startMode(1);
        game.pointerPressed(40, 225);
        frame();
        assertEquals(8, game.gameState);
        press(SOFT_RIGHT);
        game.pointerPressed(150, 225);
        frame();
        assertEquals(9, game.gameState);
        press(SOFT_RIGHT);
        assertEquals(0, game.gameState);
        game.stickItems.addElement(new Scroller(0, 0, 1));
        game.pointerPressed(300, 225);
        frame();
        assertEquals("", stick());
    }
}
