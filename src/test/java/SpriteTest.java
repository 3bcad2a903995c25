/*
 * Checks MenuItem's frame timing on the effect animation, and Scroller's fall, by stepping each
 * directly rather than through a game frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Animation through MenuItem, and Scroller's fall. */
public class SpriteTest extends MidletTestCase {

    @Test
    public void animationLoopsFinishesAndDrawsItsFrames() {
        openMainMenu();
        MenuItem effect = new MenuItem(game.effectAnim);
        effect.setFrame(0);
        assertEquals(6, effect.getFrameLength());
        // Each frame lasts two ticks, so six ticks show frames 0, 1 and 2; after them the loop
        // count is 1 and the frame wraps back to 0.
        int[] frames = {0, 0, 1, 1, 2, 2};
        for (int i = 0; i < 6; i++) {
            assertEquals("tick " + i, frames[i], effect.getResolvedFrame());
            assertFalse(effect.isFinished());
            effect.advance();
        }
        assertTrue(effect.isFinished());
        assertEquals(1, effect.getLoopCount());
        assertEquals(0, effect.getResolvedFrame());
        effect.advance();
        assertFalse("looping goes on", effect.isFinished());

        // With these arguments the animation makes one pass: after eight ticks it is finished and
        // holds frame 2 instead of wrapping.
        effect.setFrameForced(0, true, false);
        for (int i = 0; i < 8; i++) {
            effect.advance();
        }
        assertTrue(effect.isFinished());
        assertEquals("a single pass stays on its last frame", 2, effect.getResolvedFrame());

        screen.setColor(0);
        screen.fillRect(0, 0, 320, 240);
        for (int i = 0; i < 9; i++) {
            assertEquals(i, game.itemSprites[i].getResolvedFrame());
        }
        game.itemSprites[4].draw(screen, 100, 50, false, false);
        // A square of 25 by 25 pixels, 625 in all, from x 88 to 112, centred on x 100 with its top
        // at y 50, must be entirely cell 4's colour.
        assertEquals("cell 4 of f.png, centred, below the point", 625, countColour(88, 50, 25, 25, 0xFF00FF));
    }

    @Test
    public void scrollerFallsFasterAndStopsAtItsRow() {
        Scroller cell = new Scroller(0, 2, 1);
        // The offset grows by 3, 5, 7 and so on up to 15, then lands on 50, which is row 2 at 25
        // pixels a row, and stays there.
        int[] ys = {-24, -21, -16, -9, 0, 11, 24, 39, 50, 50};
        for (int i = 0; i < ys.length; i++) {
            assertEquals(ys[i], cell.stepY());
        }
        assertFalse(cell.isMoving());
        cell.moveToRow(4);
        assertTrue(cell.isMoving());
        assertEquals(75, cell.stepY());
        assertEquals(96, cell.stepY());
        assertEquals(100, cell.stepY());
    }
}
