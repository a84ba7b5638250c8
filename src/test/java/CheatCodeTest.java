/*
 * Starts the game with one JAD property set, types seven key codes in order on the main menu, and
 * then reads the private cheatActive and popupMenu fields of the game screen by reflection. It
 * checks that the cheat is active, a popup has opened and the global cheats flag was set.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The cheat code, switched on by DCHOC-16. */
public class CheatCodeTest {
    @Test
    public void typingTheCodeOnTheMainMenuEnablesTheCheat() throws Exception {
        GameRunner.startToMainMenu("DCHOC-16: 1\n");
        // The flag must still be false here, so its later true can only come from the typed keys.
        assertFalse(InputFlags.cheatsEnabled);
        int[] code = { 50, 54, 50, 55, 56, 51, 55 };
        for (int i = 0; i < code.length; i++) {
            GameRunner.press(code[i]);
        }
        Field cheat = GameScreen.class.getDeclaredField("cheatActive");
        Field popup = GameScreen.class.getDeclaredField("popupMenu");
        cheat.setAccessible(true);
        popup.setAccessible(true);
        GameRunner.until(() -> popup.get(GameRunner.level().screen) != null);
        assertTrue(cheat.getBoolean(GameRunner.level().screen));
        assertTrue(popup.get(GameRunner.level().screen) != null);
        assertTrue(InputFlags.cheatsEnabled);
    }
}
