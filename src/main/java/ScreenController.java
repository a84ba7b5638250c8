/*
 * Drives the play screen. Static methods set up GameController2 from the current save record. An
 * instance turns key events into a bit mask, paces updates and maps the game's result to a screen
 * code. tick is the per-frame entry: it first consumes a scheduled screen change, then a pending
 * soft-key refresh, and only then banks elapsed time for GameController2.update. onKey,
 * resetScreen and scheduleRefresh set the flags that tick reads.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenController {

    /**
     * Sprites load on every call, but GameController2.initialize runs only once, because the
     * static flag stays set afterwards. maxLevel gets the player count only in mode 1 and is zero
     * otherwise.
     */
    public static void initialize() {
        SquadUnit.loadSprites();
        if (!initialized) {
            GameController2.initialize();
            initialized = true;
        }
        InputFlags.reset();
        GameController2.maxLevel = mode == 1 ? RankingScreen2.playerCount : 0;
        GameController2.scoreCount = RankingScreen.loadedCount + 1;
        dirty = false;
    }

    /**
     * Only actions 0, 2 and 9 do anything; any other action is ignored. Action 2 copies the
     * current record's cursor and ride count into GameController2 before loading.
     */
    public static void dispatchCommand(int action, int param) {
        switch (action) {
            case 0:
                GameController2.loadStep(action, param);
                dirty = true;
                break;
            case 2: {
                SaveData slot = RankingScreen2.records[RankingScreen2.recordIndex];
                if (param == 0) {
                    if (mode == 2) {
                        // In mode 2 a new cell is drawn from the noise seeded by the ride count
                        // and split on an 11-wide grid. For example, cell 47 gives row 47/11 % 9 =
                        // 4 and column 47 - 44 = 3.
                        int cell = MathUtil.nextNoise(slot.openRideCount);
                        int row = cell / 11 % 9;
                        slot.cursorRow = row;
                        slot.cursorCol = cell - row * 11;
                    }
                    initialize();
                }
                GameController2.stepCount = slot.cursorRow % 3;
                GameController2.worldIndex = slot.cursorRow;
                GameController2.levelIndex = slot.cursorCol;
                GameController2.levelCount = slot.openRideCount;
                GameController2.loadStep(action, param);
                break;
            }
            case 9:
                GameController2.loadStep(action, param);
                break;
        }
    }

    public static void unloadScreen(int value) {
        GameController2.unload(value);
    }

    /**
     * Returns 16, 18 or 19 when a ride ends in modes 0, 1 and 2, and 0 when no update ran;
     * otherwise it returns the update result or the input-phase result.
     */
    public final int tick(int elapsed) {
        // A scheduled screen change uses the whole frame and spends no game time. Switching to
        // screen 0 also clears the crash flag.
        if (nextScreen != -1) {
            pendingAction = nextScreen;
            nextScreen = -1;
            if (pendingAction == 0) crashed = false;
            clearPending();
            applyScreenCommand();
            return 0;
        }

        if (needsRefresh) {
            applyScreenCommand();
            needsRefresh = false;
        }

        if (pendingCommand != -1) {
            int action = pendingCommand;
            clearPending();
            if (action == 9) return 1;
        }

        // Time is banked until 16 units have passed and is then handed over in one step capped at
        // 333. So 10 then 9 gives one update of 19, while a 500 stall gives 333 and the rest is
        // dropped.
        tickAccumulator += elapsed;
        if (tickAccumulator < 16) return 0;

        int dt = tickAccumulator;
        if (dt > 333) dt = 333;
        tickAccumulator = 0;

        int result = GameController2.update(dt);

        int alt = InputFlags.getPhase();
        if (alt != 0) {
            result = alt;
            InputFlags.reset();
        }

        if (result == 4 || result == 2) {
            crashed = result == 4;
            if (mode == 0) return 16;
            if (mode == 1) return 18;
            if (mode == 2) return 19;
        }
        return result;
    }

    public static void render(Graphics g) {
        GameScreen2.getScreenWidth();
        GameScreen2.getScreenHeight();
        GameController2.paint(g);
    }

    /**
     * A press (type 0) sets, and a release (type 1) clears, the one bit mapped from the key.
     * Unlisted codes map to 0 and change nothing.
     */
    public final void onKey(int keyCode, int type) {
        if (type == 0 || type == 1) {
            int code = GameScreen2.mapKeyCode(keyCode);
            int mask = 0;
            switch (code) {
                case 48: mask = 128; break;
                case 52: mask = 1; break;
                case 50: mask = 4; break;
                case 54: mask = 2; break;
                case 53: mask = 16; break;
                case 42: mask = 32; break;
                case 35: mask = 64; break;
                case 56: mask = 8; break;
            }
            if (type == 0) keyMask |= mask;
            else keyMask &= ~mask;
        }
        InputFlags.handleKeys(keyMask);
        boolean tipShown = GameController2.dialogShown;
        GameController2.handleKey(keyCode, type);
        // a closed tip gives the ride its soft keys back
        needsRefresh |= tipShown && !GameController2.dialogShown;
        // keyMask is zeroed after every event, so each event's bits start from an empty mask.
        clearPending();
    }

    public static void resetInput() {
        InputFlags.enableCheats();
    }

    public final void resetScreen() {
        clearPending();
        needsRefresh = true;
        GameMidlet.instance.initTiming();
    }

    public final void scheduleRefresh() {
        needsRefresh = true;
        nextScreen = 0;
    }

    private void clearPending() {
        pendingCommand = -1;
        keyMask = 0;
    }

    /**
     * Only screen 0 gets soft keys: key 1 while a dialog is shown, key 9 otherwise.
     */
    private void applyScreenCommand() {
        RankingScreen2.clearSoftKeys();
        switch (pendingAction) {
            case 0:
                if (GameController2.dialogShown) {
                    RankingScreen2.showSoftKey(1);
                    break;
                }
                RankingScreen2.showSoftKey(9);
                break;
        }
    }

    private int keyMask;
    private int pendingCommand = -1;
    private int pendingAction;
    /**
     * -1 means no change is scheduled. The initial 0 makes the first tick switch to screen 0.
     */
    private int nextScreen;
    private int tickAccumulator;
    private boolean needsRefresh;
    private static boolean initialized = false;
    public static boolean dirty = false;
    public static boolean crashed;
    public static int mode;
    public static int variant;
}
