/*
 * Writes a SaveData to an in-memory byte stream, reads it back into a fresh SaveData and checks
 * each progress field survives. It also checks that opening rides one at a time runs from the last
 * ride of world 1 into world 2. Both tests begin from reset() on their own SaveData, so they share
 * no state and need no order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SaveDataTest {
    @Test
    public void savedProgressLoadsBack() throws Exception {
        SaveData saved = new SaveData();
        saved.reset();
        saved.bestScores[0][0] = 3100;
        saved.flags[0] = 5;
        saved.marked[0][0] = true;
        saved.rideCounts[0][0] = 2;
        // After reset, one call opens the second ride of world 1, which the checks below see as
        // opened[0][1], an open count of 2 and cursor column 1.
        saved.openNextRide();
        // The loaded value of 3 means bit 0 was already set by reset, so this only adds bit 1.
        saved.unlockedCoasters |= 2;
        saved.achieved[4] = true;
        saved.elapsedMs = 61000;
        saved.ridersLost = 7;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // save returns the stream it wrote to; closing it flushes everything before the bytes are
        // taken.
        saved.save(new DataOutputStream(bytes)).close();
        SaveData loaded = new SaveData();
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertTrue(loaded.opened[0][1]);
        assertFalse(loaded.opened[0][2]);
        assertEquals(2, loaded.openRideCount);
        assertEquals(1, loaded.cursorCol);
        assertEquals(3100, loaded.bestScores[0][0]);
        assertArrayEquals(saved.flags, loaded.flags);
        assertTrue(loaded.marked[0][0]);
        assertEquals(2, loaded.rideCounts[0][0]);
        assertEquals(3, loaded.unlockedCoasters);
        assertTrue(loaded.achieved[4]);
        assertEquals(61000, loaded.elapsedMs);
        assertEquals(7, loaded.ridersLost);
        assertEquals(saved.totalScore(), loaded.totalScore());
    }

    @Test
    public void finishingTheLastLevelOfAWorldOpensTheNextWorld() {
        SaveData data = new SaveData();
        data.reset();
        // Ten calls open rides 2 to 11 of world 1, ending on its last ride at index 10 while world
        // 2 is still shut.
        for (int i = 0; i < 10; i++) {
            data.openNextRide();
        }
        assertTrue(data.opened[0][10]);
        assertFalse(data.worldOpen[1]);
        // The eleventh call passes the end of world 1, so it opens world 2 and its first ride,
        // marks something new as revealed and moves the cursor to row 1, column 0.
        data.openNextRide();
        assertTrue(data.revealedNew);
        assertTrue(data.worldOpen[1]);
        assertTrue(data.opened[1][0]);
        assertEquals(1, data.cursorRow);
        assertEquals(0, data.cursorCol);
    }
}
