import javax.microedition.lcdui.Graphics;

public final class ScorePanel
extends BaseScreen {
    private BitmapFont bigFont;
    private BitmapFont smallFont;
    private BitmapFont mediumFont;
    private int bigFontHeight;
    private int smallFontHeight;
    private int mediumFontHeight;
    public static int firstBarIndex;
    public static int secondBarIndex;

    public ScorePanel(BitmapFont bitmapFont, BitmapFont bitmapFont2, BitmapFont bitmapFont3) {
        this.bigFont = bitmapFont;
        this.smallFont = bitmapFont2;
        this.mediumFont = bitmapFont3;
        this.bigFontHeight = this.bigFont.getHeight();
        this.smallFontHeight = this.smallFont.getHeight();
        this.mediumFontHeight = this.mediumFont.getHeight();
        this.titleId = 327733;
    }

    public final void initStep(int n) {
        if (n == 0) {
            ScorePanel scorePanel = this;
            scorePanel.texts = new String[2][];
            scorePanel.texts[0] = new String[1];
            scorePanel.texts[0][0] = GameScreen2.readString(327753).toUpperCase();
            scorePanel.texts[1] = new String[1];
            scorePanel.texts[1][0] = GameScreen2.readString(327754).toUpperCase();
            this.buildForm();
        } else if (n == 1) {
            ScorePanel scorePanel2 = this;
            scorePanel2.bounds = new int[12];
            scorePanel2.bounds[0] = 10;
            scorePanel2.bounds[2] = scorePanel2.width - 20;
            scorePanel2.bounds[3] = scorePanel2.bigFontHeight + (scorePanel2.vGap << 1) + (scorePanel2.smallFontHeight << 1) + scorePanel2.mediumFontHeight;
            if (scorePanel2.bounds[3] > scorePanel2.height - GameScreen2.getLineHeight()) {
                scorePanel2.bounds[3] = scorePanel2.height - GameScreen2.getLineHeight() - 12;
            }
            scorePanel2.bounds[1] = (scorePanel2.height - GameScreen2.getLineHeight() - scorePanel2.bounds[3]) / 2;
            scorePanel2.bounds[4] = scorePanel2.bounds[0] + (scorePanel2.bounds[2] - scorePanel2.smallFont.stringWidth(scorePanel2.texts[0][0])) / 2;
            scorePanel2.bounds[5] = scorePanel2.bounds[1] + scorePanel2.vGap;
            scorePanel2.bounds[6] = scorePanel2.bounds[0] + (scorePanel2.bounds[2] - scorePanel2.bigFont.stringWidth("0") * 6) / 2;
            scorePanel2.bounds[7] = scorePanel2.bounds[5] + scorePanel2.smallFontHeight - scorePanel2.vGap;
            scorePanel2.bounds[8] = scorePanel2.bounds[0] + (scorePanel2.bounds[2] - scorePanel2.mediumFont.stringWidth(scorePanel2.texts[1][0])) / 2;
            scorePanel2.bounds[9] = scorePanel2.bounds[7] + scorePanel2.bigFontHeight + scorePanel2.vGap;
            scorePanel2.bounds[10] = scorePanel2.bounds[0] + (scorePanel2.bounds[2] - scorePanel2.smallFont.stringWidth("00/00") / 2) / 2;
            scorePanel2.bounds[11] = scorePanel2.bounds[9] + scorePanel2.mediumFontHeight;
            this.repaint = true;
        }
    }

    protected final void onRefresh() {
        GameScreen2.clearSoftKeys();
        GameScreen2.showItem(1, 0);
    }

    public final int handleKey(int n) {
        super.handleKey(n);
        if (this.pendingKey == 1 || (this.keys & 0x10) != 0) {
            return 48;
        }
        return 0;
    }

    public final void paint(Graphics graphics) {
        this.form.paint(graphics);
        MenuScreen.drawFrame(graphics, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], true);
        this.smallFont.drawString(graphics, this.texts[0][0], this.bounds[4], this.bounds[5], 20);
        this.drawNumber(graphics, this.bigFont, firstBarIndex, 6, this.bounds[6], this.bounds[7], true);
        this.mediumFont.drawString(graphics, this.texts[1][0], this.bounds[8], this.bounds[9], 20);
        this.drawNumber(graphics, this.smallFont, secondBarIndex, 2, this.bounds[10], this.bounds[11], true);
    }
}
