/*
 * Shows a paged picker for nine worlds, one per page. Each page has a world sprite, a numbered
 * name, one of three category labels and a row of eleven stage icons. initStep builds sprites,
 * texts and layout in three calls that must run in the order 0, 1, 2, because step 2 measures what
 * the earlier steps created. onEnter picks the starting world, update runs a two-state machine
 * that either slides between pages or commits a choice, and paint draws the current page plus,
 * during a slide, the incoming one. A dialog, when present, takes all input and is drawn on top.
 */
import javax.microedition.lcdui.Graphics;

public final class StageSelectMenu extends BaseScreen
{
    /**
     * World shown on screen, 0 to 8. It selects the name texts[3 + selectedIndex], the label
     * texts[selectedIndex % 3] and the stage row drawn in paint.
     */
    private int selectedIndex;
    /**
     * 0 while a page slide runs, 1 when idle and taking input; a fresh instance starts at 0.
     */
    private int state;
    /**
     * Horizontal offset of the current page in fixed point with 12 fraction bits; paint shifts it
     * right by 12 to get pixels.
     */
    private int scrollOffset;
    /**
     * Offset of the incoming page in the same units. It starts one screen width away and runs
     * toward 0, and any nonzero value means a slide is under way.
     */
    private int scrollTarget;
    /**
     * World being slid to; it equals selectedIndex once the slide ends.
     */
    private int pageIndex;
    /**
     * 1 when moving to the next world, so both pages move left; 0 when moving back.
     */
    private int scrollDirection;
    /**
     * Static so that it outlives a screen instance, letting a return from SlotReelScreen in mode 1
     * reopen the same world.
     */
    private static int lastSelected;
    private BitmapFont bodyFont;
    private SaveData save;
    
    /**
     * Step 0 loads sprites: items 0 to 2 are the stage icons painted in the row, 3 to 5 the world
     * sprites and 6 and 7 the left and right arrows. Step 1 builds texts and the form, and step 2
     * lays out positions from both.
     */
    public final void initStep(final int curStep) {
        if (curStep == 0) {
            this.items = new Animation[8];
            this.items[0] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[1] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[2] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[3] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[4] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[5] = new Animation(ImageCache.loadSprite(-1, true), false);
            this.items[6] = new Animation(ImageCache.loadSprite(1310747, true), true);
            this.items[7] = new Animation(ImageCache.loadSprite(1310749, true), true);
            return;
        }
        if (curStep == 1) {
            // Entries 0 to 2 are the three category labels chosen by world % 3; entries 3 to 11
            // are the world names prefixed "1. " to "9. ", indexed by 3 + world.
            this.texts = new String[12][1];
            this.texts[0][0] = GameScreen2.readString(80);
            this.texts[1][0] = GameScreen2.readString(81);
            this.texts[2][0] = GameScreen2.readString(82);
            this.texts[3][0] = new StringBuffer().append("1. ").append(GameScreen2.readString(262174).toUpperCase()).toString();
            this.texts[4][0] = new StringBuffer().append("2. ").append(GameScreen2.readString(262175).toUpperCase()).toString();
            this.texts[5][0] = new StringBuffer().append("3. ").append(GameScreen2.readString(262176).toUpperCase()).toString();
            this.texts[6][0] = new StringBuffer().append("4. ").append(GameScreen2.readString(262177).toUpperCase()).toString();
            this.texts[7][0] = new StringBuffer().append("5. ").append(GameScreen2.readString(262178).toUpperCase()).toString();
            this.texts[8][0] = new StringBuffer().append("6. ").append(GameScreen2.readString(262179).toUpperCase()).toString();
            this.texts[9][0] = new StringBuffer().append("7. ").append(GameScreen2.readString(262180).toUpperCase()).toString();
            this.texts[10][0] = new StringBuffer().append("8. ").append(GameScreen2.readString(262181).toUpperCase()).toString();
            this.texts[11][0] = new StringBuffer().append("9. ").append(GameScreen2.readString(262182).toUpperCase()).toString();
            this.buildForm();
            return;
        }
        if (curStep == 2) {
            // bounds layout: 0 to 3 frame rectangle, 4 and 5 world sprite, 6 and 7 category label,
            // 8 and 9 world name, 10 and 11 start of the icon row, 12 to 14 arrows, 15 and 16 the
            // x of the incoming page's label and name.
            this.bounds = new int[17];
            int frameHeight = 0;
            frameHeight += this.items[0].getHeight();
            frameHeight += this.vGap * 3;
            this.bounds[3] = frameHeight;
            // The sprite's y is contentTop plus the sprite's own height plus half of the content
            // space left over after neededHeight; the frame top then takes that same y.
            final int neededHeight = this.bounds[3] + this.items[3].getOffsetY();
            this.bounds[4] = this.width / 2;
            this.bounds[5] = this.contentTop + this.items[3].getHeight() + (this.contentHeight - neededHeight) / 2;
            // The frame runs 10 pixels past each side of the screen, so its side edges stay off
            // screen.
            this.bounds[0] = -10;
            this.bounds[2] = this.width + 20;
            this.bounds[1] = this.bounds[5];
            // If the frame would reach into the bottom text line, frame and sprite both move up by
            // the overlap plus one gap. Height 320, line height 20, frame top 280 and frame height
            // 40 give an overlap of 20, so both rise by 20 + vGap.
            if (this.bounds[1] + this.bounds[3] > this.height - GameScreen2.getLineHeight()) {
                final int overflow = this.bounds[1] + this.bounds[3] - (this.height - GameScreen2.getLineHeight());
                this.bounds[1] -= overflow + this.vGap;
                this.bounds[5] -= overflow + this.vGap;
            }
            // Name and label are each centered horizontally on their own width, and both take
            // bounds[9], one gap below the sprite anchor, as their y.
            this.bounds[8] = (this.width - this.bodyFont.stringWidth(this.texts[3 + this.selectedIndex][0])) / 2;
            this.bounds[9] = this.bounds[5] + this.vGap;
            this.bounds[6] = (this.width - this.bodyFont.stringWidth(this.texts[0 + this.selectedIndex % 3][0])) / 2;
            this.bounds[7] = this.bounds[9];
            // Until a slide starts, the incoming page's text positions equal the current ones.
            this.bounds[16] = this.bounds[8];
            this.bounds[15] = this.bounds[6];
            // Centers a row of 11 icon widths plus 25 pixels; paint steps each icon 2 pixels
            // further than its width.
            this.bounds[10] = (this.width - this.items[0].getWidth() * 11 - 25) / 2 + this.items[0].getOffsetX();
            this.bounds[11] = this.bounds[7] + this.items[0].getOffsetY() + this.vGap;
            // Arrows sit 5 pixels in from each screen edge, adjusted by an offset of the arrow
            // sprite, at the same y as the texts.
            this.bounds[12] = 5 + this.items[6].getOffsetY();
            this.bounds[13] = this.width - 5 - this.items[6].getOffsetY();
            this.bounds[14] = this.bounds[9];
            this.repaint = true;
        }
    }
    
    /**
     * Re-centers the texts of both the incoming and the current page. It runs whenever pageIndex
     * or selectedIndex changes, because name widths differ from world to world.
     */
    private void layoutLabels() {
        this.bounds[16] = (this.width - this.bodyFont.stringWidth(this.texts[3 + this.pageIndex][0])) / 2;
        this.bounds[15] = (this.width - this.bodyFont.stringWidth(this.texts[0 + this.pageIndex % 3][0])) / 2;
        this.bounds[8] = (this.width - this.bodyFont.stringWidth(this.texts[3 + this.selectedIndex][0])) / 2;
        this.bounds[6] = (this.width - this.bodyFont.stringWidth(this.texts[0 + this.selectedIndex % 3][0])) / 2;
    }
    
    /**
     * Starts on the world stored in the save. In mode 1, a return from SlotReelScreen restores
     * lastSelected for selectedIndex only (pageIndex keeps the saved row), and the flag is cleared
     * so this applies once; otherwise both indices start at world 0.
     */
    public final void onEnter() {
        this.pageIndex = this.save.cursorRow;
        this.selectedIndex = this.pageIndex;
        if (ScreenController.mode == 1) {
            if (SlotReelScreen.exitRequested) {
                this.selectedIndex = StageSelectMenu.lastSelected;
                SlotReelScreen.exitRequested = false;
            }
            else {
                this.selectedIndex = 0;
                this.pageIndex = 0;
            }
        }
        this.layoutLabels();
    }
    
    /**
     * Soft key 1 dismisses an open dialog, and soft keys 0 and 5 act on the picker, matching the
     * pendingKey checks in update.
     */
    protected final void onRefresh() {
        RankingScreen2.clearSoftKeys();
        if (this.dialog != null) {
            RankingScreen2.showSoftKey(1);
        }
        else {
            RankingScreen2.showSoftKey(0);
            RankingScreen2.showSoftKey(5);
        }
    }
    
    /**
     * Returns 0 to stay on this screen, -259 when key 5 is pressed and -258 when an open world is
     * chosen. While a dialog is open, dismissing it is the only action taken.
     */
    public final int update(final int elapsed) {
        super.update(elapsed);
        if (this.dialog != null) {
            this.dialog.select(elapsed);
            if (this.pendingKey == 1 || (this.keys & 0x10) != 0x0) {
                this.resetKeys();
                this.dismissDialog();
            }
            return 0;
        }
        switch (this.state) {
            case 0: {
                // Slide the current and the incoming page until the incoming one is in place.
                if (this.scrollDirection == 1) {
                    // 1638400 per 1000 ms is 400 pixels per second in 12-bit fixed point; 50 ms
                    // moves both pages by 81920, which is 20 pixels. Pressing the same direction
                    // again jumps to the end of the slide.
                    this.scrollOffset -= elapsed * (1638400 * 1) / 1000;
                    this.scrollTarget -= elapsed * (1638400 * 1) / 1000;
                    if (this.scrollTarget < 0 || (this.keys & 0x2) != 0x0) {
                        this.scrollTarget = 0;
                        this.resetKeys();
                    }
                }
                else {
                    this.scrollOffset += elapsed * (1638400 * 1) / 1000;
                    this.scrollTarget += elapsed * (1638400 * 1) / 1000;
                    if (this.scrollTarget > 0 || (this.keys & 0x1) != 0x0) {
                        this.scrollTarget = 0;
                        this.resetKeys();
                    }
                }
                // On landing, the incoming page becomes current and its already-centered text
                // positions are copied over. On a fresh instance scrollTarget is 0 at the first
                // update, so it clamps at once and the screen goes straight to state 1.
                if (this.scrollTarget == 0) {
                    this.scrollOffset = 0;
                    this.selectedIndex = this.pageIndex;
                    this.bounds[8] = this.bounds[16];
                    this.bounds[6] = this.bounds[15];
                    this.state = 1;
                    break;
                }
                break;
            }
            case 1: {
                this.items[6].advance(elapsed);
                this.items[7].advance(elapsed);
                // Key 5 leaves the screen at once, without storing the shown world.
                if (this.pendingKey == 5) {
                    this.resetKeys();
                    return -259;
                }
                // A direction press starts a slide, placing the incoming world one screen width to
                // the right (next) or to the left (previous). World 8 and world 0 are the limits;
                // at a limit scrollTarget stays 0 and nothing moves.
                if (this.pendingKey != 0 && (this.keys & 0x10) == 0x0) {
                    if ((this.keys & 0x2) != 0x0) {
                        if (this.pageIndex < 8) {
                            ++this.pageIndex;
                            this.scrollDirection = 1;
                            this.scrollTarget = this.width << 12;
                        }
                    }
                    else if ((this.keys & 0x1) != 0x0 && this.pageIndex > 0) {
                        --this.pageIndex;
                        this.scrollDirection = 0;
                        this.scrollTarget = -this.width << 12;
                    }
                    if (this.scrollTarget != 0) {
                        this.layoutLabels();
                        this.state = 0;
                        this.resetKeys();
                    }
                    break;
                }
                // Reached when pendingKey is 0 or the 0x10 key bit is set. The shown world is
                // written to the save and to lastSelected before the lock check, so even a locked
                // world is remembered.
                this.resetKeys();
                this.save.cursorRow = this.selectedIndex;
                StageSelectMenu.lastSelected = this.selectedIndex;
                // A locked world shows a message whose text depends on the mode, and the screen
                // stays open.
                if (!this.save.worldOpen[this.save.cursorRow]) {
                    if (ScreenController.mode == 1) {
                        this.showMessage(GameScreen2.readString(262185));
                    }
                    else {
                        this.showMessage(GameScreen2.readString(262184));
                    }
                    this.repaint = true;
                    return 0;
                }
                return -258;
            }
        }
        return 0;
    }
    
    public final void paint(final Graphics graphics) {
        this.form.paintBackground(graphics, 0, 0, this.width, this.height);
        MenuScreen.drawFrame(graphics, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], true);
        // Pixel offset of the current page during a slide; 0 when idle.
        final int offset = this.scrollOffset >> 12;
        // Nine worlds share three sprites: world % 3 picks the sprite and world / 3 is passed to
        // restart. World 7 therefore uses items[4] with 2.
        this.items[3 + this.selectedIndex % 3].restart(this.selectedIndex / 3);
        this.items[3 + this.selectedIndex % 3].paint(graphics, this.bounds[4] + offset, this.bounds[5]);
        this.bodyFont.drawString(graphics, this.texts[3 + this.selectedIndex][0], this.bounds[8] + offset, this.bounds[9], 20);
        this.bodyFont.drawString(graphics, this.texts[0 + this.selectedIndex % 3][0], this.bounds[6] + offset, this.bounds[7], 20);
        int world = this.selectedIndex;
        int cellWidth = this.items[0].getWidth() + 2;
        int x = this.bounds[10] + offset + 2;
        for (int j = 0; j < 11; ++j) {
            // Stage j of the world is global stage world * 11 + j, so world 2 stage 4 is 26.
            // items[0] marks an opened stage whose rideStars is 5, items[2] any other opened
            // stage, and items[1] a closed one.
            if (this.save.opened[world][j]) {
                if (this.save.rideStars(world * 11 + j) == 5) {
                    this.items[0].paint(graphics, x, this.bounds[11]);
                }
                else {
                    this.items[2].paint(graphics, x, this.bounds[11]);
                }
            }
            else {
                this.items[1].paint(graphics, x, this.bounds[11]);
            }
            x += cellWidth;
        }
        // The incoming page is drawn only during a slide, with the same layout as the current page
        // at its own offset and its own centered text positions.
        if (this.scrollTarget != 0) {
            final int targetOffset = this.scrollTarget >> 12;
            this.items[3 + this.pageIndex % 3].restart(this.pageIndex / 3);
            this.items[3 + this.pageIndex % 3].paint(graphics, this.bounds[4] + targetOffset, this.bounds[5]);
            this.bodyFont.drawString(graphics, this.texts[3 + this.pageIndex][0], this.bounds[16] + targetOffset, this.bounds[9], 20);
            this.bodyFont.drawString(graphics, this.texts[0 + this.pageIndex % 3][0], this.bounds[15] + targetOffset, this.bounds[7], 20);
            world = this.pageIndex;
            int targetCellWidth = this.items[0].getWidth() + 2;
            int targetX = this.bounds[10] + targetOffset;
            for (int k = 0; k < 11; ++k) {
                if (this.save.opened[world][k]) {
                    if (this.save.rideStars(world * 11 + k) == 5) {
                        this.items[0].paint(graphics, targetX, this.bounds[11]);
                    }
                    else {
                        this.items[2].paint(graphics, targetX, this.bounds[11]);
                    }
                }
                else {
                    this.items[1].paint(graphics, targetX, this.bounds[11]);
                }
                targetX += targetCellWidth;
            }
        }
        // Arrows appear only when idle, and only toward a world that exists.
        if (this.state == 1) {
            if (this.selectedIndex > 0) {
                this.items[6].paint(graphics, this.bounds[12], this.bounds[14]);
            }
            if (this.selectedIndex < 8) {
                this.items[7].paint(graphics, this.bounds[13], this.bounds[14]);
            }
        }
        // The title bar is painted after the pages so sliding content passes beneath it, and the
        // dialog is painted last so it sits on top.
        this.form.paintTitleBar(graphics, 0, 0, this.width, this.form.titleHeight);
        this.form.paintTitle(graphics, (this.width - this.form.textFont.stringWidth(this.form.captionLines[0])) / 2, 0, this.form.titleHeight);
        if (this.dialog != null) {
            this.dialog.paint(graphics);
        }
    }
    
    static {
        // Until a world is committed, a return from SlotReelScreen reopens world 0.
        StageSelectMenu.lastSelected = 0;
    }
}
