/*
 * Menu is a list and dialog widget that stores every item in parallel arrays indexed by item
 * number. init sizes those arrays, the set methods fill one slot each, and resize (through setSize
 * or setBounds) wraps the text and lays out the title and rows into cells, so an item set after
 * the last resize is not measured until the next one. Each frame, select advances animations,
 * eases the scroll and hands back the one event that onKey stored through fire. paintAt draws
 * through protected hooks that subclasses can replace. wrapText and fillBlendGradient are static
 * helpers with no menu state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's menu and dialog widget. MenuScreen paints it with the game's skin
// through the protected hooks; a plain Menu paints itself with the defaults here.
public class Menu {
    // Item kinds: 0 command, 1 static text or image, 3 label with an input field,
    // 4 range, 5 choice, 6 table row
    private static final int MULTITAP_TIME = 1000;
    /**
     * Half-size of the scroll and choice arrows; measureValue reserves 2 * 8 + 8 = 24 pixels for
     * the two choice arrows and their gaps.
     */
    private static final int ARROW_SIZE = 8;
    /**
     * Built lazily from the platform default font and shared by every menu whose RankingScreen2
     * fonts are null.
     */
    private static BitmapFont fallbackFont;

    /**
     * Style number from setStyle: 4 and 5 paint a framed white box, and 5 also leaves out the line
     * under the title.
     */
    int mode;
    /**
     * 0 lays the items out as a selectable list with a shared icon column; 1 lays them out as a
     * page of wrapped text or table rows, scrolled a line at a time.
     */
    int layoutMode;
    public int itemCount;
    /**
     * Bit 0 centres every row horizontally and centres its text inside the row.
     */
    int rowFlags;
    int[] itemKinds;
    /**
     * Command fired by each item; -1 means none, fire ignores it, and a kind 0 item with -1 cannot
     * take the focus.
     */
    public int[] commands;
    public String[][] itemTexts;
    /**
     * Lines of each item's text as wrapped by measureItems; paintItemText draws these, not
     * itemTexts.
     */
    String[][] itemLines;
    Image[][] iconImages;
    public Animation[] iconAnims;
    Image[][] labelImages;
    Animation[] labelAnims;
    String[][] labelTexts;
    /**
     * Position of a range item or the chosen label index of a choice item.
     */
    public int[] values;
    int[] minValues;
    int[] maxValues;
    /**
     * Bit 0 centres the text of that single item even when rowFlags does not.
     */
    public int[] itemFlags;
    /**
     * A nonzero mark makes the item show icon frame 2, which wins over the focused frame 1.
     */
    public int[] itemMarks;
    String[] inputTexts;
    int[] inputLimits;
    int[] inputModes;
    /**
     * Per-item lists of durations in ms; even segments show the row, odd segments hide it.
     */
    int[][] blinkPatterns;
    /**
     * Milliseconds summed by select and reset by activate; drives both blinking rows and the input
     * cursor.
     */
    int blinkTick;
    public int[] softKeys;
    /**
     * When 1, select snaps the scroll to its target and never returns events.
     */
    public int updateMode;

    /**
     * Focused item, or -1 when no item can take the focus.
     */
    int focusIndex;
    /**
     * Scroll that is painted; select moves it toward scrollTarget a step per frame.
     */
    int scrollOffset;
    int scrollTarget;
    /**
     * Height of all rows, measured from the first row's top to the bottom of the last cell.
     */
    int contentSize;
    int contentX;
    int contentWidth;
    int borderSize;
    /**
     * Top of the viewport below the title, relative to the menu's top edge.
     */
    int contentY;
    int viewHeight;
    public int width;
    public int height;
    int boundsX;
    int boundsY;
    int topInset;
    int padTop;
    int padBottom;
    /**
     * screenBottom and bottomReserve keep the rows above the soft key line: layoutRows limits the
     * viewport to screenBottom - bottomReserve - boundsY.
     */
    int screenBottom;
    int bottomReserve;
    /**
     * Height of one list row: icon or text line plus 10, plus inputHeight when any item has an
     * input field.
     */
    int rowHeight;
    /**
     * Whole list rows that fit in the viewport, set only in list layout.
     */
    int pageCount;
    /**
     * Height of the input field strip under a pair item, textHeight + 10.
     */
    int inputHeight;
    /**
     * Lets layoutRows show scroll arrows even when the content fits, as long as at least three
     * rows or lines still fit between them.
     */
    boolean forceScroll;
    int arrowCenterX;
    int arrowTopY;
    int arrowBottomY;
    Animation upArrow;
    Animation downArrow;

    /**
     * Four ints per item, x, y, width and height, at index i << 2; x is relative to contentX and y
     * to the top of the content before scrolling.
     */
    int[] cells;
    /**
     * Width of the icon column of each item; its text starts this far right in list layout.
     */
    int[] itemOffsets;
    int[] textWidths;
    int[] colWidths;
    int[] valueWidths;
    int[] extraB;
    /**
     * cellWidths, cellHeights and textLines hold the per-column widths, the row height and the
     * wrapped column texts of table rows.
     */
    int[][] cellWidths;
    int[][] cellHeights;
    int[][] cellFlags;
    private int[][] rowPercents;
    private String[][] rowTexts;
    String[][][] textLines;
    Animation[][] anims;
    Image[][] images;

    boolean titled;
    String caption;
    String[] captionLines;
    Image icon;
    Animation altIcon;
    int alignFlags;
    public int titleHeight;
    /**
     * Left edge of a centred caption, used only when bit 0 of alignFlags is set.
     */
    int captionX;
    int iconWidth;
    int captionWidth;
    /**
     * When set, the title wraps to wideWidth rather than the menu width and the rows start
     * topInset lower.
     */
    boolean wideLayout;
    int wideWidth;

    BitmapFont font;
    BitmapFont textFont;
    BitmapFont focusFont;
    int textHeight;
    int lineHeight;

    /**
     * One event slot: a second fire before select reads it replaces the first.
     */
    private boolean eventPending;
    private int eventSource;
    private int eventCommand;
    /**
     * Key code of the last multi-tap key, -1 when the next digit starts a new character.
     */
    private int tapKey = -1;
    /**
     * Milliseconds left in which pressing tapKey again cycles the last character.
     */
    private int tapTime;

    /**
     * Fonts come from RankingScreen2 when set, with the platform font as the fallback; the menu
     * starts as the whole screen, and init(0, 0, 0) gives it empty arrays so later calls find no
     * null tables.
     */
    public Menu() {
        softKeys = new int[]{-1, -1};
        focusIndex = -1;
        textFont = RankingScreen2.titleFont;
        font = RankingScreen2.textFont;
        if (textFont == null) {
            textFont = defaultFont();
        }
        if (font == null) {
            font = defaultFont();
        }
        // Without setFonts the focused item is drawn in the same font as the others.
        focusFont = font;
        textHeight = font.getHeight();
        lineHeight = font.getHeight();
        borderSize = 8;
        topInset = 8;
        padTop = 20;
        padBottom = 20;
        width = GameScreen2.getScreenWidth();
        height = GameScreen2.getScreenHeight();
        screenBottom = height;
        // The soft key line height is kept free at the bottom of the screen.
        bottomReserve = GameScreen2.getLineHeight();
        init(0, 0, 0);
    }

    /**
     * If building the font throws IOException, fallbackFont stays null, null is returned and the
     * next call tries again.
     */
    private static BitmapFont defaultFont() {
        if (fallbackFont == null) {
            try {
                fallbackFont = new BitmapFont(null, null, Font.getDefaultFont(), 0, -1);
            } catch (java.io.IOException e) {
            }
        }
        return fallbackFont;
    }

    // Sets up the menu: layout 0 is a selectable list, 1 a text or table page;
    // bit 0 of rowFlags centres the rows
    public void init(int layoutMode, int itemCount, int rowFlags) {
        // Reallocates every per-item array for itemCount, so all earlier items are lost, and nulls
        // the layout tables so no rows are painted and setSelected does not scroll until the next
        // resize.
        this.layoutMode = layoutMode;
        this.itemCount = itemCount;
        this.rowFlags = rowFlags;
        itemKinds = new int[itemCount];
        commands = new int[itemCount];
        // The range and pair setters reuse commands[i], so it starts as -1 (no command) until a
        // caller writes its own value.
        for (int i = 0; i < itemCount; i++) {
            commands[i] = -1;
        }
        itemTexts = new String[itemCount][];
        itemLines = new String[itemCount][];
        iconImages = new Image[itemCount][];
        iconAnims = new Animation[itemCount];
        labelImages = new Image[itemCount][];
        labelAnims = new Animation[itemCount];
        labelTexts = new String[itemCount][];
        values = new int[itemCount];
        minValues = new int[itemCount];
        maxValues = new int[itemCount];
        itemFlags = new int[itemCount];
        itemMarks = new int[itemCount];
        inputTexts = new String[itemCount];
        inputLimits = new int[itemCount];
        inputModes = new int[itemCount];
        blinkPatterns = new int[itemCount][];
        cellFlags = new int[itemCount][];
        rowPercents = new int[itemCount][];
        rowTexts = new String[itemCount][];
        anims = new Animation[itemCount][];
        images = new Image[itemCount][];
        cells = null;
        itemOffsets = null;
        textWidths = null;
        cellWidths = null;
        cellHeights = null;
        textLines = null;
        titled = false;
        caption = null;
        captionLines = null;
        icon = null;
        altIcon = null;
        titleHeight = 0;
        focusIndex = -1;
        scrollOffset = 0;
        scrollTarget = 0;
        contentSize = 0;
        eventPending = false;
        tapKey = -1;
    }

    /**
     * titleHeight here is provisional, the taller of font and image plus 10; layoutTitle
     * recomputes it from the wrapped caption on each resize.
     */
    public void setTitle(String text, Image image, int alignFlags) {
        titled = true;
        caption = text;
        captionLines = text == null ? null : new String[]{text};
        icon = image;
        altIcon = null;
        this.alignFlags = alignFlags;
        // For example a 12 pixel font and a 20 pixel icon give a 30 pixel title.
        titleHeight = Math.max(textFont.getHeight(), image == null ? 0 : image.getHeight()) + 10;
    }

    public void setAnimatedTitle(String text, Animation anim, int alignFlags) {
        titled = true;
        caption = text;
        captionLines = text == null ? null : new String[]{text};
        icon = null;
        altIcon = anim;
        this.alignFlags = alignFlags;
        titleHeight = Math.max(textFont.getHeight(), anim == null ? 0 : anim.getHeight()) + 10;
    }

    /**
     * The images are the icon states, 0 normal, 1 focused and 2 marked; the animation is cleared
     * because paintItemIcon prefers an animation over images.
     */
    public void setItem(int i, int kind, String text, Image[] images, int command) {
        itemKinds[i] = kind;
        itemTexts[i] = text == null ? null : new String[]{text};
        iconImages[i] = images;
        iconAnims[i] = null;
        commands[i] = command;
    }

    public void setAnimatedItem(int i, int kind, String text, Animation anim, int command) {
        itemKinds[i] = kind;
        itemTexts[i] = text == null ? null : new String[]{text};
        iconImages[i] = null;
        iconAnims[i] = anim;
        commands[i] = command;
    }

    /**
     * The labels, label images or label animation are the choices; values[i] indexes them, and
     * choiceCount takes texts first, then images, then animation frames.
     */
    public void setChoiceItem(int i, String text, Image[] images, String[] labels, Image[] labelImages, int command) {
        setItem(i, 5, text, images, command);
        labelTexts[i] = labels;
        this.labelImages[i] = labelImages;
        labelAnims[i] = null;
    }

    public void setAnimatedChoiceItem(int i, String text, Animation anim, String[] labels, Animation labelAnim, int command) {
        setAnimatedItem(i, 5, text, anim, command);
        labelTexts[i] = labels;
        labelImages[i] = null;
        labelAnims[i] = labelAnim;
    }

    // A range item keeps commands[i]; it fires it when its value changes
    public void setRangeItem(int i, String text, Image[] images, int min, int max, int value) {
        // Passes commands[i] back in, so a command set before this call survives and left or right
        // fires it.
        setItem(i, 4, text, images, commands[i]);
        minValues[i] = min;
        maxValues[i] = max;
        values[i] = value;
    }

    public void setAnimatedRangeItem(int i, String text, Animation anim, int min, int max, int value) {
        setAnimatedItem(i, 4, text, anim, commands[i]);
        minValues[i] = min;
        maxValues[i] = max;
        values[i] = value;
    }

    // A label with an editable field of at most maxLength characters, typed by multi-tap in inputMode
    public void setPairItem(int i, int kind, String inputText, String label, Image[] images, int maxLength, int inputMode) {
        // A null input text becomes empty so typeKey and the painters can take its length.
        setItem(i, kind, label, images, commands[i]);
        inputTexts[i] = inputText == null ? "" : inputText;
        inputLimits[i] = maxLength;
        inputModes[i] = inputMode;
    }

    public void setAnimatedPairItem(int i, int kind, String inputText, String label, Animation anim, int maxLength, int inputMode) {
        setAnimatedItem(i, kind, label, anim, commands[i]);
        inputTexts[i] = inputText == null ? "" : inputText;
        inputLimits[i] = maxLength;
        inputModes[i] = inputMode;
    }

    public String getInputText(int i) {
        return inputTexts[i];
    }

    // A table row: column widths in percent of the row, per column alignment flags
    // (1 h-centre, 4 right, 2 v-centre, 8 bottom), and a text or image per column
    public void setRow(int i, int[] widthPercents, int[] flags, String[] texts, Image[] images) {
        // Rows have no icon or text of their own; each column has a width percent, alignment flags
        // and an optional text or image, and the column animations are cleared.
        itemKinds[i] = 6;
        rowPercents[i] = widthPercents;
        cellFlags[i] = flags;
        rowTexts[i] = texts;
        this.images[i] = images;
        anims[i] = null;
    }

    /**
     * For example {300, 200} shows the row for 300 ms and hides it for 200 ms, repeating.
     */
    public void setBlinkPattern(int i, int[] durations) {
        blinkPatterns[i] = durations;
    }

    /**
     * Any null argument keeps the current font; a new item font also resets the text and line
     * heights used by layout, so call resize afterwards.
     */
    public void setFonts(BitmapFont titleFont, BitmapFont itemFont, BitmapFont focusFont) {
        if (titleFont != null) {
            textFont = titleFont;
        }
        if (itemFont != null) {
            font = itemFont;
            textHeight = font.getHeight();
            lineHeight = font.getHeight();
        }
        if (focusFont != null) {
            this.focusFont = focusFont;
        }
    }

    public void setStyle(int style) {
        mode = style;
    }

    public int getStyle() {
        return mode;
    }

    public int getSelected() {
        return focusIndex;
    }

    /**
     * Ends any multi-tap in progress; the view only scrolls to the item once layout has run.
     */
    public void setSelected(int i) {
        focusIndex = i;
        tapKey = -1;
        if (cells != null && i >= 0 && i < itemCount) {
            scrollToItem(i);
        }
    }

    public void setSize(int w, int h) {
        resize(w, h, false);
    }

    /**
     * The position is stored before resize because layoutRows uses boundsY to keep rows above the
     * soft keys.
     */
    public void setBounds(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        resize(w, h, false);
    }

    /**
     * The title is laid out first because layoutRows starts the rows below titleHeight. With
     * measureOnly it still rewrites sizes and cells but stops before touching focus or scroll,
     * which measureHeight relies on.
     */
    protected void resize(int w, int h, boolean measureOnly) {
        width = w;
        height = h;
        contentX = borderSize;
        contentWidth = w - (borderSize << 1);
        layoutTitle(measureOnly);
        layoutRows(measureOnly);
        if (measureOnly) {
            return;
        }
        if (layoutMode == 0 && rowHeight > 0) {
            // For example a 200 pixel viewport and 30 pixel rows give 6 rows per page.
            pageCount = viewHeight / rowHeight;
        }
        // No focus yet means start at item 0; findFocusable then moves to the first focusable item
        // at or after the old focus, or -1.
        if (focusIndex == -1) {
            focusIndex = 0;
        }
        focusIndex = findFocusable(focusIndex);
        if (focusIndex != -1) {
            focusIndex = adjustFocus(focusIndex);
        }
        // Scrolling restarts at the top and then moves just far enough to show the focused item.
        scrollOffset = 0;
        scrollTarget = 0;
        if (focusIndex != -1) {
            scrollToItem(focusIndex);
        }
    }

    // Title metrics: icon column, caption lines and where the caption starts
    protected void layoutTitle(boolean measureOnly) {
        // An untitled menu has a zero title height, so layoutRows starts the rows at topInset.
        if (!titled) {
            titleHeight = 0;
            return;
        }
        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            // The 10 is the gap between the icon and the caption.
            iconW = icon.getWidth() + 10;
            iconH = icon.getHeight();
        }
        // An animated icon overrides an image icon when both are set.
        if (altIcon != null) {
            iconW = altIcon.getWidth() + 10;
            iconH = altIcon.getHeight();
        }
        iconWidth = iconW;
        int w = wideLayout ? wideWidth : width;
        if (caption != null) {
            // The caption wraps in the width left after the icon and a border on both sides.
            captionLines = wrapText(caption, textFont, w - iconW - (contentX << 1));
        }
        int textW = 0;
        int textH = 0;
        if (captionLines != null) {
            for (int i = 0; i < captionLines.length; i++) {
                textW = Math.max(textW, textFont.stringWidth(captionLines[i]));
            }
            textH = captionLines.length * textFont.getHeight();
            captionWidth = textW + 10;
        } else {
            captionWidth = 0;
        }
        // The title is as tall as the caption lines or the icon, whichever is taller, plus 10.
        titleHeight = Math.max(textH, iconH) + 10;
        captionX = 0;
        if ((alignFlags & 1) != 0) {
            // Centres icon and caption together: width 240, icon column 30 and caption 110 give
            // captionX 50.
            captionX = w - iconWidth - captionWidth >> 1;
        }
    }

    // Row sizes and positions; lays the rows out again with room for the scroll arrows when they do not fit
    protected void layoutRows(boolean measureOnly) {
        // Rows start under the title, or topInset below the top when there is no title.
        int top = titled ? titleHeight : topInset;
        if (titled && wideLayout) {
            top += topInset;
        }
        contentY = top;
        // Bottom that the viewport may not pass on screen, in menu coordinates.
        int limit = screenBottom - bottomReserve - boundsY;
        int bottom = height;
        // plainView is the viewport without arrows; arrowView also reserves padTop above and
        // padBottom below for the arrows. With height 320, contentY 40, topInset 8, both pads 20
        // and a far limit, plainView is 272 and arrowView 232.
        int plainView = Math.min(bottom - contentY - topInset, limit - contentY);
        int arrowView = Math.min(bottom - topInset - padBottom, limit - padBottom) - contentY - padTop;
        int maxIconW = 0;
        int maxIconH = 0;
        boolean hasFooter = false;
        boolean hasExtras = false;
        boolean hasCells = false;
        // In list layout one icon column serves every row, as wide as the widest icon plus 10, and
        // a choice row is made tall enough for its label images.
        for (int i = 0; i < itemCount; i++) {
            if (layoutMode == 0) {
                int w = iconSize(i, false);
                int h = iconSize(i, true);
                if (w > 0) {
                    maxIconW = Math.max(maxIconW, w + 10);
                    maxIconH = Math.max(maxIconH, h + 10);
                }
                if (itemKinds[i] == 5) {
                    maxIconH = Math.max(maxIconH, labelHeight(i) + 10);
                }
            }
            hasFooter |= itemKinds[i] == 3;
            hasExtras |= itemKinds[i] == 4 || itemKinds[i] == 5;
            hasCells |= itemKinds[i] == 6;
        }
        // The tables are allocated here on every layout, so cells always matches itemCount after
        // resize.
        cells = new int[itemCount << 2];
        itemOffsets = new int[itemCount];
        textWidths = new int[itemCount];
        if (layoutMode == 1) {
            colWidths = new int[itemCount];
        }
        if (hasExtras) {
            valueWidths = new int[itemCount];
            extraB = new int[itemCount];
        }
        if (hasCells) {
            cellWidths = new int[itemCount][];
            cellHeights = new int[itemCount][];
            textLines = new String[itemCount][][];
        }
        // With 14 pixel text and 20 pixel icons a row is max(30, 24) = 30; any input field item
        // adds inputHeight to every row.
        rowHeight = Math.max(maxIconH, lineHeight + 10);
        if (hasFooter) {
            inputHeight = textHeight + 10;
            rowHeight += inputHeight;
        }
        measureItems(maxIconW, maxIconH, measureOnly);
        for (int i = 0; i < itemCount; i++) {
            // Centred rows get x = (contentWidth - w) / 2, using the width measureItems just
            // stored.
            if ((rowFlags & 1) != 0) {
                cells[i << 2] = contentWidth - cells[(i << 2) + 2] >> 1;
            }
        }
        // Runs at most twice: a first pass without arrows and, if the content is taller than the
        // view (or forceScroll asks for it), a second pass in the smaller arrowView, which always
        // ends the loop.
        boolean scrolling = false;
        do {
            if (scrolling) {
                contentY = top + padTop;
                viewHeight = arrowView;
                arrowCenterX = width >> 1;
                arrowTopY = contentY - padTop + (padTop >> 1);
                arrowBottomY = contentY + viewHeight + (padBottom >> 1);
            } else {
                viewHeight = plainView;
            }
            if (layoutMode == 1) {
                contentY += 2;
                viewHeight -= 5;
                if (!measureOnly && textHeight > 0) {
                    contentY += viewHeight % textHeight >> 1;
                    viewHeight = viewHeight / textHeight * textHeight;
                }
            }
            int y = 0;
            for (int i = 0; i < itemCount; i++) {
                cells[(i << 2) + 1] = y;
                y += cells[(i << 2) + 3];
                // In text pages each row starts on a line boundary: y = 30 with 14 pixel lines
                // rounds up to 42.
                if (layoutMode == 1 && y != 0) {
                    y = ((y - 1) / textHeight + 1) * textHeight;
                }
            }
            contentSize = 0;
            if (itemCount > 0) {
                // Total height is the bottom of the last cell, so it includes the rounding of all
                // earlier rows.
                contentSize = cells[(itemCount - 1 << 2) + 1] + cells[(itemCount - 1 << 2) + 3];
            }
            if (scrolling) {
                scrolling = false;
            } else if (contentSize > viewHeight) {
                scrolling = true;
            } else if (!measureOnly && forceScroll) {
                if (layoutMode == 0 && arrowView / rowHeight >= 3) {
                    scrolling = true;
                } else if (layoutMode == 1 && arrowView / textHeight >= 3) {
                    scrolling = true;
                }
            }
        } while (scrolling);
    }

    // Fills cells (x, y, w, h per item), the icon column and text widths, the value areas
    // of range and choice items, and the wrapped text of text items and table cells
    protected void measureItems(int maxIconW, int maxIconH, boolean measureOnly) {
        // itemLines is kept when it still matches itemCount and rebuilt otherwise.
        if (itemLines == null || itemLines.length != itemCount) {
            itemLines = new String[itemCount][];
        }
        for (int i = 0; i < itemCount; i++) {
            int base = i << 2;
            int kind = itemKinds[i];
            // Every x starts at 0; layoutRows centres the rows afterwards when rowFlags asks for
            // it.
            cells[base] = 0;
            if (kind == 6) {
                measureRow(i);
                continue;
            }
            // Lists use the shared icon column; text pages size each item by its own icon.
            int iconW = maxIconW;
            int iconH = maxIconH;
            if (layoutMode != 0) {
                iconW = iconSize(i, false);
                iconH = iconSize(i, true);
            }
            int extra = 0;
            // Range and choice items reserve a value area at the right, plus a 10 pixel gap.
            if (kind == 4 || kind == 5) {
                extra = measureValue(i);
                if (valueWidths != null) {
                    valueWidths[i] = extra;
                }
            }
            // For example contentWidth 224, icon column 30 and an 80 pixel value area leave 224 -
            // 30 - 90 = 104 for the text.
            int avail = contentWidth - iconW - (extra > 0 ? extra + 10 : 0);
            String text = itemTexts[i] == null ? null : itemTexts[i][0];
            String[] lines = null;
            if (text != null) {
                // Only text pages and static text items wrap; list commands stay one line and may
                // be clipped.
                if (layoutMode == 1 || kind == 1) {
                    lines = wrapText(text, font, avail);
                } else {
                    lines = new String[]{text};
                }
            }
            itemLines[i] = lines;
            int textW = 0;
            if (lines != null) {
                for (int j = 0; j < lines.length; j++) {
                    textW = Math.max(textW, font.stringWidth(lines[j]));
                }
            }
            itemOffsets[i] = iconW;
            // Text width never exceeds the room left, and is 0 when there is no room at all.
            textWidths[i] = lines == null ? 0 : Math.min(textW, Math.max(avail, 0));
            int textH = lines == null ? 0 : lines.length * lineHeight;
            int w;
            int h;
            if (layoutMode == 0) {
                // A pair item keeps the full row height, input strip included; others drop it.
                // Either grows to fit wrapped lines plus 10.
                h = kind == 3 ? rowHeight : rowHeight - inputHeight;
                h = Math.max(h, textH + 10 + (kind == 3 ? inputHeight : 0));
                w = contentWidth;
                if ((rowFlags & 1) != 0) {
                    // Centred list rows shrink to icon, text and value area so they can sit in the
                    // middle.
                    w = Math.min(contentWidth, iconW + textWidths[i] + (extra > 0 ? extra + 10 : 0));
                }
            } else {
                // On text pages a text item is as tall as its lines; an image only item is its
                // icon height plus 5.
                if (lines != null) {
                    h = lines.length * textHeight;
                    w = textWidths[i];
                } else {
                    h = iconH + 5;
                    w = iconW;
                }
                if (kind == 3) {
                    h += inputHeight;
                }
                if (extra > 0) {
                    w = Math.min(contentWidth, w + extra + 10);
                }
            }
            if (lines == null && iconImages[i] == null && iconAnims[i] == null && kind < 3) {
                // a slot no item was put in takes no room
                w = 0;
                h = 0;
            }
            // colWidths exists only for text pages, which allocate it in layoutRows.
            if (colWidths != null && colWidths.length == itemCount) {
                colWidths[i] = w;
            }
            cells[base + 2] = w;
            cells[base + 3] = h;
        }
    }

    /**
     * The guard allocates the per-row tables when they are missing or sized for another item
     * count.
     */
    private void measureRow(int i) {
        if (cellWidths == null || cellWidths.length != itemCount) {
            cellWidths = new int[itemCount][];
            cellHeights = new int[itemCount][];
            textLines = new String[itemCount][][];
        }
        int[] percents = rowPercents[i];
        int count = percents == null ? 0 : percents.length;
        // Columns share the content width less 10: a 40 percent column of 214 pixels is 214 * 40 /
        // 100 = 85, and its text wraps 6 pixels narrower.
        int avail = contentWidth - 10;
        int[] widths = new int[count];
        String[][] lines = new String[count][];
        int rowH = textHeight;
        for (int c = 0; c < count; c++) {
            widths[c] = avail * percents[c] / 100;
            if (rowTexts[i] != null && c < rowTexts[i].length && rowTexts[i][c] != null) {
                lines[c] = wrapText(rowTexts[i][c], font, widths[c] - 6);
                // A row is at least one text line tall and grows to its tallest column.
                rowH = Math.max(rowH, lines[c].length * textHeight);
            }
            if (images[i] != null && c < images[i].length && images[i][c] != null) {
                rowH = Math.max(rowH, images[i][c].getHeight());
            }
            if (anims[i] != null && c < anims[i].length && anims[i][c] != null) {
                rowH = Math.max(rowH, anims[i][c].getHeight());
            }
        }
        if (cellFlags[i] == null) {
            cellFlags[i] = new int[count];
        }
        cellWidths[i] = widths;
        // 6 pixels of padding are added to the row height, which is stored both here and in cells.
        cellHeights[i] = new int[]{rowH + 6};
        textLines[i] = lines;
        itemOffsets[i] = 0;
        textWidths[i] = 0;
        cells[(i << 2) + 2] = avail;
        cells[(i << 2) + 3] = rowH + 6;
    }

    // Largest width or height of the item's icon images or animation frames
    private int iconSize(int i, boolean vertical) {
        int size = 0;
        Image[] imgs = iconImages[i];
        if (imgs != null) {
            for (int j = 0; j < imgs.length; j++) {
                if (imgs[j] != null) {
                    size = Math.max(size, vertical ? imgs[j].getHeight() : imgs[j].getWidth());
                }
            }
        }
        Animation anim = iconAnims[i];
        if (anim != null) {
            int frame = anim.findFrameIndex();
            for (int j = 0; j < anim.getSequenceLength(); j++) {
                anim.setFrame(j, -1, true);
                size = Math.max(size, vertical ? anim.getHeight() : anim.getWidth());
            }
            anim.setFrame(frame, -1, true);
        }
        return size;
    }

    private int labelHeight(int i) {
        int size = 0;
        Image[] imgs = labelImages[i];
        if (imgs != null) {
            for (int j = 0; j < imgs.length; j++) {
                if (imgs[j] != null) {
                    size = Math.max(size, imgs[j].getHeight());
                }
            }
        }
        Animation anim = labelAnims[i];
        if (anim != null) {
            int frame = anim.findFrameIndex();
            for (int j = 0; j < anim.getSequenceLength(); j++) {
                anim.setFrame(j, -1, true);
                size = Math.max(size, anim.getHeight());
            }
            anim.setFrame(frame, -1, true);
        }
        return size;
    }

    // Width of the value area at the right of a range or choice item
    private int measureValue(int i) {
        // A range bar takes a third of the content width but at least 40 pixels: 224 gives 74.
        if (itemKinds[i] == 4) {
            return Math.max(40, contentWidth / 3);
        }
        // A choice area fits its widest label text, image or animation frame, plus the 24 pixels
        // of arrows.
        int w = 0;
        if (labelTexts[i] != null) {
            for (int j = 0; j < labelTexts[i].length; j++) {
                if (labelTexts[i][j] != null) {
                    w = Math.max(w, font.stringWidth(labelTexts[i][j]));
                }
            }
        }
        if (labelImages[i] != null) {
            for (int j = 0; j < labelImages[i].length; j++) {
                if (labelImages[i][j] != null) {
                    w = Math.max(w, labelImages[i][j].getWidth());
                }
            }
        }
        Animation anim = labelAnims[i];
        if (anim != null) {
            int frame = anim.findFrameIndex();
            for (int j = 0; j < anim.getSequenceLength(); j++) {
                anim.setFrame(j, -1, true);
                w = Math.max(w, anim.getWidth());
            }
            anim.setFrame(frame, -1, true);
        }
        return w + (ARROW_SIZE << 1) + 8;
    }

    /**
     * Counts the choices from the first label source that is set, in the order texts, images,
     * animation frames.
     */
    private int choiceCount(int i) {
        if (labelTexts[i] != null) {
            return labelTexts[i].length;
        }
        if (labelImages[i] != null) {
            return labelImages[i].length;
        }
        if (labelAnims[i] != null) {
            return labelAnims[i].getSequenceLength();
        }
        return 0;
    }

    // Preferred width, at most maxWidth: widest title or item plus icon column and borders
    public int measureWidth(int maxWidth) {
        // The icon column is measured as in list layout, from each item's widest icon plus 10.
        int iconW = 0;
        for (int i = 0; i < itemCount; i++) {
            int w = iconSize(i, false);
            if (w > 0) {
                iconW = Math.max(iconW, w + 10);
            }
        }
        int contentW = contentWidth;
        // contentWidth is borrowed so a table row measures as the full width, and it is restored
        // after the loop.
        contentWidth = maxWidth - (borderSize << 1);
        int best = 0;
        for (int i = 0; i < itemCount; i++) {
            int w = 0;
            if (itemTexts[i] != null && itemTexts[i][0] != null) {
                // Wrapping at a huge width splits only at the two-character line breaks, giving
                // the natural width of each paragraph.
                String[] lines = wrapText(itemTexts[i][0], font, Integer.MAX_VALUE >> 1);
                for (int j = 0; j < lines.length; j++) {
                    w = Math.max(w, font.stringWidth(lines[j]));
                }
            }
            if (itemKinds[i] == 4 || itemKinds[i] == 5) {
                w += measureValue(i) + 10;
            }
            if (itemKinds[i] == 3 && inputLimits[i] > 0) {
                // An input field is sized for its limit of wide characters: 8 characters of a 9
                // pixel W need 82 pixels.
                w = Math.max(w, font.charWidth('W') * inputLimits[i] + 10);
            }
            if (itemKinds[i] == 6) {
                w = contentWidth;
            }
            best = Math.max(best, iconW + w);
        }
        contentWidth = contentW;
        if (titled) {
            int w = icon != null ? icon.getWidth() + 10 : altIcon != null ? altIcon.getWidth() + 10 : 0;
            String[] lines = captionLines;
            if (caption != null) {
                lines = wrapText(caption, textFont, Integer.MAX_VALUE >> 1);
            }
            int textW = 0;
            if (lines != null) {
                for (int j = 0; j < lines.length; j++) {
                    textW = Math.max(textW, textFont.stringWidth(lines[j]));
                }
            }
            best = Math.max(best, w + textW + 10);
        }
        // Adds both borders and 10 pixels of slack, then never returns more than maxWidth.
        best += (borderSize << 1) + 10;
        return best > maxWidth ? maxWidth : best;
    }

    // Height the menu needs at width w, at most maxHeight
    public int measureHeight(int w, int maxHeight) {
        // If the rows need scrolling the menu takes all of maxHeight. Otherwise it is title, rows
        // and bottom inset, plus 3 on text pages: contentY 38, rows 90 and topInset 8 give 136.
        resize(w, maxHeight, true);
        if (contentSize > viewHeight) {
            return maxHeight;
        }
        int h = contentY + contentSize + topInset + (layoutMode == 1 ? 3 : 0);
        return h > maxHeight ? maxHeight : h;
    }

    /**
     * Static text never takes the focus, and commands take it only when they have a command.
     */
    private boolean isFocusable(int i) {
        int kind = itemKinds[i];
        if (kind == 0) {
            return commands[i] != -1;
        }
        return kind == 3 || kind == 4 || kind == 5 || kind == 6;
    }

    // First item that can take the focus at or after from, wrapping around; -1 if there is none
    protected int findFocusable(int from) {
        // An out-of-range start becomes 0; with no items the loop does not run and -1 is returned.
        if (from < 0 || from >= itemCount) {
            from = 0;
        }
        for (int offset = 0; offset < itemCount; offset++) {
            int i = (from + offset) % itemCount;
            if (isFocusable(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches backwards, wrapping around; the double modulo keeps the index positive, so from 0
     * with 5 items checks 4 first. The item itself is checked last.
     */
    private int findFocusableBefore(int from) {
        for (int offset = 1; offset <= itemCount; offset++) {
            int i = ((from - offset) % itemCount + itemCount) % itemCount;
            if (isFocusable(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps a valid focusable index, otherwise searches forward from it.
     */
    protected int adjustFocus(int i) {
        if (i < 0 || i >= itemCount || !isFocusable(i)) {
            return findFocusable(i);
        }
        return i;
    }

    // Sets the scroll target so that item i is inside the viewport
    protected void scrollToItem(int i) {
        if (cells == null || i < 0 || i >= itemCount) {
            return;
        }
        int y = cells[(i << 2) + 1];
        int h = cells[(i << 2) + 3];
        if (y + h > scrollTarget + viewHeight) {
            scrollTarget = y + h - viewHeight;
        }
        if (y < scrollTarget) {
            scrollTarget = y;
        }
        clampScroll();
    }

    /**
     * The upper clamp comes first because contentSize - viewHeight is negative when everything
     * fits; the lower clamp then turns it into 0.
     */
    private void clampScroll() {
        int max = contentSize - viewHeight;
        if (scrollTarget > max) {
            scrollTarget = max;
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
    }

    // Menu becomes current: shows its soft keys and forgets old input
    public void activate() {
        // The first soft key is shown in slot 1 and the second in slot 3; any multi-tap, pending
        // event and blink phase are reset.
        GameScreen2.clearSoftKeys();
        if (softKeys[0] != -1) {
            GameScreen2.showItem(softKeys[0], 1);
        }
        if (softKeys[1] != -1) {
            GameScreen2.showItem(softKeys[1], 3);
        }
        eventPending = false;
        tapKey = -1;
        blinkTick = 0;
    }

    /**
     * Commands of -1 are dropped, so items without a command never produce events.
     */
    private void fire(int source, int command) {
        if (command == -1) {
            return;
        }
        eventPending = true;
        eventSource = source;
        eventCommand = command;
    }

    // Per-frame update: advances the animations and the scroll; returns null, or {item, command}
    public int[] select(int dt) {
        // The multi-tap window runs out here, so the next digit starts a new character.
        blinkTick += dt;
        if (tapTime > 0) {
            tapTime -= dt;
            if (tapTime <= 0) {
                tapKey = -1;
            }
        }
        // Only the focused item's icon animation plays; the others keep their frame.
        if (focusIndex >= 0 && focusIndex < itemCount && iconAnims[focusIndex] != null) {
            iconAnims[focusIndex].advance(dt);
        }
        if (altIcon != null) {
            altIcon.advance(dt);
        }
        if (upArrow != null) {
            upArrow.advance(dt);
            downArrow.advance(dt);
        }
        // With updateMode 1 the scroll jumps at once and any pending event stays stored.
        if (updateMode == 1) {
            scrollOffset = scrollTarget;
            return null;
        }
        if (scrollOffset != scrollTarget) {
            // The step scrolls about one view height per 250 ms: dt 50 with a 200 pixel view moves
            // 41 pixels, and the +1 keeps the scroll moving when dt is tiny.
            int step = dt * Math.max(viewHeight, 40) / 250 + 1;
            if (scrollOffset < scrollTarget) {
                scrollOffset = Math.min(scrollTarget, scrollOffset + step);
            } else {
                scrollOffset = Math.max(scrollTarget, scrollOffset - step);
            }
        }
        if (!eventPending) {
            return null;
        }
        eventPending = false;
        // The event is returned once as {item, command}; the item is -1 for soft keys.
        return new int[]{eventSource, eventCommand};
    }

    // type 0 press, 1 release, 2 repeat, 3 soft key (keyCode is then the command id)
    public void onKey(int keyCode, int type) {
        // Soft keys bypass focus and fire their command at once; releases are ignored, and repeats
        // act like presses except for typing and select.
        if (type == 3) {
            fire(-1, keyCode);
            return;
        }
        if (type != 0 && type != 2) {
            return;
        }
        int i = focusIndex;
        boolean focused = i >= 0 && i < itemCount;
        // On a pair item the digit keys type before the key is mapped, so 2 and 8 there do not
        // move the focus; a held digit does nothing.
        if (focused && itemKinds[i] == 3 && keyCode >= 48 && keyCode <= 57) {
            if (type == 0) {
                typeKey(i, keyCode);
            }
            return;
        }
        int key = GameScreen2.mapKeyCode(keyCode);
        // Up and down scroll by a line on text pages or with no focus, and otherwise move the
        // focus to the previous or next focusable item, wrapping around.
        if (key == 50 || key == 56) {
            tapKey = -1;
            if (layoutMode == 1 || !focused) {
                int step = layoutMode == 1 ? textHeight : rowHeight;
                scrollTarget += key == 50 ? -step : step;
                clampScroll();
                return;
            }
            int next = key == 50 ? findFocusableBefore(i) : findFocusable(i + 1);
            if (next != -1) {
                focusIndex = next;
                scrollToItem(next);
            }
            return;
        }
        if (!focused) {
            return;
        }
        int kind = itemKinds[i];
        // Left and right change values: a range clamps and fires only when its value changes, a
        // choice wraps and always fires, and on a pair item left deletes the last character.
        if (key == 52 || key == 54) {
            int dir = key == 52 ? -1 : 1;
            if (kind == 4) {
                int v = Math.max(minValues[i], Math.min(maxValues[i], values[i] + dir));
                if (v != values[i]) {
                    values[i] = v;
                    fire(i, commands[i]);
                }
            } else if (kind == 5) {
                int count = choiceCount(i);
                if (count > 0) {
                    // Wraps both ways: value 0 moving left with 3 choices gives ((0 - 1) % 3 + 3)
                    // % 3 = 2.
                    values[i] = ((values[i] + dir) % count + count) % count;
                    fire(i, commands[i]);
                }
            } else if (kind == 3) {
                if (dir < 0 && inputTexts[i].length() > 0) {
                    inputTexts[i] = inputTexts[i].substring(0, inputTexts[i].length() - 1);
                }
                tapKey = -1;
            }
            return;
        }
        // Select steps a choice forward and fires the focused item's command, except on table
        // rows; repeats do not select.
        if (key == 53 && type == 0) {
            tapKey = -1;
            if (kind == 5) {
                int count = choiceCount(i);
                if (count > 0) {
                    values[i] = (values[i] + 1) % count;
                }
            }
            if (kind != 6) {
                fire(i, commands[i]);
            }
        }
    }

    // Multi-tap: the same key within the time cycles the last character, another key adds one
    private void typeKey(int i, int keyCode) {
        // Input modes outside 0..3 fall back to 0.
        int inputMode = inputModes[i];
        if (inputMode < 0 || inputMode > 3) {
            inputMode = 0;
        }
        char[] chars = GameScreen2.getCharsForKey(keyCode, inputMode);
        if (chars == null || chars.length == 0) {
            return;
        }
        String text = inputTexts[i];
        // The same key inside the time cycles the last character: with a, b, c and last c it
        // becomes a, and a last character not in the set becomes the key's first character.
        if (keyCode == tapKey && tapTime > 0 && text.length() > 0) {
            char last = text.charAt(text.length() - 1);
            int k = 0;
            while (k < chars.length && chars[k] != last) {
                k++;
            }
            k = k < chars.length ? (k + 1) % chars.length : 0;
            inputTexts[i] = text.substring(0, text.length() - 1) + chars[k];
        } else if (inputLimits[i] <= 0 || text.length() < inputLimits[i]) {
            inputTexts[i] = text + chars[0];
        } else {
            // A full field ignores the key without restarting the multi-tap time.
            return;
        }
        tapKey = keyCode;
        tapTime = MULTITAP_TIME;
    }

    public void paint(Graphics g) {
        paintAt(g, 0, 0);
    }

    /**
     * The clip is reset to the whole screen before each hook so no hook inherits another's clip;
     * rows are clipped to the viewport and rows wholly outside it are skipped.
     */
    public void paintAt(Graphics g, int dx, int dy) {
        int x0 = boundsX + dx;
        int y0 = boundsY + dy;
        int screenW = GameScreen2.getScreenWidth();
        int screenH = GameScreen2.getScreenHeight();
        g.setClip(0, 0, screenW, screenH);
        paintBackground(g, x0, y0, width, height);
        if (titled) {
            g.setClip(0, 0, screenW, screenH);
            paintTitleBar(g, x0, y0, width, titleHeight);
            g.setClip(0, 0, screenW, screenH);
            paintTitle(g, x0 + ((alignFlags & 1) != 0 ? captionX : contentX), y0, titleHeight);
        }
        if (cells != null) {
            for (int i = 0; i < itemCount; i++) {
                int y = cells[(i << 2) + 1] - scrollOffset;
                int h = cells[(i << 2) + 3];
                if (y + h <= 0 || y >= viewHeight) {
                    continue;
                }
                g.setClip(x0, y0 + contentY, width, viewHeight);
                paintRow(g, i, x0 + contentX + cells[i << 2], y0 + contentY + y, cells[(i << 2) + 2], h, x0);
            }
            if (contentSize > viewHeight) {
                // The arrow sprites are loaded the first time the content does not fit and kept
                // until dispose.
                if (upArrow == null) {
                    upArrow = new Animation(ImageCache.loadSprite(1310741, true), true);
                    downArrow = new Animation(ImageCache.loadSprite(1310744, true), true);
                }
                g.setClip(0, 0, screenW, screenH);
                paintArrows(g, x0, y0, 0, 0, screenW, screenH);
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    // Background: a framed box for the dialog styles 4 and 5, nothing otherwise
    protected void paintBackground(Graphics g, int x, int y, int w, int h) {
        // Other styles draw no background, leaving what is under the menu visible.
        if (mode == 4 || mode == 5) {
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, w, h);
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    // Title bar: a line under the title
    protected void paintTitleBar(Graphics g, int x, int y, int w, int h) {
        if (mode == 5) {
            return;
        }
        g.setColor(0);
        g.fillRect(x, y + h - 2, w, 2);
    }

    // Title icon and caption
    protected void paintTitle(Graphics g, int x, int y, int h) {
        // The icon is centred in its column and the caption is drawn right of it in the caption
        // width.
        paintItemIcon(g, -2, x, y, iconWidth, h);
        paintItemText(g, -2, x + iconWidth, y, captionWidth, h);
    }

    /**
     * The focus band spans the menu's full width from bandX, and it is drawn before the blink
     * check, so a hidden focused row still shows its band.
     */
    protected void paintRow(Graphics g, int i, int x, int y, int w, int h, int bandX) {
        if (i == focusIndex && layoutMode == 0) {
            g.setColor(0xB0C8F0);
            g.fillRect(bandX, y, width, h);
        }
        if (isBlinkHidden(i)) {
            return;
        }
        int kind = itemKinds[i];
        // A pair item's text is centred in the part above its input strip, and the strip is drawn
        // below that part.
        if (kind == 3) {
            h -= inputHeight;
        }
        int textX = itemOffsets[i];
        // On text pages the text starts at the row's left edge rather than after the icon column.
        if (layoutMode == 1 && textWidths[i] > 0) {
            textX = 0;
        }
        paintItemIcon(g, i, x, y, itemOffsets[i], h);
        paintItemText(g, i, x + textX, y, textWidths[i], h);
        if (kind == 5) {
            paintLabels(g, i, x, y, w, h);
        }
        if (kind == 4) {
            paintRange(g, i, x, y, w, h);
        }
        if (kind == 3) {
            paintInputField(g, i, bandX + contentX, y + h, contentWidth - 10, inputHeight - 5);
        }
    }

    // Blinking rows are hidden during the odd segments of their pattern
    private boolean isBlinkHidden(int i) {
        // For example {300, 200} totals 500; at blinkTick 1320 the phase is 320, which falls in
        // segment 1, so the row is hidden.
        int[] pattern = blinkPatterns == null ? null : blinkPatterns[i];
        if (pattern == null) {
            return false;
        }
        int total = 0;
        for (int k = 0; k < pattern.length; k++) {
            total += pattern[k];
        }
        // Patterns that sum to 0 or less never hide the row.
        if (total <= 0) {
            return false;
        }
        int t = blinkTick % total;
        int end = 0;
        for (int k = 0; k < pattern.length; k++) {
            end += pattern[k];
            if (t < end) {
                return (k & 1) == 1;
            }
        }
        return false;
    }

    // Scroll arrows above and below the viewport
    protected void paintArrows(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        // The up arrow appears only when scrolled down, the down arrow only while content remains
        // below the view.
        g.setClip(clipX, clipY, clipW, clipH);
        g.setColor(0x404040);
        int cx = x + arrowCenterX;
        if (scrollOffset > 0) {
            int cy = y + arrowTopY;
            g.fillTriangle(cx - ARROW_SIZE, cy + (ARROW_SIZE >> 1), cx + ARROW_SIZE, cy + (ARROW_SIZE >> 1), cx, cy - (ARROW_SIZE >> 1));
        }
        if (scrollOffset + viewHeight < contentSize) {
            int cy = y + arrowBottomY;
            g.fillTriangle(cx - ARROW_SIZE, cy - (ARROW_SIZE >> 1), cx + ARROW_SIZE, cy - (ARROW_SIZE >> 1), cx, cy + (ARROW_SIZE >> 1));
        }
    }

    // The item's icon (i == -2: the title's), frame 1 when focused, 2 when marked
    protected void paintItemIcon(Graphics g, int i, int x, int y, int w, int h) {
        // Marked wins over focused; the title icon always uses state 0.
        Image[] imgs;
        Animation anim;
        int state = 0;
        if (i == -2) {
            imgs = icon == null ? null : new Image[]{icon};
            anim = altIcon;
        } else {
            imgs = iconImages[i];
            anim = iconAnims[i];
            if (itemMarks[i] != 0) {
                state = 2;
            } else if (i == focusIndex) {
                state = 1;
            }
        }
        if (anim != null) {
            // The frame index is clamped to the animation's length; the title animation is left to
            // play through select.
            int frame = Math.min(state, anim.getSequenceLength() - 1);
            if (i != -2 && anim.findFrameIndex() != frame) {
                anim.setFrame(frame, -1, true);
            }
            int ax = x + (w - anim.getWidth() >> 1);
            int ay = y + (h - anim.getHeight() >> 1);
            anim.paint(g, ax + anim.getOffsetX(), ay + anim.getOffsetY());
        } else if (imgs != null && imgs.length > 0) {
            // A missing state image falls back to image 0.
            Image image = imgs[Math.min(state, imgs.length - 1)];
            if (image == null) {
                image = imgs[0];
            }
            if (image != null) {
                // Anchor 20 is the top-left corner in MIDP graphics.
                g.drawImage(image, x + (w - image.getWidth() >> 1), y + (h - image.getHeight() >> 1), 20);
            }
        }
    }

    // The item's text lines (i == -2: the caption); the focused item uses the focus font
    protected void paintItemText(Graphics g, int i, int x, int y, int w, int h) {
        String[] lines;
        BitmapFont f;
        boolean centre;
        if (i == -2) {
            lines = captionLines;
            f = textFont;
            centre = false;
        } else {
            lines = itemLines == null ? null : itemLines[i];
            f = i == focusIndex ? focusFont : font;
            centre = (rowFlags & 1) != 0 || (itemFlags[i] & 1) != 0;
        }
        if (lines == null || f == null) {
            return;
        }
        int pitch = f.getHeight();
        // Lines are centred vertically in the row, except on text pages where they start at the
        // top.
        int ty = y + (h - lines.length * pitch >> 1);
        if (i != -2 && layoutMode == 1) {
            ty = y;
        }
        for (int k = 0; k < lines.length; k++) {
            int lx = x;
            if (centre) {
                lx += w - f.stringWidth(lines[k]) >> 1;
            }
            f.drawString(g, lines[k], lx, ty, 20);
            ty += pitch;
        }
    }

    // Choice item: the chosen label or image at the right, with arrows when focused
    protected void paintLabels(Graphics g, int i, int x, int y, int w, int h) {
        // Uses the value width from layout, or measures it again when layout did not allocate
        // valueWidths.
        int areaW = valueWidths != null ? valueWidths[i] : measureValue(i);
        int ax = x + w - areaW;
        int v = values[i];
        int cx = ax + (areaW >> 1);
        // Label animations win over images, and images over texts; a value outside the list draws
        // nothing.
        if (labelAnims[i] != null) {
            Animation anim = labelAnims[i];
            if (v >= 0 && v < anim.getSequenceLength() && anim.findFrameIndex() != v) {
                anim.setFrame(v, -1, true);
            }
            anim.paint(g, cx - (anim.getWidth() >> 1) + anim.getOffsetX(), y + (h - anim.getHeight() >> 1) + anim.getOffsetY());
        } else if (labelImages[i] != null && v >= 0 && v < labelImages[i].length && labelImages[i][v] != null) {
            Image image = labelImages[i][v];
            g.drawImage(image, cx - (image.getWidth() >> 1), y + (h - image.getHeight() >> 1), 20);
        } else if (labelTexts[i] != null && v >= 0 && v < labelTexts[i].length && labelTexts[i][v] != null) {
            String s = labelTexts[i][v];
            font.drawString(g, s, cx - (font.stringWidth(s) >> 1), y + (h - font.getHeight() >> 1), 20);
        }
        // The focused choice gets arrows pointing out at both ends of its value area.
        if (i == focusIndex) {
            int cy = y + (h >> 1);
            g.setColor(0x808080);
            g.fillTriangle(ax, cy, ax + ARROW_SIZE, cy - ARROW_SIZE / 2 - 2, ax + ARROW_SIZE, cy + ARROW_SIZE / 2 + 2);
            int rx = ax + areaW;
            g.fillTriangle(rx, cy, rx - ARROW_SIZE, cy - ARROW_SIZE / 2 - 2, rx - ARROW_SIZE, cy + ARROW_SIZE / 2 + 2);
        }
    }

    // Range item: a bar filled to the value
    protected void paintRange(Graphics g, int i, int x, int y, int w, int h) {
        int areaW = valueWidths != null ? valueWidths[i] : measureValue(i);
        int bx = x + w - areaW;
        // The bar is a third of the row height but at least 6 pixels.
        int bh = Math.max(6, h / 3);
        int by = y + (h - bh >> 1);
        int range = maxValues[i] - minValues[i];
        // Fill is proportional: areaW 74, range 0 to 10 and value 5 fill 72 * 5 / 10 = 36 pixels;
        // an empty range fills nothing.
        int filled = range <= 0 ? 0 : (areaW - 2) * (values[i] - minValues[i]) / range;
        g.setColor(0x808080);
        g.drawRect(bx, by, areaW - 1, bh - 1);
        g.setColor(0xFFA000);
        g.fillRect(bx + 1, by + 1, filled, bh - 2);
    }

    // Input field of a pair item, with a cursor when focused
    protected void paintInputField(Graphics g, int i, int x, int y, int w, int h) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0x808080);
        g.drawRect(x, y, w - 1, h - 1);
        String text = inputTexts[i] == null ? "" : inputTexts[i];
        font.drawString(g, text, x + 3, y + (h - font.getHeight() >> 1), 20);
        // The cursor shows for 400 ms and hides for 400 ms.
        if (i == focusIndex && (blinkTick / 400 & 1) == 0) {
            g.setColor(0);
            int cx = x + 3 + font.stringWidth(text);
            g.fillRect(cx, y + 2, 2, h - 4);
        }
    }

    // Releases the item, title and arrow animations; the menu is not used afterwards
    public void dispose() {
        // Releases the item, label, column, title and arrow animations, then init with no items
        // drops every table.
        for (int i = 0; i < itemCount; i++) {
            if (iconAnims != null && iconAnims[i] != null) {
                iconAnims[i].release();
            }
            if (labelAnims != null && labelAnims[i] != null) {
                labelAnims[i].release();
            }
            if (anims != null && anims[i] != null) {
                for (int c = 0; c < anims[i].length; c++) {
                    if (anims[i][c] != null) {
                        anims[i][c].release();
                    }
                }
            }
        }
        if (altIcon != null) {
            altIcon.release();
            altIcon = null;
        }
        if (upArrow != null) {
            upArrow.release();
            downArrow.release();
            upArrow = null;
            downArrow = null;
        }
        icon = null;
        init(layoutMode, 0, rowFlags);
    }

    // Splits text into lines no wider than maxWidth, at spaces and at the two characters \n
    public static String[] wrapText(String text, BitmapFont font, int maxWidth) {
        // Splits at the two characters backslash and n, not at a newline character. Null text
        // gives no lines, while empty text gives one empty line.
        Vector lines = new Vector();
        if (text != null) {
            int start = 0;
            while (true) {
                int end = text.indexOf("\\n", start);
                String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
                wrapParagraph(paragraph, font, maxWidth, lines);
                if (end < 0) {
                    break;
                }
                // Skips both characters of the break marker.
                start = end + 2;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Greedy word wrap: words join the line while the result fits. Running to pos == length also
     * handles text ending in a space and empty text, and the last line is always added, even when
     * empty.
     */
    private static void wrapParagraph(String text, BitmapFont font, int maxWidth, Vector lines) {
        String line = "";
        int pos = 0;
        int length = text.length();
        while (pos <= length) {
            int space = text.indexOf(' ', pos);
            if (space < 0) {
                space = length;
            }
            String word = text.substring(pos, space);
            String candidate = line.length() == 0 ? word : line + " " + word;
            // The first word of a line is always taken, however wide; the loop below breaks it.
            if (line.length() > 0 && font.stringWidth(candidate) > maxWidth) {
                lines.addElement(line);
                line = word;
            } else {
                line = candidate;
            }
            // a word wider than the line is broken between characters
            while (line.length() > 1 && font.stringWidth(line) > maxWidth) {
                // Cuts back from the end until the head fits, keeping at least one character, then
                // continues with the rest.
                int cut = line.length() - 1;
                while (cut > 1 && font.stringWidth(line.substring(0, cut)) > maxWidth) {
                    cut--;
                }
                lines.addElement(line.substring(0, cut));
                line = line.substring(cut);
            }
            // Moves past the space, so a run of spaces gives empty words that add extra spaces to
            // the line.
            pos = space + 1;
        }
        lines.addElement(line);
    }

    // Fills the rectangle with color1 at the top blending to color2 at the bottom, in strips of step pixels
    public static void fillBlendGradient(Graphics g, int x, int y, int w, int h, int color1, int color2, int step) {
        // A step below 1 becomes 1 so the loop always advances.
        if (step < 1) {
            step = 1;
        }
        int r1 = color1 >> 16 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 & 255;
        int r2 = color2 >> 16 & 255;
        int g2 = color2 >> 8 & 255;
        int b2 = color2 & 255;
        // Dividing by h - 1 makes the last pixel row reach color2 exactly: with h 5 and step 2 the
        // strips at 0, 2 and 4 blend 0, 1/2 and all the way.
        int span = h > 1 ? h - 1 : 1;
        for (int i = 0; i < h; i += step) {
            g.setColor(r1 + (r2 - r1) * i / span, g1 + (g2 - g1) * i / span, b1 + (b2 - b1) * i / span);
            g.fillRect(x, y + i, w, Math.min(step, h - i));
        }
    }
}
