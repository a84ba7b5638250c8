/*
 * Runs the play and replay screens around GameController. enterScreen records the screen and may
 * open a help dialog that shows only once. handleKey folds key events into the heldKeys bit set,
 * and update turns those bits and the results of GameController.update into return codes for the
 * caller. paint draws the game with hint arrows, a tip box and any dialog on top. While
 * dialogShown is set, keys and updates go to the shared refMenu instead. Screens load in
 * getLoadStepCount steps through loadStep, and the record of which help texts were shown is kept
 * in record "c" by saveState and initialize.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameController2 {
    public static int s_screenID;
    /**
     * Single dialog menu that showDialog reuses for every prompt; initialize creates it.
     */
    private static MenuScreen refMenu;
    /**
     * While true, handleKey and update send input to refMenu, and paint draws the menu over the
     * game.
     */
    public static boolean dialogShown = false;
    private static Menu infoMenu;
    private static boolean helpFirstPlay;
    /**
     * Index of the last prompt or tip shown; dismissing the dialog sets helpSeen at this index.
     */
    public static int helpBID;
    /**
     * Tip index for paint, which reads tipTexts[helpID - 4], so only 4 to 6 fit the three texts.
     */
    private static int helpID;
    private static Animation[] helpIcon;
    private static Animation helpL_P;
    public static Animation helpR_P;
    /**
     * Milliseconds counted from the first left or right press while the hint arrows are up; the
     * prompts in update wait until it passes 1000.
     */
    private static int helpTimer;
    private static boolean helpFirstInfo;
    /**
     * Persisted; together with isHelpInterface it decides whether paint draws the left and right
     * hint arrows.
     */
    private static boolean isNewStart;
    /**
     * The hint arrows stay on until helpTimer reaches 5000 ms after the first steering press.
     */
    private static boolean isHelpInterface;
    private static int playTime;
    private static int resultTime;
    private static boolean spActive = false;
    private static boolean spErase = false;
    // key bits: 1 = '4', 2 = '6', 4 = '2', 8 = '8', 0x10 = '5', 0x40 = soft key
    private static int heldKeys;
    /**
     * Scores stored by recordScore at slot scoreCount - 1, so scoreCount must be within 1 to 4
     * when it is called.
     */
    private static int[] addScores = new int[4];
    /**
     * Set by startDeath. It makes result 1 from GameController.update return 27, and it lets the
     * '5' key or raw soft key 14 end the run.
     */
    private static boolean isDeath = false;
    /**
     * Makes update treat the next frame as result 1, whatever the simulation returned.
     */
    public static boolean isSoftKey = false;
    /**
     * Once true, enterScreen no longer opens the level intro dialog.
     */
    public static boolean seen = false;
    public static int currentLevel = 0;
    public static int levelIndex;
    public static int helpCountAct;
    public static int worldIndex;
    public static int stageMode;
    public static int scoreCount;
    public static int levelSize;
    public static int levelBase;
    /**
     * One flag per entry of helpTiIDs; saved and restored as 27 bytes of record "c".
     */
    public static boolean[] helpSeen = new boolean[27];
    public static boolean tipVisible;
    private static String[] tipTexts;
    private static int[] helpTiIDs = new int[] {262188, -1, -1, 262197, 262190, 262192, 262191, 262189, -1, -1, -1, -1, -1,
            -1, 56, 57, 262195, 262196, 262193, -2, 262194, 262198, -1, 262200, 262199, 262202, 262201};
    public static boolean rightHeld = false;
    public static boolean leftHeld = false;
    /**
     * Set by any left press during a run; restart and enterScreen clear it.
     */
    public static boolean leftTouched;
    // coaster type 0..2 chosen on the select screen (row of Layout.riderStats)
    public static int coasterType;
    // rounds of a series, and the number of unlocked levels random picks choose from
    public static int maxLevel;
    public static int levelCount;
    public static int stepCount;
    // the ride's track is loaded
    public static boolean loaded;
    public static boolean resumeRequested;
    public static boolean practiceMode = false;

    /**
     * Opens the help dialog for a help id, with text from helpTiIDs[id]. Ids 3 and 16 to 20 keep
     * the title and get an icon, ids 21 and 23 to 26 get an icon with no title, and all other ids
     * show text only. helpIcon must already be allocated, which loadStep for screen 2 does; the
     * icons are rebuilt on every call.
     */
    public static void showPrompt(String title, int id) {
        Animation icon = null;
        String text = GameScreen2.readString(helpTiIDs[id]);
        helpIcon[0] = new Animation(ImageCache.loadSprite(1638414, true), false);
        helpIcon[1] = new Animation(ImageCache.loadSprite(1376261, true), false);
        helpIcon[2] = new Animation(ImageCache.loadSprite(1376267, true), false);
        helpIcon[3] = new Animation(ImageCache.loadSprite(1376269, true), false);
        helpIcon[4] = new Animation(ImageCache.loadSprite(-1, true), false);
        helpIcon[5] = new Animation(ImageCache.loadSprite(1376266, true), false);
        helpIcon[6] = new Animation(ImageCache.loadSprite(1376294, true), true);
        helpIcon[7] = new Animation(ImageCache.loadSprite(1376298, true), true);
        helpIcon[8] = new Animation(ImageCache.loadSprite(1376285, true), true);
        helpIcon[9] = new Animation(ImageCache.loadSprite(1376286, true), true);
        helpIcon[10] = new Animation(ImageCache.loadSprite(1376299, true), true);

        switch (id) {
            case 3:
                icon = helpIcon[0]; break;
            case 16:
                icon = helpIcon[1]; break;
            case 17:
                icon = helpIcon[2]; break;
            case 18:
                icon = helpIcon[3]; break;
            case 19:
                icon = helpIcon[4]; break;
            case 20:
                icon = helpIcon[5]; break;
            case 21:
                icon = helpIcon[6]; title = null; break;
            case 23:
                icon = helpIcon[7]; title = null; break;
            case 24:
                icon = helpIcon[9]; title = null; break;
            case 25:
                icon = helpIcon[8]; title = null; break;
            case 26:
                icon = helpIcon[10]; title = null; break;
            default:
                title = null; break;
        }
        showDialog(title, icon, text);
        // Set after showDialog so that dismissing the dialog marks helpSeen[id].
        helpBID = id;
    }

    /**
     * Shows a one-line tip that paint draws instead of a dialog, so game input keeps running.
     */
    private static void showTip(int id) {
        helpBID = id;
        helpID = id;
        tipVisible = true;
    }

    /**
     * Folds key events into heldKeys. State 0 is handled as a press that sets a bit and state 1 as
     * a release that clears it, with keys compared after GameScreen2.mapKeyCode. State 3 events
     * are compared on the raw keyCode.
     */
    public static void handleKey(int keyCode, int state) {
        if (dialogShown) {
            // Drops held keys so that no steering stays latched after the dialog closes.
            heldKeys = 0;
            // Raw code 1 with state 3, or a press of the key mapped to 53 ('5'), dismisses the
            // dialog and resumes music; any other key goes to the menu.
            if (state == 3 && keyCode == 1 || state == 0 && GameScreen2.mapKeyCode(keyCode) == 53) {
                dialogShown = false;
                helpSeen[helpBID] = true;
                playMusic();
            } else {
                refMenu.onKey(keyCode, state);
            }
            return;
        }
        switch (s_screenID) {
            case 54:
                if (state == 3) {
                    if (keyCode == 9) {
                        // update consumes bit 0x40 and returns 1 only if neither left nor right is
                        // held at that moment.
                        heldKeys |= 0x40;
                    } else if (keyCode == 14 && isDeath) {
                        isSoftKey = true;
                    }
                }
                if (state == 0) {
                    int mapped = GameScreen2.mapKeyCode(keyCode);
                    if (mapped == 53 && isDeath) {
                        isSoftKey = true;
                    }
                    switch (mapped) {
                        case 52: heldKeys |= 0x1; break;
                        case 54: heldKeys |= 0x2; break;
                        case 56: heldKeys |= 0x8; break;
                        case 50: heldKeys |= 0x4; break;
                        case 53: heldKeys |= 0x10; break;
                    }
                }
                if (state == 1) {
                    switch (GameScreen2.mapKeyCode(keyCode)) {
                        // Each mask clears one bit: 0xFFFFFFFE drops bit 1 ('4'), 0xFFFFFFFD drops
                        // bit 2 ('6'), and so on.
                        case 52: heldKeys &= 0xFFFFFFFE; break;
                        case 54: heldKeys &= 0xFFFFFFFD; break;
                        case 56: heldKeys &= 0xFFFFFFF7; break;
                        case 50: heldKeys &= 0xFFFFFFFB; break;
                        case 53: heldKeys &= 0xFFFFFFEF; break;
                    }
                }
                break;
            case 64:
                // Any '5' press or raw code 14 sets a bit, which makes update return 2 and leave
                // this screen.
                if ((state == 0 && GameScreen2.mapKeyCode(keyCode) == 53) || (state == 3 && keyCode == 14)) {
                    heldKeys |= 0x10;
                }
                break;
        }
    }

    /**
     * Advances one frame of delta milliseconds and returns a code. It returns 0 to stay, 1 after a
     * soft key press with no steering held, 2 when GameController reports 1 and the player is not
     * dead, 4 when it reports 2, and 27 when it reports 1 after startDeath. Screen 64 returns 2
     * once its replay ends or any key is held.
     */
    public static int update(int delta) {
        // While a dialog is open only the menu animates, so the game is paused.
        if (dialogShown && !ScreenController.dirty) {
            refMenu.select(delta);
            return 0;
        }
        // The first left or right press starts the hint countdown.
        if (!helpFirstInfo && ((heldKeys & 1) != 0 || (heldKeys & 2) != 0)) {
            helpFirstInfo = true;
            helpTimer = 0;
        }
        if (isHelpInterface && helpFirstInfo) {
            // Example: with 100 ms frames the arrows hide after 50 frames. helpTimer then stops at
            // 5000, which keeps it above the 1000 ms prompt threshold.
            isHelpInterface = (helpTimer += delta) < 5000;
        }
        // At most one prompt or tip per frame, in this order: help 0 when stageMode is 1, then the
        // tip that matches the rider's styleIndex (1 gives 4, 0 gives 5, 2 gives 6).
        if (helpTimer > 1000 && s_screenID == 54 && GameController.mode == 1) {
            if (!helpSeen[0] && stageMode == 1) {
                showPrompt(null, 0);
            } else if (!helpSeen[4] && GameController.rider.styleIndex == 1 && !tipVisible) {
                showTip(4);
            } else if (!helpSeen[5] && GameController.rider.styleIndex == 0 && !tipVisible) {
                showTip(5);
            } else if (!helpSeen[6] && GameController.rider.styleIndex == 2 && !tipVisible) {
                showTip(6);
            }
        }
        if (s_screenID == 54) {
            rightHeld = (heldKeys & 2) != 0;
            leftHeld = (heldKeys & 1) != 0;
            if (leftHeld) {
                leftTouched = true;
            }
            if (rightHeld) {
                // The first right press starts the level.
                if (!GameController.levelStarted) {
                    GameController.levelStarted = true;
                }
                if (!helpFirstPlay) {
                    helpFirstPlay = true;
                }
            }
            // Delta is capped at 120 ms, so a long frame of, say, 500 ms advances the simulation
            // by only 120.
            int result = GameController.update(Math.min(delta, 120));
            if (isSoftKey) {
                isSoftKey = false;
                result = 1;
            }
            switch (result) {
                case 1:
                    if (isDeath) {
                        return 27;
                    }
                    // When RankingScreen2.currentState is 60, the reset and save are skipped.
                    if (RankingScreen2.currentState != 60) {
                        isDeath = false;
                        isNewStart = false;
                        saveState();
                    }
                    return 2;
                case 2:
                    return 4;
                default:
                    if (GameController.isPlaying()) {
                        playTime += delta;
                    }
                    if ((heldKeys & 0x40) != 0) {
                        if ((heldKeys & 1) == 0 && (heldKeys & 2) == 0) {
                            // XOR clears 0x40 here because the bit is known to be set; a soft key
                            // pressed while steering is dropped.
                            heldKeys ^= 0x40;
                            return 1;
                        }
                        heldKeys ^= 0x40;
                    }
                    return 0;
            }
        }
        if (s_screenID == 64) {
            int step = Math.min(delta, 120);
            resultTime += step;
            // Returns 0 only while the replay runs and no key bit is set.
            if (GameController.update(step) == 0 && heldKeys == 0) {
                return 0;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Writes record "c" as 29 bytes, in the order initialize reads them: isNewStart, levelBase,
     * then the 27 helpSeen flags. Nothing is saved while cheats are enabled.
     */
    public static void saveState() {
        if (InputFlags.cheatsEnabled) {
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeByte(isNewStart ? 1 : 0);
            // writeByte keeps only the low 8 bits and readByte sign-extends, so levelBase
            // round-trips only within -128 to 127.
            out.writeByte(levelBase);
            for (int i = 0; i < 27; ++i) {
                out.writeByte(helpSeen[i] ? 1 : 0);
            }
        } catch (IOException e) {
        }
        GameScreen2.saveRecord("c", buffer.toByteArray());
    }

    /**
     * Returns the progress fields to a first-run state; initialize calls it before applying the
     * saved record, so fields the record lacks keep these values.
     */
    public static void resetState() {
        isNewStart = true;
        for (int i = 0; i < 27; ++i) {
            helpSeen[i] = false;
        }
        isHelpInterface = true;
        helpFirstInfo = false;
        GameController.groundDistance = 0;
        helpCountAct = 0;
        levelIndex = 0;
        levelBase = 0;
        helpFirstPlay = false;
    }

    /**
     * Screens 54 and 59 draw the game plus overlays, screen 64 draws only the game, and an open
     * dialog is drawn last so it sits on top.
     */
    public static void paint(Graphics g) {
        int width = GameScreen2.getScreenWidth();
        int height = GameScreen2.getScreenHeight();
        switch (s_screenID) {
            case 54:
            case 59:
                GameController.render(g);
                if (isNewStart && isHelpInterface) {
                    Animation left = helpL_P;
                    Animation right = helpR_P;
                    // Frame 1 shows the pressed look while the matching key is held.
                    left.setFrame(leftHeld ? 1 : 0, -1, false);
                    right.setFrame(rightHeld ? 1 : 0, -1, false);
                    left.advance(World.stepCount * 20);
                    right.advance(World.stepCount * 20);
                    // The arrows sit at the left and right screen edges, vertically centered.
                    left.paint(g, 0, height >> 1);
                    right.paint(g, width, height >> 1);
                }
                if (tipVisible) {
                    String tip = tipTexts[helpID - 4];
                    int textWidth = RankingScreen2.textFont.stringWidth(tip);
                    int textHeight = RankingScreen2.textFont.getHeight();
                    int x = (width - textWidth) / 2;
                    // The tip box is centered horizontally and sits 5 px above a point that is the
                    // HUD image height plus one text line up from the bottom. Anchor 20 is
                    // TOP|LEFT in MIDP Graphics.
                    int bottom = height - World.hudImage.getHeight() - GameScreen2.getLineHeight();
                    int y = bottom - textHeight - 5;
                    g.setClip(0, 0, width, height);
                    MenuScreen.drawFrame(g, x - 5, y, textWidth + 10, textHeight, true);
                    RankingScreen2.textFont.drawString(g, tip, x, y, 20);
                }
                break;
            case 64:
                GameController.render(g);
                break;
            default:
                break;
        }
        if (dialogShown) {
            refMenu.paint(g);
        }
    }

    /**
     * Stores the finished run's score in addScores[scoreCount - 1] before advancing scoreCount,
     * then clears the run timer and the game state for the next run.
     */
    public static void recordScore() {
        int score = GameController.getScore();
        addScores[scoreCount - 1] = score;
        scoreCount++;
        playTime = 0;
        GameController.resetState();
        isDeath = false;
    }

    /**
     * Screens 0, 2 and 9 load in 12 steps, each passed to loadStep as 0 to 11; other screens need
     * none.
     */
    public static int getLoadStepCount(int screen) {
        switch (screen) {
            case 0:
            case 2:
            case 9:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Step 0 resets per-load state. Every step is forwarded to GameController.handleCommand with
     * the level to build: 0 for screen 0, currentLevel for screen 2 and 99 for screen 9.
     */
    public static void loadStep(int screen, int step) {
        switch (screen) {
            case 0:
                if (step == 0) {
                    helpCountAct = 0;
                }
                GameController.handleCommand(0, step);
                return;
            case 2:
                if (step == 0) {
                    tipVisible = false;
                    stageMode = ScreenController.mode + 1;
                    // Eleven levels per world: worldIndex 2 with levelIndex 3 gives level 25.
                    currentLevel = 11 * worldIndex + levelIndex;
                    loaded = true;
                }
                GameController.handleCommand(currentLevel, step);
                // The tip texts for help ids 4 to 6 and the prompt icons are created here so paint
                // and showPrompt can use them; they are rebuilt on each of the 12 steps.
                tipTexts = new String[3];
                tipTexts[0] = GameScreen2.readString(helpTiIDs[4]);
                tipTexts[1] = GameScreen2.readString(helpTiIDs[5]);
                tipTexts[2] = GameScreen2.readString(helpTiIDs[6]);
                helpIcon = new Animation[11];
                helpIcon[0] = new Animation(ImageCache.loadSprite(1638414, true), false);
                helpIcon[1] = new Animation(ImageCache.loadSprite(1376261, true), false);
                helpIcon[2] = new Animation(ImageCache.loadSprite(1376267, true), false);
                helpIcon[3] = new Animation(ImageCache.loadSprite(1376269, true), false);
                helpIcon[4] = new Animation(ImageCache.loadSprite(-1, true), false);
                helpIcon[5] = new Animation(ImageCache.loadSprite(1376266, true), false);
                helpIcon[6] = new Animation(ImageCache.loadSprite(1376294, true), true);
                helpIcon[7] = new Animation(ImageCache.loadSprite(1376298, true), true);
                helpIcon[8] = new Animation(ImageCache.loadSprite(1376285, true), true);
                helpIcon[9] = new Animation(ImageCache.loadSprite(1376286, true), true);
                helpIcon[10] = new Animation(ImageCache.loadSprite(1376299, true), true);
                break;
            case 9:
                if (step == 0) {
                    helpCountAct = 0;
                }
                GameController.handleCommand(99, step);
                return;
            default:
                break;
        }
    }

    /**
     * Releases TrackLoader data when leaving loading screens 2 and 9.
     */
    public static void unload(int screen) {
        switch (screen) {
            case 2:
            case 9:
                TrackLoader.release();
                break;
            default:
                break;
        }
    }

    /**
     * Switches screens. s_screenID is set before playMusic because playMusic picks the music by
     * screen, and held keys are cleared so a key held across the change does not steer.
     */
    public static void enterScreen(int previous, int screen) {
        s_screenID = screen;
        playMusic();
        heldKeys = 0;
        switch (screen) {
            case 54:
            case 59:
                // When coming from screens 26 or 10, or when no track is loaded, the level is left
                // as it is.
                if (previous != 26 && previous != 10 && loaded) {
                    GameController.restartLevel();
                    if (!seen) {
                        // The title is a fixed string plus the 1-based level number, so
                        // currentLevel 0 shows 1.
                        String title = GameScreen2.readString(262183) + " " + (currentLevel + 1);
                        // The first unseen prompt tied to this level wins. Otherwise a generic
                        // intro uses text 54, or 55 when the current ranking record marks this
                        // world and level.
                        if (!helpSeen[3] && currentLevel == 0 && ScreenController.mode == 0) {
                            showPrompt(title, 3);
                        } else if (!helpSeen[16] && currentLevel == 7) {
                            showPrompt(title, 16);
                        } else if (!helpSeen[17] && currentLevel == 5) {
                            showPrompt(title, 17);
                        } else if (!helpSeen[18] && currentLevel == 8) {
                            showPrompt(title, 18);
                        } else if (!helpSeen[20] && currentLevel == 2) {
                            showPrompt(title, 20);
                        } else {
                            int textId = 54;
                            if (RankingScreen2.records[RankingScreen2.recordIndex].marked[worldIndex][levelIndex]) {
                                textId = 55;
                            }
                            showDialog(title, null, GameScreen2.readString(textId));
                        }
                    }
                    // The stage stays inactive after the restart, and leftTouched resets for the
                    // new attempt.
                    GameController.stage.setActive(false);
                    leftTouched = false;
                }
                break;
            case 64:
                // Screen 64 resets the game and starts the replay with resultTime back at 0.
                GameController.resetState();
                GameController.startReplay();
                resultTime = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Order matters here. The math tables and image cache must exist before resources and sprites
     * load, and resetState runs before the saved record is read, so a missing or short record
     * leaves defaults in place.
     */
    public static void initialize() {
        MathUtil.initTables();
        ImageCache.initialize();
        GameController.loadResources();
        helpL_P = new Animation(ImageCache.loadSprites(new int[] {1572875, 1572876}, true), true);
        helpR_P = new Animation(ImageCache.loadSprites(new int[] {1572874, 1572873}, true), true);
        refMenu = new MenuScreen();
        refMenu.init(1, 2, 1);
        refMenu.setStyle(5);
        infoMenu = new Menu();
        infoMenu.init(1, 1, 1);
        infoMenu.setTitle(GameScreen2.readString(87), null, 0);
        infoMenu.setStyle(3);
        resetState();
        byte[] data;
        if ((data = GameScreen2.readRecord("c")) != null) {
            try {
                // A short record makes readByte throw EOFException, leaving the remaining flags at
                // their reset values.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                isNewStart = in.readByte() == 1;
                levelBase = in.readByte();
                for (int i = 0; i < 27; i++) {
                    helpSeen[i] = in.readByte() == 1;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Fills refMenu with a title, an icon row and text. It measures the height against the full
     * screen, then sets the final bounds with a 10 px margin on each side.
     */
    private static void showDialog(String title, Animation icon, String text) {
        refMenu.setFonts(RankingScreen2.textFont, RankingScreen2.titleFont, RankingScreen2.smallFont);
        int width = GameScreen2.getScreenWidth() - 20;
        int maxHeight = GameScreen2.getScreenHeight() - GameScreen2.getLineHeight();
        refMenu.setTitle(title, null, 1);
        refMenu.setAnimatedItem(0, 1, null, icon, -1);
        refMenu.setItem(1, 1, text, null, -1);
        refMenu.setBounds(10, 0, width, GameScreen2.getScreenHeight());
        // Example: a 320 px screen with 20 px lines gives maxHeight 300, so content 200 px tall is
        // placed at y 50.
        int contentHeight = refMenu.measureHeight(width, maxHeight);
        // center the dialog vertically above the soft keys
        refMenu.setBounds(10, (maxHeight - contentHeight) / 2, width, contentHeight);
        // Soft key slot 0 gets code 1, the raw code handleKey accepts to close the dialog.
        refMenu.softKeys[0] = 1;
        refMenu.activate();
        dialogShown = true;
    }

    /**
     * Stops the current sound and starts the track for s_screenID; does nothing while
     * ScreenController.dirty is set.
     */
    private static void playMusic() {
        if (ScreenController.dirty) {
            return;
        }
        GameScreen2.stopAndReset();
        switch (s_screenID) {
            case 54:
                if (isDeath) {
                    GameScreen2.playSound(720896, -1);
                    return;
                }
                GameScreen2.playSound(720896, -1);
                break;
            case 64:
                GameScreen2.playSound(589824, -1);
                return;
            default:
                break;
        }
    }

    /**
     * Restarts the level in death mode. seen suppresses the intro dialog, and isDeath changes how
     * update and handleKey treat result 1 and the '5' key.
     */
    public static void startDeath() {
        GameController.startLevel();
        seen = true;
        isDeath = true;
    }

    public static void restart() {
        playTime = 0;
        GameController.restartLevel();
        isDeath = false;
        tipVisible = false;
        leftTouched = false;
    }

    public static void clearDeath() {
        isDeath = false;
    }

    public static boolean isDead() {
        return isDeath;
    }

    /**
     * Moves to the next level, capped at 98, and splits it into world and level. For example, 24
     * becomes 25, which is world 2, level 3; 98 stays at world 8, level 10.
     */
    public static void advanceLevel() {
        if (currentLevel < 98) {
            currentLevel++;
        }
        worldIndex = currentLevel / 11 % 9;
        levelIndex = currentLevel - worldIndex * 11;
    }

    /**
     * Ends a session. Clearing loaded makes enterScreen skip the level restart until loadStep for
     * screen 2 runs again; progress is then saved.
     */
    public static void endGame() {
        isDeath = false;
        tipVisible = false;
        dialogShown = false;
        loaded = false;
        saveState();
    }
}
