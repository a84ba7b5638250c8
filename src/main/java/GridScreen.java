/*
 * Shows a 7 by 3 grid of 21 achievement icons with a movable cursor cell. initStep must run steps
 * 0, 1 and 2 in order: load sprites into items, build the titled form, then size the cells from
 * the sprites and centre the grid in the content area. update moves the cursor with wrap-around
 * from the key bitmask, keeps selected as the cell index and returns a result code. paint draws
 * the form, the grid lines, the highlight, each icon or the locked sprite according to
 * progress.achieved, and four animated sprites around the cursor.
 */
import javax.microedition.lcdui.Graphics;

public final class GridScreen extends BaseScreen {
    private BitmapFont font;
    private BitmapFont smallFont;
    private BitmapFont headerFont;
    private SaveData progress;
    private int cellWidth;
    private int cellHeight;
    /**
     * Cell index row * 7 + column, from 0 to 20; row 2, column 3 gives 17.
     */
    public int selected;
    private int cursorRow;
    private int cursorCol;

    /**
     * Sprite ids of the 21 grid icons, in cell order.
     */
    private static final int[] iconIds = {
        1507348, 1507339, 1507357, 1507342, 1507362, 1507347,
        1507334, 1507345, 1507349, 1507341, 1507356, 1507336,
        1507375, 1507352, 1507370, 1507367, 1507350, 1507368,
        1507372, 1507365, 1507366
    };

    public GridScreen(BitmapFont font, BitmapFont smallFont, BitmapFont headerFont, SaveData progress) {
        this.font = font;
        this.smallFont = smallFont;
        this.headerFont = headerFont;
        this.font.getHeight();
        this.smallFont.getHeight();
        this.headerFont.getHeight();
        this.progress = progress;
        // Read by buildForm during step 1.
        titleId = 76;
    }

    public final void initStep(int step) {
        if (step == 0) {
            // Slots 0-20 are the grid icons, 21 is drawn for cells not yet achieved, and 22-25 are
            // the cursor sprites, advanced every update.
            items = new Animation[26];

            int i;
            for (i = 0; i < 21; i++) {
                items[i] = new Animation(ImageCache.loadSprite(iconIds[i], true), false);
            }

            items[21] = new Animation(ImageCache.loadSprite(1507377, true), false);
            items[22] = new Animation(ImageCache.loadSprite(1310741, true), true);
            items[23] = new Animation(ImageCache.loadSprite(1310744, true), true);
            items[24] = new Animation(ImageCache.loadSprite(1310747, true), true);
            items[25] = new Animation(ImageCache.loadSprite(1310749, true), true);
        } else if (step == 1) {
            buildForm();
        } else if (step == 2) {
            bounds = new int[6];
            cellWidth = 0;
            cellHeight = 0;

            int i;
            // The loop includes slot 21, so the cell size fits the locked sprite as well.
            for (i = 0; i <= 21; i++) {
                int itemWidth = items[i].getWidth();
                int itemHeight = items[i].getHeight();
                if (cellWidth < itemWidth) {
                    cellWidth = itemWidth;
                }

                if (cellHeight < itemHeight) {
                    cellHeight = itemHeight;
                }
            }

            // bounds: x, y, width, height, cell width, cell height of a 7x3 grid
            cellHeight += 5;
            // With the earlier +5 on cellHeight, cells get 5 px of extra width and 10 px of extra
            // height. A 20 by 20 largest sprite gives 25 by 30 cells and a 175 by 90 grid, centred
            // horizontally and within the content area.
            bounds[4] = cellWidth + 5;
            bounds[5] = cellHeight + 5;
            bounds[2] = bounds[4] * 7;
            bounds[3] = bounds[5] * 3;
            bounds[0] = (width - bounds[2]) / 2;
            bounds[1] = contentTop + (contentHeight - bounds[3]) / 2;
            cursorRow = 0;
            cursorCol = 0;
            repaint = true;
        }
    }

    protected final void onRefresh() {
        GameScreen2.clearSoftKeys();
        GameScreen2.showItem(0, 0);
        GameScreen2.showItem(5, 0);
    }

    /**
     * Key bits are cleared after every update, so a held direction moves one cell per press.
     */
    public final int update(int delta) {
        super.update(delta);
        items[22].advance(delta);
        items[23].advance(delta);
        items[24].advance(delta);
        items[25].advance(delta);
        // Returns 49 when pendingKey is 5, and 50 when pendingKey is 0 or bit 16 is held.
        // Otherwise it applies at most one direction, checked left, right, up, down, and returns
        // 0.
        if (pendingKey == 5) {
            resetKeys();
            return 49;
        } else if (pendingKey != 0 && (keys & 0x10) == 0) {
            // Columns wrap between 0 and 6, and rows between 0 and 2.
            if ((keys & 1) != 0) {
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = 6;
                }
            } else if ((keys & 2) != 0) {
                cursorCol++;
                if (cursorCol > 6) {
                    cursorCol = 0;
                }
            } else if ((keys & 4) != 0) {
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 2;
                }
            } else if ((keys & 8) != 0) {
                cursorRow++;
                if (cursorRow > 2) {
                    cursorRow = 0;
                }
            }

            selected = cursorRow * 7 + cursorCol;
            resetKeys();
            return 0;
        } else {
            resetKeys();
            return 50;
        }
    }

    /**
     * Needs initStep step 2 done, since bounds and form are used directly.
     */
    public final void paint(Graphics g) {
        form.paint(g);
        MenuScreen.drawFrame(g, bounds[0], bounds[1], bounds[2], bounds[3], true);
        int lineX = bounds[0] + bounds[4];
        g.setColor(0);
        int halfCellWidth = bounds[4] / 2;
        int halfCellHeight = bounds[5] / 2;

        // Six interior vertical lines and two horizontal lines split the frame into 7 by 3 cells.
        for (int col = 0; col < 6; col++) {
            g.drawLine(lineX, bounds[1], lineX, bounds[1] + bounds[3]);
            lineX += bounds[4];
        }

        int lineY = bounds[1] + bounds[5];

        for (int row = 0; row < 2; row++) {
            g.drawLine(bounds[0], lineY, bounds[0] + bounds[2], lineY);
            lineY += bounds[5];
        }

        int cellX = bounds[0];
        int cellY = bounds[1];
        g.setColor(11265024);
        // The highlight is inset by one pixel so the grid lines stay visible.
        g.fillRect(cellX + bounds[4] * cursorCol + 1, cellY + bounds[5] * cursorRow + 1, bounds[4] - 1, bounds[5] - 1);
        // Icons are positioned at each cell's centre.
        cellX += halfCellWidth;
        cellY += halfCellHeight;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 7; col++) {
                int index = row * 7 + col;
                // Cells not yet achieved show sprite 21 in place of their icon.
                if (progress.achieved[index]) {
                    items[index].paint(g, cellX, cellY);
                } else {
                    items[21].paint(g, cellX, cellY);
                }

                cellX += bounds[4];
            }

            cellY += bounds[5];
            cellX = bounds[0] + halfCellWidth;
        }

        // The four sprites sit at the top, bottom, left and right edges of the cursor cell,
        // shifted by their offsets.
        items[22].paint(g, bounds[0] + bounds[4] * cursorCol + halfCellWidth, bounds[1] + bounds[5] * cursorRow - items[22].getOffsetY() / 2);
        items[23].paint(g, bounds[0] + bounds[4] * cursorCol + halfCellWidth, bounds[1] + bounds[5] * cursorRow + bounds[5] + items[22].getOffsetY() / 2);
        items[24].paint(g, bounds[0] + bounds[4] * cursorCol - items[24].getOffsetX() / 2, bounds[1] + bounds[5] * cursorRow + halfCellHeight);
        items[25].paint(g, bounds[0] + bounds[4] * cursorCol + bounds[4] + items[25].getOffsetX(), bounds[1] + bounds[5] * cursorRow + halfCellHeight);
    }
}
