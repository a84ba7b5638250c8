/*
 * Shows a coaster-choice screen. It has a title naming the world and level, a score or ride-count
 * line, three selectable coaster icons with two rating bars each, and a scrolling minimap of the
 * loaded track. initStep builds it in order: step 1 fills texts, step 2 fills items with
 * animations, and step 3 computes the layout into the bounds array. refresh then opens either a
 * ranking panel (variant 1) or a message (variant 0). update moves from phase 0, which waits on
 * the panel, to phase 1, where a coaster is chosen; it returns 12 once a coaster is picked and 13
 * on soft key 5. paint reads bounds by fixed index, so the build steps and refresh must run before
 * it.
 */
import javax.microedition.lcdui.Graphics;

public final class SlotMenuScreen extends BaseScreen {

    /**
     * Font heights are cached once for the layout maths in initStep and refresh, and the shared
     * TextScroller tick is reset.
     */
    public SlotMenuScreen(BitmapFont header, BitmapFont body, BitmapFont caption, SaveData save) {
        this.headerFont = header;
        this.bodyFont = body;
        this.captionFont = caption;
        this.headerHeight = header.getHeight();
        this.bodyHeight = body.getHeight();
        this.captionHeight = caption.getHeight();
        this.titleId = 87;
        this.save = save;
        this.selectedIndex = 0;
        TextScroller.scrollTick = 0;
    }

    /**
     * Step 3 measures texts from step 1 and sprites from step 2, so the steps must run in order 1,
     * 2, 3.
     */
    public final void initStep(int step) {
        if (step == 1) {
            // Rows 0 and 1 hold the title and the stat line. Variant 1 adds the panel heading (2),
            // the subtitle (3) and one label per player from row 4, so count = 2 + 3 + playerCount
            // - 1 = playerCount + 4. With 3 players that gives rows 0 to 6, the last label sitting
            // at 2 + 4 = 6.
            int count = 2;
            if (ScreenController.variant == 1)
                count += 3 + RankingScreen2.playerCount - 1;
            super.texts = new String[count][1];
            int worldIndex = save.cursorRow;
            int levelIndex = GameController2.currentLevel;
            // Level 25 gives group 25/11 % 9 = 2 and number 25 - 22 + 1 = 4. The world shown comes
            // from the save's cursor row, not from this group.
            int stageGroup = levelIndex / 11 % 9;
            int levelNum = levelIndex - stageGroup * 11 + 1;
            super.texts[0][0] = (worldIndex + 1) + " . "
                    + GameScreen2.readString(worldNameIds[worldIndex]) + " - "
                    + GameScreen2.readString(262183) + " " + levelNum;

            if (ScreenController.mode == 0) {
                // The best score is zero-padded to four digits: 7 shows as 0007, 42 as 0042, and
                // 1234 as is. In mode 1 row 1 stays null, and step 3 and paint never read it
                // there.
                int score = save.bestScores[save.cursorRow][save.cursorCol];
                String label = GameScreen2.readString(327749);
                if (score < 10)
                    super.texts[1][0] = label + " 000" + score;
                else if (score < 100)
                    super.texts[1][0] = label + " 00" + score;
                else if (score < 1000)
                    super.texts[1][0] = label + " 0" + score;
                else
                    super.texts[1][0] = label + " " + score;
            } else if (ScreenController.mode == 2) {
                // The ride count is padded to two digits, so 5 shows as 05.
                if (ScorePanel.rideCount < 10)
                    super.texts[1][0] = GameScreen2.readString(327754) + " 0" + ScorePanel.rideCount;
                else
                    super.texts[1][0] = GameScreen2.readString(327754) + " " + ScorePanel.rideCount;
            }

            if (ScreenController.variant == 1) {
                for (int i = 0; i < RankingScreen2.playerCount; i++)
                    super.texts[i + 4][0] = GameScreen2.readString(262154) + " " + (i + 1);
            }

            // Hints are built only while the flag is set. update shows them once and clears the
            // flag. The first hint loses its last two characters.
            if (save.hintsEnabled) {
                hints = new String[2];
                String hint = GameScreen2.readString(262187);
                hints[0] = hint.substring(0, hint.length() - 2);
                hints[1] = GameScreen2.readString(262186);
            }
        } else if (step == 2) {
            // Bit 0x02 of unlockedCoasters decides the second coaster's sprite and bit 0x04 the
            // third's. The first coaster has no lock check here or in update.
            int secondCoasterId = 1441799;
            if ((save.unlockedCoasters & 0x02) == 0) secondCoasterId = 1572882;
            int thirdCoasterId = 1376301;
            if ((save.unlockedCoasters & 0x04) == 0) thirdCoasterId = 1572883;
            // Slots 4 to 6 are the coaster icons, indexed by 4 + selectedIndex. Slots 9 and 10 are
            // three-frame bars for paintRepeatedBar: 9 is the empty bar and 10 the clipped fill.
            // Slot 11 is drawn at the minimap centre.
            super.items = new Animation[12];
            super.items[0] = new Animation(ImageCache.loadSprite(1310747, false), true);
            super.items[2] = new Animation(ImageCache.loadSprite(1310749, false), true);
            super.items[1] = new Animation(ImageCache.loadSprite(1310748, true), true);
            super.items[3] = new Animation(ImageCache.loadSprite(1310750, true), true);
            super.items[4] = new Animation(ImageCache.loadSprite(1441797, true), true);
            super.items[5] = new Animation(ImageCache.loadSprite(secondCoasterId, true), true);
            super.items[6] = new Animation(ImageCache.loadSprite(thirdCoasterId, true), true);
            super.items[7] = new Animation(ImageCache.loadSprite(1441800, true), false);
            super.items[8] = new Animation(ImageCache.loadSprite(1441793, true), false);
            super.items[11] = new Animation(ImageCache.loadSprite(1376282, true), true);
            super.items[9] = new Animation(ImageCache.loadSprites(
                new int[]{1441794, 1376302, 1441796}, true), false);
            super.items[10] = new Animation(ImageCache.loadSprites(
                new int[]{1441798, 1441795, 1376300}, true), false);
        } else if (step == 3) {
            super.repaint = true;
            buildForm();
            // 23 slots cover the main layout. Variant 1 adds 12 more, indices 23 to 34: this step
            // fills 23 to 26 and refresh fills 27 to 33.
            int count = 23;
            if (ScreenController.variant == 1) count += 12;
            super.form.setStyle(2);
            super.form.setSize(super.width, super.height);
            super.bounds = new int[count];
            // Slots 0 to 3 are the frame's x, y, width and height. That gives a 10-pixel margin
            // each side, a top two gaps below the content top, and four gaps taken off the content
            // height.
            super.bounds[0] = 10;
            super.bounds[2] = super.width - 20;
            super.bounds[1] = super.contentTop + (super.vGap << 1);
            super.bounds[3] = super.contentHeight - (super.vGap << 2);
            // Slot 5 puts the title row at the frame's top y.
            super.bounds[4] = (super.width - bodyFont.stringWidth(super.texts[0][0])) / 2;
            super.bounds[5] = super.bounds[1];
            // Slots 6, 7 and 8 are the x of one row, read left to right: item 0, the selected
            // coaster icon, then item 2. Each is spaced by multiples of hGap and shifted by that
            // sprite's own offset.
            super.bounds[6] = super.bounds[0] + super.hGap + super.items[0].getOffsetX();
            super.bounds[7] = super.bounds[0] + super.items[0].getWidth() + super.items[4].getOffsetX() + (super.hGap << 1);
            super.bounds[8] = super.bounds[0] + super.items[4].getWidth() + super.hGap * 3
                    + super.items[2].getOffsetX() + super.items[0].getWidth();
            // The icon row sits one gap plus one body line below the title.
            super.bounds[9] = super.bounds[5] + super.vGap + super.items[4].getOffsetY() + bodyHeight;
            super.bounds[10] = super.bounds[9];
            // Slots 18 and 19 are the y of the two rating rows, the second one item-7 height plus
            // a gap lower. Slot 17 is the label x to the right of item 2, 20 is where the bars
            // start, and 21 is the bar width, ending 15 pixels short of the right edge.
            super.bounds[18] = super.bounds[5] + super.vGap + super.items[7].getOffsetY() + bodyHeight;
            super.bounds[19] = super.bounds[18] + super.items[7].getHeight() + super.vGap;
            super.bounds[17] = super.bounds[8] + super.items[2].getWidth() + (super.hGap << 2)
                    + super.items[8].getOffsetX();
            super.bounds[20] = super.bounds[17] + super.items[7].getWidth() + super.hGap;
            super.bounds[21] = super.width - 15 - super.bounds[20];
            // Slots 11 to 14 form the minimap box, one hGap inside the frame. Its height runs to
            // the frame bottom (slot 1 + slot 3), minus two gaps and a body line kept for the stat
            // text.
            super.bounds[11] = super.bounds[0] + super.hGap;
            super.bounds[12] = super.bounds[9] + (super.vGap << 1) + super.items[4].getOffsetX();
            super.bounds[13] = super.bounds[2] - (super.hGap << 1);
            super.bounds[14] = super.bounds[3] - super.bounds[12] - bodyHeight + super.bounds[1] - (super.vGap << 1);
            // Slot 15 centres the stat line using the same font paint will use: the caption font
            // in mode 2 and the body font in mode 0. Other modes draw no stat line, so the minimap
            // height is recomputed without the body line.
            if (ScreenController.mode == 2) {
                super.bounds[15] = (super.width - captionFont.stringWidth(super.texts[1][0])) / 2;
            } else if (ScreenController.mode == 0) {
                super.bounds[15] = (super.width - bodyFont.stringWidth(super.texts[1][0])) / 2;
            } else {
                super.bounds[14] = super.bounds[3] - super.bounds[12] + super.bounds[1] - (super.vGap << 1);
            }
            // Slot 16 is the stat line's y, two gaps under the minimap. Slot 22 is the minimap
            // clock that update advances.
            super.bounds[16] = super.bounds[12] + super.bounds[14] + (super.vGap << 1);
            super.bounds[22] = 0;

            // The ranking panel height is one header line plus playerCount + 1 caption lines plus
            // two gaps, and the panel is centred vertically in the content area.
            if (ScreenController.variant == 1) {
                super.bounds[25] = super.width - 20;
                super.bounds[23] = 10;
                super.bounds[26] = headerHeight + captionHeight * (RankingScreen2.playerCount + 1) + (super.vGap << 1);
                super.bounds[24] = super.contentTop + (super.contentHeight - super.bounds[26]) / 2;
            }
        }
    }

    /**
     * Soft key 1 is always shown. Soft key 5 is added only with no dialog open, in phase 1, and
     * when mode 0 is active, mode 2 has no rides yet, or mode 1 has neither loaded nor result
     * entries.
     */
    protected final void onRefresh() {
        RankingScreen2.clearSoftKeys();
        if (super.dialog == null && phase == 1) {
            RankingScreen2.showSoftKey(1);
            if (ScreenController.mode == 0
                    || (ScreenController.mode == 2 && ScorePanel.rideCount == 0)
                    || (ScreenController.mode == 1
                        && RankingScreen.loadedCount == 0 && RankingScreen.resultCount == 0)) {
                RankingScreen2.showSoftKey(5);
                return;
            }
        } else {
            RankingScreen2.showSoftKey(1);
        }
    }

    /**
     * An open dialog sees the key first. BaseScreen then updates its key state, and those bits are
     * forwarded to InputFlags.
     */
    public final void onKey(int keyCode, int type) {
        if (super.dialog != null) super.dialog.onKey(keyCode, type);
        super.onKey(keyCode, type);
        InputFlags.handleKeys(super.keys);
    }

    /**
     * Returns 0 while a dialog or hints are shown or a move was refused, 13 for soft key 5 and 12
     * once a coaster is chosen. Otherwise it returns the game controller's update result.
     */
    public final int update(int elapsed) {
        super.update(elapsed);
        if (super.dialog != null) {
            super.dialog.select(elapsed);
            // The keys are reset before the dialog is dismissed, so the closing press does not
            // carry over into the next update of the menu.
            if (super.pendingKey == 1 || (super.keys & 0x10) != 0) {
                super.resetKeys();
                super.dismissDialog();
            }
            return 0;
        }

        super.items[4 + selectedIndex].advance(elapsed);
        TextScroller.advanceTick(elapsed);

        if (save.hintsEnabled) {
            save.hintsEnabled = false;
            showMessages(hints);
            return 0;
        }

        if (phase == 1) {
            bounds[22] += elapsed;
            super.items[0].advance(elapsed);
            super.items[2].advance(elapsed);
            super.items[11].advance(elapsed);

            // A confirm on a locked coaster shows that coaster's message and stays on the menu.
            // The bits checked match the sprite choice in initStep.
            if (super.pendingKey == 5) return 13;

            if (super.pendingKey == 1 || (super.keys & 0x10) != 0) {
                if (selectedIndex == 1 && (save.unlockedCoasters & 0x02) == 0) {
                    showMessage(GameScreen2.readString(56));
                    super.resetKeys();
                    return 0;
                }
                if (selectedIndex == 2 && (save.unlockedCoasters & 0x04) == 0) {
                    showMessage(GameScreen2.readString(57));
                    super.resetKeys();
                    return 0;
                }
                super.resetKeys();
                GameController2.coasterType = selectedIndex;
                return 12;
            } else if ((super.keys & 0x01) != 0) {
                selectedIndex--;
                if (selectedIndex < 0) selectedIndex = 2;
                if (selectedIndex == 2 && (save.unlockedCoasters & 0x04) == 0 && save.soundEnabled) {
                    showMessage(GameScreen2.readString(57));
                    super.resetKeys();
                    save.soundEnabled = false;
                    return 0;
                }
            } else if ((super.keys & 0x02) != 0) {
                selectedIndex++;
                if (selectedIndex > 2) selectedIndex = 0;
                if (selectedIndex == 1 && (save.unlockedCoasters & 0x02) == 0 && save.soundEnabled) {
                    showMessage(GameScreen2.readString(56));
                    super.resetKeys();
                    save.soundEnabled = false;
                    return 0;
                }
            }
            super.resetKeys();
            return GameController2.update(elapsed);
        } else if (super.pendingKey == 1 || (super.keys & 0x10) != 0) {
            phase = 1;
            super.repaint = true;
            super.resetKeys();
        }
        return GameController2.update(elapsed);
    }

    /**
     * Layers are drawn in this order: form, frame and title, the coaster row, the rating bars, the
     * minimap, the stat line, the phase 0 ranking panel, and any dialog on top.
     */
    public final void paint(Graphics g) {
        super.form.paint(g);

        MenuScreen.drawFrame(g, super.bounds[0], super.bounds[1], super.bounds[2],
            super.bounds[3], true);
        TextScroller.drawScrolling(g, super.texts[0][0], bodyFont,
            super.bounds[0] + 5, super.bounds[5], super.bounds[2] - 10, bodyHeight);

        super.items[0].paint(g, super.bounds[6], super.bounds[10]);
        super.items[2].paint(g, super.bounds[8], super.bounds[10]);
        super.items[4 + selectedIndex].paint(g, super.bounds[7], super.bounds[9]);
        super.items[7].paint(g, super.bounds[17], super.bounds[18]);
        super.items[8].paint(g, super.bounds[17], super.bounds[19]);

        paintRepeatedBar(g, super.bounds[20], super.bounds[18], super.bounds[21], super.items[9]);
        paintRepeatedBar(g, super.bounds[20], super.bounds[19], super.bounds[21], super.items[9]);

        // Each fill is clipped to a share of the bar taken from Layout.ratios for the selected
        // coaster. For example, a 100-pixel bar with 60 shows its first 60 pixels.
        int progressPct1 = Layout.ratios[selectedIndex][0];
        g.setClip(super.bounds[20], 0, super.bounds[21] * progressPct1 / 100, super.height);
        paintRepeatedBar(g, super.bounds[20], super.bounds[18], super.bounds[21], super.items[10]);
        int progressPct2 = Layout.ratios[selectedIndex][1];
        g.setClip(super.bounds[20], 0, super.bounds[21] * progressPct2 / 100, super.height);
        paintRepeatedBar(g, super.bounds[20], super.bounds[19], super.bounds[21], super.items[10]);

        // Draw scrolling track minimap
        int trackX = super.bounds[11];
        int trackY = super.bounds[12];
        int trackW = super.bounds[13];
        int trackH = super.bounds[14];
        // The border is two nested rectangles one pixel apart. The fill and the later clip sit
        // inside both, so the track cannot draw over the border.
        g.setClip(trackX, trackY, trackW + 1, trackH + 1);
        g.setColor(0x39A51F);
        g.drawRect(trackX, trackY, trackW, trackH);
        trackX++;
        trackY++;
        trackW -= 2;
        trackH -= 2;
        g.setColor(0x8DF603);
        g.drawRect(trackX, trackY, trackW, trackH);
        trackX++;
        trackY++;
        trackW--;
        trackH--;
        g.setColor(0x072202);
        g.fillRect(trackX, trackY, trackW, trackH);
        g.setClip(trackX, trackY, trackW, trackH);

        // Each track point gets 30 time units, so the slot 22 clock loops once per lap. With 100
        // points a lap is 3000, and a clock of 4530 gives 1530 * 100 / 3000 = 51, the point the
        // view centres on.
        int lapTime = TrackLoader.pointCount * 30;
        int pointIndex = (super.bounds[22] % lapTime) * TrackLoader.pointCount / lapTime % TrackLoader.pointCount;
        // Coordinates are shifted down 12 bits and divided by 15 to reach minimap scale, the same
        // scale used for every point drawn below.
        int posX = (TrackLoader.pointX[pointIndex] >> 12) / 15;
        int posY = (TrackLoader.pointY[pointIndex] >> 12) / 15;

        // These offsets put the current point at the box centre, so adding them to any scaled
        // point gives its on-screen position.
        int centerX = trackX + trackW / 2 - posX;
        int centerY = trackY + trackH / 2 - posY;

        g.setColor(0x146C08);
        // Grid lines are 18 pixels apart and shift with the view offset, so the grid scrolls with
        // the track. Each loop runs one spacing past the box.
        for (int i = -9; i < trackW + 18; i += 18) {
            int lineX = trackX + i + centerX % 18;
            g.drawLine(lineX, trackY, lineX, trackY + trackH);
        }
        for (int i = -9; i < trackH + 18; i += 18) {
            int lineY = trackY + i + centerY % 18;
            g.drawLine(trackX, lineY, trackX + trackW, lineY);
        }

        int lastIdx = TrackLoader.pointCount - 1;
        g.setColor(0xFFFF00);
        // The first and last points get a 3 by 15 marker reaching 7 pixels above the point.
        g.fillRect((TrackLoader.pointX[0] >> 12) / 15 + centerX,
            (TrackLoader.pointY[0] >> 12) / 15 + centerY - 7, 3, 15);
        g.fillRect((TrackLoader.pointX[lastIdx] >> 12) / 15 + centerX,
            (TrackLoader.pointY[lastIdx] >> 12) / 15 + centerY - 7, 3, 15);

        // Each segment is drawn as three lines one pixel apart, making the track 3 pixels thick.
        // Segments flagged by isGap are skipped.
        for (int i = 0; i < lastIdx; i++) {
            if (TrackLoader.isGap(i)) continue;
            int x1 = (TrackLoader.pointX[i] >> 12) / 15 + centerX;
            int y1 = (TrackLoader.pointY[i] >> 12) / 15 + centerY;
            int x2 = (TrackLoader.pointX[i + 1] >> 12) / 15 + centerX;
            int y2 = (TrackLoader.pointY[i + 1] >> 12) / 15 + centerY;
            g.drawLine(x1, y1, x2, y2);
            g.drawLine(x1, y1 + 2, x2, y2 + 2);
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        }

        SquadUnit.drawIcons(g, 15, -centerX, centerY);

        // Item 11 stays at the box centre, where the current track point is placed.
        int cx = trackX + trackW / 2;
        int cy = trackY + trackH / 2;
        super.items[11].paint(g, cx, cy);

        // The full-screen clip is restored before text and dialogs are drawn.
        g.setClip(0, 0, super.width, super.height);

        if (ScreenController.mode == 2) {
            TextScroller.drawScrolling(g, super.texts[1][0], captionFont,
                super.bounds[0] + 5, super.bounds[16], super.bounds[2] - 10, bodyHeight);
        } else if (ScreenController.mode == 0) {
            bodyFont.drawString(g, super.texts[1][0], super.bounds[15], super.bounds[16], 20);
        }

        // refresh sets phase 0 only for variant 1, which is also the only case where bounds 23 to
        // 33 and texts from row 2 on are filled.
        if (phase == 0) {
            MenuScreen.drawFrame(g, super.bounds[23], super.bounds[24],
                super.bounds[25], super.bounds[26], true);
            headerFont.drawString(g, super.texts[2][0],
                super.bounds[27], super.bounds[28], 20);
            TextScroller.drawScrolling(g, super.texts[3][0], captionFont,
                super.bounds[0] + 5, super.bounds[30], super.bounds[2] - 10, bodyHeight);

            int rankY = super.bounds[32];
            for (int r = 0; r < RankingScreen2.playerCount; r++) {
                captionFont.drawString(g, super.texts[r + 4][0],
                    super.bounds[31], rankY, 20);
                // Scores line up in the column at slot 33, which refresh placed five digit widths
                // plus 5 pixels inside the panel's right edge.
                drawNumber(g, captionFont, RankingScreen.scores[r],
                    5, super.bounds[33], rankY, false);
                rankY += captionHeight;
            }
        }

        if (super.dialog != null) super.dialog.paint(g);
    }

    /**
     * Draws a bar totalW wide from three frames: frame 0 as the left end at x, frame 2 as the
     * right end at x + totalW, and frame 1 tiled between them. Each width is read after its frame
     * is set, since the frames may differ in width.
     */
    private static void paintRepeatedBar(Graphics g, int x, int y, int totalW, Animation barImg) {
        barImg.setFrame(0, 0, true);
        barImg.paint(g, x, y);
        int remaining = totalW - barImg.getWidth();
        int nextX = x + barImg.getWidth();
        barImg.setFrame(2, 0, true);
        barImg.paint(g, x + totalW, y);
        remaining -= barImg.getWidth();
        barImg.setFrame(1, 0, true);
        int tileW = barImg.getWidth();
        int j = 0;
        // The loop stops one tile short, and the final tile at x + totalW - 2 * tileW closes the
        // gap. With ends 4 wide, a 6-wide tile and totalW 40, remaining is 32; tiles land at x+4
        // up to x+28 while j < 26, then the closing tile lands at x+28.
        while (j < remaining - tileW) {
            barImg.paint(g, nextX, y);
            nextX += tileW;
            j += tileW;
        }
        barImg.paint(g, x + totalW - (tileW << 1), y);
    }

    /**
     * Phase 1 is the default. Variant 1 starts in phase 0 with the ranking panel: its heading
     * reads resultCount + 1 of 5 (resultCount 2 shows 3 / 5), and its lines are laid out below the
     * panel top. Variant 0 shows the subtitle text as a message instead.
     */
    public final void refresh() {
        super.refresh();
        phase = 1;
        if (ScreenController.variant == 1) {
            phase = 0;
            super.texts[2][0] = GameScreen2.readString(52) + " "
                + (RankingScreen.resultCount + 1) + " / " + 5;
            super.texts[3][0] = GameScreen2.replaceArgs(
                GameScreen2.readString(262149),
                new String[]{"" + (RankingScreen.loadedCount + 1)});
            super.bounds[27] = (super.width - headerFont.stringWidth(super.texts[2][0])) / 2;
            super.bounds[28] = super.bounds[24] + super.vGap;
            super.bounds[29] = (super.width - captionFont.stringWidth(super.texts[3][0])) / 2;
            super.bounds[30] = super.bounds[28] + headerHeight;
            super.bounds[31] = super.bounds[23] + 5;
            super.bounds[32] = super.bounds[30] + captionHeight;
            super.bounds[33] = super.bounds[23] + super.bounds[25] - 5
                - captionFont.stringWidth("0") * 5;
        } else if (ScreenController.variant == 0) {
            showMessage(GameScreen2.replaceArgs(
                GameScreen2.readString(262149),
                new String[]{"" + (RankingScreen.loadedCount + 1)}));
        }
    }

    private BitmapFont headerFont;
    private BitmapFont bodyFont;
    private BitmapFont captionFont;
    private int headerHeight;
    private int bodyHeight;
    private int captionHeight;
    private SaveData save;
    /**
     * 0 shows the ranking panel and waits for a confirm; 1 is coaster selection.
     */
    private int phase;
    /**
     * Range 0 to 2. It picks icon item 4 + selectedIndex, the Layout.ratios row and the coaster
     * type handed to GameController2.
     */
    private int selectedIndex;
    private String[] hints;

    /**
     * Indexed by save.cursorRow, so the row must stay within 0 to 8.
     */
    private static final int[] worldNameIds = {
        262174, 262175, 262176, 262177, 262178, 262179, 262180, 262181, 262182
    };
}
