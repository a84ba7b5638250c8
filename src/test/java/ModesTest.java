import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The other play modes of the mode menu, once the second world is open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameRunner.startToMainMenu(null);
        RankingScreen2.records[0].opened[1][0] = true;
        RankingScreen2.records[0].worldOpen[1] = true;
    }

    @Test
    public void a_roundsOfTwoPlayersEndInTheirRanking() throws Exception {
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.choose(1);
        GameRunner.waitFor(14);
        GameRunner.choose(0);
        GameRunner.waitFor(39);
        GameRunner.choose(0);
        GameRunner.waitFor(20);
        GameRunner.choose(0);
        GameRunner.rideUntil(62);
        assertEquals(1, ScreenController.mode);
        assertEquals(2, RankingScreen.times.length);
        assertEquals(2, RankingScreen.loadedCount);
        // each player rides the whole track: seconds, not a tick
        assertTrue(RankingScreen.times[0] > 5000 && RankingScreen.times[1] > 5000);
        // OK rides the race again, counting from nothing
        GameRunner.press(GameRunner.FIRE);
        RideJobsTest.toPreview();
        org.junit.Assert.assertArrayEquals(new int[2], RankingScreen.scores);
        GameRunner.rideUntil(62);
        // the ranking's menu key ends the rounds
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void b_theScoreRunAddsUpTheLevelsRidden() throws Exception {
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.choose(2);
        GameRunner.rideUntil(62);
        assertEquals(2, ScreenController.mode);
        int total = ScorePanel.totalScore;
        assertTrue(total > 0);
        assertEquals(ScreenController.crashed ? 0 : 1, ScorePanel.rideCount);
    }

    @Test
    public void c_theRankingOrdersScoresAndCountsTies() throws Exception {
        RankingScreen.scores = new int[] { 3004, 1001, 1009 };
        RankingScreen.times = new int[] { 5000, 6000, 7000 };
        RankingScreen.loadedCount = 3;
        ScreenController.variant = 0;
        RankingScreen ranking = new RankingScreen(RankingScreen2.titleFont, RankingScreen2.textFont, RankingScreen2.smallFont);
        ranking.initStep(0);
        ranking.initStep(1);
        java.lang.reflect.Field order = RankingScreen.class.getDeclaredField("order");
        java.lang.reflect.Field ties = RankingScreen.class.getDeclaredField("tieCount");
        order.setAccessible(true);
        ties.setAccessible(true);
        // scores are rounded to tens before they are ranked, so 1001 and 1009 tie
        org.junit.Assert.assertArrayEquals(new int[] { 1000, 1000, 3000 }, RankingScreen.scores);
        assertEquals(0, ((int[]) order.get(ranking))[2]);
        assertEquals(2, ties.getInt(ranking));
    }
}
