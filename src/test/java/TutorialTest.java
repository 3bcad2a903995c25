/*
 * Plays the tutorial with key presses, checking the cursor, the stick string and the step numbers,
 * and checks that a restart from the system menu resets the step.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: the tutorial's steps 0 to 5, back to the mode menu. */
public class TutorialTest extends MidletTestCase {

    /**
     * Confirms with SELECT and two frames until the step is reached, and gives up after 100 tries
     * so a stuck tutorial fails the assert instead of looping.
     */
    private void confirmUntilStep(int step) {
        for (int i = 0; i < 100 && game.tutorialStep != step; i++) {
            press(SELECT);
            frames(2);
        }
        assertEquals(step, game.tutorialStep);
    }

    @Test
    public void tutorialTeachesPickingClearingAndDiscarding() {
        startMode(0);
        assertEquals(0, game.currentLevel);
        confirmUntilStep(2);
        assertEquals(2, game.cursorCol);
        pick();
        press(LEFT);
        assertEquals("the cursor is held to the highlighted columns", 2, game.cursorCol);
        press(RIGHT);
        pick();
        // Picks at columns 2 and 3 leave "77", and a third pick at column 4 empties it and moves
        // to step 3.
        assertEquals("77", stick());
        press(RIGHT);
        press(RIGHT);
        assertEquals(4, game.cursorCol);
        pick();
        assertEquals("", stick());
        assertEquals(3, game.tutorialStep);
        confirmUntilStep(4);
        assertEquals("4545", stick());
        confirmUntilStep(5);
        press(SELECT);
        assertEquals("a pickup waits for the discard", "4545", stick());
        press(NINE);
        assertEquals("", stick());
        // Confirming ends the tutorial in state 5 with state 3 stored to return to.
        for (int i = 0; i < 100 && game.gameState == 0; i++) {
            press(SELECT);
            frames(2);
        }
        assertEquals(5, game.gameState);
        assertEquals(3, game.returnState);
    }

    /** A restart from the system menu during a dialog's third line starts with a fresh dialog. */
    @Test
    public void restartDuringADialogStartsTheTutorialAfresh() {
        startMode(0);
        confirmUntilStep(2);
        pick();
        press(RIGHT);
        pick();
        press(RIGHT);
        pick();
        for (int i = 0; i < 50 && game.dialogIndex < 2; i++) {
            press(SELECT);
        }
        // Soft left, down and select choose the restart entry of the system menu.
        press(SOFT_LEFT);
        press(DOWN);
        press(SELECT);
        assertEquals(0, game.tutorialStep);
        frames(20);
        confirmUntilStep(1);
    }
}
