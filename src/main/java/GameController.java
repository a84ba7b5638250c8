/*
 * Holds the static state of one ride and drives it as a mode machine. Mode 0 waits for leftHeld,
 * mode 1 is live play that records two input keys per call, and mode 3 is a finish run-out that
 * keeps recording right held. Mode 2 replays the recorded buffer, and mode 4 replays a buffer
 * filled with a fixed pattern. saveState sets what isRightPressed and isFirePressed report,
 * writing or reading one two-bit sample per call. update advances rider and World and returns 0 to
 * continue, 1 for a normal end and 2 for a crash. render paints the full scene, or a letterboxed
 * view in replay modes.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController {
    /**
     * 0 waiting, 1 playing, 2 replay of the recording, 3 finish run-out, 4 replay of a fixed
     * pattern.
     */
    public static int mode = 0;
    /**
     * startLevel clears it; in mode 2 it decides whether holding World.keys[World.keyIndex] marks
     * the stage completed.
     */
    public static boolean levelStarted;
    public static World stage;
    public static Rider rider;
    /**
     * Score-gain state for mode 1: 0 idle, 1 score rising, 2 cooldown lasting 500 after the rise
     * stops.
     */
    private static int phase;
    private static int phaseTimer;
    private static int phaseBase;
    private static int phaseAccumulator;
    /**
     * Time in the current mode; drives the 2500 run-out in mode 3.
     */
    private static int modeTimer;
    private static boolean rightPressed;
    private static boolean firePressed;
    public static int[] lastHit;
    /**
     * Two-bit input samples, four per byte, so 2250 bytes hold 9000 samples; bitPos is the next
     * sample for both writing and reading.
     */
    private static byte[] stateBits;
    private static int bitPos;
    private static int spawnX;
    private static int spawnY;
    public static int rideTime;
    /**
     * Sum of scaled rider offset lengths while on the ground in mode 1.
     */
    public static int groundDistance;
    /**
     * Time airborne since the last ground contact; reset on landing.
     */
    private static int idleTicks;
    public static int lostRiders;
    public static int selectedLevel;
    public static int maxStress;
    public static int maxSpeed;
    public static int scoreC;
    /**
     * Highest (speed * 30) >> 12 seen in mode 1.
     */
    public static int peakSpeed;
    private static int clipWidth;
    private static int clipHeight;

    public static void resetLastHit() { clearLastHit(); }

    /**
     * count 1 matches the one-element lastHit; -1 means no hit recorded.
     */
    public final static void clearLastHit() {
        int count = 1;
        int i = 0;
        while ((i < count)) {
            lastHit[i] = -1;

            i++;
        }
    }

    public final static boolean isPlaying() { return ((mode == 1)); }

    /**
     * A crashed rider scores 0.
     */
    public final static int getScore() { if (!rider.isCrashed()) { return rider.getScoreInt(); } return 0; }

    /**
     * 0 only for a crash while ScreenController.mode is 0; otherwise the distance, crashed or not.
     */
    public final static int getLevelResult() { if ((rider.isCrashed() && ((ScreenController.mode == 0)))) { return 0; } return rider.getDistance(); }

    // Input states are packed two bits each, four per byte
    private final static void writeBits2(final byte bits) {
        // Example: sample 5 goes to byte 1, bits 2-3. Bits are ORed in, so the buffer must be
        // cleared first, and writes past the end are dropped without advancing bitPos.
        int index = bitPos >> 2;
        int slot = bitPos & 3;
        if ((index < stateBits.length)) {
            stateBits[index] |= (bits << (slot << 1));
            bitPos++;
        }
    }

    private final static byte readBits2() {
        int index;
        int pos;
        if (((index = (pos = bitPos) >> 2) < stateBits.length)) {
            int slot = pos & 3;
            bitPos++;
            int bits = (stateBits[index] >> (slot << 1));
            return (byte) (bits & 3);
        }
        // Past the end a sample reads as 1 (right held only), and bitPos stops advancing.
        return 1;
    }

    /**
     * In mode 1, bit 1 records GameController2.rightHeld and bit 2 records leftHeld. Other modes
     * read these bits back or force fixed inputs, so a replay sees the recorded inputs only if it
     * calls this as often as the recording did.
     */
    public final static void saveState() {
        byte bits;
        if (mode == 1) {
            final boolean right = GameController2.rightHeld;
            final boolean left = GameController2.leftHeld;
            bits = 0;
            if (right) {
                bits = 1;
            }
            if (left) {
                bits |= 2;
            }
            writeBits2(bits);
            rightPressed = right;
            firePressed = left;
        } else if (mode == 2) {
            // Holding the key after the level has started still reads a sample and also marks the
            // stage completed. Holding it before the start freezes both the inputs and the read
            // position.
            if (World.keys[World.keyIndex] && levelStarted) {
                bits = readBits2();
                rightPressed = (((bits & 1)) != 0);
                firePressed = (((bits & 2)) != 0);
                GameController.stage.completed = true;
            } else if (!World.keys[World.keyIndex]) {
                bits = readBits2();
                rightPressed = (((bits & 1)) != 0);
                firePressed = (((bits & 2)) != 0);
            }
        } else if (mode == 4) {
            bits = readBits2();
            rightPressed = (((bits & 1)) != 0);
            firePressed = (((bits & 2)) != 0);
        } else if (mode == 3) {
            // Samples replayed after the finish read back as right held.
            writeBits2((byte) 1);
            rightPressed = true;
            firePressed = false;
        } else {
            rightPressed = false;
            firePressed = false;
        }
    }
    public final static boolean isRightPressed() { return rightPressed; }

    public final static boolean isFirePressed() { return firePressed; }

    /**
     * Commands 0-5 are fixed actions and 6-11 select stage options 0-5. The default branch needs
     * stage to be non-null. Any pending stage index is cleared first when a stage exists.
     */
    public final static void handleCommand(int index, final int command) {
        if (stage != null) {
            stage.pendingIndex = -1;
        }
        switch (command) {
            case 0:
                // Resets the spawn point to (3, 6) along with the per-run statistics.
                spawnX = 3;
                spawnY = 6;
                rideTime = 0;
                idleTicks = 0;
                groundDistance = 0;
                lostRiders = 0;
                return;
            case 1:
                if (stage == null) {
                    stage = new World();
                }
                return;
            case 2:
                // selectedLevel changes only for an index inside Tables.lengths; the track loads
                // regardless.
                if (index < Tables.lengths.length) {
                    selectedLevel = Tables.lengths[index];
                }
                TrackLoader.load(index);
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                mode = 0;
                // Zeroes the recording so the next mode-1 run records from sample 0.
                modeTimer = (bitPos = 0);
                clearStateBits();
                resetPhase();
                return;
            default: {
                int option = command - 6;
                if (option < 6) {
                    stage.setOption(option);
                }
                return;
            }
        }
    }

    private final static void clearStateBits() {
        int length = stateBits.length;
        int i = 0;
        while ((i < length)) {
            stateBits[i] = 0;

            i++;
        }
    }

    public final static void startReplay() {
        int length = stateBits.length;
        int i = 0;
        while ((i < length)) {
            // -86 is 0xAA, so every sample reads as 2: fire held, right released.
            stateBits[i] = -86;

            i++;
        }
        // startLevel keeps mode 4, and update skips advanceTrack in it.
        mode = 4;
        startLevel();
        stage.advanceScene(0);
    }

    public final static void startLevel() {
        // Playback restarts at sample 0 without clearing, so mode 2 reads the previous recording.
        bitPos = 0;
        if (mode != 4) {
            mode = 2;
        }
        levelStarted = false;
        modeTimer = 0;
        rider = new Rider(spawnX, spawnY, TrackLoader.pointY[0]);
        stage.attach(rider, null);
    }

    /**
     * Replaces the rider at the spawn point without touching mode, timers or the recording.
     */
    public final static void rebuildBoard() {
        rider = new Rider(spawnX, spawnY, TrackLoader.pointY[0]);
        stage.attach(rider, null);
    }

    /**
     * Back to mode 0 with the recording zeroed.
     */
    public final static void resetState() {
        bitPos = 0;
        idleTicks = 0;
        groundDistance = 0;
        rideTime = 0;
        lostRiders = 0;
        clearStateBits();
        modeTimer = (mode = 0);
    }

    public final static void restartLevel() {
        resetState();
        rider = new Rider(spawnX, spawnY, TrackLoader.pointY[0]);
        stage.attach(rider, null);
        resetPhase();
    }

    /**
     * Returns 0 while the run continues, 1 for a normal end (mode 2 done or out of samples, or the
     * mode-3 delay passed) and 2 for a crash in any mode.
     */
    public static int update(final int delta) {
        modeTimer += delta;
        if (((mode == 3 || ((mode == 1)) || ((mode == 2)) || ((mode == 4))))) {
            // While no hit index is set, the stage goal follows the rider's targetScore.
            if (stage.hitIndex == -1) {
                stage.goalScore = rider.targetScore;
            }
            rider.update(delta);
            if (mode == 1) {
                rideTime += delta;
                // Statistics accumulate only while ScreenController.mode is 0.
                if ((ScreenController.mode == 0)) {
                    if (!rider.airborne) {
                        groundDistance += FixedPoint.mulFixed((Math.abs(MathUtil.approxHypot(rider.getOffsetX(), rider.getOffsetY()))), TrackLoader.SCALE_LIMIT);
                        idleTicks = 0;
                    } else {
                        idleTicks += delta;
                    }
                    // Example: speed 8192 gives 245760 >> 12 = 60.
                    int currentSpeed = ((rider.speed * 30) >> 12);
                    if (peakSpeed < currentSpeed) {
                        peakSpeed = currentSpeed;
                    }
                    int lost;
                    if (((lost = rider.getLostRiders())) > 0) {
                        lostRiders += lost;
                    }
                }
            }
        }
        // World steps run in every mode; only advanceTrack is skipped in mode 4.
        stage.setActive(true);
        stage.advanceEffects(delta);
        stage.advanceScene(delta);
        if (mode != 4) {
            stage.advanceTrack(delta);
        }
        if (mode == 1) {
            // Phase 1 begins when the score starts rising and remembers the score at that moment.
            // Phase 2 begins when the rise stops, and phase 0 returns once phaseTimer exceeds 500.
            switch (phase) {
                case 0:
                    if (rider.getScoreDelta() > 0) {
                        phase = 1;
                        phaseTimer = 0;
                        phaseBase = rider.getScoreInt();
                    }
                    break;
                case 1:
                    if (!((rider.getScoreDelta() > 0))) {
                        phase = 2;
                        phaseTimer = 0;
                    }
                    break;
                case 2:
                    if (phaseTimer > 500) {
                        phase = 0;
                        phaseTimer = 0;
                    }
                    break;
            }
            phaseTimer += delta;
            // Multiplication binds before the shift: a gain of 28 over phaseBase with delta 64
            // adds (128 * 64) >> 8 = 32.
            int rate = 100 + rider.getScoreInt() - phaseBase;
            phaseAccumulator += rate * delta >> 8;
        }
        // A crash is checked before a normal finish. lastHit stores the crash segment only for a
        // live run with ScreenController.mode 0.
        if (rider.isDone()) {
            if (rider.isCrashed()) {
                if ((mode == 1 && ((ScreenController.mode == 0)))) {
                    lastHit[0] = rider.segment[0];
                }
                World.clearEffects();
                return 2;
            }
            if ((mode == 2)) {
                World.clearEffects();
                return 1;
            }
        }
        // A replay also ends once every recorded sample has been read.
        if (((mode == 2 && ((bitPos >= stateBits.length))))) {
            return 1;
        }
        switch (mode) {
            case 1:
                // Finishing starts the mode-3 run-out. If AchievementScreen.ridersSafe is not yet
                // set and more than one rider remains, it also sends an effect from the stage
                // origin to (screen width + scoreX, scoreY) and sets the flag.
                if (rider.isFinished()) {
                    mode = 3;
                    World.clearEffects();
                    if (ScreenController.mode == 0 && !AchievementScreen.ridersSafe && (rider.riderCount > 1)) {
                        int entryX = (GameScreen2.getScreenWidth()) + stage.scoreX;
                        int entryY = stage.scoreY;
                        World.sendEffect(World.createEffect(4, stage.getOriginX(), stage.getOriginY(), 4), entryX, entryY, 1000);
                        AchievementScreen.ridersSafe = true;
                    }
                    modeTimer = 0;
                }
                break;
            case 3:
                // After 2500 of run-out the score is synced and a normal end is reported.
                if (((modeTimer > 2500))) {
                    rider.syncScore();
                    modeTimer = 0;
                    return 1;
                }
                break;
            case 0:
                // Play begins on the first call that sees GameController2.leftHeld.
                if (GameController2.leftHeld) {
                    mode = 1;
                    modeTimer = 0;
                }
                break;
        }
        return 0;
    }

    /**
     * Modes 0, 1 and 3 paint the full scene with the clip reset to the screen. Replay modes paint
     * only the background between black bars an eighth of the height tall, e.g. 40 pixels on a
     * 320-pixel screen.
     */
    public static void render(final Graphics g) {
        final int width = (GameScreen2.getScreenWidth());
        final int height = (GameScreen2.getScreenHeight());
        if (mode == 1 || ((mode == 0)) || ((mode == 3))) {
            stage.paintBackground(g);
            clipWidth = GameScreen2.getScreenWidth();
            clipHeight = GameScreen2.getScreenHeight();
            g.setClip(0, 0, clipWidth, clipHeight);
            stage.paintScene(g);
            // The overlay is skipped while RankingScreen2.currentState is 60.
            if (RankingScreen2.currentState != 60) {
                World.paintOverlay(g, 4);
            }
        } else {
            final int barHeight = ((height >> 3));
            stage.paintBackground(g);
            g.setColor(0);
            g.fillRect(0, 0, width, barHeight);
            g.fillRect(0, height - barHeight, width, barHeight);
            if (((mode == 2 && ((RankingScreen2.currentState == 54))))) {
                // Shows the R marker in the upper half of every 1024 ms of the clock, at a margin
                // of width / 32, anchored TOP | LEFT (20).
                long now = System.currentTimeMillis(), blinkMask = 1023, halfPeriod = 511;
                if ((now & blinkMask) > halfPeriod) {
                    int margin = width >> 5;
                    RankingScreen2.smallFont.drawString(g, "R", margin, margin, 20);
                }
            }
        }
    }

    private static final void resetPhase() { phaseTimer = (phase = 0); }

    /**
     * True from the first score rise until the cooldown ends.
     */
    public static boolean isPhaseActive() { return !((phase == 0)); }

    public static void setSpawnX(final int value) { spawnX = value; }

    public static void setSpawnY(final int value) { spawnY = value; }

    // loads the race scene's shared art once, at start-up
    public static void loadResources() {
        World.loadArt();
        // lastHit starts at -1, meaning no crash segment is recorded.
        clearLastHit();
    }

    static {
        // One entry, matching the count used in clearLastHit.
        lastHit = new int[1];
        phase = (modeTimer = 0);
        stateBits = new byte[2250];
    }
}
