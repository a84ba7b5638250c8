/*
 * Paints and lays out a themed menu on top of the Menu base class, using static tile animations
 * that loadTiles builds and clearCache releases. These tiles draw the title bar, the bottom bar of
 * the background, the focus band and framed panels. resize runs layoutTitle and then layoutRows,
 * which measure icons, allocate per-item arrays, call measureItems and decide whether scroll
 * arrows are needed; focus and scrolling are restored afterwards. While ScreenController.dirty is
 * set, select also updates GameController2 and paintBackground paints the game stage behind the
 * menu. drawFrame and the bar drawing rely on loadTiles having run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
extends Menu {
    /**
     * Title-bar tiles: frame 0 is the left cap, frame 2 the right cap and frame 1 the middle piece
     * that is repeated between them.
     */
    private static Animation borderTile;
    /**
     * One-element array whose element 0 is the animated piece at the bottom centre; when the array
     * is non-null, paintBackground draws bars instead of a gradient.
     */
    public static Animation[] arrowTiles;
    /**
     * Frame 0 is tiled leftwards from the centre piece and frame 1 rightwards.
     */
    static Animation barTile;
    /**
     * Eight-frame border set for drawFrame: 0 top-left, 1 top edge, 2 top-right, 3 right edge, 4
     * bottom-right, 5 bottom edge, 6 bottom-left, 7 left edge.
     */
    private static Animation frameTile;
    /**
     * Uses the same frame layout as frameTile and is drawn when drawFrame gets mainFrame false.
     */
    private static Animation frameTileAlt;
    /**
     * Optional image drawn in place of the tiled title bar; layoutTitle sets it to null when the
     * screen is too short to keep it.
     */
    public Image banner;

    /**
     * Each tile is created only while its field is null, so repeated calls reuse what is loaded.
     * frameTileAlt shares frameTile's null check and is rebuilt together with it.
     */
    public static void loadTiles() {
        if (borderTile == null) {
            borderTile = new Animation(ImageCache.loadSprites(new int[]{1310776, 1310755, 1310764}, true), false);
        }
        if (barTile == null) {
            barTile = new Animation(ImageCache.loadSprites(new int[]{1310753, 1310780}, true), false);
        }
        if (frameTile == null) {
            MenuScreen.frameTile = new Animation(ImageCache.loadSprites(new int[]{1376257, 1376259, 1310782, 1310783, 1376258, 1310784, 1376256, 1310781}, true), false);
            MenuScreen.frameTileAlt = new Animation(ImageCache.loadSprites(new int[]{1376268, 1376271, 1376270, 1376263, 1376274, 1376272, 1376264, 1376273}, true), false);
        }
        if (arrowTiles == null) {
            MenuScreen.arrowTiles = new Animation[1];
            MenuScreen.arrowTiles[0] = new Animation(ImageCache.loadSprite(1310777, false), true);
        }
    }

    /**
     * Each tile is released and its field nulled so a later loadTiles reloads it; the arrowTiles
     * elements are released one by one before the array is dropped.
     */
    public static void clearCache() {
        if (borderTile != null) {
            borderTile.release();
            borderTile = null;
        }
        if (barTile != null) {
            barTile.release();
            barTile = null;
        }
        if (frameTile != null) {
            frameTile.release();
            frameTile = null;
        }
        if (frameTileAlt != null) {
            frameTileAlt.release();
            frameTileAlt = null;
        }
        if (arrowTiles != null) {
            for (int i = 0; i < arrowTiles.length; i++) {
                if (arrowTiles[i] != null) {
                    arrowTiles[i].release();
                }
            }
            arrowTiles = null;
        }
    }

    /**
     * Mode 5 draws no title bar and leaves the clip as it is. The banner is used only while
     * RankingScreen2.currentState is 0; otherwise the bar is built from the borderTile caps with
     * the middle tile repeated between them.
     */
    protected final void paintTitleBar(Graphics graphics, int x, int y, int w, int h) {
        if (this.mode == 5) {
            return;
        }
        if (this.banner != null && RankingScreen2.currentState == 0) {
            // The banner is centred horizontally and raised 15 pixels; anchor 20 is TOP|LEFT.
            graphics.drawImage(this.banner, (w - this.banner.getWidth()) / 2, -15, 20);
        } else if (borderTile != null) {
            graphics.setClip(x, y, w, h);
            borderTile.setFrame(0, 0, true);
            borderTile.paint(graphics, x, y);
            // The span loses the left cap's width and the middle run starts just after it.
            w -= borderTile.getWidth();
            x += borderTile.getWidth();
            borderTile.setFrame(2, 0, true);
            // The right cap is placed at x+w using the already reduced span; the span then also
            // loses the right cap's width, leaving w for the middle tiles.
            borderTile.paint(graphics, x + w, y);
            w -= borderTile.getWidth();
            borderTile.setFrame(1, 0, true);
            int offset = 0;
            int tileWidth = borderTile.getWidth();
            // Middle tiles repeat until offset passes w plus one tile width; the clip set above
            // limits where they appear.
            while (offset < w + tileWidth) {
                borderTile.paint(graphics, x + offset, y);
                offset += tileWidth;
            }
        }
        // The clip is reset to the whole menu for everything painted afterwards.
        graphics.setClip(0, 0, this.width, this.height);
    }

    /**
     * Modes 4 and 5 get a framed panel only, and mode 1 gets nothing. Other modes fill a solid
     * colour and then draw either the bottom bar (when arrowTiles is loaded) or a gradient. After
     * that comes the game stage while dirty, and in layout mode 1 a frame around the rows.
     */
    protected final void paintBackground(Graphics graphics, int x, int y, int w, int h) {
        if (this.mode == 4 || this.mode == 5) {
            MenuScreen.drawFrame(graphics, x, y, w, h, true);
            return;
        }
        if (this.mode == 1) {
            return;
        }
        graphics.setColor(891101);
        graphics.fillRect(x, y, w, h);
        if (MenuScreen.arrowTiles != null) {
            // The centre piece is painted at the bottom middle of the screen, and its X offset
            // splits the remaining width into a left run and a right run of bar tiles.
            MenuScreen.arrowTiles[0].paint(graphics, GameScreen2.getScreenWidth() / 2, GameScreen2.getScreenHeight());
            // sideWidth is half the screen width minus the piece's X offset and is used as the
            // length of both runs. Example: screen 240 and offset 20 give sideWidth 100.
            int sideWidth = GameScreen2.getScreenWidth() / 2 - MenuScreen.arrowTiles[0].getOffsetX();
            int offsetX = MenuScreen.arrowTiles[0].getOffsetX();
            int rightWidth = MenuScreen.arrowTiles[0].getWidth() - offsetX;
            MenuScreen.barTile.setFrame(0, 0, true);
            // The left run starts one tile left of sideWidth and steps leftwards until sideWidth
            // pixels are covered.
            int tileX = sideWidth - MenuScreen.barTile.getWidth();
            for (int i = 0; i < sideWidth; i += MenuScreen.barTile.getWidth()) {
                MenuScreen.barTile.paint(graphics, tileX, GameScreen2.getScreenHeight());
                tileX -= MenuScreen.barTile.getWidth();
            }
            MenuScreen.barTile.setFrame(1, 0, true);
            // The right run starts at the centre plus the piece's width beyond its offset, one
            // pixel back so it touches the piece.
            tileX = GameScreen2.getScreenWidth() / 2 + rightWidth - 1;
            for (int i = 0; i < sideWidth; i += MenuScreen.barTile.getWidth()) {
                MenuScreen.barTile.paint(graphics, tileX, GameScreen2.getScreenHeight());
                tileX += MenuScreen.barTile.getWidth();
            }
        } else {
            fillBlendGradient(graphics, x, y, w, h, 1141255, 6988587, 3);
        }
        if (ScreenController.dirty) {
            GameController.stage.paint(graphics);
        }
        if (this.layoutMode == 1) {
            // The frame reaches 10 pixels past each side of the area and covers the visible rows
            // from contentY.
            MenuScreen.drawFrame(graphics, -10, this.contentY, w + 20, this.viewHeight, true);
        }
    }

    /**
     * Draws a kind 6 item as a grid. widths gives the column widths and heights the sub-row
     * heights. Cells are numbered row by row, so anims, images and textLines are indexed by item
     * and that running cell number. For each cell, an animation takes precedence over an image,
     * and an image over text.
     */
    protected final void paintTableRow(Graphics graphics, int item, int x, int y, int h) {
        int[] widths = this.cellWidths[item];
        int[] heights = this.cellHeights[item];
        int[] flags = this.cellFlags[item];
        int columnCount = widths.length;
        int rowCount = heights.length;
        graphics.setColor(16777215);
        int rowY = y;
        int cell = 0;
        for (int i = 0; i < rowCount; ++i) {
            int cellHeight = heights[i];
            int cellX = x + 5;
            // The focus band is drawn once per item, on its first sub-row, clipped to the visible
            // rows and covering the full item height h.
            if (item == this.focusIndex && i == 0) {
                graphics.setClip(0, this.contentY, this.width, this.viewHeight);
                MenuScreen.fillGradient(graphics, 0, y, this.width, h, 16711935, 3);
                graphics.setColor(15007640);
                graphics.fillRect(0, y, this.width, 3);
                graphics.fillRect(0, y + h - 4, this.width, 4);
                graphics.setColor(16777215);
                graphics.fillRect(0, y, this.width, 2);
                graphics.fillRect(0, y + h - 3, this.width, 3);
                graphics.setColor(4860160);
                graphics.fillRect(0, y, this.width, 1);
                graphics.fillRect(0, y + h - 2, this.width, 2);
            }
            for (int j = 0; j < columnCount; ++j) {
                // Each cell keeps 3 pixels of padding on each side, so drawing starts 3 in and the
                // usable width is 6 less.
                int cellWidth = widths[j] - 6;
                int align = flags[j];
                int drawX = cellX + 3;
                int drawY = rowY;
                if (this.anims[item] != null && this.anims[item][cell] != null) {
                    Animation animation = this.anims[item][cell];
                    // Alignment bits: 1 centres and 4 right-aligns horizontally, 2 centres and 8
                    // bottom-aligns vertically. Example: a 50-wide cell holding a 20-wide item
                    // with bit 1 moves drawX by (50-20)>>1 = 15.
                    if ((align & 1) != 0) {
                        drawX += cellWidth - animation.getWidth() >> 1;
                    } else if ((align & 4) != 0) {
                        drawX += cellWidth - animation.getWidth();
                    }
                    if ((align & 2) != 0) {
                        drawY += cellHeight - animation.getHeight() >> 1;
                    } else if ((align & 8) != 0) {
                        drawY += cellHeight - animation.getHeight();
                    }
                    // The animation's own X and Y offsets are added to the aligned position.
                    animation.paint(graphics, drawX + animation.getOffsetX(), drawY + animation.getOffsetY());
                } else if (this.images[item] != null && this.images[item][cell] != null) {
                    Image image = this.images[item][cell];
                    if ((align & 1) != 0) {
                        drawX += cellWidth - image.getWidth() >> 1;
                    } else if ((align & 4) != 0) {
                        drawX += cellWidth - image.getWidth();
                    }
                    if ((align & 2) != 0) {
                        drawY += cellHeight - image.getHeight() >> 1;
                    } else if ((align & 8) != 0) {
                        drawY += cellHeight - image.getHeight();
                    }
                    graphics.drawImage(image, drawX, drawY, 20);
                } else if (this.textLines[item] != null && this.textLines[item][cell] != null) {
                    String[] lines = this.textLines[item][cell];
                    // Vertical alignment uses textHeight per line for the block height, while the
                    // loop below steps each line by lineHeight.
                    int textH = lines.length * this.textHeight;
                    if ((align & 2) != 0) {
                        drawY += cellHeight - textH >> 1;
                    } else if ((align & 8) != 0) {
                        drawY += cellHeight - textH;
                    }
                    for (String line : lines) {
                        int lineX = drawX;
                        // Mask 5 tests bits 1 and 4 together, so a line is measured only when it
                        // needs horizontal alignment.
                        if ((align & 5) != 0) {
                            int lineW = this.font.stringWidth(line);
                            if ((align & 1) != 0) {
                                lineX += cellWidth - lineW >> 1;
                            } else if ((align & 4) != 0) {
                                lineX += cellWidth - lineW;
                            }
                        }
                        this.font.drawString(graphics, line, lineX, drawY, 20);
                        drawY += this.lineHeight;
                    }
                }
                // cellX and cell advance for every column, empty or not, which keeps the running
                // index in step with the per-cell arrays.
                cellX += widths[j];
                ++cell;
            }
            rowY += heights[i];
        }
    }

    /**
     * Fills vertical strips step pixels wide and interpolates each channel from (255,0,255) at i 0
     * towards (140,218,12) at i w-1.
     */
    private static void fillGradient(Graphics graphics, int x, int y, int w, int h, int color, int step) {
        for (int i = 0; i < w; i += step) {
            // The last strip is narrowed so nothing is filled past w. Example: w 10 and step 3
            // give strips at 0, 3, 6 and 9, with the last cut to 1 pixel.
            if (i + step > w) {
                step = w - i;
            }
            graphics.setColor(255 + i * -115 / (w - 1), 0 + i * 218 / (w - 1), 255 + i * -243 / (w - 1));
            graphics.fillRect(x + i, y, step, h);
        }
    }

    /**
     * Paints one item. The focus band comes first; the rest is skipped while the blink pattern
     * hides the row. Otherwise it paints either a table row, or the icon, the text and the
     * kind-specific part: an input field for kind 3, a range for kind 4, labels for kind 5.
     */
    protected final void paintRow(Graphics graphics, int i, int x, int y, int w, int h, int bandX) {
        int textWidth = this.textWidths[i];
        int textX = this.itemOffsets[i];
        // In layout mode 1, text with a width starts at the row's left edge rather than after the
        // icon offset.
        if (this.layoutMode == 1 && textWidth > 0) {
            textX = 0;
        }
        if (i == this.focusIndex && this.layoutMode == 0) {
            graphics.setClip(0, 0, GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
            // In ranking state 8 the focus band is a flat colour instead of the gradient with edge
            // lines.
            if (RankingScreen2.currentState == 8) {
                graphics.setColor(9486550);
                graphics.fillRect(bandX, y, this.width, h);
            } else {
                MenuScreen.fillGradient(graphics, bandX, y, this.width, h, 16711935, 3);
                // The fills overlap, each colour covering fewer pixels than the one before. The
                // top ends up with one pixel of each of the three colours; the bottom has one
                // pixel each of the first two and two of the last.
                graphics.setColor(15007640);
                graphics.fillRect(bandX, y, this.width, 3);
                graphics.fillRect(bandX, y + h - 4, this.width, 4);
                graphics.setColor(16777215);
                graphics.fillRect(bandX, y, this.width, 2);
                graphics.fillRect(bandX, y + h - 3, this.width, 3);
                graphics.setColor(4860160);
                graphics.fillRect(bandX, y, this.width, 1);
                graphics.fillRect(bandX, y + h - 2, this.width, 2);
            }
        }
        // Blink pattern: alternating durations, rows are hidden during the odd segments.
        boolean hidden = false;
        int[] pattern;
        if (this.blinkPatterns != null && (pattern = this.blinkPatterns[i]) != null) {
            int total = 0;
            for (int k = 0; k < pattern.length; ++k) {
                total += pattern[k];
            }
            // The tick is taken modulo the pattern total, and the first segment whose running end
            // exceeds it decides. Example: pattern {4,2} and tick 11 give t 5; t is past end 4 but
            // below 6, so odd segment 1 hides the row.
            int t = this.blinkTick % total;
            int end = 0;
            for (int k = 0; k < pattern.length; ++k) {
                end += pattern[k];
                if (t < end) {
                    hidden = (k & 1) == 1;
                    break;
                }
            }
        }
        // A hidden row still shows the focus band, which was painted before this check.
        if (hidden) {
            return;
        }
        if (this.itemKinds[i] == 3) {
            // Shrinking h keeps the icon and text in the upper part; the input field is drawn at
            // y+h in the reserved strip.
            h -= this.inputHeight;
        }
        if (this.itemKinds[i] == 6) {
            this.paintTableRow(graphics, i, x, y, h);
            return;
        }
        this.paintItemIcon(graphics, i, x, y, this.itemOffsets[i], h);
        this.paintItemText(graphics, i, x + textX, y, textWidth, h);
        if (this.itemKinds[i] == 5) {
            this.paintLabels(graphics, i, x, y, w, h);
        }
        if (this.itemKinds[i] == 4) {
            this.paintRange(graphics, i, x, y, w, h);
        }
        if (this.itemKinds[i] == 3) {
            // The input field starts at the content area's left edge relative to bandX and is 10
            // pixels narrower and 5 shorter than its reserve.
            this.paintInputField(graphics, i, bandX + this.contentX, y + h, this.contentWidth - 10, this.inputHeight - 5);
        }
    }

    /**
     * Resets the clip to the full screen, fills the rectangle with the blended gradient, then
     * draws a border from the eight tile frames. The top and bottom edges repeat along w and the
     * side edges along h. Both branches share this layout and differ only in the tile set.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int w, int h, boolean mainFrame) {
        graphics.setClip(0, 0, GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
        if (mainFrame) {
            fillBlendGradient(graphics, x, y, w, h, 1141255, 6988587, 3);
            MenuScreen.frameTile.setFrame(0, 0, true);
            MenuScreen.frameTile.paint(graphics, x, y);
            // The loop stops one tile short of w, and the edge tile placed at w minus one tile
            // width closes the gap. When w is not a multiple of the tile width, that tile overlaps
            // the one before it.
            for (int i = 0; i < w - MenuScreen.frameTile.getWidth(); i += MenuScreen.frameTile.getWidth()) {
                MenuScreen.frameTile.setFrame(1, 0, true);
                MenuScreen.frameTile.paint(graphics, i + x, y);
                MenuScreen.frameTile.setFrame(5, 0, true);
                MenuScreen.frameTile.paint(graphics, i + x, y + h);
            }
            MenuScreen.frameTile.setFrame(1, 0, true);
            MenuScreen.frameTile.paint(graphics, w + x - MenuScreen.frameTile.getWidth(), y);
            MenuScreen.frameTile.setFrame(5, 0, true);
            MenuScreen.frameTile.paint(graphics, w + x - MenuScreen.frameTile.getWidth(), y + h);
            MenuScreen.frameTile.setFrame(7, 0, true);
            int offset = 0;
            // The side edges follow the same rule: repeat while a whole tile fits, then place one
            // tile flush with the bottom at y+h minus its height.
            while (offset < h - MenuScreen.frameTile.getHeight()) {
                MenuScreen.frameTile.setFrame(7, 0, true);
                MenuScreen.frameTile.paint(graphics, x, offset + y);
                MenuScreen.frameTile.setFrame(3, 0, true);
                MenuScreen.frameTile.paint(graphics, x + w, offset + y);
                offset += MenuScreen.frameTile.getHeight();
            }
            MenuScreen.frameTile.setFrame(7, 0, true);
            MenuScreen.frameTile.paint(graphics, x, y + h - MenuScreen.frameTile.getHeight());
            MenuScreen.frameTile.setFrame(3, 0, true);
            MenuScreen.frameTile.paint(graphics, x + w, y + h - MenuScreen.frameTile.getHeight());
            MenuScreen.frameTile.setFrame(2, 0, true);
            MenuScreen.frameTile.paint(graphics, x + w, y);
            MenuScreen.frameTile.setFrame(4, 0, true);
            MenuScreen.frameTile.paint(graphics, x + w, y + h);
            MenuScreen.frameTile.setFrame(6, 0, true);
            MenuScreen.frameTile.paint(graphics, x, y + h);
        } else {
            fillBlendGradient(graphics, x, y, w, h, 1141255, 6988587, 3);
            MenuScreen.frameTileAlt.setFrame(0, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x, y);
            for (int i = 0; i < w - MenuScreen.frameTileAlt.getWidth(); i += MenuScreen.frameTileAlt.getWidth()) {
                MenuScreen.frameTileAlt.setFrame(1, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, i + x, y);
                MenuScreen.frameTileAlt.setFrame(5, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, i + x, y + h);
            }
            MenuScreen.frameTileAlt.setFrame(1, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, w + x - MenuScreen.frameTileAlt.getWidth(), y);
            MenuScreen.frameTileAlt.setFrame(5, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, w + x - MenuScreen.frameTileAlt.getWidth(), y + h);
            MenuScreen.frameTileAlt.setFrame(7, 0, true);
            int offset = 0;
            while (offset < h - MenuScreen.frameTileAlt.getHeight()) {
                MenuScreen.frameTileAlt.setFrame(7, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, x, offset + y);
                MenuScreen.frameTileAlt.setFrame(3, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, x + w, offset + y);
                offset += MenuScreen.frameTileAlt.getHeight();
            }
            MenuScreen.frameTileAlt.setFrame(7, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x, y + h - MenuScreen.frameTileAlt.getHeight());
            MenuScreen.frameTileAlt.setFrame(3, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x + w, y + h - MenuScreen.frameTileAlt.getHeight());
            MenuScreen.frameTileAlt.setFrame(2, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x + w, y);
            MenuScreen.frameTileAlt.setFrame(4, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x + w, y + h);
            MenuScreen.frameTileAlt.setFrame(6, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, x, y + h);
        }
    }

    /**
     * Computes titleHeight, iconWidth, captionWidth and captionX; an untitled menu gets
     * titleHeight 0. A banner is kept only when the space below it still fits the line height,
     * twice padBottom and three text lines. Otherwise, when borderTile is loaded, the banner is
     * dropped and the bar height plus 5 is used.
     */
    protected final void layoutTitle(boolean measureOnly) {
        if (this.titled) {
            int hasCaption;
            int textW;
            int margin = 0;
            if (this.mode != 5) {
                // Menus other than mode 5 reserve 39 pixels on each side of the caption; a banner
                // that is kept removes this margin.
                margin = 39;
            }
            int titleW = 0;
            if (this.icon != null) {
                titleW = this.icon.getWidth() + 10;
                this.icon.getHeight();
            }
            if (this.altIcon != null) {
                // altIcon's width replaces the icon width rather than adding to it when both are
                // set.
                titleW = this.altIcon.getWidth() + 10;
            }
            this.iconWidth = titleW;
            if (this.banner != null) {
                this.titleHeight = this.banner.getHeight() - 20;
                if (GameScreen2.getScreenHeight() - (this.titleHeight + GameScreen2.getLineHeight()) < (this.padBottom << 1) + this.lineHeight * 3) {
                    if (borderTile != null) {
                        borderTile.setFrame(0, 0, true);
                        this.titleHeight = borderTile.getHeight() + 5;
                        this.banner = null;
                    }
                } else {
                    margin = 0;
                }
            } else if (borderTile != null) {
                borderTile.setFrame(0, 0, true);
                this.titleHeight = borderTile.getHeight() + 5;
            }
            int w = this.wideLayout ? this.wideWidth : this.width;
            if (this.caption != null) {
                // A single caption string becomes a one-line caption and is cleared afterwards
                // unless measuring, so later layouts reuse captionLines.
                this.captionLines = new String[]{this.caption};
            }
            textW = 0;
            hasCaption = 0;
            if (this.captionLines != null) {
                for (int i = 0; i < this.captionLines.length; ++i) {
                    String line = this.captionLines[i];
                    textW = Math.max(textW, this.textFont.stringWidth(line));
                }
                hasCaption = 1;
                if (!measureOnly) {
                    this.caption = null;
                }
            }
            if (hasCaption != 0) {
                this.captionWidth = Math.min(textW, w - titleW - 10 - (margin << 1)) + 10;
                titleW += this.captionWidth;
            } else {
                this.captionWidth = 0;
            }
            this.captionX = 0;
            // Only with flag bit 1 is captionX set to half the unused width; in the example that
            // is (240-162)>>1 = 39.
            if ((this.alignFlags & 1) == 0) return;
            this.captionX = w - titleW >> 1;
        } else {
            this.titleHeight = 0;
        }
    }

    /**
     * Advances the bottom animation, and the game while dirty is set, before the base class
     * handles input.
     */
    public final int[] select(int dt) {
        if (arrowTiles != null) {
            arrowTiles[0].advance(dt);
        }
        if (ScreenController.dirty) {
            GameController2.update(dt);
        }
        return super.select(dt);
    }

    /**
     * contentY starts under the title. plainView is the height without arrows and arrowView the
     * height left after the top and bottom arrow padding; both are also capped by limit. Layout
     * mode 0 measures the largest icon and label boxes. Flags for input, range or label, and table
     * items decide which optional arrays are allocated before measureItems fills one four-int
     * record per item (x, y, width, height).
     */
    protected final void layoutRows(boolean measureOnly) {
        int top;
        if (this.titled) {
            top = this.titleHeight;
            if (this.wideLayout) {
                top += this.topInset;
            }
        } else {
            top = this.topInset;
        }
        this.contentY = top;
        // limit is measured from the menu's own origin: the screen bottom minus bottomReserve
        // minus boundsY.
        int limit = 0 + this.screenBottom - this.bottomReserve - this.boundsY;
        int bottom = this.height;
        int plainView = Math.min(bottom - this.contentY - this.topInset, limit - this.contentY);
        int arrowView = Math.min(bottom - this.topInset - this.padBottom, limit - this.padBottom) - this.contentY - this.padTop;
        int maxIconW = 0;
        int maxIconH = 0;
        boolean hasFooter = false;
        boolean hasExtras = false;
        boolean hasCells = false;
        if (this.layoutMode == 0) {
            for (int i = 0; i < this.itemCount; ++i) {
                Image[] images = this.iconImages[i];
                if (images != null) {
                    for (int j = 0; j < images.length; ++j) {
                        if (images[j] != null) {
                            maxIconW = Math.max(maxIconW, images[j].getWidth() + 10);
                            maxIconH = Math.max(maxIconH, images[j].getHeight() + 10);
                        }
                    }
                }
                Animation animation = this.iconAnims[i];
                if (animation != null) {
                    // Every frame of the sequence is visited so the icon box fits the largest
                    // frame.
                    for (int j = 0; j < animation.getSequenceLength(); ++j) {
                        animation.setFrame(j, -1, true);
                        maxIconW = Math.max(maxIconW, animation.getWidth() + 10);
                        maxIconH = Math.max(maxIconH, animation.getHeight() + 10);
                    }
                }
                hasFooter |= this.itemKinds[i] == 3;
                hasExtras |= this.itemKinds[i] == 4 || this.itemKinds[i] == 5;
                if (this.itemKinds[i] == 5) {
                    Image[] labels = this.labelImages[i];
                    if (labels != null) {
                        for (int j = 0; j < labels.length; ++j) {
                            if (labels[j] != null) {
                                maxIconH = Math.max(maxIconH, labels[j].getHeight() + 10);
                            }
                        }
                    }
                    Animation labelAnim = this.labelAnims[i];
                    if (labelAnim != null) {
                        for (int j = 0; j < labelAnim.getSequenceLength(); ++j) {
                            labelAnim.setFrame(j, -1, true);
                            maxIconH = Math.max(maxIconH, labelAnim.getHeight() + 10);
                        }
                    }
                }
            }
        } else if (this.layoutMode == 1) {
            for (int i = 0; i < this.itemCount; ++i) {
                hasCells |= this.itemKinds[i] == 6;
            }
        }
        this.cells = new int[this.itemCount << 2];
        this.itemOffsets = new int[this.itemCount];
        this.textWidths = new int[this.itemCount];
        if (this.layoutMode == 1) {
            this.colWidths = new int[this.itemCount];
        }
        if (hasExtras) {
            this.valueWidths = new int[this.itemCount];
            this.extraB = new int[this.itemCount];
        }
        if (hasCells) {
            this.cellWidths = new int[this.itemCount][];
            this.cellHeights = new int[this.itemCount][];
            this.textLines = new String[this.itemCount][][];
        }
        // Row height is at least one line plus 10, and a single input item anywhere adds
        // inputHeight (text plus 10) to every row.
        this.rowHeight = Math.max(maxIconH, this.lineHeight + 10);
        if (hasFooter) {
            this.inputHeight = this.textHeight + 5 + 5;
            this.rowHeight += this.inputHeight;
        }
        this.measureItems(maxIconW, maxIconH, measureOnly);
        for (int i = 0; i < this.itemCount; ++i) {
            if ((this.rowFlags & 1) != 0) {
                // With row flag bit 1, each record's x centres its width within contentWidth.
                this.cells[i << 2] = this.contentWidth - this.cells[(i << 2) + 2] >> 1;
            }
        }
        // A second pass lays the rows out with scroll arrows when they do not fit.
        boolean scrolling = false;
        // The loop runs at most twice: a first pass without arrows and, if needed, one with
        // arrows, which resets scrolling and so ends the loop.
        do {
            if (scrolling) {
                this.contentY = top + this.padTop;
                this.viewHeight = arrowView;
                this.arrowCenterX = this.width >> 1;
                // The arrows sit halfway into the top and bottom padding strips.
                this.arrowTopY = this.contentY - this.padTop + (this.padTop >> 1);
                this.arrowBottomY = this.contentY + this.viewHeight + (this.padBottom >> 1);
            } else {
                this.viewHeight = plainView;
            }
            // Layout mode 1 trims the view by 2 at the top and 3 more at the bottom. Unless
            // measuring, it then shrinks the view to whole text lines and splits the remainder
            // above. Example: a trimmed view of 103 with textHeight 10 moves contentY down 1 and
            // leaves 100.
            if (this.layoutMode == 1) {
                this.contentY += 2;
                this.viewHeight -= 5;
                if (!measureOnly) {
                    int pitch = this.textHeight;
                    this.contentY += this.viewHeight % pitch >> 1;
                    this.viewHeight = this.viewHeight / pitch * pitch;
                }
            }
            int y = 0;
            for (int i = 0; i < this.itemCount; ++i) {
                this.cells[(i << 2) + 1] = y;
                y += this.cells[(i << 2) + 3];
                if (this.layoutMode == 1 && y != 0) {
                    // Mode 1 rounds each running y up to a multiple of textHeight, so every row
                    // starts on a line boundary; y 23 with textHeight 10 becomes 30.
                    y = ((y - 1) / this.textHeight + 1) * this.textHeight;
                }
            }
            if (this.itemCount > 0) {
                // contentSize is the last row's y plus its height; with no items it keeps its
                // previous value.
                this.contentSize = this.cells[(this.itemCount - 1 << 2) + 1] + this.cells[(this.itemCount - 1 << 2) + 3];
            }
            if (scrolling) {
                scrolling = false;
            } else if (this.contentSize > this.viewHeight) {
                scrolling = true;
            } else if (!measureOnly && this.forceScroll) {
                if (this.layoutMode == 0 && arrowView / this.rowHeight >= 3) {
                    scrolling = true;
                } else if (this.layoutMode == 1 && arrowView / this.textHeight >= 3) {
                    scrolling = true;
                }
            }
        } while (scrolling);
    }

    /**
     * Lays out at the new size without changing the stored bounds origin.
     */
    public final void setSize(int w, int h) {
        this.resize(w, h, false);
    }

    /**
     * layoutTitle must run first because layoutRows reads titleHeight. A measuring pass stops
     * after layout; otherwise pageCount, focus and scroll are recomputed.
     */
    protected final void resize(int w, int h, boolean measureOnly) {
        this.width = w;
        this.height = h;
        this.contentX = this.borderSize;
        this.contentWidth = w - (this.borderSize << 1);
        this.layoutTitle(measureOnly);
        this.layoutRows(measureOnly);
        if (measureOnly) {
            return;
        }
        if (this.layoutMode == 0) {
            this.pageCount = this.viewHeight / this.rowHeight;
        }
        // Focus starts from item 0 when unset. If findFocusable yields -1, focus adjustment and
        // scrolling are skipped.
        if (this.focusIndex == -1) {
            this.focusIndex = 0;
        }
        this.focusIndex = this.findFocusable(this.focusIndex);
        if (this.focusIndex != -1) {
            this.focusIndex = this.adjustFocus(this.focusIndex);
        }
        // Scroll is reset to the top before the focused item is scrolled into view.
        this.scrollOffset = 0;
        if (this.focusIndex != -1) {
            this.scrollToItem(this.focusIndex);
        }
    }

    /**
     * boundsY feeds limit in layoutRows, so it is stored before resize.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.boundsX = x;
        this.boundsY = y;
        this.resize(w, h, false);
    }

    /**
     * The up arrow shows while scrolled down and the down arrow while content extends below the
     * view; either one also shows while its animation is at frame index 1. Both are centred on
     * arrowCenterX. In layout mode 1 the down arrow hangs from arrowBottomY instead of being
     * centred on it.
     */
    protected final void paintArrows(Graphics graphics, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        int showUp = this.scrollOffset > 0 ? 1 : 0;
        int showDown = this.scrollOffset + this.viewHeight < this.contentSize ? 1 : 0;
        showUp |= this.upArrow.findFrameIndex() == 1 ? 1 : 0;
        showDown |= this.downArrow.findFrameIndex() == 1 ? 1 : 0;
        if (showUp != 0) {
            int arrowX = x + this.arrowCenterX;
            int arrowY = y + this.arrowTopY;
            arrowX -= this.upArrow.getWidth() >> 1;
            arrowY -= this.upArrow.getHeight() >> 1;
            graphics.setClip(clipX, clipY, clipW, clipH);
            this.upArrow.paint(graphics, arrowX + this.upArrow.getOffsetX(), arrowY);
        }
        if (showDown != 0) {
            int arrowX = x + this.arrowCenterX;
            int arrowY = y + this.arrowBottomY;
            arrowX -= this.downArrow.getWidth() >> 1;
            if (this.layoutMode != 1) {
                arrowY -= this.downArrow.getHeight() >> 1;
            }
            graphics.setClip(clipX, clipY, clipW, clipH);
            this.downArrow.paint(graphics, arrowX + this.downArrow.getOffsetX(), arrowY + this.downArrow.getOffsetY());
        }
    }

    /**
     * Nothing is drawn while the banner is shown. Otherwise item index -2 sends the title icon and
     * caption through the item painters, with the caption raised 5 pixels.
     */
    protected final void paintTitle(Graphics graphics, int x, int y, int h) {
        if (this.banner != null && RankingScreen2.currentState == 0) {
            return;
        }
        int captionW = this.captionWidth;
        int iconW = this.iconWidth;
        this.paintItemIcon(graphics, -2, x, y, iconW, h);
        this.paintItemText(graphics, -2, x + iconW, y - 5, captionW, h - 5);
    }
}
