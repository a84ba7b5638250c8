/*
 * Plays one game session, started once before every test, and checks the flow and the menus by
 * pressing keys and waiting for state numbers. The tests run in name order, and each returns to
 * state 0, the main menu, where the next one begins, so a failure midway leaves the later tests in
 * the wrong state. Tests b and e write the first saved record directly to steer which states are
 * reached, and test d builds a menu on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules of the flow (Level) and of the menus (Menu), in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowRulesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameRunner.startToMainMenu(null);
    }

    @Test
    public void a_backReturnsToTheFocusOfThePreviousMenu() throws Exception {
        GameRunner.choose(13);
        // Item 13 of the main menu leads to state 4. When soft right goes back, the focus must
        // return to 13 rather than to the first item.
        GameRunner.waitFor(4);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
        assertEquals(13, GameRunner.level().menu.getSelected());
    }

    @Test
    public void b_conditionsChooseTheState() throws Exception {
        SaveData save = RankingScreen2.records[0];
        GameRunner.choose(2);
        // no second world yet: the mode menu (condition 85) is passed by
        GameRunner.waitFor(19);
        // With the second world open, choosing item 1 in state 19 reaches state 20, and the saved
        // cursor row is then 1.
        save.worldOpen[1] = true;
        GameRunner.choose(1);
        GameRunner.waitFor(20);
        assertEquals(1, save.cursorRow);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(19);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
        // Once this entry of the second world is marked as opened, the mode menu, state 13, comes
        // up instead of being passed by.
        save.opened[1][0] = true;
        GameRunner.choose(2);
        GameRunner.waitFor(13);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void c_loadingAStateLoadsItsGroupStepByStep() throws Exception {
        // The command is applied directly instead of through keys. The loop samples
        // progressPercent until state 61 is entered and loading is false. The percent may never
        // fall, except that -1 may appear at any sample, and it must end at 100.
        GameRunner.level().applyCommand(61);
        int steps = 0;
        int last = -1;
        long end = System.currentTimeMillis() + 20000;
        while (GameRunner.level().cursor != 61 || GameRunner.level().loading) {
            assertTrue("state 61 not reached", System.currentTimeMillis() < end);
            int percent = GameRunner.level().progressPercent();
            assertTrue(last + " then " + percent, percent >= last || percent == -1);
            last = Math.max(last, percent);
            steps++;
            Thread.sleep(1);
        }
        // More than one sample shows that the load was observed in steps rather than finishing in
        // one poll.
        assertTrue(steps > 1);
        assertEquals(100, last);
        GameRunner.waitFor(61);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void d_menuFocusSkipsWhatCannotBeChosenAndScrolls() throws Exception {
        Menu menu = new MenuScreen();
        // Items 0 and 5 carry command -1, and the asserts show that the focus starts at 1 and
        // passes over 5. Four downs go 2, 3, 4, 6, and 22 more go from 6 to 28.
        menu.init(0, 30, 3);
        menu.setItem(0, 1, "title", null, -1);
        for (int i = 1; i < 30; i++) {
            menu.setItem(i, 0, "item " + i, null, i == 5 ? -1 : 100 + i);
        }
        menu.softKeys[1] = 5;
        menu.setSize(240, 320);
        assertEquals(1, menu.getSelected());
        int down = -2;
        for (int i = 0; i < 4; i++) {
            menu.onKey(down, 0);
        }
        assertEquals(6, menu.getSelected());
        for (int i = 0; i < 22; i++) {
            menu.onKey(down, 0);
        }
        assertEquals(28, menu.getSelected());
        // Fifty calls of select(100) must leave scrollOffset above zero, with the focus near the
        // end of the 30 items.
        for (int i = 0; i < 50; i++) {
            menu.select(100);
        }
        assertTrue(menu.scrollOffset > 0);
        // FIRE on item 28 makes the next select return 128, which is 100 plus 28, at index 1. The
        // call after it returns null, so a choice is reported once. Then onKey(5, 3) yields 5, the
        // value stored in softKeys[1].
        menu.onKey(-5, 0);
        assertEquals(128, menu.select(20)[1]);
        assertEquals(null, menu.select(20));
        menu.onKey(5, 3);
        assertEquals(5, menu.select(20)[1]);
    }

    @Test
    public void e_resettingTheSavedGameEmptiesIt() throws Exception {
        SaveData save = RankingScreen2.records[0];
        // These values are made non-zero first so that the reset visibly clears them.
        save.bestScores[0][0] = 2500;
        save.elapsedMs = 90000;
        GameRunner.choose(13);
        GameRunner.waitFor(4);
        // From options, item 5 leads to state 6, and item 1 there returns to state 4 with the
        // record emptied.
        GameRunner.choose(5);
        GameRunner.waitFor(6);
        GameRunner.choose(1);
        GameRunner.waitFor(4);
        assertEquals(0, save.bestScores[0][0]);
        assertEquals(0, save.elapsedMs);
        assertFalse(save.worldOpen[1]);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
        // Item 9 must still reach state 63 after the record has been emptied.
        GameRunner.choose(9);
        GameRunner.waitFor(63);
        GameRunner.press(GameRunner.SOFT_RIGHT);
        GameRunner.waitFor(0);
    }

    @Test
    public void f_hidingTheCanvasPausesTheGame() throws Exception {
        // While the canvas is hidden, a DOWN press must not move the focus even after 300 ms. Once
        // it is shown again, the next DOWN moves it.
        GameRunner.showCanvas(false);
        Menu menu = GameRunner.level().menu;
        int before = menu.getSelected();
        GameRunner.press(GameRunner.DOWN);
        Thread.sleep(300);
        assertEquals(before, menu.getSelected());
        GameRunner.showCanvas(true);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.until(() -> before != menu.getSelected());
        assertTrue(before != menu.getSelected());
    }
}
