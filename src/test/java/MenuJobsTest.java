/*
 * Plays a single session in name order, from the logo through the main menu's items to the exit,
 * with the constants naming the state numbers. The game is started once, and every test after the
 * first begins and ends on the main menu, so the tests depend on one another and on their order.
 * Test c writes full scores and flags into the first saved record, and d's 100% completion rests
 * on that data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the menus, played in one run of the game from the logo to the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static final int MAIN = 0, OPTIONS = 4, HELP = 5, ABOUT = 3, RANKINGS = 24, MODES = 13, WORLDS = 19, LEVELS = 20;

    @BeforeClass
    public static void startGame() throws Exception {
        GameRunner.start(null);
    }

    @Test
    public void a_startShowsLogoTitleThenMainMenu() throws Exception {
        GameRunner.waitFor(47);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(MAIN);
        // Entry 2 of the main menu's commands is 4, the OPTIONS state.
        assertEquals(4, GameRunner.level().menu.commands[2]);
    }

    @Test
    public void b_playLeadsToWorldsAndLevels() throws Exception {
        GameRunner.choose(2);
        GameRunner.waitFor(WORLDS);
        GameRunner.choose(1);
        // Item 1 of the worlds menu leads to state 44, and soft left comes back. Item 0 opens the
        // levels menu, where item 1 leads to 45 and back.
        GameRunner.waitFor(44);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor(WORLDS);
        GameRunner.choose(0);
        GameRunner.waitFor(LEVELS);
        GameRunner.choose(1);
        GameRunner.waitFor(45);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.waitFor(LEVELS);
        // an open level goes on to the loading of the ride and its preview
        GameRunner.choose(0);
        // Choosing level 0 starts a load. The loop waits until loading shows progress at 100, and
        // FIRE then leads to state 59.
        while (!GameRunner.level().loading || GameRunner.level().progressPercent() < 100) {
            Thread.sleep(20);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(59);
        // the first visit shows how to choose a coaster
        GameRunner.press(GameRunner.SOFT_LEFT);
        // Soft right steps back from state 59 to the levels, the worlds and then the main menu.
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(LEVELS);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(WORLDS);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
    }

    @Test
    public void c_awardsOpenTheDetailOfACell() throws Exception {
        // every ride with all its stars and flags, for the statistics, which the main menu builds on coming back
        SaveData save = RankingScreen2.records[0];
        // p covers 99 rides, 9 rows of 11. Ride 23, for example, goes to bestScores[2][1] with a
        // score of its table length times 100, and its flags are set to 7.
        for (int p = 0; p < 99; p++) {
            save.bestScores[p / 11][p % 11] = Tables.lengths[p] * 100;
            save.flags[p] = 7;
        }
        // Item 6 opens state 61. RIGHT moves to the next cell, and FIRE opens its detail as state
        // 65.
        GameRunner.choose(6);
        GameRunner.waitFor(61);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(65);
        // the box of the one-line description is measured at its width: not as tall as three lines
        java.lang.reflect.Field box = BaseScreen.class.getDeclaredField("bounds");
        java.lang.reflect.Field text = LevelScreen.class.getDeclaredField("textHeight");
        box.setAccessible(true);
        text.setAccessible(true);
        BaseScreen detail = RideJobsTest.screen(1);
        // Entry 3 of the bounds array is the box height that is compared with three text lines.
        assertTrue(((int[]) box.get(detail))[3] < 3 * text.getInt(detail));
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(61);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
    }

    @Test
    public void d_statisticsAndRankings() throws Exception {
        // Item 9 opens the statistics in state 63, and the checked line must read exactly the
        // whole completion.
        GameRunner.choose(9);
        GameRunner.waitFor(63);
        // the completion is whole
        assertEquals("Completed: 100%", RideJobsTest.line(0, 3));
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
        GameRunner.choose(11);
        GameRunner.waitFor(RANKINGS);
        // The rankings menu, reached from item 11, must hold 10 items.
        assertEquals(10, GameRunner.level().menu.itemCount);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
    }

    @Test
    public void e_optionsVolumeIsKeptInTheSettingsRecord() throws Exception {
        GameRunner.choose(13);
        GameRunner.waitFor(OPTIONS);
        GameRunner.choose(1);
        // The volume is moved away from its current value, with LEFT when it is above zero and
        // RIGHT at zero, so a change is always possible.
        int before = GameScreen2.getVolume();
        GameRunner.press(before > 0 ? GameRunner.LEFT : GameRunner.RIGHT);
        GameRunner.until(() -> GameScreen2.getVolume() != before);
        int after = GameScreen2.getVolume();
        assertTrue(before != after);
        // the slider's sound plays before the record is saved
        GameRunner.until(() -> GameScreen2.readRecord("settings") != null && GameScreen2.readRecord("settings")[1] == after);
        // Byte 1 of the settings record holds the volume and is compared with the int read from
        // the screen.
        byte[] settings = GameScreen2.readRecord("settings");
        assertNotNull(settings);
        assertEquals(after, settings[1]);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
    }

    @Test
    public void f_helpAndAboutWithTheCode() throws Exception {
        GameRunner.choose(14);
        GameRunner.waitFor(HELP);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
        GameRunner.choose(15);
        GameRunner.waitFor(ABOUT);
        // The about text in itemTexts[1][0] must contain the build code. The text is also the
        // assert message, so a failure shows it.
        String about = GameRunner.level().menu.itemTexts[1][0];
        assertTrue(about, about.indexOf(GameScreen2.buildCode()) >= 0);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(MAIN);
    }

    @Test
    public void z_exitEndsTheGame() throws Exception {
        // Item 16 is the exit. Success is seen in the quitting flag, which is polled for up to 5
        // seconds.
        GameRunner.choose(16);
        long end = System.currentTimeMillis() + 5000;
        while (!GameMidlet.instance.quitting && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(GameMidlet.instance.quitting);
    }
}
