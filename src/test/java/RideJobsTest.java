import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Playing: a career ride to its saved result, the pause menu, and the ride on track 99. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RideJobsTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameRunner.startToMainMenu(null);
    }

    /** From the level menu of world 1 to the coaster preview of the level. */
    static void toRace(int level) throws Exception {
        // Main menu item 2 reaches the worlds (19) only while a single world is open.
        GameRunner.choose(2);
        GameRunner.waitFor(19);
        GameRunner.choose(0);
        GameRunner.waitFor(20);
        GameRunner.choose(level);
        toPreview();
        // the hints of the first visit, then the first coaster
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor(54);
    }

    /** The sub-screen of the loaded group (in a ride's group, 0 the preview, 1 the results panel). */
    static BaseScreen screen(int index) throws Exception {
        // subScreens is private to GameScreen.
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("subScreens");
        f.setAccessible(true);
        return ((BaseScreen[]) f.get(GameRunner.level().screen))[index];
    }

    /** The line of the sub-screen. */
    static String line(int screen, int row) throws Exception {
        return screen(screen).texts[row][0];
    }

    /** Waits for the ride's loading and goes on with a key to the preview. */
    static void toPreview() throws Exception {
        while (!GameRunner.level().loading || GameRunner.level().progressPercent() < 100) {
            Thread.sleep(20);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(59);
    }

    @Test
    public void a_pauseMenuResumesAndQuits() throws Exception {
        toRace(0);
        // the first tip is closed, the coaster rides a while, the tip that comes up is closed, and the right soft key pauses
        GameRunner.press(GameRunner.FIRE);
        // Keeps the coaster riding long enough to be past segment 0.
        GameRunner.hold(52, 1500);
        GameRunner.until(() -> GameController2.dialogShown);
        // until can give up with no tip shown. FIRE is pressed only for a shown tip, since
        // otherwise it would go to the ride.
        if (GameController2.dialogShown) {
            GameRunner.press(GameRunner.FIRE);
        }
        int segment = GameController.rider.segment[0];
        assertTrue(segment > 0);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(10);
        GameRunner.choose(0);
        GameRunner.waitFor(54);
        // the ride goes on where it was
        assertTrue(GameController.rider.segment[0] >= segment);
        // Hiding and showing the canvas brings up the pause menu.
        GameRunner.showCanvas(false);
        GameRunner.showCanvas(true);
        GameRunner.waitFor(10);
        // Restart Ride rides from the start, and the right soft key pauses again
        GameRunner.choose(5);
        GameRunner.waitFor(54);
        assertEquals(0, GameController.rider.segment[0]);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(10);
        GameRunner.choose(6);
        GameRunner.waitFor(0);
        // Quitting from the pause menu leaves the level unmarked.
        assertTrue(!RankingScreen2.records[0].marked[0][0]);
    }

    @Test
    public void b_aCareerRideIsScoredAndSaved() throws Exception {
        toRace(0);
        GameRunner.rideUntil(11);
        SaveData save = RankingScreen2.records[0];
        assertTrue(save.marked[0][0]);
        assertEquals(1, save.rideCounts[0][0]);
        assertTrue(save.bestScores[0][0] > 0);
        // the par is the ride's top score: five stars at most
        assertTrue(save.rideStars(0) <= 5);
        assertTrue(save.opened[0][1]);
        byte[] record = GameScreen2.readRecord("gamedata0");
        assertNotNull(record);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        // The record has one byte ahead of the SaveData fields, so it is skipped here.
        // SaveData.load reads from the byte after it.
        in.read();
        SaveData saved = new SaveData();
        saved.load(in);
        assertEquals(save.bestScores[0][0], saved.bestScores[0][0]);
        assertTrue(saved.opened[0][1]);
        // Ride Again: the whole ride once more from the track's start; the preview's best is the panel's
        int rideTime = GameController.rideTime;
        String panel = line(1, 4);
        GameRunner.choose(1);
        toPreview();
        assertEquals(line(0, 1), panel);
        assertTrue(panel.endsWith(" " + save.bestScores[0][0]));
        GameRunner.rideUntil(54);
        assertEquals(0, GameController.rider.segment[0]);
        GameRunner.rideUntil(11);
        // More than half the first time shows the ride started again from the beginning rather
        // than from where it stopped.
        assertTrue(GameController.rideTime > rideTime / 2);
        // the next level is open in the level menu
        GameRunner.choose(2);
        GameRunner.waitFor(0);
        GameRunner.choose(2);
        GameRunner.waitFor(19);
        GameRunner.choose(0);
        GameRunner.waitFor(20);
        // A closed level shows '(' in its text. Level 1 is now open and level 2 is still closed.
        assertTrue(GameRunner.level().menu.itemTexts[1][0].indexOf('(') < 0);
        assertTrue(GameRunner.level().menu.itemTexts[2][0].indexOf('(') > 0);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(19);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void c_theRideOnTrack99RunsAndEnds() throws Exception {
        GameRunner.choose(15);
        GameRunner.waitFor(3);
        // The About screen's left soft key starts the ride on track 99 (64).
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor(64);
        int start = GameController.rider.segment[0];
        GameRunner.until(() -> GameController.rider.segment[0] > start);
        assertTrue(GameController.rider.segment[0] > start);
        // a key ends the ride
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(0);
    }

    @Test
    public void d_trackLoaderReadsTheTrackOfALevel() throws Exception {
        // Index 1 is level 2.
        TrackLoader.load(1);
        int gaps = 0;
        for (int p = 0; p < TrackLoader.pointCount; p++) {
            if (TrackLoader.isGap(p)) {
                gaps++;
            }
        }
        assertTrue(TrackLoader.pointCount > 100);
        assertTrue("level 2 has a jump", gaps > 0);
        assertTrue(TrackLoader.maxY >= TrackLoader.minY);
        assertEquals(TrackLoader.pointCount, TrackLoader.pointX.length);
    }

    @Test
    public void e_effectsThatEndGiveTheRiderItsOwnLimitsBack() throws Exception {
        // the rider of a started ride does not fall off for its speed, also once a shield has run out
        GameController.mode = 2;
        TrackLoader.load(1);
        Rider rider = new Rider(3, 6, TrackLoader.pointY[0]);
        GameController.mode = 0;
        int maxForce = rider.maxForce;
        rider.activateEffect(4);
        // Ticking through the whole duration of effect 4 ends it.
        rider.tickEffects(Layout.effectDurations[4]);
        assertEquals(maxForce, rider.maxForce);
        // the gap jump where no gap follows ends at once, with the rider's damping
        TrackLoader.load(99);
        rider = new Rider(3, 6, TrackLoader.pointY[0]);
        java.lang.reflect.Field damping = Rider.class.getDeclaredField("damping");
        damping.setAccessible(true);
        int before = damping.getInt(rider);
        rider.activateEffect(6);
        assertEquals(before, damping.getInt(rider));
    }

    @Test
    public void f_fiveStarRidesAreCountedAfterTheirFirstAward() throws Exception {
        // the 20 five-star award came long ago; the last ride's results still count all 99 for their message
        SaveData save = RankingScreen2.records[0];
        for (int p = 0; p < 99; p++) {
            save.opened[p / 11][p % 11] = true;
            save.worldOpen[p / 11] = true;
            save.bestScores[p / 11][p % 11] = Tables.lengths[p] * 100;
            save.flags[p] = 7;
        }
        // This award is already held, so it is not shown again. The count must still reach 99.
        save.achieved[1] = true;
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.choose(0);
        GameRunner.waitFor(19);
        // World 9, level 11: the last of the 99 rides.
        GameRunner.choose(8);
        GameRunner.waitFor(20);
        GameRunner.choose(10);
        toPreview();
        java.lang.reflect.Field count = AchievementScreen.class.getDeclaredField("fiveCount");
        count.setAccessible(true);
        // The results panel's count is already set once the preview is shown.
        assertEquals(99, count.getInt(screen(1)));
    }
}
