/*
 * Starts the game with a JAD property of three entries separated by !.!, the middle one nolink,
 * and pages through them in state 49. It checks that the middle page sets shown to -2 and that
 * choosing the first page records its link with an aid parameter appended and makes the midlet
 * quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The more-games pages, switched on by DCHOC-5 as a distributor sets it. */
public class LinkPagesTest {
    @Test
    public void pagesTurnAndTheChosenLinkOpens() throws Exception {
        GameRunner.startToMainMenu("DCHOC-5: http://localhost/a?x=1!.!nolink!.!http://localhost/c?x=3\n");
        assertEquals(1, GameRunner.level().menu.getSelected());
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor(49);
        assertEquals(3, MenuBuilder.pages.length);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.until(() -> MenuBuilder.selected == 1);
        assertEquals(1, MenuBuilder.selected);
        GameRunner.press(GameRunner.SOFT_LEFT);
        // On page 1, the nolink entry, soft left sets shown to -2.
        GameRunner.until(() -> MenuBuilder.shown == -2);
        assertEquals(-2, MenuBuilder.shown);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.SOFT_LEFT);
        GameRunner.until(() -> GameMidlet.instance.quitting);
        assertTrue(MenuBuilder.selectedLink.startsWith("http://localhost/a?x=1&aid="));
        assertTrue(GameMidlet.instance.quitting);
    }
}
