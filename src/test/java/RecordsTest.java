/*
 * Checks the single record of store "game0". The test reads it as 61 bytes: one cleared flag per
 * level from offset 0, then from offset 36 three ints of bestScoreNormal, three of bestScoreHard,
 * and a boolean, which adds up to 36 + 24 + 1. It also replays the loading state to read the
 * record back, and covers a store that does not exist. Finally it checks that the untimed mode
 * keeps its best in bestScoreHard.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

/** Job 17: records in store "game0", 61 bytes, read while loading. */
public class RecordsTest extends MidletTestCase {

    @Test
    public void recordsAreSavedAndReadBackWhileLoading() throws Exception {
        openMainMenu();
        GameCanvas.levelCleared[7] = true;
        GameCanvas.bestScoreNormal[0] = 1234;
        GameCanvas.bestScoreHard[2] = 99;
        GameCanvas.saveRecords();
        byte[] rec = RecordStore.openRecordStore("game0", false).getRecord(1);
        assertEquals(61, rec.length);
        assertEquals(1, rec[0]);
        assertEquals(1, rec[7]);
        assertEquals(0, rec[8]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec, 36, 25));
        assertEquals(1234, in.readInt());
        // Skipping 16 bytes passes bestScoreNormal[1] and [2] and bestScoreHard[0] and [1],
        // leaving bestScoreHard[2] next.
        in.skip(16);
        assertEquals(99, in.readInt());
        assertTrue(in.readBoolean());

        GameCanvas.levelCleared[7] = false;
        GameCanvas.bestScoreNormal[0] = 0;
        GameCanvas.bestScoreHard[2] = 0;
        // State -1 with loadProgress 0 runs the loading sequence again; frames run until it leaves
        // -1, and by then the values cleared above must be back from the store.
        game.gameState = -1;
        game.loadProgress = 0;
        while (game.gameState == -1) {
            frame();
        }
        assertTrue(GameCanvas.levelCleared[7]);
        assertEquals(1234, GameCanvas.bestScoreNormal[0]);
        assertEquals(99, GameCanvas.bestScoreHard[2]);
    }

    /** An empty store reads nothing; the first save adds record 1 and later ones overwrite it. */
    @Test
    public void emptyStoreKeepsTheValuesAndGetsOneRecord() throws Exception {
        openMainMenu();
        GameCanvas.saveRecords();
        RecordStore open = RecordStore.openRecordStore("game0", false);
        // A MIDP store stays open until it has been closed once for each open, and it cannot be
        // deleted while open, so closing repeats until it reports not open.
        try {
            while (true) {
                open.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException closed) {
            RecordStore.deleteRecordStore("game0");
        }
        GameCanvas.bestScoreNormal[1] = 5;
        // With no store to read, loadRecords returns false and leaves the value already in memory
        // untouched.
        assertFalse(game.loadRecords());
        assertEquals(5, GameCanvas.bestScoreNormal[1]);
        GameCanvas.saveRecords();
        // The second save must overwrite record 1 rather than add a record 2.
        GameCanvas.saveRecords();
        RecordStore store = RecordStore.openRecordStore("game0", false);
        assertEquals(1, store.getNumRecords());
        assertEquals(61, store.getRecord(1).length);
    }

    /** The untimed mode's round end saves its best in its own slot, and only a better score. */
    @Test
    public void untimedRoundSavesABetterScoreAsItsBest() {
        GameCanvas.bestScoreNormal = new int[3];
        GameCanvas.bestScoreHard = new int[] {500, 500, 500};
        startMode(2);
        endRoundWith(100);
        assertEquals(500, GameCanvas.bestScoreHard[0]);
        assertFalse(game.newRecordFlag);
        startMode(2);
        endRoundWith(600);
        assertEquals(600, GameCanvas.bestScoreHard[0]);
        assertEquals(0, GameCanvas.bestScoreNormal[0]);
        assertTrue(game.newRecordFlag);
        GameCanvas.bestScoreHard[0] = 0;
        game.loadRecords();
        assertEquals(600, GameCanvas.bestScoreHard[0]);
    }

    /** Seven unmatched items on the stick end the round with score points. */
    private void endRoundWith(int score) {
        game.score = score;
        // Kinds 1 and 2 alternate so the seven items hold no run of three, and more than six on
        // the stick ends the round within two frames.
        for (int i = 0; i < 7; i++) {
            game.stickItems.addElement(new Scroller(0, 0, 1 + i % 2));
        }
        frames(2);
        assertEquals(13, game.gameState);
    }
}
