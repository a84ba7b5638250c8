/*
 * Keeps the state of one race and draws it. loadArt and initTrack set up the static art, the
 * per-chunk bounds of the track and the gate, and attach binds a Rider and resets everything that
 * belongs to one run. Each frame, advanceEffects, advanceScene, advanceTrack and tick move the
 * effects, the eased camera origin, the progress and the fallen cars. paint then draws the world,
 * the HUD and the screen-layer effects in that order. World positions are 20.12 fixed point and
 * reach the screen as origin + (position - camera >> 12). Effects and fallen cars live in fixed
 * pools of 48 and 8 slots, and a new entry is dropped when its pool is full.
 */
import javax.microedition.lcdui.Graphics;

// The race scene: the track of TrackLoader drawn around a camera that follows the
// Rider, the fallen riders, the launch gate, the pickups of SquadUnit, the effects
// that fly to the score and the HUD. One instance is GameController.stage; the art,
// the gate and the effects are static.
public final class World {
    // replay marks read by GameController.saveState in mode 2
    public static boolean[] keys = new boolean[1];
    public static int keyIndex;
    // 20 ms physics steps run by the last Rider.update
    public static int stepCount;
    /**
     * When true, the next advanceScene snaps the origin to its target instead of easing toward it;
     * paintBackground clears it.
     */
    public static boolean redraw;
    public static boolean active;
    // largest TrackLoader.pointY (unscaled): the lowest point of the track on screen
    public static int highestPoint;

    /**
     * Holds one rotation frame per heading; angleIndex maps degrees onto these frames.
     */
    public static Animation riderSprite;
    public static Animation gateAnimation;
    public static Animation hudImage;
    /**
     * Holds three sequences, chosen by effect kinds 2, 3 and 4 as kind - 2.
     */
    private static Animation effectSprites;
    /**
     * Indexed by effect id 0..6 when the HUD draws the active effects.
     */
    private static Animation pickupIcons;
    // per rotation frame of riderSprite, pixel offsets of the two seats of a car
    public static int[][] pointOffsetX;
    public static int[][] pointOffsetY;

    // launch gate: track point (-1 = none), passed flag, scaled 20.12 height and reach
    public static int gateSegment = -1;
    /**
     * Index 0 becomes true when setPhase(0) releases the gate; initTrack and attach reset both
     * entries.
     */
    public static boolean[] gateOpened = new boolean[2];
    public static int gateY;
    public static int gateHeight;
    /**
     * Is 1 after initTrack or attach; the gate animation only advances while it is 0.
     */
    private static int gatePhase;

    /**
     * Indexes SKY, GROUND and RAIL, so it must stay in 0..8.
     */
    private static int theme;
    /**
     * Give the bounding box of each track chunk in scaled 20.12 units, used by paintBackground to
     * skip chunks outside the view.
     */
    private static int[] chunkMinX;
    private static int[] chunkMaxX;
    private static int[] chunkMinY;
    private static int[] chunkMaxY;

    /**
     * Each table has nine entries, one per theme value that level / 11 % 9 can produce.
     */
    private static final int[] SKY = {0x8fd3ff, 0xffc98a, 0x9fe6c8, 0x202a5c, 0xd4e8ff, 0xffb0c8, 0xa8c0ff, 0xf0e090, 0x403060};
    private static final int[] GROUND = {0x3c9a2c, 0xc0823c, 0x2c8060, 0x1c2438, 0xe8f0f8, 0x7c4c8c, 0x4c6c9c, 0xc8a048, 0x281c3c};
    private static final int[] RAIL = {0xd02020, 0x2050d0, 0xe0a000, 0x20c0ff, 0x404040, 0xf0f0f0, 0xe04080, 0x208020, 0xffe040};
    private static final int SUPPORT = 0x6c6c6c;

    // effects: kind 1 trail puff, 2 coin, 3 coin-streak medal, 4 finish medal, 7 speed spark.
    // layer 0 lives in unscaled track units (20.12) and stays in the world,
    // layer 4 is in screen pixels and can be sent flying to a point of the HUD
    private static final int MAX_EFFECTS = 48;
    /**
     * Parallel arrays indexed by the handle that createEffect returns.
     */
    private static int[] effKind = new int[MAX_EFFECTS];
    private static int[] effLayer = new int[MAX_EFFECTS];
    private static int[] effX = new int[MAX_EFFECTS];
    private static int[] effY = new int[MAX_EFFECTS];
    private static int[] effAge = new int[MAX_EFFECTS];
    private static int[] effLife = new int[MAX_EFFECTS];
    /**
     * Give the start and end of a flight; they are only read while effFlight is above zero.
     */
    private static int[] effFromX = new int[MAX_EFFECTS];
    private static int[] effFromY = new int[MAX_EFFECTS];
    private static int[] effToX = new int[MAX_EFFECTS];
    private static int[] effToY = new int[MAX_EFFECTS];
    /**
     * Gives the flight time in ms; zero means the effect is not flying and uses its own life
     * instead.
     */
    private static int[] effFlight = new int[MAX_EFFECTS];
    private static boolean[] effUsed = new boolean[MAX_EFFECTS];

    public int pendingIndex = -1;
    public boolean completed;
    public int hitIndex = -1;
    public int goalScore;
    // HUD score anchor: x from the right edge of the screen, y from the top
    public int scoreX = -6;
    public int scoreY = 4;
    public Animation markerIcons;
    /**
     * Give a world point (20.12) that the camera leans toward after focusSet is raised.
     */
    public int focusX;
    public int focusY;
    /**
     * Acts as a one-shot request: advanceScene clears it and starts an 800 ms focus timer.
     */
    public boolean focusSet;

    private Rider rider;
    /**
     * Give the screen pixel where the rider's camera point is drawn, eased each frame toward a
     * target.
     */
    private int originX;
    private int originY;
    private boolean originSet;
    private int focusTimer;
    private int coins;
    /**
     * Counts down the ms of the score bump; it is set to 300 when a flying effect arrives.
     */
    private int scorePulse;
    private int progressPercent;
    /**
     * Accumulates ms; only bit 256 is read, so the gate prompt toggles every 256 ms.
     */
    private int blinkTimer;

    private static final int MAX_FALLEN = 8;
    /**
     * Parallel arrays for the cars that have left the train; positions and speeds are scaled
     * 20.12.
     */
    private int[] fallX = new int[MAX_FALLEN];
    private int[] fallY = new int[MAX_FALLEN];
    private int[] fallVelX = new int[MAX_FALLEN];
    private int[] fallVelY = new int[MAX_FALLEN];
    private int[] fallAngle = new int[MAX_FALLEN];
    private int[] fallSpin = new int[MAX_FALLEN];
    private int[] fallLives = new int[MAX_FALLEN];
    private int[] fallTime = new int[MAX_FALLEN];
    private boolean[] fallUsed = new boolean[MAX_FALLEN];

    public World() {
        // The art is loaded first, so markerIcons is never left null by construction.
        loadArt();
        markerIcons = pickupIcons;
    }

    // the shared art of the race, loaded once
    public static void loadArt() {
        // riderSprite doubles as the loaded flag, so repeated calls are cheap.
        if (riderSprite != null) {
            return;
        }
        riderSprite = new Animation(ImageCache.loadSprite(1376303, true), true);
        gateAnimation = new Animation(ImageCache.loadSprite(1376304, true), true);
        hudImage = new Animation(ImageCache.loadSprite(1376305, true), false);
        effectSprites = new Animation(ImageCache.loadSprites(new int[] {1638414, 1376295, 1376296}, true), true);
        // one sequence per SquadUnit kind, the same pictures as the pickups
        pickupIcons = new Animation(ImageCache.loadSprites(new int[] {1376294, 1638414, 1376298, 1376286, 1376285, 1376299, 1572871}, true), true);
        // Clamping to one frame avoids a division by zero here and in angleIndex.
        int frames = riderSprite.getFrameCount();
        if (frames < 1) {
            frames = 1;
        }
        pointOffsetX = new int[frames][2];
        pointOffsetY = new int[frames][2];
        for (int f = 0; f < frames; f++) {
            // Spreads the frames evenly over a full turn, for example with 8 frames frame 3 stands
            // for 135 degrees.
            int a = f * 360 / frames;
            int sin = MathUtil.sin(a);
            int cos = MathUtil.cos(a);
            for (int side = 0; side < 2; side++) {
                int sx = side == 0 ? -4 : 4;
                int sy = -7;
                // Rotates the seat offsets (-4, -7) and (4, -7) by the frame's angle; the shift
                // drops the 12 fraction bits of the sin and cos products, so at 0 degrees the
                // offsets stay unchanged.
                pointOffsetX[f][side] = sx * cos + sy * sin >> 12;
                pointOffsetY[f][side] = -sx * sin + sy * cos >> 12;
            }
        }
    }

    // per-track setup, called by TrackLoader.load once the track is built
    public static void initTrack(int level) {
        // Eleven consecutive levels share one theme, for example level 25 gives 25 / 11 = 2.
        theme = level / 11 % 9;
        // Each entry of segmentStarts is the last point of one chunk.
        int count = TrackLoader.segmentStarts.length;
        chunkMinX = new int[count];
        chunkMaxX = new int[count];
        chunkMinY = new int[count];
        chunkMaxY = new int[count];
        int start = 0;
        for (int c = 0; c < count; c++) {
            // Chunk ends are clamped to the last point, and start = end below makes neighbouring
            // chunks share their boundary point, so the drawn rail has no break between chunks.
            int end = Math.min(TrackLoader.segmentStarts[c], TrackLoader.pointCount - 1);
            // If a chunk's range is empty, the box stays inverted and the culling test in
            // paintBackground skips that chunk in any ordinary view.
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;
            for (int i = start; i <= end; i++) {
                int x = TrackLoader.getScaledX(i);
                int y = TrackLoader.getScaledY(i);
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }
            chunkMinX[c] = minX;
            chunkMaxX[c] = maxX;
            chunkMinY[c] = minY;
            chunkMaxY[c] = maxY;
            start = end;
        }
        // the launch gate stands at the first marker of type 1 of the track
        gateSegment = -1;
        // markers[0] holds marker types and markers[1] the matching track point indices.
        for (int k = 0; k < TrackLoader.markers[0].length; k++) {
            if (TrackLoader.markers[0][k] == 1) {
                gateSegment = TrackLoader.markers[1][k];
                break;
            }
        }
        if (gateSegment >= 0) {
            gateY = TrackLoader.getScaledY(gateSegment);
            // Sets a reach of 60 units in 20.12.
            gateHeight = 60 << 12;
        }
        gateOpened[0] = false;
        gateOpened[1] = false;
        gatePhase = 1;
        clearEffects();
        // Makes the camera jump to the new track instead of sliding from the old one.
        redraw = true;
    }

    // gate phase: 0 = released (the train has been launched)
    public static void setPhase(int phase) {
        gatePhase = phase;
        if (phase == 0) {
            gateOpened[0] = true;
        }
    }

    // heading in degrees -> rotation frame of riderSprite
    public static int angleIndex(int angle) {
        // Falls back to one frame before loadArt has run, so every angle maps to frame 0.
        int frames = pointOffsetX != null ? pointOffsetX.length : 1;
        // Normalises negative angles, for example -90 becomes 270.
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        // Adding half a step rounds to the nearest frame, and the modulo wraps headings near 360
        // back to frame 0; with 8 frames, 350 gives (2800 + 180) / 360 = 8, which becomes 0, and
        // 30 gives 1.
        return (angle * frames + 180) / 360 % frames;
    }

    // square of half-size half around (cx, cy) contains (px, py)
    public static boolean hitTest(int cx, int cy, int half, int px, int py) {
        // The bounds are inclusive, so the square is 2 * half + 1 pixels wide.
        return px >= cx - half && px <= cx + half && py >= cy - half && py <= cy + half;
    }

    /**
     * Takes the first free slot and returns its index as a handle for sendEffect, or -1 when all
     * 48 are in use; trail puffs last 600 ms, sparks 300 ms and the rest 800 ms.
     */
    public static int createEffect(int kind, int x, int y, int layer) {
        for (int i = 0; i < MAX_EFFECTS; i++) {
            if (!effUsed[i]) {
                effUsed[i] = true;
                effKind[i] = kind;
                effLayer[i] = layer;
                effX[i] = x;
                effY[i] = y;
                effAge[i] = 0;
                effFlight[i] = 0;
                effLife[i] = kind == 1 ? 600 : (kind == 7 ? 300 : 800);
                return i;
            }
        }
        return -1;
    }

    // sends effect handle from where it is to (toX, toY) in ms milliseconds
    public static int sendEffect(int handle, int toX, int toY, int ms) {
        // Rejects a bad or freed handle with -1, so a failed createEffect can be passed straight
        // in.
        if (handle < 0 || handle >= MAX_EFFECTS || !effUsed[handle]) {
            return -1;
        }
        effFromX[handle] = effX[handle];
        effFromY[handle] = effY[handle];
        effToX[handle] = toX;
        effToY[handle] = toY;
        // At least 1 ms, because advanceEffects divides by the flight time.
        effFlight[handle] = Math.max(1, ms);
        effAge[handle] = 0;
        // The life equals the flight, so the effect ends exactly when it arrives.
        effLife[handle] = effFlight[handle];
        return handle;
    }

    public static void clearEffects() {
        // Only frees the slots; stale data is overwritten by the next createEffect.
        for (int i = 0; i < MAX_EFFECTS; i++) {
            effUsed[i] = false;
        }
    }

    /**
     * Option 0 reloads the art and icons, 1 clears the effects, 2 clears the fallen cars, and any
     * other value forces a redraw.
     */
    public void setOption(int option) {
        switch (option) {
            case 0:
                loadArt();
                markerIcons = pickupIcons;
                break;
            case 1:
                clearEffects();
                break;
            case 2:
                for (int i = 0; i < MAX_FALLEN; i++) {
                    fallUsed[i] = false;
                }
                break;
            default:
                redraw = true;
                break;
        }
    }

    /**
     * The first rider is the one the camera follows and the HUD shows; the second is optional, but
     * both point back to this scene. The squad gets its targets before resetAll, and every per-run
     * counter, pool and gate state is cleared.
     */
    public void attach(Rider a, Rider b) {
        rider = a;
        a.scene = this;
        if (b != null) {
            b.scene = this;
        }
        SquadUnit.setTargets(new Rider[] {a, b});
        SquadUnit.resetAll();
        TrackLoader.reset();
        for (int i = 0; i < MAX_FALLEN; i++) {
            fallUsed[i] = false;
        }
        clearEffects();
        gateOpened[0] = false;
        gateOpened[1] = false;
        gatePhase = 1;
        if (gateAnimation != null) {
            // Rewinds the gate animation to its closed start.
            gateAnimation.restart(0);
        }
        hitIndex = -1;
        goalScore = 0;
        coins = 0;
        scorePulse = 0;
        progressPercent = 0;
        completed = false;
        focusSet = false;
        focusTimer = 0;
        // Makes the next advanceScene snap the origin instead of easing it.
        originSet = false;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void advanceEffects(int ms) {
        for (int i = 0; i < MAX_EFFECTS; i++) {
            if (!effUsed[i]) {
                continue;
            }
            effAge[i] += ms;
            if (effFlight[i] > 0) {
                // ease in: slow start, fast arrival
                int t = Math.min(effAge[i], effFlight[i]) * 256 / effFlight[i];
                int k = t * t >> 8;
                effX[i] = effFromX[i] + ((effToX[i] - effFromX[i]) * k >> 8);
                effY[i] = effFromY[i] + ((effToY[i] - effFromY[i]) * k >> 8);
                // Arrival frees the slot and bumps the score for 300 ms.
                if (effAge[i] >= effFlight[i]) {
                    effUsed[i] = false;
                    scorePulse = 300;
                }
            } else {
                if (effKind[i] == 1) {
                    // Trail puffs rise by 32 units per ms, which is 32/4096 of a track unit in the
                    // world layer.
                    effY[i] -= ms << 5;
                }
                if (effAge[i] >= effLife[i]) {
                    effUsed[i] = false;
                }
            }
        }
        // The value may go below zero; only a value above zero is read.
        if (scorePulse > 0) {
            scorePulse -= ms;
        }
        blinkTimer += ms;
    }

    /**
     * Works out where the rider should sit on screen, eases the origin toward that point, and then
     * moves the pickups against the eased origin.
     */
    public void advanceScene(int ms) {
        int width = GameScreen2.getScreenWidth();
        int height = GameScreen2.getScreenHeight();
        int targetX = width / 3;
        int targetY = height / 2;
        if (rider != null) {
            // look ahead in the direction of travel
            targetX -= clamp((rider.velX * 3 / 2 >> 12) * 8, width / 5);
            targetY -= clamp((rider.velY * 3 / 2 >> 12) * 8, height / 5);
            if (focusSet) {
                focusSet = false;
                focusTimer = 800;
            }
            if (focusTimer > 0) {
                // hold the view on the gate for a moment after the launch
                focusTimer -= ms;
                if (focusTimer > 0) {
                    // Shifts the view by the rider-to-focus distance, fading linearly to nothing
                    // over 800 ms; with 400 ms left, half the shift applies.
                    targetX -= (rider.cameraX - focusX >> 12) * focusTimer / 800;
                    targetY -= (rider.cameraY - focusY >> 12) * focusTimer / 800;
                }
            }
        }
        // Snaps on the first frame or after a redraw so the view does not slide in from a stale
        // position.
        if (!originSet || redraw) {
            originX = targetX;
            originY = targetY;
            originSet = true;
        } else if (ms > 0) {
            // Closes step/256 of the gap each frame: a 20 ms frame gives 17/256, about 6.6
            // percent, and 300 ms or more closes it fully.
            int step = Math.min(256, ms * 256 / 300);
            originX += (targetX - originX) * step >> 8;
            originY += (targetY - originY) * step >> 8;
        }
        if (rider != null) {
            SquadUnit.updateAll(ms, originX, originY);
        }
    }

    /**
     * Limits value to the range -limit..limit.
     */
    private static int clamp(int value, int limit) {
        return value < -limit ? -limit : (value > limit ? limit : value);
    }

    public void advanceTrack(int ms) {
        if (rider == null) {
            return;
        }
        // Keeps the divisor at least 1; for example segment 45 of a finish at 90 gives 50 percent,
        // clamped to 0..100.
        int finish = Math.max(1, rider.finishSegment);
        progressPercent = Math.min(100, Math.max(0, rider.segment[0] * 100 / finish));
        // The gate only animates after it has been released.
        if (gateSegment >= 0 && gateOpened[0] && gatePhase == 0) {
            gateAnimation.advance(ms);
        }
    }

    // one 20 ms physics step of the Rider
    public void tick(int ms) {
        if (rider != null) {
            rider.tickEffects(ms);
        }
        // Cars are dropped once they fall 400 units below 1.5 times the lowest track point, or
        // after 4 seconds.
        int bottom = highestPoint * 3 / 2 + (400 << 12);
        for (int i = 0; i < MAX_FALLEN; i++) {
            if (!fallUsed[i]) {
                continue;
            }
            // Adds 672/4096 of a unit per step to the downward speed as gravity.
            fallVelY[i] += 672;
            fallX[i] += fallVelX[i];
            fallY[i] += fallVelY[i];
            // The angle is in degrees, read back through angleIndex when drawing.
            fallAngle[i] += fallSpin[i];
            fallTime[i] += ms;
            if (fallTime[i] > 4000 || fallY[i] > bottom) {
                fallUsed[i] = false;
            }
        }
    }

    // pickup points: one per coin, ten per bag, the level's par for the cheat
    public void addCoins(int amount) {
        // The amount also goes to the rider's score in 20.12.
        coins += amount;
        if (rider != null) {
            rider.addScore(amount << 12);
        }
    }

    // a car leaves the train at the scaled point (x, y) with its passengers
    public void addFallenRider(int x, int y, byte lives, boolean hard, int index) {
        // Uses the first free slot; when all 8 are taken the car is not shown.
        int slot = -1;
        for (int i = 0; i < MAX_FALLEN; i++) {
            if (!fallUsed[i]) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            return;
        }
        // Gives a hard exit a kick of 3 units and a soft one 1 unit.
        int kick = hard ? 3 << 12 : 1 << 12;
        fallUsed[slot] = true;
        fallX[slot] = x;
        fallY[slot] = y;
        // Carries 1.5 times the rider's speed plus random noise offset by half the kick.
        fallVelX[slot] = (rider != null ? rider.velX * 3 / 2 : 0) + MathUtil.nextNoise(kick) - (kick >> 1);
        // Tosses the car upward by the kick plus a quarter unit per car index, so cars further
        // back fly higher.
        fallVelY[slot] = (rider != null ? rider.velY * 3 / 2 : 0) - kick - (index << 10);
        // Keeps the car's current heading when its index exists in the rider's angle array.
        fallAngle[slot] = rider != null && index < rider.angle.length ? rider.angle[index] : 0;
        // Alternates the spin direction by index parity: 12 degrees per step on a hard exit, 6 on
        // a soft one.
        fallSpin[slot] = (hard ? 12 : 6) * ((index & 1) == 0 ? 1 : -1);
        fallLives[slot] = lives;
        fallTime[slot] = 0;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    // the world view: sky, ground, supports, rails, markers, gate, pickups,
    // fallen riders, the train and the effects that stay in the world
    public void paintBackground(Graphics g) {
        int width = GameScreen2.getScreenWidth();
        int height = GameScreen2.getScreenHeight();
        g.setClip(0, 0, width, height);
        g.setColor(SKY[theme]);
        g.fillRect(0, 0, width, height);
        // The sky is always filled; everything else needs a rider, a loaded track and initTrack's
        // chunk bounds.
        if (rider == null || TrackLoader.pointX == null || chunkMinX == null) {
            return;
        }
        redraw = false;
        int camX = rider.cameraX;
        int camY = rider.cameraY;
        int ox = originX;
        int oy = originY;
        // The ground begins 30 units below 1.5 times the lowest track point, converted to a screen
        // row.
        int groundY = oy + (highestPoint * 3 / 2 + (30 << 12) - camY >> 12);
        if (groundY < height) {
            g.setColor(GROUND[theme]);
            g.fillRect(0, groundY, width, height - groundY);
        }
        // Builds the visible world rectangle in 20.12 with a 16 px margin; + binds tighter than
        // <<, so with ox = 80 left is camX - (96 << 12).
        int left = camX - (ox + 16 << 12);
        int right = camX + (width - ox + 16 << 12);
        int top = camY - (oy + 16 << 12);
        int bottom = camY + (height - oy + 16 << 12);
        int last = TrackLoader.pointCount - 1;
        int start = 0;
        for (int c = 0; c < chunkMinX.length; c++) {
            int end = Math.min(TrackLoader.segmentStarts[c], last);
            // Draws a chunk only if its bounding box overlaps the view rectangle.
            if (chunkMaxX[c] >= left && chunkMinX[c] <= right && chunkMaxY[c] >= top && chunkMinY[c] <= bottom) {
                paintChunk(g, start, end, camX, camY, ox, oy, groundY);
            }
            start = end;
        }
        paintMarkers(g, camX, camY, ox, oy, width, height);
        if (gateSegment >= 0 && gateSegment <= last) {
            int gx = ox + (TrackLoader.getScaledX(gateSegment) - camX >> 12);
            int gy = oy + (TrackLoader.getScaledY(gateSegment) - camY >> 12);
            // The gate is culled only horizontally, with a 60 px margin.
            if (gx > -60 && gx < width + 60) {
                gateAnimation.paint(g, gx, gy);
            }
        }
        SquadUnit.drawAll(g);
        for (int i = 0; i < MAX_FALLEN; i++) {
            if (!fallUsed[i]) {
                continue;
            }
            int fx = ox + (fallX[i] - camX >> 12);
            int fy = oy + (fallY[i] - camY >> 12);
            riderSprite.setFrame(0, -1, false);
            // Picks the rotation frame from the fallen car's spinning angle.
            riderSprite.restart(angleIndex(fallAngle[i]));
            riderSprite.paint(g, fx, fy);
            // Passengers drift 1 px apart per 25 ms and sink by t²/60000 px, so at 2000 ms they
            // are 80 px out and 66 px lower.
            int spread = fallTime[i] / 25;
            g.setColor(0xffd8b0);
            for (int p = 0; p < fallLives[i]; p++) {
                int px = fx + (p == 0 ? -4 - spread : 4 + spread);
                int py = fy - 8 - spread / 2 + (fallTime[i] * fallTime[i] / 60000);
                g.fillArc(px - 2, py - 2, 5, 5, 0, 360);
            }
        }
        // The rider is drawn after the fallen cars to stay on top, and the world-layer effects
        // come last.
        rider.paint(g, ox, oy);
        paintEffects(g, 0, camX, camY, ox, oy);
    }

    /**
     * Each segment i joins point i to i + 1. Gaps are skipped, a support runs from the segment's
     * start down to the ground, and the rail is two coloured lines over a dark one. Flag B
     * segments are drawn orange and flag C segments blue instead of the theme colour.
     */
    private void paintChunk(Graphics g, int start, int end, int camX, int camY, int ox, int oy, int groundY) {
        int rail = RAIL[theme];
        int prevX = ox + (TrackLoader.getScaledX(start) - camX >> 12);
        int prevY = oy + (TrackLoader.getScaledY(start) - camY >> 12);
        for (int i = start; i < end; i++) {
            int x = ox + (TrackLoader.getScaledX(i + 1) - camX >> 12);
            int y = oy + (TrackLoader.getScaledY(i + 1) - camY >> 12);
            if (!TrackLoader.isGap(i)) {
                if (TrackLoader.hasSupport[i]) {
                    g.setColor(SUPPORT);
                    g.drawLine(prevX, prevY + 3, prevX, groundY);
                    g.drawLine(prevX + 1, prevY + 3, prevX + 1, groundY);
                }
                int color = rail;
                if (TrackLoader.isFlagB(i)) {
                    color = 0xff8000;
                } else if (TrackLoader.isFlagC(i)) {
                    color = 0x40a0ff;
                }
                g.setColor(color);
                g.drawLine(prevX, prevY, x, y);
                g.drawLine(prevX, prevY + 1, x, y + 1);
                g.setColor(0x202020);
                g.drawLine(prevX, prevY + 2, x, y + 2);
            }
            // Advanced even across gaps so the next drawn segment starts at the right point.
            prevX = x;
            prevY = y;
        }
    }

    private void paintMarkers(Graphics g, int camX, int camY, int ox, int oy, int width, int height) {
        int[][] markers = TrackLoader.markers;
        if (markers == null) {
            return;
        }
        for (int k = 0; k < markers[0].length; k++) {
            int type = markers[0][k];
            int p = markers[1][k];
            // Type 4 markers and markers pointing outside the track are not drawn.
            if (type == 4 || p < 0 || p >= TrackLoader.pointCount) {
                continue;
            }
            int x = ox + (TrackLoader.getScaledX(p) - camX >> 12);
            int y = oy + (TrackLoader.getScaledY(p) - camY >> 12);
            if (x < -20 || x > width + 20 || y < -40 || y > height + 40) {
                continue;
            }
            int color;
            switch (type) {
                case 8:
                    // Checkpoints turn from red to green once their mark is set.
                    color = TrackLoader.checkpointMarks[0][p] != 0 ? 0x20e020 : 0xe02020;
                    break;
                case 5:
                    color = 0xff8000;
                    break;
                case 6:
                    color = 0x40a0ff;
                    break;
                default:
                    color = 0xffffff;
                    break;
            }
            g.setColor(0x303030);
            g.drawLine(x, y - 22, x, y);
            g.setColor(color);
            g.fillRect(x + 1, y - 22, 8, 6);
        }
    }

    /**
     * Layer 0 positions are unscaled, so they are taken times 1.5 and then offset by the camera;
     * other layers are already in screen pixels.
     */
    private static void paintEffects(Graphics g, int layer, int camX, int camY, int ox, int oy) {
        for (int i = 0; i < MAX_EFFECTS; i++) {
            if (!effUsed[i] || effLayer[i] != layer) {
                continue;
            }
            int x = effX[i];
            int y = effY[i];
            if (layer == 0) {
                x = ox + (x * 3 / 2 - camX >> 12);
                y = oy + (y * 3 / 2 - camY >> 12);
            }
            int age = effAge[i];
            switch (effKind[i]) {
                case 1: {
                    // The radius grows by 1 px per 80 ms, so it is 7 at 400 ms, and the colour
                    // greys after half the life.
                    int r = 2 + age / 80;
                    g.setColor(age < effLife[i] / 2 ? 0xf0f0f0 : 0xc0c0c0);
                    g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
                    break;
                }
                case 7: {
                    // The colour flickers every 64 ms, and the streak shortens from 6 px to 1 px
                    // by 300 ms.
                    g.setColor((age & 64) == 0 ? 0xffff80 : 0xffa000);
                    int len = 6 - age / 60;
                    g.drawLine(x, y, x - len, y + (len >> 1));
                    g.drawLine(x, y - 2, x - len, y - 2 - (len >> 1));
                    break;
                }
                case 2:
                case 3:
                case 4:
                    // Kinds 2..4 select sequences 0..2.
                    effectSprites.setFrame(effKind[i] - 2, 0, true);
                    effectSprites.paint(g, x, y);
                    break;
                default:
                    g.setColor(0xffffff);
                    g.fillRect(x - 1, y - 1, 3, 3);
                    break;
            }
        }
    }

    public static void paintOverlay(Graphics g, int layer) {
        // Screen layers ignore the camera, so the offsets are zero.
        paintEffects(g, layer, 0, 0, 0, 0);
    }

    // the HUD: cars left, score, active effects, progress, speed and gate prompt
    public void paintScene(Graphics g) {
        if (rider == null) {
            return;
        }
        int width = GameScreen2.getScreenWidth();
        int height = GameScreen2.getScreenHeight();
        g.setClip(0, 0, width, height);
        // One box per car slot, red while i < riderCount, with a dot above it for each passenger,
        // 5 px apart.
        for (int i = 0; i < rider.lives.length; i++) {
            int x = 4 + i * 14;
            g.setColor(i < rider.riderCount ? 0xe02020 : 0x606060);
            g.fillRect(x, 8, 12, 6);
            g.setColor(0x000000);
            g.drawRect(x, 8, 12, 6);
            if (i < rider.riderCount) {
                g.setColor(0xffd8b0);
                for (int p = 0; p < rider.lives[i]; p++) {
                    g.fillRect(x + 2 + p * 5, 4, 3, 4);
                }
            }
        }
        BitmapFont big = RankingScreen2.titleFont;
        BitmapFont small = RankingScreen2.smallFont;
        // Shows the whole part of the 20.12 display score times 100.
        int shown = (rider.displayScore >> 12) * 100;
        if (big != null) {
            int y = scoreY - (scorePulse > 0 ? 2 : 0);
            // scoreX is negative, so the score is anchored 6 px from the right edge; 24 is
            // Graphics.TOP | Graphics.RIGHT.
            big.drawString(g, String.valueOf(shown), width + scoreX, y, 24);
        }
        int iconY = 22;
        // At most 8 icons are drawn; an id outside 0..6 is skipped but still leaves its 22 px slot
        // empty.
        for (int j = 0; j < rider.effectCount && j < 8; j++) {
            int effect = rider.effectOrder[j];
            if (effect < 0 || effect > 6) {
                continue;
            }
            int x = 6 + j * 22;
            pickupIcons.setFrame(effect, 0, true);
            int w = pickupIcons.getWidth();
            pickupIcons.paint(g, x + pickupIcons.getOffsetX(), iconY + pickupIcons.getOffsetY());
            int total = Layout.effectDurations[effect];
            if (total > 0) {
                // The bar width is the remaining time over the total, out of the icon width (at
                // least 16); half the time left on a 20 px icon gives 10 px.
                int bar = Math.max(0, rider.effectTimers[effect]) * Math.max(w, 16) / total;
                g.setColor(0xffff00);
                g.fillRect(x, iconY + pickupIcons.getHeight() + 1, bar, 2);
            }
        }
        int hudH = hudImage.getHeight();
        // The HUD strip sits just above one text line at the bottom of the screen.
        int hudY = height - GameScreen2.getLineHeight() - hudH;
        hudImage.paint(g, hudImage.getOffsetX(), hudY + hudImage.getOffsetY());
        int barW = width / 3;
        g.setColor(0x000000);
        g.drawRect(width - barW - 5, hudY + hudH / 2 - 3, barW, 6);
        g.setColor(0x20e020);
        // The inner bar width is barW - 1 scaled by the percent.
        g.fillRect(width - barW - 4, hudY + hudH / 2 - 2, (barW - 1) * progressPercent / 100, 5);
        if (small != null) {
            // 20 is Graphics.TOP | Graphics.LEFT; the speed is shown as speed * 30 >> 12.
            small.drawString(g, String.valueOf(rider.speed * 30 >> 12), 5, hudY + (hudH - small.getHeight()) / 2, 20);
        }
        // The prompt arrow over the rider in state 4 is shown for 256 ms and hidden for 256 ms in
        // turn.
        if (rider.state == 4 && (blinkTimer & 256) == 0) {
            int x = originX;
            int y = originY - 34;
            g.setColor(0xffff00);
            g.fillTriangle(x - 7, y + 6, x + 7, y + 6, x, y - 4);
            g.fillRect(x - 3, y + 6, 7, 6);
        }
    }

    // the whole scene, for the menu background and the screens drawn over the race
    public void paint(Graphics g) {
        paintBackground(g);
        // Mode 4 draws no HUD, and the screen-layer effects always go on top of everything.
        if (GameController.mode != 4) {
            paintScene(g);
        }
        paintOverlay(g, 4);
    }
}
