/*
 * Keeps a static set of track pickups, each placed near a track point and checked against up to
 * two riders, one per slot. loadSprites must run before resetAll, which re-arms every unit
 * registered by setUnits. updateAll then advances the nine shared animations, hit-tests armed
 * slots against the riders from setTargets, and converts units to screen space using targets[0]'s
 * camera; drawAll and drawIcons paint them on the track and the map. A slot moves from state 0
 * (armed) to 1 (hit), where setState applies the reward; slot 0 moves on to 2 once its sprite
 * finishes, which hides the unit unless it is kind 6. Units of one kind share a sprite, so they
 * animate in step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SquadUnit {
    /**
     * One slot per entry in targets.
     */
    private static int MAX_SLOTS = 2;
    private static SquadUnit[] units;
    private static int unitCount;
    private static Animation[] sprites;
    /**
     * Which shared animations updateAll advances.
     */
    private static boolean[] spriteEnabled;
    private static Rider[] targets = new Rider[2];
    public static int nextId = 0;
    /**
     * Id of the last kind 1 unit collected, and how many consecutive ids came before it.
     */
    private static int lastId;
    private static int streak;
    /**
     * Per-kind size in pixels, used both as the hit radius and as half the drawn box.
     */
    private static final int[] unitSizes = { 18, 12, 18, 18, 18, 18, 18 };

    /**
     * Identity table mapping a row number to its stacking step.
     */
    public static int[] indexTable = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39 };
    /**
     * Corner of the unit's box in 12-bit fixed point; the centre is this plus unitSizes[kind].
     */
    private int posX;
    private int posY;
    /**
     * Full box size (twice unitSizes[kind]) in fixed point.
     */
    private int offsetX;
    private int offsetY;
    private int screenX;
    private int screenY;
    /**
     * Half the box size in pixels, added to the screen position.
     */
    private int drawOffsetX;
    private int drawOffsetY;
    private Animation sprite;
    private int kind;
    private boolean alive;
    /**
     * Slots not yet in state 2; at 0 the unit is skipped by updateAll.
     */
    private int activeSlots;
    /**
     * Per-slot state: 0 armed, 1 hit, 2 done; slotFlags is true only while armed.
     */
    private int[] slotStates;
    private boolean[] slotFlags;
    private int mapIndex;
    private int unitId;
    /**
     * Signed row number used to spread map markers apart.
     */
    private int rankOffset;

    /**
     * Running counts of pickups collected per kind.
     */
    public static int countType3 = 0;
    public static int countType0 = 0;
    public static int countType2 = 0;
    public static int countType5 = 0;
    public static int countType4 = 0;

    public static void loadSprites() {
        if (sprites != null) {
            // units is cleared too, so setUnits has to run again before units are used.
            units = null;
            for (int i = 0; i < 9; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                }
            }
            sprites = null;
        }

        // Sprites 0..6 belong to kinds 0..6; 8 is the collected animation for kind 1 and 7 for the
        // other kinds that swap sprites.
        sprites = new Animation[9];
        spriteEnabled = new boolean[9];
        sprites[0] = new Animation(ImageCache.loadSprite(1376294, false), true);
        sprites[1] = new Animation(ImageCache.loadSprite(1638414, false), true);
        sprites[2] = new Animation(ImageCache.loadSprite(1376298, false), true);
        sprites[3] = new Animation(ImageCache.loadSprite(1376286, false), true);
        sprites[4] = new Animation(ImageCache.loadSprite(1376285, false), true);
        sprites[5] = new Animation(ImageCache.loadSprite(1376299, false), true);
        sprites[6] = new Animation(ImageCache.loadSprite(1572871, false), true);
        sprites[7] = new Animation(ImageCache.loadSprite(1376288, false), true);
        sprites[8] = new Animation(ImageCache.loadSprite(1638415, false), true);
    }

    public static void setUnits(Vector vector) {
        // An empty vector leaves units null and unitCount 0, so every loop over units does
        // nothing.
        if ((unitCount = vector.size()) > 0) {
            units = new SquadUnit[vector.size()];
            vector.copyInto(units);

            return;
        }
        units = null;
    }

    public static void resetAll() {
        for (int i = 0; i < 9; i++) {
            // Kind 6's shared animation starts rewound and paused; a pickup enables it.
            if (i == 6) {
                spriteEnabled[i] = false;
                sprites[i].restart(0);
            } else {
                spriteEnabled[i] = true;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            units[i].init();
        }

        // Starts a new streak so the first kind 1 pickup after a reset counts as 1.
        lastId = -1;
        streak = 0;
    }

    public static void setTargets(Rider[] riders) {
        targets = riders;
    }

    public static void updateAll(int elapsed, int originX, int originY) {
        for (int m = 0; m < 9; m++) {
            if (spriteEnabled[m]) {
                sprites[m].advance(elapsed);
            }
        }
        for (int m = 0; m < unitCount; m++) {
            // Units whose slots are all done are not tested or moved.
            if (units[m].activeSlots > 0) {
                SquadUnit unit;
                int unitCenterX = (unit = units[m]).posX >> 12;
                int unitCenterY = unit.posY >> 12;
                for (int s = 0; s < MAX_SLOTS; s++) {
                    // Slot 0, once hit, waits for the pickup animation to finish before reaching
                    // state 2. Slot 1 has no step out of state 1 here.
                    if (unit.slotStates[s] == 1 && s == 0) {
                        if (unit.sprite.isFinished()) {
                            unit.setState(s, 2);
                        }
                    } else if (targets[s] != null && unit.slotStates[s] == 0) {
                        // The loop rechecks slotFlags, so it stops after the first hit, because
                        // setState(1) clears the flag.
                        for (int k = 0; unit.slotFlags[s] && k < targets[s].riderCount; k++) {
                            // test a point 12 units back along the rider's heading
                            int rot = targets[s].angle[k];
                            int sin = MathUtil.sin(rot);
                            int cos = MathUtil.cos(rot);
                            int dx = sin * 12;
                            int dy = cos * 12;
                            // The subtraction happens before the shift, so the offset point is
                            // converted to pixels as a whole.
                            int targetCenterX = targets[s].getPointX(k) - dx >> 12;
                            int targetCenterY = targets[s].getPointY(k) - dy >> 12;
                            // The hit circle is centred at the box corner plus the size, with the
                            // size as its radius.
                            if (World.hitTest(unitCenterX + unitSizes[unit.kind], unitCenterY + unitSizes[unit.kind], unitSizes[unit.kind], targetCenterX, targetCenterY)) {
                                unit.setState(s, 1);
                            }
                        }
                    }
                }
                if (units[m].alive) {
                    // Screen position is taken relative to rider 0's camera and is updated only
                    // while the unit is alive.
                    units[m].screenX = originX + (units[m].posX - (targets[0]).cameraX >> 12) + units[m].drawOffsetX;
                    units[m].screenY = originY + (units[m].posY - (targets[0]).cameraY >> 12) + units[m].drawOffsetY;
                }
            }
        }
    }

    public static void drawIcons(Graphics g, int i, int camX, int camY) {
        for (int n = 0; n < unitCount; n++) {
            // Track points are scaled to 1/15 for the map; X subtracts camX while Y adds camY.
            int markerX = (TrackLoader.pointX[units[n].mapIndex] >> 12) / 15 - camX;
            int markerY = (TrackLoader.pointY[units[n].mapIndex] >> 12) / 15 + camY;
            // Rows are spread 3 pixels apart, so rankOffset -2 moves a marker 6 pixels up.
            markerY += units[n].rankOffset * 3;
            GameController.stage.markerIcons.setFrame(units[n].kind, 0, true);
            GameController.stage.markerIcons.paint(g, markerX, markerY);
        }
    }

    public static void drawAll(Graphics g) {
        for (int m = 0; m < unitCount; m++) {
            if (units[m].alive) {
                if (units[m].sprite != null) {
                    units[m].sprite.paint(g, units[m].screenX, units[m].screenY);
                }
            }
        }
    }

    public SquadUnit(int mapIndex, int kind, int row) {
        this.slotStates = new int[MAX_SLOTS];
        this.slotFlags = new boolean[MAX_SLOTS];
        // kind 1 units are numbered so that consecutive pickups can form a streak
        if (kind == 1) {
            this.unitId = nextId++;
        }
        this.mapIndex = mapIndex;
        // Position starts at the track point, in the same fixed point as TrackLoader's scaled
        // values.
        this.posX = TrackLoader.getScaledX(this.mapIndex);
        this.posY = TrackLoader.getScaledY(this.mapIndex);
        this.kind = kind;

        // init needs kind, set just above, to pick the sprite.
        init();

        // size << 13 is twice the size in 12-bit fixed point; for kind 1 (size 12) the box is 24
        // pixels and the draw offset 12.
        this.offsetX = unitSizes[this.kind] << 13;
        this.offsetY = unitSizes[this.kind] << 13;
        this.drawOffsetX = this.offsetX >> 13;
        this.drawOffsetY = this.offsetY >> 13;

        int dy;
        // The heading's sin and cos signs choose the quadrant. The box is shifted back by its full
        // size on the axes where they are non-negative, and dy makes rows stack up when cos >= 0,
        // otherwise down.
        int heading = TrackLoader.headings[mapIndex];
        if (MathUtil.sin(heading) >= 0 && MathUtil.cos(heading) >= 0) {
            this.posX -= this.offsetX;
            this.posY -= this.offsetY;
            dy = -1;
        } else if (MathUtil.sin(heading) < 0 && MathUtil.cos(heading) >= 0) {
            this.posY -= this.offsetY;
            dy = -1;
        } else if (MathUtil.sin(heading) >= 0 && MathUtil.cos(heading) < 0) {
            this.posX -= this.offsetX;
            dy = 1;
        } else {
            dy = 1;
        }
        // The shift binds last, so the offset is dy * row * 28 pixels; row 2 with dy -1 moves the
        // unit 56 pixels up.
        this.posY += dy * (indexTable[row] << 12) * 7 << 2;

        this.rankOffset = dy * indexTable[row];
    }

    /**
     * Restores the kind's own sprite, which a pickup may have swapped for a collected animation.
     */
    private void init() {
        this.sprite = sprites[this.kind];
        this.alive = true;
        for (int slot = 0; slot < MAX_SLOTS; slot++) {
            setState(slot, 0);
        }
        this.activeSlots = MAX_SLOTS;
    }

    /**
     * State 0 arms a slot, 1 applies the reward and starts the collected animation, and 2 finishes
     * the slot.
     */
    private void setState(int slot, int state) {
        this.slotStates[slot] = state;
        switch (this.slotStates[slot]) {
            default:
                break;
            case 0:
                this.slotFlags[slot] = true;
                if (slot == 0) {
                    return;
                }
                break;
            case 1:
                // Kind 1 rewards only through slot 0; a slot 1 hit just disarms that slot.
                if (this.kind == 1) {
                    if (slot == 0) {
                        (targets[slot]).advance(1);
                        int targetX = GameScreen2.getScreenWidth() + GameController.stage.scoreX;
                        int targetY = GameController.stage.scoreY;
                        // An effect is created at the stage origin and sent to the score position
                        // with duration 1000.
                        int effect = World.createEffect(2, GameController.stage.getOriginX(), GameController.stage.getOriginY(), 4);
                        World.sendEffect(effect, targetX, targetY, 1000);
                        if (ScreenController.mode == 0) {
                            // Consecutive ids extend the streak, so picking ids 4, 5 and 6 gives
                            // 1, 2 and 3. The third one sends a bonus effect once, while coinCombo
                            // is still false.
                            if (this.unitId == lastId + 1) {
                                streak++;
                            } else {
                                streak = 1;
                            }
                            lastId = this.unitId;
                            if (!AchievementScreen.coinCombo && streak == 3) {
                                int bonusX = GameScreen2.getScreenWidth() + GameController.stage.scoreX;
                                int bonusY = GameController.stage.scoreY;
                                World.sendEffect(World.createEffect(3, GameController.stage.getOriginX(), GameController.stage.getOriginY(), 4), bonusX, bonusY, 1000);
                                AchievementScreen.coinCombo = true;
                            }
                        }
                    }
                } else {
                    // Only on screen 54 in mode 1: a kind other than 6 shows prompt kind + 21 if
                    // not yet seen.
                    if (GameController2.s_screenID == 54 && GameController.mode == 1) {
                        int promptId = this.kind + 21;

                        if (this.kind != 6 && !GameController2.helpSeen[promptId]) {
                            GameController2.showPrompt(null, promptId);
                        }
                    }
                    switch (this.kind) {
                        case 0:
                            countType0++;
                            break;
                        case 2:
                            if (slot == 0) {
                                (targets[slot]).advance(10);
                                countType2++;
                                int targetX = GameScreen2.getScreenWidth() + GameController.stage.scoreX;
                                int targetY = GameController.stage.scoreY;
                                int originX = GameController.stage.getOriginX();
                                int originY = GameController.stage.getOriginY();
                                for (int j = 0; j < 10; j++) {
                                    // j / riderCount % riderCount walks the rider's points, and
                                    // side alternates with j; with riderCount 2, j 0..1 use point
                                    // 0, j 2..3 point 1, and then it repeats.
                                    int point = j / GameController.rider.riderCount % GameController.rider.riderCount;
                                    int side = j % 2;
                                    int dir = World.angleIndex(GameController.rider.angle[point]);
                                    int px = originX + (GameController.rider.getPointX(point) - GameController.rider.cameraX >> 12);
                                    int py = originY + (GameController.rider.getPointY(point) - GameController.rider.cameraY >> 12);
                                    px += GameController.stage.pointOffsetX[dir][side];
                                    py += GameController.stage.pointOffsetY[dir][side];
                                    // The random delay staggers when the ten effects arrive at the
                                    // score.
                                    int delay = 1000 + MathUtil.nextNoise(2000);
                                    World.sendEffect(World.createEffect(2, px, py, 4), targetX, targetY, delay);
                                }
                            }
                            break;
                        case 3:
                            countType3++;
                            break;
                        case 4:
                            countType4++;
                            break;
                        case 5:
                            countType5++;
                            break;
                    }
                    (targets[slot]).activateEffect(this.kind);
                }
                // Disarming stops updateAll from testing this slot again.
                this.slotFlags[slot] = false;
                if (slot == 0) {
                    // Kind 6 keeps its own sprite and only starts the shared animation. Other
                    // kinds swap to a collected animation, whose end moves slot 0 to state 2.
                    if (this.kind == 6) {
                        spriteEnabled[this.kind] = true;
                        sprites[this.kind].setFrame(0, 1, true);
                        return;
                    }
                    int spriteIdx = (this.kind == 1) ? 8 : 7;
                    this.sprite = sprites[spriteIdx];
                    this.sprite.setFrame(0, 1, true);
                    return;
                }
                break;
            case 2:
                // Kind 6 stops its shared animation but stays drawn; other kinds are hidden when
                // slot 0 finishes.
                if (this.kind == 6) {
                    spriteEnabled[this.kind] = false;
                } else {
                    if (slot == 0) {
                        this.alive = false;
                    }
                }
                this.slotFlags[slot] = false;
                // When this reaches 0, updateAll no longer processes the unit.
                this.activeSlots--;
                break;
        }
    }
}
