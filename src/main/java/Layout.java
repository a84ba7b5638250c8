// Tuning values of the ride (physics per coaster type, effects, scoring) and the
// copies of them that the debug menus of GameScreen show and edit.
public final class Layout {
    // per coaster type (GameController2.progress): [0] thrust on a steep climb,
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
    public static int[] debugFirstValues = new int[8];
    public static int debugOneSecond;
    public static int debugOneThird;
    public static int debugOneFourth;
    public static int debugTwoSecond;
    public static int debugFiveFirst;
    public static int debugSixFirst;
    public static int debugSixSecond;
    public static int debugSevenFirst;
    public static int debugEightSecond;
    public static int debugNineFirst;
    public static int debugNineSecond;
    public static int debugNineThird;
    public static int[] levelDebugValues = new int[99];

    public static void init() {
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
        launchSpeed = 28672;
        checkpointMark = 1;
        comboSpeedOn = 20480;
        comboSpeedOff = 16384;
        // any value above 0 outweighs the per-level par of Tables.lengths by far
        stressScore = 0;
        airScore = 1;
        airScoreDivisor = 2000;
        effectDurations = new int[] {5000, 0, 8000, 5000, 5000, 6000, 0, 3000};
        boostClimbThrustPercent = 150;
        boostCruiseThrustPercent = 150;
        boostDampingPercent = 70;
        scoreMultiplierBonus = 2;
        jumpHeightPercent = 50;
        loadDebugOptions();
    }

    // tuning tables -> debug values
    public static void loadDebugOptions() {
        for (int i = 0; i < 8; i++) {
            debugFirstValues[i] = effectDurations[i];
        }
        debugOneSecond = boostClimbThrustPercent;
        debugOneThird = boostCruiseThrustPercent;
        debugOneFourth = boostDampingPercent;
        debugTwoSecond = scoreMultiplierBonus;
        debugFiveFirst = effectDurations[5];
        debugSixFirst = effectDurations[6];
        debugSixSecond = jumpHeightPercent;
        debugSevenFirst = effectDurations[7];
        debugEightSecond = checkpointMark;
        debugNineFirst = stressScore;
        debugNineSecond = airScore;
        debugNineThird = airScoreDivisor;
        int count = Math.min(levelDebugValues.length, Tables.lengths.length);
        for (int i = 0; i < count; i++) {
            levelDebugValues[i] = Tables.lengths[i];
        }
    }

    // debug values -> tuning tables
    public static void applyDebugOptions() {
        for (int i = 0; i < 8; i++) {
            effectDurations[i] = debugFirstValues[i];
        }
        boostClimbThrustPercent = debugOneSecond;
        boostCruiseThrustPercent = debugOneThird;
        boostDampingPercent = debugOneFourth;
        scoreMultiplierBonus = debugTwoSecond;
        effectDurations[5] = debugFiveFirst;
        effectDurations[6] = debugSixFirst;
        jumpHeightPercent = debugSixSecond;
        effectDurations[7] = debugSevenFirst;
        checkpointMark = debugEightSecond;
        stressScore = debugNineFirst;
        airScore = debugNineSecond;
        if (debugNineThird > 0) {
            airScoreDivisor = debugNineThird;
        }
        int count = Math.min(levelDebugValues.length, Tables.lengths.length);
        for (int i = 0; i < count; i++) {
            Tables.lengths[i] = levelDebugValues[i];
        }
    }

    static {
        init();
    }
}
