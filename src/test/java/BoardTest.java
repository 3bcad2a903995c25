import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Which run a pickup takes, which stick run clears, and the shift of empty bottom rows. */
public class BoardTest extends MidletTestCase {

    @Before
    public void untimedGame() {
        startMode(2);
    }

    /** The run from the lowest item up, past empty cells below and under blocks above. */
    @Test
    public void pickupTakesTheBottomRunAndUpDownResizeIt() {
        setBoard(new String[] {"1#...9", "2#...9", "32...9", "41...9", "51...9", "61...9", "7....9"});
        aim(0);
        pick();
        assertEquals("7", stick());
        aim(1);
        assertEquals(3, game.cursorRow);
        press(DOWN, 5);
        assertEquals("one item at the least", 5, game.cursorRow);
        press(UP, 5);
        assertEquals("the whole run at the most", 3, game.cursorRow);
        press(DOWN);
        pick();
        assertEquals("711", stick());
        aim(2);
        pick();
        press(DOWN);
        assertEquals("an empty column gives nothing", "711", stick());
        assertEquals(0, game.cursorRow);
    }

    /** Only the equal run at the top of the stick counts. */
    @Test
    public void onlyTheTopRunOfTheStickClears() {
        String[] column = {"1.....", "2.....", "3.....", "4.....", "5.....", "3.....", "3....."};
        setBoard(column);
        game.stickItems.addElement(new Scroller(0, 0, 3));
        game.stickItems.addElement(new Scroller(0, 0, 2));
        aim(0);
        pick();
        assertEquals("3233", stick());
        setBoard(column);
        game.stickItems.setSize(1);
        aim(0);
        pick();
        assertEquals("", stick());
        setBoard(column);
        game.stickItems.addElement(new Scroller(0, 0, 2));
        game.stickItems.addElement(new Scroller(0, 0, 3));
        aim(0);
        pick();
        assertEquals("2", stick());
    }

    /** An empty bottom row moves every column down and refills the top; a partial one does not. */
    @Test
    public void emptyBottomRowShiftsTheBoardAndRefillsIt() {
        setBoard(new String[] {"121212", "343434", "121212", "343434", "121212", "343434", "...1.3"});
        Scroller[] row5 = new Scroller[6];
        for (int col = 0; col < 6; col++) {
            row5[col] = game.board[col][5];
        }
        aim(5);
        pick();
        assertSame("a partly empty row stays", row5[0], game.board[0][5]);
        aim(3);
        pick();
        for (int col = 0; col < 6; col++) {
            assertSame(row5[col], game.board[col][6]);
            assertEquals(6, game.board[col][6].row);
            int kind = game.board[col][0].kind;
            assertTrue(kind >= 1 && kind <= 4);
        }
    }
}
