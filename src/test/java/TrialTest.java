import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The trial, switched on by DCHOC-10/11/12: it counts the plays, and its time limit ends play. */
public class TrialTest {
    @Test
    public void trialPagesCountPlaysAndTheTimeEndsPlay() throws Exception {
        // The three DCHOC entries switch the trial on.
        GameRunner.start("DCHOC-10: http://localhost/buy\nDCHOC-11: 3\nDCHOC-12: 2\n");
        GameRunner.waitFor(47);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(51);
        String text = GameScreen2.getMenu().current.itemTexts[1][0];
        assertTrue(text, text.indexOf("2") >= 0);
        // The first play is counted in the pc record.
        assertEquals(1, GameScreen2.readRecord("pc")[0]);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor(0);
        // past the time limit only the expired page is left, with its buy link and exit
        GameRunner.waitFor(52);
        // Past the time limit, only the expired page is left. Its right soft key (6) exits the
        // game.
        GameRunner.until(() -> GameScreen2.getMenu().current != null && GameScreen2.getMenu().current.softKeys[1] == 6);
        Menu page = GameScreen2.getMenu().current;
        assertEquals(24, page.softKeys[0]);
        assertEquals(6, page.softKeys[1]);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.until(() -> GameMidlet.instance.quitting);
        assertTrue(GameMidlet.instance.quitting);
    }
}
