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
        // The record changes below are made in memory only, after the main menu is up.
        GameRunner.startToMainMenu(null);
        RankingScreen2.records[0].opened[1][0] = true;
        // With world 2 open, the main menu's item 2 leads to the mode menu (13).
        RankingScreen2.records[0].worldOpen[1] = true;
    }

    @Test
    public void a_roundsOfTwoPlayersEndInTheirRanking() throws Exception {
        toTwoPlayerRace();
        GameRunner.choose(0);
        GameRunner.waitFor(20);
        GameRunner.choose(0);
        GameRunner.rideUntil(54);
        GameRunner.rideUntil(59);
        // The first time is read before the ranking rounds it.
        int first = RankingScreen.times[0];
        GameRunner.rideUntil(62);
        assertEquals(1, ScreenController.mode);
        assertEquals(2, RankingScreen.times.length);
        // loadedCount is the number of players ranked, one entry in times and scores for each.
        assertEquals(2, RankingScreen.loadedCount);
        // each player rides the whole track: seconds, not a tick
        assertTrue(RankingScreen.times[0] > 5000 && RankingScreen.times[1] > 5000);
        // the results list the riders by their time, fastest first, each beside the player who rode it
        int[] order = (int[]) field(RideJobsTest.screen(0), "order");
        assertTrue(RankingScreen.times[0] <= RankingScreen.times[1]);
        // The ranking rounds down to tens, e.g. 18009 to 18000. order[0] is the fastest player,
        // whose time sits first after the sort.
        assertEquals(first / 10 * 10, RankingScreen.times[order[0] == 0 ? 0 : 1]);
        // OK rides the race again, counting from nothing
        GameRunner.press(GameRunner.FIRE);
        RideJobsTest.toPreview();
        // Riding again starts both players' points from zero.
        org.junit.Assert.assertArrayEquals(new int[2], RankingScreen.scores);
        GameRunner.rideUntil(62);
        // the ranking's menu key ends the rounds
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void b_theSeriesStandingsShowPoints() throws Exception {
        toTwoPlayerRace();
        GameRunner.choose(1);
        GameRunner.waitFor(41);
        GameRunner.choose(0);
        GameRunner.waitFor(20);
        GameRunner.choose(0);
        GameRunner.rideUntil(54);
        GameRunner.rideUntil(59);
        // The second player's coaster screen is reached after the first player's ride.
        GameRunner.waitFor(59);
        // the second player's coaster screen: the standings list the first player's points, not the time
        final StringBuilder shown = new StringBuilder();
        // An off-screen 240x320 surface. Only the strings drawn are looked at.
        java.awt.Graphics2D awt = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        awt.setClip(0, 0, 240, 320);
        RideJobsTest.screen(0).paint(new org.microemu.device.j2se.J2SEDisplayGraphics(awt, null) {
            public void drawString(String s, int x, int y, int anchor) {
                // getColor gives 0xRRGGBB, so only text drawn in white is collected.
                if (getColor() == 16777215) {
                    // Prepending reverses the drawing order. The checks below look only for a
                    // number inside the text.
                    shown.insert(0, s);
                }
            }
        });
        assertTrue(RankingScreen.scores[0] > 0);
        assertTrue(shown.toString(), shown.indexOf("" + RankingScreen.scores[0]) >= 0);
        assertTrue(shown.indexOf("" + RankingScreen.times[0]) < 0);
        // the second player quits the series from the pause menu
        GameRunner.rideUntil(54);
        GameRunner.waitFor(54);
        // FIRE closes the tip, and the right soft key opens the pause menu (10). Its item 6 quits
        // to the main menu.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(10);
        GameRunner.choose(6);
        GameRunner.waitFor(0);
    }

    @Test
    public void c_theScoreRunAddsUpTheLevelsRidden() throws Exception {
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.choose(2);
        GameRunner.rideUntil(62);
        assertEquals(2, ScreenController.mode);
        int total = ScorePanel.totalScore;
        assertTrue(total > 0);
        // A crash leaves the run with no ride counted.
        assertEquals(ScreenController.crashed ? 0 : 1, ScorePanel.rideCount);
    }

    @Test
    public void d_theRankingOrdersTimesOrPointsAndCountsTies() throws Exception {
        // The statics are set by hand, so nothing is ridden. The ranking sorts these same arrays
        // in place.
        RankingScreen.times = new int[] { 30004, 18001, 18009 };
        RankingScreen.scores = new int[] { 500, 900, 700 };
        RankingScreen.loadedCount = 3;
        ScreenController.variant = 0;
        RankingScreen ranking = rank();
        // a single race ranks times rounded to tens, fastest first, so 18001 and 18009 tie
        org.junit.Assert.assertArrayEquals(new int[] { 18000, 18000, 30000 }, RankingScreen.times);
        // The slowest time, 30004, is player 0's, so player 0 comes last.
        assertEquals(0, ((int[]) field(ranking, "order"))[2]);
        assertEquals(2, field(ranking, "tieCount"));
        // a series ranks the points, most first
        ScreenController.variant = 1;
        ranking = rank();
        org.junit.Assert.assertArrayEquals(new int[] { 900, 700, 500 }, RankingScreen.scores);
        org.junit.Assert.assertArrayEquals(new int[] { 1, 2, 0 }, (int[]) field(ranking, "order"));
        // With no equal points, only the leader is counted.
        assertEquals(1, field(ranking, "tieCount"));
    }

    /** From the main menu through mode 1 and two players to the choice of a single race or a series. */
    private static void toTwoPlayerRace() throws Exception {
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.choose(1);
        GameRunner.waitFor(14);
        GameRunner.choose(0);
        GameRunner.waitFor(39);
    }

    private static RankingScreen rank() {
        // The sort happens in the two init steps, not in the constructor.
        RankingScreen ranking = new RankingScreen(RankingScreen2.titleFont, RankingScreen2.textFont, RankingScreen2.smallFont);
        ranking.initStep(0);
        ranking.initStep(1);
        return ranking;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
