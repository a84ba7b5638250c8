/*
 * Shows a framed summary of the static totalScore and rideCount over the base form. initStep step
 * 0 loads two uppercase captions and builds the form, and step 1 computes positions into bounds
 * that paint reads, so paint needs both steps to have run. update returns 48 when the pending key
 * is 1 or key bit 0x10 is set, and 0 otherwise.
 */
import javax.microedition.lcdui.Graphics;

public final class ScorePanel
extends BaseScreen {
    private BitmapFont bigFont;
    private BitmapFont smallFont;
    private BitmapFont mediumFont;
    private int bigFontHeight;
    private int smallFontHeight;
    private int mediumFontHeight;
    public static int totalScore;
    public static int rideCount;

    public ScorePanel(BitmapFont bigFont, BitmapFont smallFont, BitmapFont mediumFont) {
        this.bigFont = bigFont;
        this.smallFont = smallFont;
        this.mediumFont = mediumFont;
        this.bigFontHeight = this.bigFont.getHeight();
        this.smallFontHeight = this.smallFont.getHeight();
        this.mediumFontHeight = this.mediumFont.getHeight();
        this.titleId = 327733;
    }

    public final void initStep(int step) {
        if (step == 0) {
            this.texts = new String[2][];
            this.texts[0] = new String[1];
            this.texts[0][0] = GameScreen2.readString(327753).toUpperCase();
            this.texts[1] = new String[1];
            this.texts[1][0] = GameScreen2.readString(327754).toUpperCase();
            this.buildForm();
        } else if (step == 1) {
            // bounds holds the frame's x, y, width and height, followed by an x,y pair each for
            // the first caption, the score, the second caption and the ride count.
            this.bounds = new int[12];
            this.bounds[0] = 10;
            this.bounds[2] = this.width - 20;
            this.bounds[3] = this.bigFontHeight + (this.vGap << 1) + (this.smallFontHeight << 1) + this.mediumFontHeight;
            // A frame taller than the space above the soft-key line is cut to that space less 12;
            // the frame is then centred vertically within the space.
            if (this.bounds[3] > this.height - GameScreen2.getLineHeight()) {
                this.bounds[3] = this.height - GameScreen2.getLineHeight() - 12;
            }
            this.bounds[1] = (this.height - GameScreen2.getLineHeight() - this.bounds[3]) / 2;
            this.bounds[4] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth(this.texts[0][0])) / 2;
            this.bounds[5] = this.bounds[1] + this.vGap;
            // The score is centred as six widths of "0", the same count paint passes to
            // drawNumber.
            this.bounds[6] = this.bounds[0] + (this.bounds[2] - this.bigFont.stringWidth("0") * 6) / 2;
            this.bounds[7] = this.bounds[5] + this.smallFontHeight - this.vGap;
            this.bounds[8] = this.bounds[0] + (this.bounds[2] - this.mediumFont.stringWidth(this.texts[1][0])) / 2;
            // Each vertical position stacks on the previous one, adding that element's font height
            // and vGap where the layout has a gap.
            this.bounds[9] = this.bounds[7] + this.bigFontHeight + this.vGap;
            this.bounds[10] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth("00/00") / 2) / 2;
            this.bounds[11] = this.bounds[9] + this.mediumFontHeight;
            this.repaint = true;
        }
    }

    protected final void onRefresh() {
        GameScreen2.clearSoftKeys();
        GameScreen2.showItem(1, 0);
    }

    public final int update(int delta) {
        super.update(delta);
        if (this.pendingKey == 1 || (this.keys & 0x10) != 0) {
            return 48;
        }
        return 0;
    }

    public final void paint(Graphics graphics) {
        this.form.paint(graphics);
        MenuScreen.drawFrame(graphics, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], true);
        this.smallFont.drawString(graphics, this.texts[0][0], this.bounds[4], this.bounds[5], 20);
        this.drawNumber(graphics, this.bigFont, totalScore, 6, this.bounds[6], this.bounds[7], true);
        this.mediumFont.drawString(graphics, this.texts[1][0], this.bounds[8], this.bounds[9], 20);
        this.drawNumber(graphics, this.smallFont, rideCount, 2, this.bounds[10], this.bounds[11], true);
    }
}
