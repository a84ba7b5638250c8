/*
 * Serves as the game's MIDlet, dispatching lifecycle state codes and forwarding frame, paint and
 * key calls to the current Level. State 2 builds three bitmap fonts, registers the soft-key items,
 * then creates the GameScreen and a Level for the menu flow. Codes 0 and 1 pause and resume the
 * screen, and code 5 moves the level to state 52. drawProgress is a static loading bar usable
 * before any level exists.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DCRoller extends GameMidlet {
    // resource id of the menu flow
    static final int FLOW_ID = 65536;
    // soft-key items: id, label string, position (0/1 left, 2/3 right)
    private static final int[][] softItems = { { 0, 327771, 0 }, { 1, 327772, 1 }, { 5, 327773, 2 }, { 6, 327774, 3 },
            { 9, 327775, 2 }, { 13, 327776, 3 }, { 14, 327777, 0 } };

    /**
     * Null until setState(2) runs; update, paint and onKey do nothing before then.
     */
    Level level;
    GameScreen screen;

    public void setState(int state) {
        switch (state) {
        case 0:
            if (screen != null) {
                screen.pause();
                screen.onPause(true);
            }
            break;
        case 1:
            if (screen != null) {
                screen.onPause(false);
            }
            break;
        case 2:
            BitmapFont titleFont = null;
            BitmapFont textFont = null;
            BitmapFont smallFont = null;
            // A font whose construction throws stays null and is passed on as is.
            try {
                titleFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 16777215, 0);
                textFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 16777215, 0);
                smallFont = new BitmapFont(null, null, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 16777215, 0);
            } catch (IOException e) {
            }
            GameScreen2.setFont(textFont);
            // Soft-key items are registered before the GameScreen is built.
            defineItems();
            screen = new GameScreen(this, titleFont, smallFont, textFont);
            level = new Level(FLOW_ID, screen);
            break;
        case 5:
            // the trial time is over: show the expired trial page
            if (level != null) {
                level.state = 52;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each row {id, label, position} is passed in order; setLanguage calls this again after
     * switching language.
     */
    private static void defineItems() {
        for (int i = 0; i < softItems.length; i++) {
            GameScreen2.putItem(softItems[i][0], softItems[i][1], null, softItems[i][2]);
        }
    }

    public void setLanguage(int language) {
        GameScreen2.setLanguage(language);
        defineItems();
    }

    public void update(int deltaMs) {
        if (level != null) {
            level.update(deltaMs);
        }
    }

    public void paint(Graphics g) {
        if (level != null) {
            level.paint(g);
        }
    }

    public void onKey(int keyCode, int action) {
        if (level != null) {
            level.onKey(keyCode, action);
        }
    }

    // The plain loading screen: a bar that fills with the percentage done
    public static void drawProgress(Graphics g, int percent) {
        int w = GameScreen2.getScreenWidth();
        int h = GameScreen2.getScreenHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // A negative percent leaves only the black screen.
        if (percent < 0) {
            return;
        }
        int barW = w * 2 / 3;
        int barH = 8;
        int x = (w - barW) / 2;
        int y = (h - barH) / 2;
        g.setColor(16777215);
        g.drawRect(x, y, barW, barH);
        // With w = 240, barW = 160 and x = 40; at 50 percent the fill is 157 * 50 / 100 = 78
        // pixels. Values over 100 clamp to the full 157.
        g.fillRect(x + 2, y + 2, (barW - 3) * Math.min(percent, 100) / 100, barH - 3);
    }
}
