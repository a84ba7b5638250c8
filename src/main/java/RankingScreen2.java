import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Ranking helpers (static methods and shared state).
 */
public abstract class RankingScreen2 implements Screen {

    /** Title font */
    public static BitmapFont titleFont;

    /** Small font */
    public static BitmapFont smallFont;

    /** Score (static field). */
    public static int currentState;

    /** Text font */
    public static BitmapFont textFont;

    /**
     * Keeps the three fonts and preloads a system font.
     */
    public static void setFonts(BitmapFont titleFont, BitmapFont smallFont, BitmapFont textFont) {
        RankingScreen2.titleFont = titleFont;
        RankingScreen2.smallFont = smallFont;
        RankingScreen2.textFont = textFont;
        Font.getFont(32, 1, 8);
    }

    /** Current tipIndex */
    public static int tipIndex;

    /** Saved games */
    public static SaveData[] records = new SaveData[1];

    /** Index of the current saved game */
    public static int recordIndex;

    /** Number of saved games */
    public static int playerCount;

    /**
     * Fills the menu with the high currentState table, the player's currentState sorted in.
     *
     * @param screen the menu to fill
     */
    public static void showRankings(Menu screen) {
        String[] names = new String[10];
        String[] ranks = new String[10];
        names[0] = GameScreen2.readString(262162);
        names[1] = GameScreen2.readString(262163);
        names[2] = GameScreen2.readString(262164);
        names[3] = GameScreen2.readString(262165);
        names[4] = GameScreen2.readString(262166);
        names[5] = GameScreen2.readString(262167);
        names[6] = GameScreen2.readString(262168);
        names[7] = GameScreen2.readString(262169);
        names[8] = GameScreen2.readString(262170);
        names[9] = GameScreen2.readString(262171);

        // recordIndex must point to a non-null entry of records.
        int userScore = records[recordIndex].totalScore();

        // scores as text, the last one is the player's currentState
        ranks[0] = new StringBuffer().append(SaveData.SCORE_TABLE[0]).append("").toString();
        ranks[1] = new StringBuffer().append(SaveData.SCORE_TABLE[1]).append("").toString();
        ranks[2] = new StringBuffer().append(SaveData.SCORE_TABLE[2]).append("").toString();
        ranks[3] = new StringBuffer().append(SaveData.SCORE_TABLE[3]).append("").toString();
        ranks[4] = new StringBuffer().append(SaveData.SCORE_TABLE[4]).append("").toString();
        ranks[5] = new StringBuffer().append(SaveData.SCORE_TABLE[5]).append("").toString();
        ranks[6] = new StringBuffer().append(SaveData.SCORE_TABLE[6]).append("").toString();
        ranks[7] = new StringBuffer().append(SaveData.SCORE_TABLE[7]).append("").toString();
        ranks[8] = new StringBuffer().append(SaveData.SCORE_TABLE[8]).append("").toString();
        // The player's score takes the last slot, so table entry 9 is never shown.
        ranks[9] = new StringBuffer().append(userScore).append("").toString();

        // one bubble pass moves the player's currentState to its place and keeps its tipIndex
        int[] sorted = new int[10];
        for (int i = 0; i < 10; i++) {
            sorted[i] = SaveData.SCORE_TABLE[i];
        }
        // The name in slot 9 stays paired with the player's score and moves with it.
        sorted[9] = userScore;

        int playerIndex = 9;
        for (int i = 9; i >= 1; i--) {
            // Only the player's entry moves up, so the table must already be sorted in descending
            // order. Because the test is >=, the player goes above an equal score. For example,
            // with 500, 400 and a player score of 450, the player moves above 400 and stops below
            // 500.
            if (playerIndex == i && sorted[i] >= sorted[i - 1]) {
                playerIndex = i - 1;
                // swap
                int tmp = sorted[i - 1];
                sorted[i - 1] = sorted[i];
                sorted[i] = tmp;

                String nTmp = names[i - 1];
                names[i - 1] = names[i];
                names[i] = nTmp;

                String sTmp = ranks[i - 1];
                ranks[i - 1] = ranks[i];
                ranks[i] = sTmp;
            }
        }

        // build the high currentState menu
        screen.init(1, 10, 3);
        screen.setTitle(GameScreen2.readString(79), (Image) null, 3);
        for (int i = 0; i < 10; i++) {
            // The numbers come from sorted, not ranks.
            screen.setRow(i, new int[]{14, 56, 30}, new int[]{6, 2, 6},
                    new String[]{
                            new StringBuffer().append(i + 1).append(".").toString(),
                            new StringBuffer().append("").append(names[i]).toString(),
                            new StringBuffer().append(sorted[i]).append("").toString()
                    }, null);
        }
        screen.softKeys[1] = 5;
        // Highlights the row where the player's score ended up.
        screen.setSelected(playerIndex);
        screen.setSize(screen.width, screen.height);
        screen.updateMode = 1;
        screen.select(0);
        screen.updateMode = 0;
    }

    /**
     * Shows a soft key item.
     *
     * @param item soft key item id
     */
    public static void showSoftKey(int item) {
        GameScreen2.showItem(item, 0);
    }

    /**
     * Clears the soft key labels.
     */
    public static void clearSoftKeys() {
        GameScreen2.clearSoftKeys();
    }
}
