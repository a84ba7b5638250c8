/*
 * Base for menu-style screens: it holds layout metrics derived from the screen size, an optional
 * full-screen form, an optional dialog and a bitmask of held keys that onKey maintains. Subclasses
 * fill items and texts, call buildForm once titleId is set, and override onRefresh, which update
 * runs once after anything sets repaint. Each show method replaces the current dialog with a new
 * MenuScreen, sizes and places it, and resets frame timing in GameMidlet. Static helpers draw
 * zero-padded numbers and a minutes:seconds:hundredths clock with a BitmapFont.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen {
    /**
     * Bit set of held keys: onKey sets bits 4, 1, 16, 2 and 8 for mapped codes 50, 52, 53, 54 and
     * 56. Subclasses read it and clear it through resetKeys.
     */
    public int keys;

    /**
     * Raw key code of the last action-3 event, or -1 when there has been none since resetKeys.
     */
    protected int pendingKey = -1;
    /**
     * Starts at 0, so the first update sets it to -1 and returns before the form is stepped.
     */
    private int pendingAction;
    protected MenuScreen dialog;
    protected int width;
    protected int height;
    protected int softkeyHeight;
    protected int contentHeight;
    protected int contentTop;
    private int titleHeight;
    protected int titleId;
    protected int vGap;
    protected int hGap;
    /**
     * Layout rectangle whose entries are defined by the subclass that fills it.
     */
    protected int[] bounds;
    protected Animation[] items;
    protected String[][] texts;
    protected MenuScreen form;
    protected boolean repaint;

    private static String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public BaseScreen() {
        width = GameScreen2.getScreenWidth();
        height = GameScreen2.getScreenHeight();
        softkeyHeight = GameScreen2.getLineHeight();
        // Gaps are 5 px scaled against a 320 by 240 reference, so a 176 by 208 screen gets 3 and
        // 3. A screen small enough to round down to 0 is clamped to 1 below.
        vGap = 5 * height / 320;
        hGap = 5 * width / 240;

        if (vGap == 0) {
            vGap = 1;
        }
        if (hGap == 0) {
            hGap = 1;
        }

        // Without a form, the content area runs from one gap below the top to just above the
        // softkey line.
        contentHeight = height - softkeyHeight - vGap;
        contentTop = vGap;
    }

    protected void initStep(int step) {
    }

    /**
     * titleId must be set before this is called. The form's title height is then taken out of the
     * content area, so contentTop and contentHeight describe the space below the title.
     */
    protected final void buildForm() {
        form = new MenuScreen();
        form.init(0, 0, 0);
        form.setTitle(GameScreen2.readString(titleId).toUpperCase(), (Image) null, 3);
        form.setSize(width, height);
        titleHeight = form.titleHeight;
        contentTop = vGap + titleHeight;
        contentHeight = height - softkeyHeight - contentTop;
    }

    /**
     * Drops the layout and every item as well, and nulls each row of texts and each string in it.
     */
    public final void clearTexts() {
        bounds = null;
        clearItems();

        if (texts != null) {
            int count = texts.length;

            for (int i = 0; i < count; i++) {
                if (texts[i] != null) {
                    int rowLength = texts[i].length;

                    for (int j = 0; j < rowLength; j++) {
                        texts[i][j] = null;
                    }
                }

                texts[i] = null;
            }

            texts = null;
        }
    }

    /**
     * Releases each non-null Animation before dropping the array; null slots are skipped.
     */
    public final void clearItems() {
        if (items != null) {
            int count = items.length;

            for (int i = 0; i < count; i++) {
                if (items[i] != null) {
                    items[i].release();
                    items[i] = null;
                }
            }

            items = null;
        }
    }

    protected void onRefresh() {
    }

    /**
     * onRefresh runs at most once however many times repaint was set, and before the form is
     * stepped. The result here is 0 on every path, so subclasses pick their own result codes.
     */
    public int update(int delta) {
        if (repaint) {
            repaint = false;
            onRefresh();
        }

        if (pendingAction != -1) {
            pendingAction = -1;
            return 0;
        }
        if (form != null) {
            form.select(delta);
        }
        return 0;
    }

    public void paint(Graphics g) {
        if (form != null) {
            form.paint(g);
        }
    }

    /**
     * Every show method first disposes any open dialog, so only one exists at a time. initTiming
     * restarts frame-time averaging so that building the dialog is not counted as a frame. This
     * box spans the screen width less 15 px on each side and the middle half of the height.
     */
    public final void showMessage(String text) {
        dismissDialog();
        dialog = new MenuScreen();
        dialog.init(1, 1, 3);
        dialog.setStyle(4);
        dialog.setAnimatedItem(0, 1, text, (Animation) null, 0);
        GameScreen2.getScreenHeight();
        dialog.setBounds(15, GameScreen2.getScreenHeight() / 4, GameScreen2.getScreenWidth() - 30, GameScreen2.getScreenHeight() / 2);
        GameMidlet.instance.initTiming();
        repaint = true;
    }

    public final void showMessages(String[] texts) {
        dismissDialog();
        int count = texts.length;
        dialog = new MenuScreen();
        dialog.init(1, count, 3);
        dialog.setStyle(4);

        for (int i = 0; i < count; i++) {
            dialog.setAnimatedItem(i, 1, texts[i], (Animation) null, 0);
        }

        GameScreen2.getScreenHeight();
        dialog.setBounds(15, GameScreen2.getScreenHeight() / 4, GameScreen2.getScreenWidth() - 30, GameScreen2.getScreenHeight() / 2);
        GameMidlet.instance.initTiming();
        repaint = true;
    }

    /**
     * The width parameter hides the field and is used only for measuring. The box still uses the
     * screen width minus 30 and the measured height, and measureHeight gets a quarter of the
     * screen height as its second argument.
     */
    public final void showMessageSized(String text, int width) {
        dismissDialog();
        dialog = new MenuScreen();
        dialog.init(1, 1, 3);
        dialog.setStyle(4);
        dialog.setAnimatedItem(0, 1, text, (Animation) null, 0);
        int measuredHeight = dialog.measureHeight(width, GameScreen2.getScreenHeight() / 4);
        dialog.setBounds(15, GameScreen2.getScreenHeight() / 4, GameScreen2.getScreenWidth() - 30, measuredHeight);
        GameMidlet.instance.initTiming();
        repaint = true;
    }

    /**
     * Three rows: text, icon, text. The box is inset two hGaps on each side and centred vertically
     * above the softkey line; height 320, line height 20 and a measured 100 give top
     * (320-20-100)/2 = 100.
     */
    public final void showIconMessage(String topText, String bottomText, int iconId) {
        dismissDialog();
        dialog = new MenuScreen();
        dialog.init(1, 3, 3);
        dialog.setStyle(4);
        Animation icon = new Animation(ImageCache.loadSprite(iconId, true), false);
        dialog.setAnimatedItem(0, 1, topText, (Animation) null, 0);
        dialog.setAnimatedItem(1, 1, (String) null, icon, 0);
        dialog.setAnimatedItem(2, 1, bottomText, (Animation) null, 0);
        int lineHeight = GameScreen2.getLineHeight();
        int menuHeight = dialog.measureHeight(width - (hGap << 2), height - lineHeight);
        int top = (height - lineHeight - menuHeight) / 2;
        dialog.setBounds(hGap << 1, top, GameScreen2.getScreenWidth() - (hGap << 2), menuHeight);
        GameMidlet.instance.initTiming();
        repaint = true;
    }

    /**
     * Placed like showIconMessage, but with a title bar and style 5.
     */
    public final void showTitledMessage(String title, String text) {
        dismissDialog();
        dialog = new MenuScreen();
        dialog.init(1, 1, 3);
        dialog.setTitle(title, (Image) null, 3);
        dialog.setStyle(5);
        dialog.setAnimatedItem(0, 1, text, (Animation) null, 0);
        int lineHeight = GameScreen2.getLineHeight();
        int menuHeight = dialog.measureHeight(width - (hGap << 2), height - lineHeight);
        int top = (height - lineHeight - menuHeight) / 2;
        dialog.setBounds(hGap << 1, top, GameScreen2.getScreenWidth() - (hGap << 2), menuHeight);
        GameMidlet.instance.initTiming();
        repaint = true;
    }

    /**
     * Uses the given rectangle as is, and unlike the other show methods leaves repaint unchanged.
     */
    public final void showTextAt(String text, int x, int y, int width, int height) {
        dismissDialog();
        dialog = new MenuScreen();
        dialog.init(1, 1, 3);
        dialog.setStyle(4);
        dialog.setAnimatedItem(0, 1, text, (Animation) null, 0);
        dialog.setBounds(x, y, width, height);
        GameMidlet.instance.initTiming();
    }

    /**
     * Setting repaint makes the next update call onRefresh after the dialog is gone.
     */
    protected final void dismissDialog() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
            repaint = true;
        }
    }

    /**
     * Actions 0 and 1 set and clear the mapped bit, action 3 only records the raw code in
     * pendingKey, and any other action is ignored. An unmapped code gives mask 0 and changes
     * nothing.
     */
    public void onKey(int keyCode, int action) {
        if (action != 0 && action != 1) {
            if (action == 3) {
                pendingKey = keyCode;
            }
            return;
        }

        int mask = 0;
        switch (GameScreen2.mapKeyCode(keyCode)) {
            case 50:
                mask = 4;
                break;
            case 52:
                mask = 1;
                break;
            case 53:
                mask = 16;
                break;
            case 54:
                mask = 2;
                break;
            case 56:
                mask = 8;
                break;
        }

        if (action == 0) {
            keys |= mask;
        } else {
            keys &= ~mask;
        }
    }

    protected final void resetKeys() {
        pendingKey = -1;
        keys = 0;
    }

    /**
     * Draws value right to left in a field maxDigits slots wide, each slot the width of "0".
     * Without alignRight, slots past the value's length are blanked, so value 7 with maxDigits 3
     * counts one digit and draws "  7". With alignRight every slot prints a digit, giving "007".
     */
    public static void drawNumber(Graphics g, BitmapFont font, int value, int maxDigits, int x, int y, boolean alignRight) {
        int digitIndex = 0;
        boolean done = false;
        int cursorX = x + font.stringWidth("0") * maxDigits;
        int digitCount = 0;

        for (int power = 1; digitCount <= maxDigits && value >= power; power *= 10) {
            digitCount++;
        }

        // Zero has one digit, but the counting loop counts none for it.
        if (value == 0) {
            digitCount = 1;
        }

        if (alignRight) {
            digitCount = maxDigits;
        }

        // digits are drawn right to left; positions beyond the value's length are blanked
        while (!done) {
            cursorX -= font.stringWidth("0");
            if (digitCount > digitIndex) {
                font.drawString(g, digits[value % 10], cursorX, y, 20);
            } else {
                font.drawString(g, " ", cursorX, y, 20);
            }
            value /= 10;
            digitIndex++;
            if (maxDigits == -1) {
                done = value == 0;
            } else {
                done = maxDigits == digitIndex;
            }
        }
    }

    /**
     * Clamps to 599990 ms so minutes fit the single digit, showing 9:59:99 at the cap. 83450 ms
     * gives seconds 83, hundredths 45, minutes 1 and remaining seconds 23, drawn as 1:23:45.
     */
    public static void drawTime(Graphics g, BitmapFont font, int timeMs, int x, int y) {
        if (timeMs > 599990) {
            timeMs = 599990;
        }

        int seconds = timeMs / 1000;
        int hundredths = (timeMs - seconds * 1000) / 10;
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        // One digit's advance is taken as a quarter of the width of "00/00".
        int digitWidth = font.stringWidth("00/00") / 4;
        int colonWidth = font.stringWidth(":");
        drawNumber(g, font, minutes, 1, x, y, true);
        x += digitWidth;
        font.drawString(g, ":", x, y, 20);
        x += colonWidth;
        drawNumber(g, font, remainingSeconds, 2, x, y, true);
        x += digitWidth << 1;
        font.drawString(g, ":", x, y, 20);
        x += colonWidth;
        drawNumber(g, font, hundredths, 2, x, y, true);
    }

    /**
     * Makes the next update call onRefresh, and discards key state gathered before this call.
     */
    public void refresh() {
        repaint = true;
        resetKeys();
    }
}
