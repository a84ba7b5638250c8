/*
 * Simulates a train of coaster riders on the polyline track in TrackLoader.pointX/pointY, using
 * 12-bit fixed point, and draws it. update() runs fixed 20-tick steps. In each step only the lead
 * rider is integrated against the track: gravity, thrust, surface contact, crash and landing
 * checks. The followers are then placed from a five-entry breadcrumb ring that the lead rider
 * leaves behind. The same step handles scoring, gate and finish states, and the rings that paint()
 * uses for the speed streak and rider sprites. activateEffect, deactivateEffect and tickEffects
 * change physics fields such as gravity, damping and the landing limits while an effect lasts.
 */
import javax.microedition.lcdui.Graphics;

public final class Rider {
    /**
     * Per-style thrust and damping read from Layout.riderStats. Effect 0 scales all three, and
     * effect 6 zeroes damping until it is deactivated.
     */
    private int climbThrust;
    private int cruiseThrust;
    private int damping;
    /**
     * Multiplied by 15 on reaching the finish or a gate. The gate launch restores it from
     * Layout.riderStats.
     */
    private int brakeForce;
    /**
     * Landing limits on the velocity along the surface normal, where negative means into the
     * track. A landing below maxForce wrecks the whole train, and one below minForce drops the
     * last rider. -10240000 is low enough to switch both checks off. minForce also sets the speed
     * above which stalling on a slope wrecks the train.
     */
    public int minForce;
    public int maxForce;
    /**
     * Captured after the constructor picks the limits, so that ending effect 4 can put them back.
     */
    private int baseMinForce;
    private int baseMaxForce;
    /**
     * Indexed by rider, with 0 as the lead. Only index 0 is integrated. Followers are copied from
     * the trail ring each step.
     */
    public int[] posX;
    private int[] posY;
    public int[] angle;
    public int[] segment;
    public int velX;
    public int velY;
    /**
     * Unit normal of the lead rider's segment, scaled so 4096 is length one. (0, -4096) is flat
     * ground, because screen Y grows downward.
     */
    private int normalX;
    private int normalY;
    /**
     * Approximate length of (velX, velY), recomputed by updateSpeed.
     */
    public int speed;
    /**
     * Grows by a sixteenth of any into-surface velocity while grounded and loses a sixteenth of
     * itself every step. Above 500 it earns score and grows trailCounter.
     */
    private int stress;
    private boolean onGround;
    public boolean airborne;
    /**
     * Counts steps spent more than 2000 height units above the segment. Reset whenever the lead
     * rider is on the ground.
     */
    private int airTimer;
    private boolean landing;
    /**
     * totalRiderCount is reset to riderCount at the start of each update, so getLostRiders counts
     * only riders lost during the latest update call.
     */
    public int riderCount;
    private int totalRiderCount;
    /**
     * Fixed-step accumulator: pendingTicks collects elapsed time, and elapsedTicks advances 20 per
     * simulated step.
     */
    private int elapsedTicks;
    private int pendingTicks;
    /**
     * 0 riding, 1 crashed and tumbling, 2 wrecked and motionless, 3 finished, 4 held at a gate.
     * stateTimer counts steps since the last change, except in state 4.
     */
    public int state;
    private int stateTimer;
    /**
     * prevScore holds the displayed score from the previous step for getScoreDelta. displayScore
     * eases toward targetScore, which addScore changes directly.
     */
    private int prevScore;
    public int displayScore;
    public int targetScore;
    private int distance;
    private int penaltyPending;
    /**
     * Lives carried by each rider. They are handed to the scene when that rider is released.
     */
    public byte[] lives;
    private int riderBudget;
    public int finishSegment;
    public int cameraX;
    public int cameraY;
    /**
     * lastPosX is the lead x from the previous grounded step. maxStep is the largest forward step
     * seen, starting at 122880.
     */
    private int lastPosX;
    private int maxStep;
    /**
     * Kept within 0..20. Rises while airborne or stressed and falls otherwise.
     */
    private int trailCounter;
    private boolean throttleHeld;
    private boolean brakeHeld;
    private boolean braking;
    private boolean throttleEnabled;
    private boolean brakeEnabled;
    private int offTrackTimer;
    public World scene;
    public int styleIndex;
    /**
     * Combo levels start at 1. The Counted flags make each threshold crossing count once until the
     * condition resets.
     */
    private int speedCombo;
    private int airCombo;
    private boolean speedComboCounted;
    private boolean airComboCounted;
    private boolean stressScoreBlocked;
    /**
     * Set to 5000 when a combo rises. It drops 20 per step, and both combos reset to 1 when it
     * runs out.
     */
    private int comboTimer;
    /**
     * Added to velY each step: 448 normally, 224 while effect 5 is on.
     */
    private int gravity;
    /**
     * Randomised x position, at least 50, past which a restart happens while
     * ScreenController.dirty is set.
     */
    private int threshold;
    public boolean alive;
    public int startX;
    private int startY;
    /**
     * Slot of the newest breadcrumb in trail.
     */
    private int groundIndex = 0;
    /**
     * Five breadcrumbs left by the lead rider. Per crumb: [0] x, [1] y, [2] segment, [3] the
     * lowest y it may sink to, [5] its vertical velocity. Followers sit between consecutive
     * crumbs.
     */
    private int[][] trail = new int[5][6];
    /**
     * Set in state 4 once fire is released after the flip motion has started, so a launch needs a
     * fresh press.
     */
    public boolean boostReady;
    /**
     * Gate wait timing: flipTimer counts down 20 per step, flipState is 0 before the first swing
     * and then alternates 1/-1, and returnY is the height the swing is measured from.
     */
    private int flipTimer;
    private int returnY;
    private int flipState;
    private int flipAngle;
    /**
     * Square of the jump time 491520 used by activateEffect to solve the launch velocity for
     * effect 6.
     */
    private static final int JUMP_TIME_SQUARED = FixedPoint.mulFixed(491520, 491520);
    /**
     * Marks which effect slots expire by timer in tickEffects. Slot 6 stays on until landing or an
     * explicit deactivateEffect.
     */
    private static final boolean[] timedEffect = new boolean[]{
        true,
        true,
        true,
        true,
        true,
        true,
        false,
        true
    };
    /**
     * effectActive flags by slot. effectOrder lists active effect slots, excluding 2 and 7, packed
     * to the front with -1 after them, in activation order. effectTimers holds the remaining time
     * per slot.
     */
    public int activeEffectCount;
    public boolean[] effectActive;
    public int[] effectOrder;
    public int effectCount;
    public int spareCounter;
    public int[] effectTimers;
    private int scoreMultiplier;
    /**
     * Track index reached by the gap search in activateEffect.
     */
    private int scanIndex;
    /**
     * While hasTrail is set or delayTimer is not negative, a puff effect is spawned behind the
     * last rider every 200 ticks.
     */
    private boolean hasTrail;
    private int trailTimer;
    public int delayTimer;
    /**
     * Ring of 150 lead-sprite positions and angles for the speed streak. A new slot is used only
     * when the angle changes.
     */
    private int[] trailX;
    private int[] trailY;
    private int[] trailAngle;
    private int trailHead;
    private int trailLength;
    private int trailWidth;
    /**
     * Colours of the five outer lines on each side of the streak. paint indexes this with k -
     * trailWidth, which runs 0 to 4.
     */
    private static int[] TRAIL_COLORS = new int[]{
        16448433,
        15791140,
        16501248,
        16684800,
        16678144
    };
    /**
     * Sprite pose: 1 while boost is on, 2 after a gate launch until the streak disappears, 0
     * otherwise.
     */
    public int pose;
    /**
     * Sprite anchor of each rider, offset from its scaled point along its angle. Filled in update
     * and read in paint.
     */
    private int[] pointScreenX = new int[4];
    private int[] pointScreenY = new int[4];

    /**
     * Builds the train at track point 8 and picks the force limits from the game mode, then calls
     * init() to reset the run state.
     */
    public Rider(int riders, int budget, int extra) {
        throttleHeld = false;
        brakeHeld = false;
        braking = false;
        throttleEnabled = true;
        brakeEnabled = true;
        offTrackTimer = 0;
        speedCombo = 1;
        airCombo = 1;
        speedComboCounted = false;
        airComboCounted = false;
        stressScoreBlocked = false;
        comboTimer = 0;
        groundIndex = 0;
        boostReady = false;
        scoreMultiplier = 1;
        pose = 0;
        finishSegment = TrackLoader.pointCount - 8;
        riderBudget = budget;
        state = 0;
        stateTimer = 0;
        maxStep = 122880;
        // At least two riders are always created, whatever is passed in.
        if (riders < 2) {
            riders = 2;
        }
        pendingTicks = 0;
        elapsedTicks = 0;
        int baseY = TrackLoader.pointY[8];
        lives = new byte[riders];
        posX = new int[riders];
        posY = new int[riders];
        angle = new int[riders];
        velX = 0;
        velY = 0;
        segment = new int[riders];
        normalX = 0;
        normalY = -4096;
        speed = 0;
        onGround = true;
        airborne = false;
        airTimer = 0;
        landing = false;
        trailCounter = 0;
        for (int i = 0; i < riders; ++i) {
            // Each rider takes two lives from the budget until it runs out. For example, budget 5
            // with 3 riders gives 2, 2 and 1; a fourth rider would get 0.
            int share = Math.min(2, budget);
            budget -= 2;
            int riderLives = Math.max(0, share);
            this.lives[i] = (byte) riderLives;
            // Riders are spaced 102400 apart behind point 8, the same spacing the breadcrumbs use,
            // so followers start in line.
            this.posX[i] = -i * 102400 + TrackLoader.pointX[8];
            this.posY[i] = baseY;
            this.angle[i] = 0;
            this.segment[i] = 8;
        }
        lastPosX = posX[0];
        int length = this.trail.length;
        for (int j = 0; j < length; ++j) {
            // Crumbs are laid from 4 spacings behind up to point 8 itself, so the newest crumb, at
            // groundIndex, is at the lead rider.
            this.trail[j][0] = (j - length + 1) * 102400 + TrackLoader.pointX[8];
            this.trail[j][1] = baseY;
            this.trail[j][2] = 0;
            this.trail[j][3] = baseY;
            this.trail[j][5] = 0;
        }
        groundIndex = length - 1;
        riderCount = riders;
        totalRiderCount = riders;
        updateCamera();
        styleIndex = GameController2.coasterType;
        climbThrust = Layout.riderStats[styleIndex][0];
        cruiseThrust = Layout.riderStats[styleIndex][1];
        damping = Layout.riderStats[styleIndex][2];
        brakeForce = Layout.riderStats[styleIndex][3];
        // The limits are switched off when InputFlags.alwaysOn or ScreenController.dirty is set.
        // Mode 4 uses the style-2 limits, and mode 2 switches off only the wreck limit.
        if (InputFlags.alwaysOn || ScreenController.dirty) {
            this.maxForce = -10240000;
            this.minForce = -10240000;
        } else if (GameController.mode == 4) {
            // 100 * (v << 10) / 100 comes to v << 10; for example, 5 becomes 5120.
            this.minForce = 100 * (Layout.riderStats[2][4] << 10) / 100;
            this.maxForce = 100 * (Layout.riderStats[2][5] << 10) / 100;
        } else {
            this.minForce = 100 * (Layout.riderStats[styleIndex][4] << 10) / 100;
            if (GameController.mode == 2) {
                this.maxForce = -10240000;
            } else {
                this.maxForce = 100 * (Layout.riderStats[styleIndex][5] << 10) / 100;
            }
        }
        baseMinForce = minForce;
        baseMaxForce = maxForce;
        // init repeats the placement and also creates the effect arrays and streak buffers, which
        // update and paint need.
        init();
    }

    /**
     * Resets position, motion, trail, score and effects for a fresh run with the existing train
     * length.
     */
    private void init() {
        this.finishSegment = TrackLoader.pointCount - 8;
        this.state = 0;
        this.maxStep = 122880;
        this.stateTimer = 0;
        int pendingTicks = 0;
        this.elapsedTicks = pendingTicks;
        this.pendingTicks = pendingTicks;
        int baseY = TrackLoader.pointY[8];
        this.velX = 0;
        this.velY = 0;
        this.normalX = 0;
        this.normalY = -4096;
        this.speed = 0;
        this.onGround = true;
        this.airborne = false;
        this.airTimer = 0;
        this.landing = false;
        this.trailCounter = 0;
        for (int i = 0; i < riderCount; ++i) {
            this.posX[i] = -i * 102400 + TrackLoader.pointX[8];
            this.posY[i] = baseY;
            this.angle[i] = 0;
            this.segment[i] = 8;
        }
        this.lastPosX = this.posX[0];
        // Randomised each restart. updateCamera compares the lead position against the scaled x of
        // this point.
        this.threshold = 50 + MathUtil.nextNoise(50);
        // When ScreenController.dirty is set, this call can re-enter init if the lead rider is
        // already past the threshold.
        updateCamera();
        // Segments are cleared after placement. The advance loop in update walks segment[0]
        // forward until the next point is ahead of the rider.
        for (int j = 0; j < riderCount; ++j) {
            this.segment[j] = 0;
        }
        int length = this.trail.length;
        for (int k = 0; k < length; ++k) {
            this.trail[k][0] = (k - length + 1) * 102400 + TrackLoader.pointX[8];
            this.trail[k][1] = baseY;
            this.trail[k][2] = 0;
            this.trail[k][3] = baseY;
            this.trail[k][5] = 0;
        }
        this.groundIndex = length - 1;
        this.displayScore = 0;
        this.distance = 0;
        int zero = 0;
        this.effectActive = new boolean[8];
        this.effectOrder = new int[8];
        this.effectTimers = new int[8];
        this.effectCount = zero;
        for (int l = 0; l < 8; ++l) {
            this.effectOrder[l] = -1;
        }
        this.scoreMultiplier = 1;
        this.activeEffectCount = zero;
        this.hasTrail = false;
        this.delayTimer = -1;
        // The streak buffers are allocated once and reused on restarts. Only the head index is
        // reset.
        if (trailX == null) {
            this.trailX = new int[150];
            this.trailY = new int[150];
            this.trailAngle = new int[150];
        }
        this.trailHead = zero;
        this.pose = zero;
        this.gravity = 448;
        this.alive = true;
    }

    /**
     * Change of the displayed score during the most recent step.
     */
    public final int getScoreDelta() {
        return displayScore - prevScore;
    }

    public final int getScoreInt() {
        // displayScore carries 12 fractional bits, so this is its integer part.
        return displayScore >> 12;
    }

    public final int getDistance() {
        return distance;
    }

    public final int getLostRiders() {
        return totalRiderCount - riderCount;
    }

    public final void addScore(int points) {
        // Points go to the target only. update moves displayScore toward it a quarter of the gap
        // per step.
        targetScore += points * 100 / 100;
    }

    public final void advance(int amount) {
        scene.addCoins(amount);
        distance += amount;
    }

    public final boolean isDone() {
        // True once finished, or once a crash or wreck has lasted more than 75 steps (stateTimer *
        // 20 > 1500). The gate state never counts.
        return isFinished() || (state != 0 && state != 4 && stateTimer * 20 > 1500);
    }

    public final void syncScore() {
        displayScore = targetScore;
    }

    public final boolean isFinished() {
        return state == 3;
    }

    public final boolean isCrashed() {
        return state == 1 || state == 2;
    }

    private final void updateCamera() {
        // With ScreenController.dirty set, the camera is pinned at scaled point 40 and the run
        // restarts when the lead passes threshold. Otherwise it follows the lead rider and freezes
        // while crashed.
        if (ScreenController.dirty) {
            cameraX = TrackLoader.getScaledX(40);
            cameraY = TrackLoader.getScaledY(40);
            if (getPointX(0) > TrackLoader.getScaledX(threshold)) {
                init();
            }
        } else if (!isCrashed()) {
            cameraX = getPointX(0);
            cameraY = getPointY(0);
        }
    }

    public final void update(int elapsed) {
        // Runs whole 20-tick steps until elapsedTicks passes pendingTicks, carrying the remainder.
        // From 0, update(50) runs steps at 0, 20 and 40, leaving elapsedTicks at 60; update(50)
        // again runs two more steps.
        pendingTicks += elapsed;
        totalRiderCount = riderCount;
        // startX/startY keep the lead position from before this call for getOffsetX/Y and the
        // effect-7 spawn check.
        startX = posX[0];
        startY = posY[0];
        World.stepCount = 0;
        while (pendingTicks > elapsedTicks) {
            GameController.saveState();
            // state 4: waiting at a gate until fire is pressed again
            if (state == 4) {
                speed = 0;
                // flipTimer was set to 1800 on arrival, so the first swing starts after 90 steps.
                flipTimer -= 20;
                final boolean firePressed = GameController.isFirePressed();
                if (!firePressed && flipState != 0) {
                    boostReady = true;
                }
                if (firePressed && boostReady) {
                    // Launch: back to riding with the normal brake, a fixed forward speed, and a
                    // vertical speed that scales with the lead angle. For example, angle 45 gives
                    // velY = -launchSpeed.
                    int k = state = 0;
                    stateTimer = k;
                    brakeForce = Layout.riderStats[styleIndex][3];
                    World.setPhase(k);
                    velX = Layout.launchSpeed;
                    velY = -Layout.launchSpeed * angle[0] / 45;
                    pose = 2;
                    World.gateAnimation.restart(0);
                    GameController.stage.focusX = getPointX(0);
                    GameController.stage.focusY = getPointY(0);
                    GameController.stage.focusSet = true;
                } else {
                    throttleHeld = false;
                    brakeHeld = true;
                    World.gateAnimation.advance(20);
                    // Each time the timer runs out the swing reverses (1 then -1 then 1 ...) and
                    // restarts at 600, giving a 30-step rise or fall.
                    if (flipTimer < 0) {
                        if (flipState == 0) {
                            flipState = 1;
                        } else {
                            flipState = -flipState;
                        }
                        flipTimer = 600;
                    }
                    // progress ramps 0 to 600 while flipState is positive and 600 to 0 while
                    // negative, so flipAngle moves between 0 and 45. For example, flipTimer 300
                    // gives flipAngle 22.
                    int progress = 600 - flipTimer;
                    if (flipState < 0) {
                        progress = flipTimer;
                    }
                    flipAngle = 0;
                    if (flipState != 0) {
                        flipAngle = progress * 45 / 600;
                        for (int l = 0; l < riderCount; ++l) {
                            angle[l] = (flipAngle << 3) / 10;
                            // Riders nearer the front (smaller l) are multiplied by a larger
                            // riderCount - l, so they rise further above returnY. The gate frame
                            // steps from 3 to 7 with the angle.
                            posY[l] = returnY - 15 * (MathUtil.sin(flipAngle) * (riderCount - l));
                        }
                        World.gateAnimation.restart(3 + flipAngle / 10);
                    }
                }
            } else {
                // Controls can be switched off by effect 6, in which case neither is read.
                throttleHeld = throttleEnabled && GameController.isFirePressed();
                brakeHeld = brakeEnabled && GameController.isRightPressed();
            }
            if (state != 4) {
                ++World.stepCount;
                ++stateTimer;
                prevScore = displayScore;
                if (state == 1) {
                    // Crashed: the train keeps a common ballistic velocity with gravity and
                    // damping, and every rider spins one degree per step, wrapped to stay at most
                    // 360.
                    velY += gravity;
                    velX -= damping * velX >> 10;
                    velY -= damping * velY >> 10;
                    updateSpeed();
                    for (int idx = 0; idx < riderCount; ++idx) {
                        posX[idx] += velX;
                        posY[idx] += velY;
                        ++angle[idx];
                        while (angle[idx] > 360) {
                            angle[idx] -= 360;
                        }
                    }
                } else if (state != 2) {
                    // advance to the track segment under the lead rider
                    while (true) {
                        // Each pass checks the next track point and marks a checkpoint the first
                        // time it is reached.
                        final int nextSegment = segment[0] + 1;
                        if (TrackLoader.checkpointMarks[0][nextSegment] == 0 && TrackLoader.isCheckpoint(nextSegment)) {
                            TrackLoader.checkpointMarks[0][nextSegment] = Layout.checkpointMark;
                        }
                        final int toNextX = TrackLoader.pointX[nextSegment] - posX[0] >> 2;
                        final int toNextY = TrackLoader.pointY[nextSegment] - posY[0] >> 2;
                        int ahead;
                        // ahead is the distance to the next point along the track direction
                        // (-normalY, normalX). While flying over upward-facing track, only the x
                        // distance is used. Both deltas are quartered before multiplying.
                        if (airborne && normalY < 0) {
                            ahead = toNextX;
                        } else {
                            ahead = -(toNextX * normalY >> 12) + (toNextY * normalX >> 12);
                        }
                        // A negative value means the next point is already behind, so the segment
                        // advances and the normal is rebuilt. For a flat edge running right (edgeY
                        // 0), the normal becomes (0, -4096).
                        if (!(ahead < 0)) {
                            break;
                        }
                        ++segment[0];
                        final int seg = segment[0];
                        final int edgeX = TrackLoader.pointX[seg + 1] - TrackLoader.pointX[seg];
                        final int edgeY = TrackLoader.pointY[seg + 1] - TrackLoader.pointY[seg];
                        final int edgeLength = MathUtil.length(edgeX, edgeY);
                        normalX = FixedPoint.divFixed(edgeY, edgeLength);
                        normalY = FixedPoint.divFixed(-edgeX, edgeLength);
                    }
                    int fall = gravity;
                    // Effect 3 removes gravity on downward-facing track so the train can stay on
                    // it.
                    if (effectActive[3] && normalY > 0) {
                        fall = 0;
                    }
                    velY += fall;
                    final int current = segment[0];
                    final int relX = posX[0] - TrackLoader.pointX[current] >> 4;
                    final int relY = posY[0] - TrackLoader.pointY[current] >> 4;
                    // Signed distance of the lead rider from the segment start along the normal,
                    // with positions shifted down 4 bits first. Zero or below counts as touching
                    // the surface.
                    final int height = (relX * normalX >> 12) + (relY * normalY >> 12);
                    // Effect 3 keeps the rider counted as grounded whatever the height.
                    onGround = (effectActive[3] || height <= 0);
                    if (!onGround) {
                        if (height > 2000) {
                            ++airTimer;
                        }
                        // Crash condition after more than 15 airborne steps: the normal must not
                        // lean right, and either the track faces down or the rider is below the
                        // segment's start point.
                        if (normalX <= 0 && (normalY >= 0 || (normalY < 0 && posY[0] > TrackLoader.pointY[current])) && airTimer * 20 > 300) {
                            alive = false;
                            crash(true);
                        }
                    } else {
                        // Touching a gap segment crashes the whole train. Otherwise tail riders
                        // standing on a segment that is both a gap and a checkpoint are dropped
                        // from the back.
                        if (state != 1 && TrackLoader.isGap(current)) {
                            alive = false;
                            crash(true);
                            onGround = false;
                        } else if (riderCount > 1) {
                            for (int tail = riderCount - 1; tail > 0 && TrackLoader.isGap(segment[tail]) && TrackLoader.isCheckpoint(segment[tail]); --tail) {
                                loseRider(tail, true);
                            }
                        }
                        // More than 25 airborne steps count as a landing: the limit check below
                        // runs once, the trail puffs stop, effect 5's controls come back, and
                        // effect 6 ends.
                        if (airTimer * 20 > 500) {
                            landing = true;
                            offTrackTimer = 300;
                            if (hasTrail) {
                                hasTrail = false;
                            }
                            if (effectActive[5]) {
                                throttleEnabled = true;
                                brakeEnabled = true;
                                gravity = 224;
                            }
                            if (effectActive[6]) {
                                deactivateEffect(6);
                            }
                        }
                        airTimer = 0;
                    }
                    braking = false;
                    // Airborne means more than 1200 above the surface, or effect 6 being on even
                    // when grounded.
                    airborne = (height > 1200 || effectActive[6]);
                    if (!airborne) {
                        int thrust = 0;
                        if (throttleHeld) {
                            // climbThrust applies when the normal leans left beyond -1500, which
                            // is track rising to the right. The brake works only on upward-facing
                            // track.
                            thrust = ((normalX < -1500) ? climbThrust : cruiseThrust);
                        } else if (brakeHeld && normalY < 0) {
                            thrust = -brakeForce;
                            braking = true;
                        }
                        // Velocity along the track direction is zero or backwards on upward-facing
                        // track, so the train has stalled.
                        if (-normalY * velX + normalX * velY <= 0 && normalY < 0) {
                            if (TrackLoader.isGap(current)) {
                                alive = false;
                                crash(false);
                            } else {
                                // Stalling at a speed above -minForce wrecks the whole train. Then
                                // motion is zeroed, and only forward thrust can restart it along
                                // the track direction.
                                if (speed > -minForce) {
                                    while (riderCount > 0) {
                                        --riderCount;
                                        releaseRider(riderCount, true);
                                    }
                                    enterWreck();
                                }
                                velX = (velY = (speed = 0));
                                if (thrust > 0) {
                                    velX -= thrust * normalY >> 6;
                                    velY += thrust * normalX >> 6;
                                    updateSpeed();
                                }
                            }
                        } else {
                            velX -= thrust * normalY >> 6;
                            velY += thrust * normalX >> 6;
                            updateSpeed();
                            // Braking that brings the speed under 5120 stops the train completely
                            // instead of reversing it.
                            if (speed < 5120 && thrust < 0) {
                                System.out.println("caso");
                                velX = (velY = (speed = 0));
                            }
                        }
                        // Grounded, the angle moves a quarter of the way to the next point's
                        // heading each step. Airborne, it moves a sixteenth of the way to the
                        // velocity direction.
                        angle[0] = lerpAngle(TrackLoader.headings[segment[0] + 1], angle[0], 1024);
                    } else {
                        angle[0] = lerpAngle(targetAngle(velX, velY, angle[0]), angle[0], 256);
                    }
                    int pushX = 0;
                    int pushY = 0;
                    if (onGround) {
                        // Velocity along the normal, where negative means into the track. It is
                        // used for the landing limits, stress and the push below.
                        final int normalSpeed = (velX * normalX >> 12) + (velY * normalY >> 12);
                        if (landing) {
                            // One landing check per landing: below maxForce everyone is released
                            // and the train wrecks; below minForce with more than one rider, the
                            // last one is lost and a 819200 penalty is queued.
                            if (normalSpeed < maxForce) {
                                while (riderCount > 0) {
                                    --riderCount;
                                    releaseRider(riderCount, true);
                                }
                                enterWreck();
                            } else if (normalSpeed < minForce && riderCount > 1) {
                                penaltyPending = 819200;
                                --riderCount;
                                releaseRider(riderCount, true);
                            }
                            landing = false;
                        }
                        stress -= ((normalSpeed < 0) ? (normalSpeed >> 4) : 0);
                        // For normal speeds below 1024, the push sets the normal component to 640.
                        // For example, -2000 gives excess -2640 and a push of +2640 along the
                        // normal. It is added after the position update, so it takes effect on the
                        // next step.
                        if (normalSpeed < 1024) {
                            final int excess = normalSpeed - 640;
                            pushX = 0 - (excess * normalX >> 12);
                            pushY = 0 - (excess * normalY >> 12);
                        }
                    }
                    stress -= stress >> 4;
                    // While effect 5 is on, damping applies only on the ground.
                    if (!effectActive[5] || onGround) {
                        velX -= damping * velX >> 10;
                        velY -= damping * velY >> 10;
                    }
                    updateSpeed();
                    posX[0] += velX;
                    posY[0] += velY;
                    velX += pushX;
                    velY += pushY;
                    // keep the lead rider on the track surface
                    if (onGround) {
                        // Snaps the lead rider back onto the line through point contact with the
                        // slope of the edge from contact-1. This reads contact - 1, so segment[0]
                        // must be at least 1 here.
                        final int contact = segment[0];
                        final int offsetX = posX[0] - TrackLoader.pointX[contact];
                        final int offsetY = posY[0] - TrackLoader.pointY[contact];
                        if (normalY < 0) {
                            final int edgeX = TrackLoader.pointX[contact] - TrackLoader.pointX[contact - 1];
                            final int edgeY = TrackLoader.pointY[contact] - TrackLoader.pointY[contact - 1];
                            int t = 0;
                            // For mostly horizontal edges while moving forward, y is solved from
                            // x. Otherwise x is solved from y, which also handles steep and
                            // backward motion.
                            if (Math.abs(edgeX) > Math.abs(edgeY) && velX >= 0) {
                                if (edgeX != 0) {
                                    t = FixedPoint.divFixed(offsetX, edgeX);
                                }
                                posY[0] = TrackLoader.pointY[contact] + FixedPoint.mulFixed(t, edgeY);
                            } else {
                                if (edgeY != 0) {
                                    t = FixedPoint.divFixed(offsetY, edgeY);
                                }
                                // Under effect 3, when the solved point would fall behind along
                                // the edge, the rider is instead pushed out along the normal by
                                // its depth.
                                if (effectActive[3] && FixedPoint.mulFixed(t, edgeX) < 0) {
                                    final int depth = (offsetX * normalX >> 12) + (offsetY * normalY >> 12);
                                    posX[0] -= depth * normalX >> 12;
                                    posY[0] -= depth * normalY >> 12;
                                } else {
                                    posX[0] = TrackLoader.pointX[contact] + FixedPoint.mulFixed(t, edgeX);
                                }
                            }
                        } else {
                            final int depth;
                            // On downward-facing track, only penetration (negative depth) is
                            // corrected, by pushing out along the normal.
                            if ((depth = (offsetX * normalX >> 12) + (offsetY * normalY >> 12)) < 0) {
                                posX[0] -= depth * normalX >> 12;
                                posY[0] -= depth * normalY >> 12;
                            } else if (effectActive[3]) {
                                // Effect 3 on downward-facing track stops forward motion and
                                // projects the rider onto the edge toward the previous point.
                                if (velX > 0) {
                                    velX = 0;
                                }
                                final int edgeX = TrackLoader.pointX[contact - 1] - TrackLoader.pointX[contact];
                                final int edgeY = TrackLoader.pointY[contact - 1] - TrackLoader.pointY[contact];
                                int t = 0;
                                if (Math.abs(edgeX) > Math.abs(edgeY) && velX <= 0) {
                                    if (edgeX != 0) {
                                        t = FixedPoint.divFixed(offsetX, edgeX);
                                    }
                                    posY[0] = TrackLoader.pointY[contact] + FixedPoint.mulFixed(t, edgeY);
                                } else {
                                    if (edgeY != 0) {
                                        t = FixedPoint.divFixed(offsetY, edgeY);
                                    }
                                    posX[0] = TrackLoader.pointX[contact] + FixedPoint.mulFixed(t, edgeX);
                                }
                            }
                        }
                    }
                    final int dx = posX[0] - trail[groundIndex][0] >> 6;
                    final int dy = posY[0] - trail[groundIndex][1] >> 6;
                    int dist;
                    // A new crumb is dropped once the lead rider is more than 102400 from the
                    // newest one.
                    if ((dist = MathUtil.fastSqrt(dx * dx + dy * dy)) > 102400) {
                        final int prevX = trail[groundIndex][0] >> 12;
                        final int prevY = trail[groundIndex][1] >> 12;
                        groundIndex = (groundIndex + 1) % 5;
                        // weight is the 4096-based fraction of the way toward the rider at which
                        // the new crumb lands. For example, dist >> 12 of 40 gives weight 2560 and
                        // rest 1536.
                        final int weight = 102400 / (dist >> 12);
                        final int rest = 4096 - weight;
                        trail[groundIndex][0] = (posX[0] >> 12) * weight + prevX * rest;
                        trail[groundIndex][1] = (posY[0] >> 12) * weight + prevY * rest;
                        trail[groundIndex][2] = segment[0];
                        trail[groundIndex][5] = 0;
                        final int groundY;
                        // Airborne crumbs get a floor from the track under them, linearly
                        // interpolated on the lead segment. Grounded crumbs use their own y as the
                        // floor.
                        if (airborne) {
                            // track height below the new trail point
                            final int trackSegment = segment[0];
                            final int pointX = trail[groundIndex][0];
                            final int segStartY = TrackLoader.pointY[trackSegment];
                            final int segStartX = TrackLoader.pointX[trackSegment];
                            final int segEndY = TrackLoader.pointY[trackSegment + 1];
                            final int spanX;
                            // A segment narrower than 64 after the shift gets a sentinel:
                            // -16777216 if its span is zero, else 16777216.
                            if ((spanX = TrackLoader.pointX[trackSegment + 1] - segStartX >> 6) < 64) {
                                groundY = (spanX == 0) ? -16777216 : 16777216;
                            } else {
                                groundY = ((segEndY - segStartY) * ((pointX - segStartX) / spanX) >> 6) + segStartY;
                            }
                        } else {
                            groundY = trail[groundIndex][1];
                        }
                        trail[groundIndex][3] = groundY;
                        // The floor is never above the crumb itself, so a crumb can only sink.
                        if (trail[groundIndex][3] < trail[groundIndex][1]) {
                            trail[groundIndex][3] = trail[groundIndex][1];
                        }
                        dist -= 102400;
                    }
                    // Leftover distance past the newest crumb, as a 4096 fraction, slides every
                    // follower the same share toward the crumb ahead of it.
                    final int blend = dist / 25;
                    final int keep = 4096 - blend;
                    // Walking the ring backwards from groundIndex: rider r sits at the r-th older
                    // crumb, blended toward the crumb one step newer. It also inherits that
                    // crumb's segment.
                    for (int slot = groundIndex, lastX = trail[slot][0] >> 12, lastY = trail[slot][1] >> 12, r = 1; r < riderCount; ++r) {
                        if (--slot < 0) {
                            slot = 4;
                        }
                        final int slotX = trail[slot][0] >> 12;
                        final int slotY = trail[slot][1] >> 12;
                        posX[r] = slotX * keep + lastX * blend;
                        posY[r] = slotY * keep + lastY * blend;
                        segment[r] = trail[slot][2];
                        lastX = slotX;
                        lastY = slotY;
                    }
                    for (int r = 1; r < riderCount; ++r) {
                        // Each follower turns to face the rider in front, keeping its old angle
                        // when the two are too close.
                        angle[r] = targetAngle(posX[r - 1] - posX[r], posY[r - 1] - posY[r], angle[r]);
                    }
                    // Crumbs fall under gravity, at half strength while airborne, down to their
                    // floor. This is skipped only with effect 3 on downward-facing track.
                    if (normalY <= 0 || !effectActive[3]) {
                        for (int count = trail.length, k = 0; k < count; ++k) {
                            trail[k][5] += (onGround ? gravity : (gravity >> 1));
                            trail[k][1] += trail[k][5];
                            trail[k][1] = Math.min(trail[k][3], trail[k][1]);
                        }
                    }
                    // Scoring and records are skipped while ScreenController.dirty is set or
                    // RankingScreen2 is in state 60.
                    if (!ScreenController.dirty && RankingScreen2.currentState != 60) {
                        if (stress > GameController.maxStress) {
                            GameController.maxStress = stress;
                        }
                        if (comboTimer > 0) {
                            comboTimer -= 20;
                            if (comboTimer <= 0) {
                                speedCombo = 1;
                                airCombo = 1;
                            }
                        }
                        // A queued penalty replaces all scoring for the step. It resets both
                        // combos, blocks stress score until stress drops to 500 or below, and
                        // keeps the target from going negative.
                        if (penaltyPending > 0) {
                            addScore(-penaltyPending);
                            penaltyPending = 0;
                            stressScoreBlocked = true;
                            speedCombo = 1;
                            airCombo = 1;
                            if (targetScore < 0) {
                                targetScore = 0;
                            }
                        } else {
                            // Speed combo with hysteresis: it rises once on reaching comboSpeedOn
                            // and can rise again only after falling to comboSpeedOff.
                            if (speed >= Layout.comboSpeedOn) {
                                if (!speedComboCounted) {
                                    ++speedCombo;
                                    comboTimer = 5000;
                                    speedComboCounted = true;
                                }
                            } else if (speed <= Layout.comboSpeedOff) {
                                speedComboCounted = false;
                            }
                            // Air combo rises once per flight after 100 airborne steps above speed
                            // 2048.
                            if (!onGround && airTimer * 20 >= 2000 && speed > 2048) {
                                if (!airComboCounted) {
                                    ++airCombo;
                                    comboTimer = 5000;
                                    airComboCounted = true;
                                }
                            } else {
                                airComboCounted = false;
                            }
                            if (stress > 500) {
                                if (!stressScoreBlocked) {
                                    addScore(stress * Layout.stressScore * (riderBudget * scoreMultiplier));
                                }
                            } else {
                                stressScoreBlocked = false;
                            }
                            // Every airborne step adds air score scaled by the rider budget and
                            // the multiplier.
                            if (airTimer > 0) {
                                addScore(20 * (Layout.airScore << 12) / Layout.airScoreDivisor * (riderBudget * scoreMultiplier));
                            }
                        }
                        // move the shown score a quarter of the way to the target
                        if (targetScore != displayScore) {
                            // The step is a quarter of the gap, at least 1. For example, a gap of
                            // 1000 moves 250, and a gap of 3 moves 1.
                            final int diff = targetScore - displayScore;
                            final int step = Math.max(1, Math.abs(diff) >> 2);
                            if (diff > 0) {
                                displayScore += step;
                            } else {
                                displayScore -= step;
                            }
                        }
                    }
                    if (!airborne) {
                        // Records the longest forward x step taken while not airborne, scaled into
                        // GameController.scoreC when it beats the stored value.
                        final int x = posX[0];
                        final int stepX = x - lastPosX;
                        lastPosX = x;
                        if (stepX > maxStep) {
                            maxStep = stepX;
                            int scaled;
                            if ((scaled = FixedPoint.mulFixed(maxStep, TrackLoader.SCALE_LIMIT)) > GameController.scoreC) {
                                GameController.scoreC = scaled;
                            }
                        }
                    }
                    trailCounter += ((airborne || stress > 500) ? 1 : -1);
                    trailCounter = Math.min(trailCounter, 20);
                    trailCounter = Math.max(trailCounter, 0);
                    if (state == 0) {
                        // Within 6 segments of finishSegment is the finish. The 6 before that are
                        // a slow-down zone. A gate counts once the lead is within 5 segments of it
                        // and no more than gateHeight below it.
                        final boolean atFinish = segment[0] > finishSegment - 6;
                        final boolean nearFinish = !atFinish && segment[0] > finishSegment - 12;
                        final boolean atGate = World.gateSegment > -1 && !World.gateOpened[0] && segment[0] >= World.gateSegment - 6 + 1 && World.gateY - getPointY(0) <= World.gateHeight;
                        if (!atFinish && !atGate) {
                            if (nearFinish) {
                                // Slowdown grows with speed. For example, speed 20480 gives 20480
                                // * 30 >> 12 = 150, and 150 / 40 = 3, so velX keeps 97 percent.
                                velX = velX * (100 - (speed * 30 >> 12) / 40) / 100;
                            }
                        } else {
                            // Both the finish and a gate reset stateTimer and multiply the brake
                            // by 15. A gate also starts the 1800-tick wait and sets the swing
                            // base.
                            stateTimer = 0;
                            brakeForce *= 15;
                            if (atFinish) {
                                state = 3;
                            } else {
                                state = 4;
                                flipTimer = 1800;
                                returnY = posY[0] + (World.gateHeight >> 12) * 3 / 10;
                            }
                        }
                    }
                }
            }
            // Runs for every state, including crashes, so the camera, scene and timers keep
            // moving.
            updateCamera();
            scene.tick(20);
            elapsedTicks += 20;
            offTrackTimer -= 20;
            if (hasTrail || delayTimer >= 0) {
                trailTimer -= 20;
                if (delayTimer >= 0) {
                    delayTimer -= 20;
                }
                // One puff every 10 steps, placed behind the last rider along its angle.
                if (trailTimer < 0 && riderCount > 0) {
                    trailTimer = 200;
                    final int last = riderCount - 1;
                    World.createEffect(1, posX[last] - FixedPoint.mulFixed(MathUtil.cos(angle[last]), 81920), posY[last] + FixedPoint.mulFixed(MathUtil.sin(angle[last]), 81920), 0);
                }
            }
            if (riderCount > 0) {
                for (int r = 0; r < riderCount; ++r) {
                    final int sin = MathUtil.sin(angle[r]);
                    final int cos = MathUtil.cos(angle[r]);
                    // Sprite anchors are offset from the scaled point by 18 along the angle and 10
                    // across it.
                    pointScreenX[r] = getPointX(r) - cos * 18 - sin * 10;
                    pointScreenY[r] = getPointY(r) + sin * 18 - cos * 10;
                }
                int shownSpeed;
                // The streak appears from a shown speed of 150 and is clamped at 300. For example,
                // 226 gives trailWidth 2 and trailLength 12.
                if ((shownSpeed = speed * 30 >> 12) >= 150) {
                    if (shownSpeed > 300) {
                        shownSpeed = 300;
                    }
                    trailWidth = (shownSpeed - 150) / 37;
                    trailLength = 10 + trailWidth;
                } else {
                    trailLength = 0;
                    if (pose == 2) {
                        pose = 0;
                    }
                }
                final int headX = pointScreenX[0];
                final int headY = pointScreenY[0];
                final int headAngle = angle[0];
                // A new ring slot is taken only when the lead angle changes, so straight runs
                // overwrite one sample.
                if (trailAngle[trailHead] != headAngle) {
                    trailHead = (trailHead + 1) % 150;
                    trailAngle[trailHead] = headAngle;
                }
                trailX[trailHead] = headX;
                trailY[trailHead] = headY;
            }
            final int currentSpeed = speed * 30 >> 12;
            // Spawns effect 7 at the lead while fast, once the lead has moved more than 40960 in x
            // during this update call.
            if (posX[0] - startX > 40960 && currentSpeed >= 150) {
                final int sin = MathUtil.sin(angle[0]);
                final int cos = MathUtil.cos(angle[0]);
                World.createEffect(7, posX[0] - cos * 18 - sin * 10, posY[0] + sin * 18 - cos * 10, 0);
            }
        }
    }

    public final int getOffsetX() {
        // Two thirds of the lead rider's movement since the start of the last update, sign
        // reversed.
        return (startX - posX[0] << 1) / 3;
    }

    public final int getOffsetY() {
        return (startY - posY[0] << 1) / 3;
    }

    /**
     * Angle of (dx, dy) in degrees, with 270 added and results above 360 brought back down.
     * Vectors shorter than FixedPoint.ratioFixed(5, 10) return fallback, so stacked riders do not
     * spin.
     */
    private static int targetAngle(final int dx, final int dy, final int fallback) {
        final int length = MathUtil.length(dx, dy);
        if (length < FixedPoint.ratioFixed(5, 10)) {
            return fallback;
        }
        final int turn = MathUtil.angleFraction(FixedPoint.divFixed(dx, length), FixedPoint.divFixed(dy, length), false);
        int result;
        if ((result = 270 + (360 * turn >> 12)) > 360) {
            result -= 360;
        }
        return result;
    }

    /**
     * Blends two angles in degrees by weight/4096, shifting one down by 360 when they are more
     * than 180 apart. For example, current 350, target 10, weight 1024 gives -5. The result is not
     * wrapped back into range.
     */
    private static int lerpAngle(int target, int current, final int weight) {
        final int keep = 4096 - weight;
        if (Math.abs(current - target) > 180) {
            if (current > target) {
                current -= 360;
            } else {
                target -= 360;
            }
        }
        return current * keep + target * weight >> 12;
    }

    // approximate length of the velocity vector
    private final void updateSpeed() {
        int smaller = Math.abs(velX);
        int larger = Math.abs(velY);
        if (smaller > larger) {
            final int swap = larger;
            larger = smaller;
            smaller = swap;
        }
        // Larger component plus 13/32 of the smaller. For example, (3, 4) scaled by 4096 gives
        // 16384 + 4992 = 21376 against a true 20480. It also records the highest speed in
        // GameController.maxSpeed.
        speed = larger + (smaller * 13 >> 5);
        if (speed > GameController.maxSpeed) {
            GameController.maxSpeed = speed;
        }
    }

    public final int getPointX(final int index) {
        // Rider points are stored at two thirds of their world scale; all drawing and scene
        // positions go through these getters.
        return posX[index] * 3 / 2;
    }

    public final int getPointY(final int index) {
        return posY[index] * 3 / 2;
    }

    public final boolean isBraking() {
        // The brake flag is set only when braking actually applied force on the ground this step.
        return braking && state != 4 && !isFinished();
    }

    private void crash(final boolean hard) {
        // Releases riders from the back. Losing the last one re-enters crash, which finds no
        // riders left and only sets the state and timer again.
        state = 1;
        stateTimer = 0;
        while (riderCount > 0) {
            loseRider(riderCount - 1, hard);
        }
    }

    public final void loseRider(final int index, final boolean hard) {
        // Decrements first, so index is expected to be the last live rider.
        --riderCount;
        releaseRider(index, hard);
        if (riderCount == 0) {
            crash(hard);
        }
    }

    public final void activateEffect(final int effect) {
        // Effects 2 and 7 and re-activations are not added to effectOrder. Every activation
        // restarts the timer from Layout.effectDurations.
        if (effect != 7 && effect != 2 && !effectActive[effect]) {
            effectOrder[effectCount] = effect;
            ++effectCount;
            ++activeEffectCount;
        }
        effectActive[effect] = true;
        effectTimers[effect] = Layout.effectDurations[effect];
        switch (effect) {
            case 0: {
                climbThrust = Layout.riderStats[styleIndex][0] * Layout.boostClimbThrustPercent / 100;
                cruiseThrust = Layout.riderStats[styleIndex][1] * Layout.boostCruiseThrustPercent / 100;
                damping = Layout.riderStats[styleIndex][2] * Layout.boostDampingPercent / 100;
                pose = 1;

                break;
            }
            case 2: {
                scoreMultiplier = Layout.scoreMultiplierBonus;

                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // Effect 4 switches off both landing limits until baseMinForce/baseMaxForce are
                // restored.
                maxForce = -10240000;
                minForce = -10240000;

                break;
            }
            case 5:
            case 6: {
                if (effect == 6) {
                    throttleEnabled = false;
                    brakeEnabled = false;
                    damping = 0;
                    // From the lead segment, finds the first gap, then its end. If either search
                    // runs off the track, the effect is removed again at once.
                    final int length = TrackLoader.pointFlags.length;
                    final int startSegment = segment[0];
                    // find the next gap in the track and jump over it
                    scanIndex = segment[0];
                    while (scanIndex < length && !TrackLoader.isGap(scanIndex)) {
                        ++scanIndex;
                    }
                    if (scanIndex == length) {
                        deactivateEffect(effect);
                    } else {
                        final int gapStart = scanIndex - 1;
                        while (scanIndex < length && TrackLoader.isGap(scanIndex)) {
                            ++scanIndex;
                        }
                        if (scanIndex == length) {
                            deactivateEffect(effect);
                        } else {
                            // Height change from the point before the gap to the first point after
                            // it, less 229376, and less a further jumpHeightPercent share of
                            // 229376.
                            int rise = TrackLoader.getScaledY(scanIndex) - TrackLoader.getScaledY(gapStart) - 229376;
                            if (effect == 6) {
                                rise -= Layout.jumpHeightPercent * 229376 / 100;
                            }
                            // velY satisfies rise = velY * T + 224 * T * T in fixed point, with T
                            // = 491520.
                            velY = FixedPoint.divFixed(rise - FixedPoint.mulFixed(224, Rider.JUMP_TIME_SQUARED), 491520);
                            if (effect == 5) {
                                velX = FixedPoint.divFixed(TrackLoader.pointX[scanIndex] - TrackLoader.pointX[startSegment] + 229376, 491520);
                            } else {
                                addScore(409600 * riderCount);
                            }
                        }
                    }
                } else {
                    // The effect-5 path here only halves gravity. Both paths turn the trail puffs
                    // on.
                    gravity = 224;
                }
                hasTrail = true;

                break;
            }
        }
    }

    private void deactivateEffect(final int effect) {
        if (effect != 7 && effect != 2) {
            // Clears the slot and then shifts empty slots left in one pass. For example, removing
            // 3 from [0, 3, 5, -1, ...] gives [0, -1, 5, ...] and then [0, 5, -1, ...].
            for (int i = 0; i < 8; ++i) {
                if (effectOrder[i] == effect) {
                    effectOrder[i] = -1;
                    --effectCount;
                }
            }
            for (int j = 0; j < 7; ++j) {
                if (effectOrder[j] == -1) { effectOrder[j] = effectOrder[j + 1]; effectOrder[j + 1] = -1; }
            }
            effectOrder[7] = -1;
            --activeEffectCount;
        }
        effectActive[effect] = false;
        switch (effect) {
            case 0: {
                climbThrust = Layout.riderStats[styleIndex][0];
                cruiseThrust = Layout.riderStats[styleIndex][1];
                damping = Layout.riderStats[styleIndex][2];
                pose = 0;

                break;
            }
            case 2: {
                scoreMultiplier = 1;

                break;
            }
            case 3: {
                // Ending effect 3 snaps the lead rider onto its current segment point.
                posX[0] = TrackLoader.pointX[segment[0]];
                posY[0] = TrackLoader.pointY[segment[0]];

                break;
            }
            case 4: {
                minForce = baseMinForce;
                maxForce = baseMaxForce;

                break;
            }
            case 5:
            case 6: {
                if (effect == 5) {
                    // Effect 5 ends by restoring full gravity. Effect 6 instead returns the
                    // controls and the style's damping.
                    gravity = 448;

                    break;
                }
                throttleEnabled = true;
                brakeEnabled = true;
                damping = Layout.riderStats[styleIndex][2];

                break;
            }
        }
    }

    public final void tickEffects(final int elapsed) {
        // Counts down each active, timed effect by elapsed and ends it at zero or below.
        for (int i = 0; i < 8; ++i) {
            if (effectActive[i] && Rider.timedEffect[i]) {
                effectTimers[i] -= elapsed;
                if (effectTimers[i] <= 0) {
                    deactivateEffect(i);
                }
            }
        }
    }

    public final void paint(final Graphics graphics, final int originX, final int originY) {
        // Draws the streak from the newest sample backwards, with trailLength samples, then the
        // rider sprites. Coordinates are made camera-relative and shifted to pixels.
        if (trailLength > 0) {
            int prevX = 0;
            int prevY = 0;
            int i = 0;
            while (i < trailLength) {
                // Drawing stops once the previous sample is 10 or more pixels left of the origin.
                if (prevX <= -10) {
                    break;
                }
                int slot;
                // Steps backwards through the 150-entry ring, wrapping negative slots.
                if ((slot = this.trailHead - i) < 0) {
                    slot += 150;
                } else {
                    slot %= 150;
                }
                final int x = originX + (trailX[slot] - this.cameraX >> 12);
                final int y = originY + (trailY[slot] - cameraY >> 12);
                final int sin = MathUtil.sin(trailAngle[slot]);
                final int cos = MathUtil.cos(trailAngle[slot]);
                if (i == 0) {
                    prevX = x;
                    prevY = y;
                }
                // Each side gets trailWidth white lines, then five coloured ones, each offset
                // perpendicular to the sample's heading.
                final int width = 5 + trailWidth;
                for (int j = 0; j < 2; ++j) {
                    for (int k = 0; k < width; ++k) {
                        int dx = sin * k >> 12;
                        int dy = cos * k >> 12;
                        if (j == 0) {
                            dx = -dx;
                            dy = -dy;
                        }
                        if (k < trailWidth) {
                            graphics.setColor(16777215);
                        } else {
                            graphics.setColor(TRAIL_COLORS[k - trailWidth]);
                        }
                        final int x1 = x + dx;
                        final int y1 = y + dy;
                        final int x2 = prevX + dx;
                        final int y2 = prevY + dy;
                        graphics.drawLine(x1, y1, x2, y2);
                        // Every line is drawn twice, one pixel apart vertically, to thicken it.
                        graphics.drawLine(x1, y1 + 1, x2, y2 + 1);
                    }
                }
                prevX = x;
                prevY = y;
                ++i;
            }
        }
        for (int l = 0; l < riderCount; ++l) {
            final int x = originX + (pointScreenX[l] - cameraX >> 12);
            final int y = originY + (pointScreenY[l] - cameraY >> 12);
            // Each sprite is rotated by choosing the frame for the rider's angle.
            World.riderSprite.setFrame(0, -1, false);
            World.riderSprite.restart(World.angleIndex(angle[l]));
            World.riderSprite.paint(graphics, x, y);
        }
    }

    private void enterWreck() {
        airTimer = 0;
        stateTimer = 0;
        pose = 0;
        // State 2 skips all motion in update, so the train stays where it is.
        state = 2;
    }

    private void releaseRider(final int index, final boolean hard) {
        // Hands the rider's scaled position, its lives and the crash kind to the scene.
        scene.addFallenRider(getPointX(index), getPointY(index), lives[index], hard, index);
    }
}
