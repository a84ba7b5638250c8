// Tuning values of the ride (physics per coaster type, effects, scoring) and the
// copies of them that the debug menus of GameScreen show and edit.
public final class Layout {
    // per coaster type (GameController2.coasterType): [0] thrust on a steep climb,
    // [1] thrust elsewhere, [2] drag (/1024 per 20 ms step), [3] brake force,
    // [4] landing impact that loses one car, [5] landing impact that wrecks the
    // train (both <<10 and negative, compared with the speed into the track)
    public static int[][] riderStats;
    // percent bars of the coaster select screen per type: speed, strength
    public static int[][] ratios;
    // speeds are 20.12 track units per 20 ms step (km/h = speed * 30 >> 12)
    public static int launchSpeed;
    public static int checkpointMark;
    public static int comboSpeedOn;
    public static int comboSpeedOff;
    public static int stressScore;
    public static int airScore;
    public static int airScoreDivisor;
    // effect durations in ms: 0 boost, 1 coin, 2 score multiplier, 3 track grip,
    // 4 invulnerable, 5 low gravity, 6 gap jump (untimed), 7 spare
    public static int[] effectDurations;
    public static int boostClimbThrustPercent;
    public static int boostCruiseThrustPercent;
    public static int boostDampingPercent;
    public static int scoreMultiplierBonus;
    public static int jumpHeightPercent;

    // values of the debug menus; applyDebugOptions copies them into the tables above
    public static int[] debugEffectDurations = new int[8];
    public static int debugBoostClimbThrustPercent;
    public static int debugBoostCruiseThrustPercent;
    public static int debugBoostDampingPercent;
    public static int debugScoreMultiplierBonus;
    public static int debugLowGravityDuration;
    public static int debugGapJumpDuration;
    public static int debugJumpHeightPercent;
    public static int debugSpareEffectDuration;
    public static int debugCheckpointMark;
    public static int debugStressScore;
    public static int debugAirScore;
    public static int debugAirScoreDivisor;
    public static int[] levelDebugValues = new int[99];

    public static void init() {
        // Worked numbers for the first type: impact 4 is -16 << 10 = -16384, which is -120 km/h,
        // and impact 5 is -28 << 10 = -28672, which is -210 km/h.
        riderStats = new int[][] {
            {6, 4, 8, 8, -16, -28},
            {7, 5, 7, 7, -13, -24},
            {5, 3, 9, 10, -20, -34}
        };
        ratios = new int[][] {
            {50, 50},
            {80, 30},
            {30, 80}
        };
        // 28672 * 30 >> 12 = 210 km/h.
        launchSpeed = 28672;
        checkpointMark = 1;
        // 20480 is 150 km/h and comboSpeedOff's 16384 is 120 km/h by the formula above.
        comboSpeedOn = 20480;
        comboSpeedOff = 16384;
        // any value above 0 outweighs the per-level par of Tables.lengths by far
        stressScore = 0;
        airScore = 1;
        // a second in the air is worth about a third of a coin, so the air of a ride adds a few points to its coins
        airScoreDivisor = 20000;
        // Exactly eight entries: the copy loops of loadDebugOptions and applyDebugOptions walk
        // indices 0 to 7.
        effectDurations = new int[] {5000, 0, 8000, 5000, 5000, 6000, 0, 3000};
        boostClimbThrustPercent = 150;
        boostCruiseThrustPercent = 150;
        boostDampingPercent = 70;
        scoreMultiplierBonus = 2;
        jumpHeightPercent = 50;
        // Runs last so the debug values start equal to the tables; it also reads Tables.lengths,
        // so that table must exist before Layout is first used.
        loadDebugOptions();
    }

    // tuning tables -> debug values
    public static void loadDebugOptions() {
        for (int i = 0; i < 8; i++) {
            debugEffectDurations[i] = effectDurations[i];
        }
        debugBoostClimbThrustPercent = boostClimbThrustPercent;
        debugBoostCruiseThrustPercent = boostCruiseThrustPercent;
        debugBoostDampingPercent = boostDampingPercent;
        debugScoreMultiplierBonus = scoreMultiplierBonus;
        // Entries 5 to 7 also have their own debug fields; both copies start with the same value.
        debugLowGravityDuration = effectDurations[5];
        debugGapJumpDuration = effectDurations[6];
        debugJumpHeightPercent = jumpHeightPercent;
        debugSpareEffectDuration = effectDurations[7];
        debugCheckpointMark = checkpointMark;
        debugStressScore = stressScore;
        debugAirScore = airScore;
        debugAirScoreDivisor = airScoreDivisor;
        // Copies only as many levels as both arrays hold; levels past 99 have no debug value.
        int count = Math.min(levelDebugValues.length, Tables.lengths.length);
        for (int i = 0; i < count; i++) {
            levelDebugValues[i] = Tables.lengths[i];
        }
    }

    // debug values -> tuning tables
    public static void applyDebugOptions() {
        for (int i = 0; i < 8; i++) {
            effectDurations[i] = debugEffectDurations[i];
        }
        boostClimbThrustPercent = debugBoostClimbThrustPercent;
        boostCruiseThrustPercent = debugBoostCruiseThrustPercent;
        boostDampingPercent = debugBoostDampingPercent;
        scoreMultiplierBonus = debugScoreMultiplierBonus;
        // Runs after the array copy, so these separate fields win over debugEffectDurations[5] to
        // [7] when the two disagree.
        effectDurations[5] = debugLowGravityDuration;
        effectDurations[6] = debugGapJumpDuration;
        jumpHeightPercent = debugJumpHeightPercent;
        effectDurations[7] = debugSpareEffectDuration;
        checkpointMark = debugCheckpointMark;
        stressScore = debugStressScore;
        airScore = debugAirScore;
        // A zero or negative menu value keeps the previous divisor.
        if (debugAirScoreDivisor > 0) {
            airScoreDivisor = debugAirScoreDivisor;
        }
        int count = Math.min(levelDebugValues.length, Tables.lengths.length);
        for (int i = 0; i < count; i++) {
            Tables.lengths[i] = levelDebugValues[i];
        }
    }

    static {
        // The tables are filled when the class is first used, before any reader sees them.
        init();
    }
}
