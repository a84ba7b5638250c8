/**
 * Holds debug key state in static fields. enableCheats arms handleKeys, which then reads a key
 * bitmask. Depending on the bits, it advances the rider by a full or half entry of Tables.lengths
 * and sets achievement flags and the phase. It can also step a level between minLevel and maxLevel
 * that is pushed to the GameController spawn values, or set the phase to 17. getPhase exposes the
 * phase, and reset clears it and restores the level.
 */
public final class InputFlags {
    private static boolean allowPrimary = true;
    private static boolean allowZoom = true;
    private static boolean allowSpecial = true;
    private static int minLevel = 2;
    private static int maxLevel = 4;
    public static boolean cheatsEnabled = false;
    private static int level;
    private static int phase;
    public static boolean hintShown = false;
    public static boolean soundMuted = false;
    public static boolean alwaysOn = false;
    public static boolean showArrows = false;

    public static void reset() {
        InputFlags.phase = 0;
        if (InputFlags.allowZoom) {
            // The level is restored only when zooming is allowed; the phase is cleared in every
            // case.
            InputFlags.level = 2;
        }
    }

    public static void enableCheats() {
        InputFlags.cheatsEnabled = true;
    }

    /**
     * Bit 0x20 takes precedence over 0x40 because the pair is an else-if, and bit 4 over bit 8
     * while the level is below maxLevel. Example: at level 2, bit 4 gives level 3, spawn X 3 and
     * spawn Y 6.
     */
    public static void handleKeys(int keyMask) {
        if (!InputFlags.cheatsEnabled) {
            return;
        }
        if (InputFlags.allowPrimary) {
            if ((keyMask & 0x20) != 0) {
                GameController.rider.advance(Tables.lengths[GameController2.currentLevel]);
                AchievementScreen.perfectRide = true;
                AchievementScreen.ridersSafe = true;
                AchievementScreen.coinCombo = true;
                InputFlags.phase = 2;
            } else if ((keyMask & 0x40) != 0) {
                GameController.rider.advance(Tables.lengths[GameController2.currentLevel] / 2);
                AchievementScreen.perfectRide = true;
                AchievementScreen.ridersSafe = true;
                InputFlags.phase = 2;
            }
        }
        if (InputFlags.allowZoom) {
            if (InputFlags.level < InputFlags.maxLevel && (keyMask & 4) != 0) {
                GameController.setSpawnX(++InputFlags.level);
                GameController.setSpawnY(InputFlags.level << 1);
            } else if (InputFlags.level > InputFlags.minLevel && (keyMask & 8) != 0) {
                GameController.setSpawnX(--InputFlags.level);
                GameController.setSpawnY(InputFlags.level << 1);
            }
        }
        if (InputFlags.allowSpecial && (keyMask & 0x80) != 0) {
            InputFlags.phase = 17;
        }
    }

    public static int getPhase() {
        return InputFlags.phase;
    }
}
