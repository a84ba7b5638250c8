/*
 * Shows a horizontal picker of eleven entries whose icons slide sideways over a parallax
 * background strip. Below the icons, a panel shows the selected entry's label, three flag slots
 * and a progress bar. initStep must run steps 0, 1 and 2 in order: 0 loads sprites into items and
 * itemSprites, 1 builds the labels and the form, and 2 computes the bounds layout and calls
 * layoutItems. update either drives a modal dialog or runs an idle/scrolling state machine over
 * cursorIndex and targetIndex. It returns -256 after storing the chosen index in save.cursorCol,
 * or -257 to leave, and paint reads the same fixed-point fields to draw a scroll in progress.
 */
import javax.microedition.lcdui.Graphics;

public final class SlotReelScreen extends BaseScreen {
    /**
     * Index 0..10 of the entry shown as selected; it changes only when a scroll finishes.
     */
    private int cursorIndex;
    /**
     * Entry being scrolled to; update copies it into cursorIndex when scrollDelta reaches zero.
     */
    private int targetIndex;
    /**
     * Horizontal shift of the icon row in 12-bit fixed point, built up during a scroll and zeroed
     * when it ends.
     */
    private int scrollOffset;
    /**
     * Remaining scroll distance in 12-bit fixed point; it starts at plus or minus one icon spacing
     * and is driven toward zero.
     */
    private int scrollDelta;
    /**
     * 1 moves to the next entry (icons shift left), 0 to the previous one.
     */
    private int scrollDirection;
    /**
     * Set only when the exit key is taken while ScreenController.mode is 1.
     */
    public static boolean exitRequested = false;
    /**
     * 0 is idle and accepting keys, 1 is scrolling, and 2 falls back to 0 on the next update.
     */
    private int scrollState;
    /**
     * Per-decoration positions inside one strip tile, read from the strip's frame data; Y already
     * includes height / 2.
     */
    private int[] itemOffsetX;
    private int[] itemOffsetY;
    /**
     * Two drifting sprites (itemSprites[6] and [7]); positions are in 12-bit fixed point, speeds
     * in fixed-point pixels per second.
     */
    private int[] reelX;
    private int[] reelY;
    private int[] reelSpeed;
    /**
     * Number of background strip copies drawn side by side.
     */
    private int tileCount;
    private int itemCount;
    private Animation[] itemSprites;
    private BitmapFont bodyFont;
    private SaveData save;

    static {
        int[] stringIds = {262174, 262175, 262176, 262177, 262178, 262179, 262180, 262181, 262182};
    }

    @Override
    public final void initStep(int step) {
        switch (step) {
            default:
                return;
            case 0:
                // Slots 0..10 are entry icons, 11 the icon backing, 12 the filled bar, 13 the
                // empty bar, 14 an empty flag slot, 15..17 the flags for bits 0x1, 0x2 and 0x4, 18
                // the highlight, 19 the background strip, 20/21 the arrows and 22 the mark
                // overlay.
                items = new Animation[23];
                for (int i = 0; i < 11; i++) {
                    // Which branch loads an entry's icon depends on whether it is opened, has five
                    // stars from save.rideStars, or is the last played column on row 0.
                    if (save.opened[0][i]) {
                        if (save.rideStars(i) == 5) {
                            items[i] = new Animation(ImageCache.loadSprite(-1, true), false);
                        } else {
                            if (save.lastCol == i && save.lastRow == 0) {
                                items[i] = new Animation(ImageCache.loadSprite(-1, true), false);
                            } else {
                                items[i] = new Animation(ImageCache.loadSprite(-1, true), false);
                            }
                        }
                    } else {
                        items[i] = new Animation(ImageCache.loadSprite(-1, true), false);
                    }
                }
                items[19] = new Animation(ImageCache.loadSprite(-1, true), false);

                // Decorations 1, 3 and 5 are copies of one animation and 0, 2 and 4 copies of
                // another; 6 and 7 are the two drifting sprites moved through reelX and reelY.
                itemSprites = new Animation[8];
                itemSprites[1] = new Animation(ImageCache.loadSprite(-1, true), true);
                itemSprites[3] = itemSprites[1].copy();
                itemSprites[5] = itemSprites[1].copy();
                itemSprites[3].restart(2);
                itemSprites[5].restart(3);
                itemSprites[0] = new Animation(ImageCache.loadSprite(-1, true), true);
                itemSprites[2] = itemSprites[0].copy();
                itemSprites[4] = itemSprites[0].copy();
                itemSprites[6] = new Animation(ImageCache.loadSprite(-1, true), true);
                itemSprites[7] = new Animation(ImageCache.loadSprite(-1, true), true);

                items[11] = new Animation(ImageCache.loadSprite(-1, true), false);
                items[12] = new Animation(ImageCache.loadSprite(1376289, true), false);
                items[13] = new Animation(ImageCache.loadSprite(1376290, true), false);
                items[14] = new Animation(ImageCache.loadSprite(1376292, true), false);
                items[15] = new Animation(ImageCache.loadSprite(1376296, true), false);
                items[16] = new Animation(ImageCache.loadSprite(1376295, true), false);
                items[17] = new Animation(ImageCache.loadSprite(1376291, true), false);
                items[20] = new Animation(ImageCache.loadSprite(1310747, true), true);
                items[21] = new Animation(ImageCache.loadSprite(1310749, true), true);
                items[22] = new Animation(ImageCache.loadSprite(1638417, true), false);
                items[18] = new Animation(ImageCache.loadSprite(-1, true), true);
                return;

            case 1:
                // Builds eleven labels, each string 262183 plus a space and the 1-based number, so
                // index 0 gets "... 1".
                texts = new String[10 + 1][1];
                for (int i = 0; i < 10 + 1; i++) {
                    texts[i][0] = (new StringBuffer()).append(GameScreen2.readString(262183)).append(" ").append(i + 1).toString();
                }
                buildForm();
                return;
            case 2:
                break;
        }
        // Layout reads sprites from step 0 and labels from step 1, so it is only valid after both.
        bounds = new int[21];
        bounds[0] = 10;
        bounds[2] = width - bounds[0] * 2;
        // Panel height is one flag sprite plus three vertical gaps.
        bounds[3] = items[15].getHeight() + vGap * 3;
        // The icon row plus panel needs neededHeight; bounds[5] centres that block in the content
        // area. For example, contentTop 20, contentHeight 280 and needed 200 give 60 plus the
        // icon's Y offset.
        int neededHeight = bounds[3] + items[0].getHeight() + (vGap << 2);
        bounds[5] = contentTop + (contentHeight - neededHeight) / 2 + items[0].getOffsetY();
        bounds[4] = width / 2;
        // Panel top lies one icon height and four gaps below the icon row.
        bounds[1] = bounds[5] + items[0].getHeight() + (vGap << 2);

        bounds[7] = (width - bodyFont.stringWidth(texts[cursorIndex][0])) / 2;
        bounds[8] = bounds[1] + vGap;

        // Flag slots are spaced one sprite width plus 5 apart, and the three are right-aligned in
        // the panel. For example, width 240 and a 20-pixel flag give spacing 25 and first slot 10
        // + 220 - 75 = 155.
        bounds[13] = items[15].getWidth() + 5;
        bounds[9] = bounds[0] + 5;
        bounds[11] = bounds[0] + bounds[2] - bounds[13] * 3;
        bounds[12] = bounds[8] + 5 + items[15].getOffsetY();

        // Centres the bar vertically against the flag row.
        bounds[10] = bounds[12] + (items[15].getHeight() - items[13].getHeight()) / 2;

        // Horizontal spacing between neighbouring icons.
        bounds[6] = items[11].getWidth();

        bounds[17] = bounds[5];
        // Arrows sit one icon width either side of the centre.
        bounds[15] = bounds[4] - items[0].getWidth();
        bounds[16] = bounds[4] + items[0].getWidth();

        // width of the progress bar's inner area, taken from the sprite's frame data
        short[] frameData = items[12].getFrameData();
        int frameOffset = items[12].getFrameOffset();
        bounds[19] = frameData[frameOffset + 0 + 4];

        // Left inset that centres the inner area in the bar; a 120-pixel bar with a 100-pixel
        // inner area gives 10.
        bounds[20] = (items[12].getWidth() - bounds[19]) / 2;

        layoutItems();

        repaint = true;
    }

    private void layoutItems() {
        if (items[19] != null) {
            // The shift applies to the whole difference, so the strip starts half an icon step per
            // entry to the left. For example, width 240, spacing 40 and cursor 4 give (120 - 80)
            // << 12, which is 40 pixels. update keeps this half-speed parallax.
            bounds[14] = width / 2 - bounds[6] * cursorIndex / 2 << 12;
            // frame data: count, then per entry id, x, y and two skipped values
            short[] frameData = items[19].getFrameData();
            int offset = items[19].getFrameOffset();
            // Each listed id indexes itemOffsetX and itemOffsetY, so ids have to be below
            // itemCount.
            itemCount = frameData[offset++];
            itemOffsetX = new int[itemCount];
            itemOffsetY = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                int id = frameData[offset++];
                itemOffsetX[id] = frameData[offset++];
                // paint draws the strip at height / 2, so the decorations' Y is offset by the same
                // amount.
                itemOffsetY[id] = frameData[offset++] + height / 2;
                offset += 2;
            }

            reelX = new int[2];
            reelY = new int[2];
            reelSpeed = new int[2];
            // Both sprites start 100 pixels left of the strip's current position.
            reelX[0] = reelX[1] = (-100 << 12) + bounds[14];
            // The second sprite starts 5 pixels lower; both Y values are then converted to 12-bit
            // fixed point.
            reelY[0] = height / 2 + width / 2;
            reelY[1] = reelY[0] + 5;
            reelY[0] = reelY[0] << 12;
            reelY[1] = reelY[1] << 12;
            // Dividing by 4096 gives 40 and 30 pixels per second.
            reelSpeed[0] = 163840;
            reelSpeed[1] = 122880;

            // Counts how many strip copies cover the full row of icons, plus spares. A 320-pixel
            // strip with spacing 40 gives 320 / 440 + 2 = 2, plus 1 for the remainder, so 3.
            tileCount = items[19].getWidth() / (bounds[6] * 11) + 2;
            if (items[19].getWidth() % (bounds[6] * 11) > 0) {
                tileCount++;
            }
        }
    }

    @Override
    protected final void onRefresh() {
        // While a dialog is open only soft key 1 shows, which update uses to dismiss it; otherwise
        // keys 0 and 5 show, and 5 leaves the screen.
        RankingScreen2.clearSoftKeys();
        if (dialog != null) {
            RankingScreen2.showSoftKey(1);
            return;
        }
        RankingScreen2.showSoftKey(0);
        RankingScreen2.showSoftKey(5);
    }

    public final int update(int elapsed) {
        super.update(elapsed);
        // The dialog is modal: nothing else animates or reacts until it is dismissed, and 0 is
        // returned.
        if (dialog != null) {
            dialog.select(elapsed);
            if (pendingKey == 1 || (keys & 0x10) != 0) {
                resetKeys();
                dismissDialog();
            }
            return 0;
        }

        // Only the decorations listed in the strip data are advanced here; the two drifting
        // sprites follow.
        for (int i = 0; i < itemCount; i++) {
            itemSprites[i].advance(elapsed);
        }
        for (int i = 0; i < 2; i++) {
            itemSprites[i + 6].advance(elapsed);
            // Drift is right and up at half the horizontal rate. At 40 pixels per second and 50
            // ms, 163840 * 50 / 1000 = 8192, which is 2 pixels right and 1 pixel up.
            reelX[i] += reelSpeed[i] * elapsed / 1000;
            reelY[i] -= reelSpeed[i] * elapsed / 2000;
            // Past the right edge, a sprite wraps to -100 pixels (409600 in fixed point) and to
            // its starting height; the shift covers the whole Y sum.
            if (reelX[i] > width << 12) {
                reelX[i] = -409600;
                reelY[i] = height / 2 + width / 2 + i * 5 << 12;
            }
        }
        switch (scrollState) {
            default:
                break;
            case 0:
                items[18].advance(elapsed);
                items[20].advance(elapsed);
                items[21].advance(elapsed);
                // Key 5 leaves the screen with -257.
                if (pendingKey == 5) {
                    if (ScreenController.mode == 1) {
                        exitRequested = true;
                    }
                    resetKeys();
                    return -257;
                }
                // Right raises targetIndex and left lowers it. At 0 or 10 nothing changes,
                // scrollDelta stays 0, and the state stays idle.
                if (pendingKey != 0 && (keys & 0x10) == 0) {
                    if ((keys & 0x2) != 0) {
                        if (targetIndex < 10) {
                            targetIndex++;
                            scrollDirection = 1;
                            scrollDelta = bounds[6] << 12;
                        }
                    } else if ((keys & 0x1) != 0 && targetIndex > 0) {
                        targetIndex--;
                        scrollDirection = 0;
                        scrollDelta = -bounds[6] << 12;
                    }

                    if (scrollDelta != 0) {
                        scrollState = 1;
                        resetKeys();
                    }
                    break;
                }
                // Reached when pendingKey is 0 or bit 0x10 is set. A locked entry shows a
                // mode-specific message; an opened one is stored as the cursor column.
                resetKeys();
                if (!save.opened[0][cursorIndex]) {
                    if (ScreenController.mode == 1) {
                        showMessage(GameScreen2.readString(262173));
                    } else {
                        showMessage(GameScreen2.readString(262172));
                    }
                    repaint = true;
                    return 0;
                }
                save.cursorCol = cursorIndex;
                return -256;
            case 1:
                int prevDelta = scrollDelta;
                if (scrollDirection == 1) {
                    // 1228800 is 300 pixels per second in fixed point. With spacing 40 the delta
                    // is 163840, and at 50 ms each frame removes 61440, so the scroll ends on the
                    // third frame.
                    scrollOffset -= elapsed * 1228800 / 1000;
                    scrollDelta -= elapsed * 1228800 / 1000;
                    // The delta is clamped at zero. Pressing the same direction again ends the
                    // scroll at once.
                    if (scrollDelta < 0 || (keys & 0x2) != 0) {
                        scrollDelta = 0;
                        resetKeys();
                    }
                    // The drifting sprites move with the icons so they keep their place over the
                    // scene.
                    for (int i = 0; i < 2; i++) {
                        reelX[i] -= elapsed * 1228800 / 1000;
                    }
                } else {
                    scrollOffset += elapsed * 1228800 / 1000;
                    scrollDelta += elapsed * 1228800 / 1000;
                    if (scrollDelta > 0 || (keys & 0x1) != 0) {
                        scrollDelta = 0;
                        resetKeys();
                    }
                    for (int i = 0; i < 2; i++) {
                        reelX[i] += elapsed * 1228800 / 1000;
                    }
                }
                // The strip moves half as far as the icons, the same parallax that layoutItems
                // sets up.
                bounds[14] += (scrollDelta - prevDelta) / 2;
                // Completion snaps the row back to zero offset with the target as the new
                // selection.
                if (scrollDelta == 0) {
                    scrollOffset = 0;
                    cursorIndex = targetIndex;
                    scrollState = 0;
                    // Re-centres the label for the newly selected entry.
                    bounds[7] = (width - bodyFont.stringWidth(texts[cursorIndex][0])) / 2;
                }
                break;
            case 2:
                scrollState = 0;
                break;
        }
        return 0;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        MenuScreen.fillBlendGradient(g, 0, 0, width, height, 7371342, 9662812, 3);
        // the background strip repeats every 320 pixels
        for (int i = 0; i < tileCount; i++) {
            int tileX = i * 320;
            int scrollX = bounds[14] >> 12;
            items[19].paint(g, scrollX + tileX, height / 2);
            for (int j = 0; j < itemCount; j++) {
                itemSprites[j].paint(g, itemOffsetX[j] + scrollX + tileX, itemOffsetY[j]);
            }
        }
        // Sprite 7 is drawn first so sprite 6 ends up on top.
        itemSprites[7].paint(g, reelX[1] >> 12, reelY[1] >> 12);
        itemSprites[6].paint(g, reelX[0] >> 12, reelY[0] >> 12);

        form.paintTitleBar(g, 0, 0, width, form.titleHeight);
        form.paintTitle(g, width / 2 - form.textFont.stringWidth(form.captionLines[0]) / 2, 0, form.titleHeight);
        // The highlight is drawn only while idle.
        if (scrollState == 0) {
            items[18].paint(g, bounds[4], bounds[5]);
        }

        // An icon's X is the centre plus its distance in entries times the spacing. With centre
        // 120, spacing 40, cursor 3 and entry 5 that gives 200, and it is drawn only if it
        // overlaps the screen.
        int xOffset = scrollOffset >> 12;
        int itemX;
        for (int j = 0; j < 10 + 1; j++) {
            if ((itemX = bounds[4] + bounds[6] * j - bounds[6] * cursorIndex + xOffset) < width && itemX + items[0].getWidth() > 0) {
                // All backings are drawn in a first pass so no backing covers a neighbouring icon.
                items[11].paint(g, itemX, bounds[5]);
            }
        }

        for (int j = 0; j < 10 + 1; j++) {
            if ((itemX = bounds[4] + bounds[6] * j - bounds[6] * cursorIndex + xOffset) < width && itemX + items[0].getWidth() > 0) {
                items[j].paint(g, itemX, bounds[5]);
            }
            // The overlay uses the X computed in the visibility test just above.
            if (save.marked[0][j]) {
                items[22].paint(g, itemX, bounds[5]);
            }
        }

        // panel of the current entry
        int offsetX = xOffset * width / bounds[6];
        MenuScreen.drawFrame(g, bounds[0] + offsetX, bounds[1], bounds[2], bounds[3], true);
        bodyFont.drawString(g, texts[cursorIndex][0], bounds[7] + offsetX, bounds[8], 20);
        int level = 0 + cursorIndex;
        // Each of the three slots shows its filled sprite when its own bit of save.flags is set,
        // otherwise the empty one.
        for (int j = 0; j < 3; j++) {
            if ((save.flags[level] & 0x1) != 0 && j == 0) {
                items[15].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else if ((save.flags[level] & 0x2) != 0 && j == 1) {
                items[16].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else if ((save.flags[level] & 0x4) != 0 && j == 2) {
                items[17].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else {
                items[14].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            }
        }
        items[13].paint(g, bounds[9] + offsetX, bounds[10]);
        // The score fills up to four fifths of the inner width, and flags 0x1 and 0x2 add half a
        // fifth each. With a 100-pixel inner area, a score at half of lengths * 100 gives 40, and
        // both flags bring it to 60.
        int part = bounds[19] / 5;
        int scoreWidth = part << 2;
        int score = save.bestScores[0][cursorIndex];
        int progressWidth = score * scoreWidth / (Tables.lengths[level] * 100);
        if ((save.flags[level] & 0x1) != 0) {
            progressWidth += part / 2;
        }
        if ((save.flags[level] & 0x2) != 0) {
            progressWidth += part / 2;
        }
        if (progressWidth > 0) {
            // The clip reveals only the left progressWidth pixels of the filled bar; the clip is
            // then restored.
            g.setClip(bounds[9] + offsetX, bounds[10], progressWidth, height);
            items[12].paint(g, bounds[9] + offsetX, bounds[10]);
            g.setClip(0, 0, width, height);
        }

        // panel of the entry being scrolled to
        offsetX = (scrollDelta >> 12) * width / bounds[6];
        MenuScreen.drawFrame(g, bounds[0] + offsetX, bounds[1], bounds[2], bounds[3], true);
        bodyFont.drawString(g, texts[targetIndex][0], bounds[7] + offsetX, bounds[8], 20);
        level = 0 + targetIndex;
        for (int j = 0; j < 3; j++) {
            if ((save.flags[level] & 0x1) != 0 && j == 0) {
                items[15].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else if ((save.flags[level] & 0x2) != 0 && j == 1) {
                items[16].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else if ((save.flags[level] & 0x4) != 0 && j == 2) {
                items[17].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            } else {
                items[14].paint(g, bounds[11] + bounds[13] * j + offsetX, bounds[12]);
            }
        }
        items[13].paint(g, bounds[9] + offsetX, bounds[10]);
        score = save.bestScores[0][targetIndex];
        progressWidth = score * scoreWidth / (Tables.lengths[level] * 100);
        if ((save.flags[level] & 0x1) != 0) {
            progressWidth += part / 2;
        }
        if ((save.flags[level] & 0x2) != 0) {
            progressWidth += part / 2;
        }
        if (progressWidth > 0) {
            // This clip starts bounds[20] inside the bar, at the inner area's left edge.
            g.setClip(bounds[9] + bounds[20] + offsetX, bounds[10], progressWidth, height);
            items[12].paint(g, bounds[9] + offsetX, bounds[10]);
        }

        // The clip is restored before the arrows, which are hidden at the first and last entry.
        if (scrollState == 0) {
            g.setClip(0, 0, width, height);
            if (cursorIndex > 0) {
                items[20].paint(g, bounds[15], bounds[17]);
            }
            if (cursorIndex < 10) {
                items[21].paint(g, bounds[16], bounds[17]);
            }
        }

        // The dialog is painted last so it covers the whole screen.
        if (dialog != null)
            dialog.paint(g);
    }
}
