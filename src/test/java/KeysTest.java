/*
 * Drives GameCanvas's key callbacks directly and reads its static keysPressed mask. Each test
 * starts at the main menu. Afterwards it restores key table 1 and clears input, because both are
 * static and would otherwise carry into later tests. The tests cover the three code tables, the
 * digit keys, the input lock, a key released before any frame, and a held key acting only once.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** toKeyMask's tables, the input lock, early releases and edge detection. */
public class KeysTest extends MidletTestCase {

    @Before
    public void toMenu() {
        openMainMenu();
    }

    @After
    public void firstTable() {
        GameCanvas.keyTable = 1;
        GameCanvas.clearInput();
    }

    /**
     * Feeds each code without a release and expects keysPressed to equal exactly that code's mask,
     * so each press replaces the last mask; an unmapped code, such as -8 in table 1, must give 0.
     */
    private void assertMasks(int keyTable, int[] codes, int[] masks) {
        GameCanvas.keyTable = keyTable;
        for (int i = 0; i < codes.length; i++) {
            game.keyPressed(codes[i]);
            assertEquals("table " + keyTable + ", code " + codes[i], masks[i], GameCanvas.keysPressed);
        }
    }

    @Test
    public void eachTableAndTheDigitsGiveTheirMasks() {
        int up = GameCanvas.keyUp, down = GameCanvas.keyDown, left = GameCanvas.keyLeft;
        int right = GameCanvas.keyRight, select = GameCanvas.keySelect, softL = GameCanvas.keySoftLeft, softR = GameCanvas.keySoftRight;
        assertMasks(1, new int[] {-1, -2, -3, -4, -5, -6, -7, -8}, new int[] {up, down, left, right, select, softL, softR, 0});
        assertMasks(2, new int[] {-1, -2, -5, -6, -20, -21, -22, -3}, new int[] {up, left, right, down, select, softL, softR, 0});
        assertMasks(3, new int[] {-1, -2, -3, -4, -5, -21, -22, -6}, new int[] {up, down, left, right, select, softL, softR, 0});
        assertMasks(1, new int[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*'}, new int[] {
            GameCanvas.keyNum0, GameCanvas.keyNum1, GameCanvas.keyNum2, GameCanvas.keyNum3, GameCanvas.keyNum4,
            GameCanvas.keyNum5, GameCanvas.keyNum6, GameCanvas.keyNum7, GameCanvas.keyNum8, GameCanvas.keyNum9,
            GameCanvas.keyPound, GameCanvas.keyStar});
        // The test needs only the direction or select bit here, so it uses a bitwise and; equality
        // would also require every other bit in the mask to match.
        int[] digits = {'2', '8', '4', '6', '5'};
        int[] moves = {up, down, left, right, select};
        for (int i = 0; i < digits.length; i++) {
            game.keyPressed(digits[i]);
            assertTrue("digit " + (char) digits[i], (GameCanvas.keysPressed & moves[i]) != 0);
        }
    }

    @Test
    public void lockedInputDropsPressesRepeatsAndTaps() {
        // Each call to frame() counts the two-tick lock down by one, so the press, repeat and tap
        // are all dropped, and after two frames select opens state 5.
        GameCanvas.setInputLock(2);
        game.keyPressed(SELECT);
        game.keyRepeated(SELECT);
        game.pointerPressed(40, 225);
        assertEquals(0, GameCanvas.keysPressed);
        frames(2);
        press(SELECT);
        assertEquals(5, game.gameState);
    }

    @Test
    public void aKeyReleasedBeforeAnyFrameStillCounts() {
        game.keyPressed(SELECT);
        game.keyReleased(SELECT);
        frame();
        assertEquals(5, game.gameState);
    }

    /** A held key acts once; a game handler clears input, so there each repeat acts again. */
    @Test
    public void aHeldKeyActsOnceUntilPressedAgain() {
        game.keyPressed(DOWN);
        frames(3);
        game.keyRepeated(DOWN);
        frame();
        assertEquals(1, game.menuIndex);
        game.keyReleased(DOWN);
        frame();
        press(DOWN);
        assertEquals(2, game.menuIndex);
        startMode(1);
        game.cursorCol = 0;
        game.keyPressed(RIGHT);
        frame();
        game.keyRepeated(RIGHT);
        frame();
        assertEquals(2, game.cursorCol);
        game.keyReleased(RIGHT);
    }
}
