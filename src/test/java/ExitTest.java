/*
 * Walks the exit confirm from the main menu: the left soft key returns to the menu, and the right
 * soft key ends the MIDlet, which shows as its context disappearing from the bridge.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: exit confirm. */
public class ExitTest extends MidletTestCase {

    @Test
    public void exitConfirmGoesBackOrEndsTheMidlet() {
        openMainMenu();
        press(UP);
        press(SELECT);
        assertEquals(14, game.gameState);
        press(SOFT_LEFT);
        assertEquals(3, game.gameState);
        press(SELECT);
        assertEquals(14, game.gameState);
        assertNotNull(MIDletBridge.getMIDletContext(MyMIDlet.instance));
        press(SOFT_RIGHT);
        assertNull(MIDletBridge.getMIDletContext(MyMIDlet.instance));
    }
}
