/*
 * Shows one achievement at a time: the achievement's icon, or a locked icon, sits in a row above
 * its wrapped description, and the form is titled with the achievement name. initStep loads 25
 * animations at step 3 and sets horizontal bounds at step 4, so both must run before
 * showAchievement, which sets the vertical layout and reads marker targets from the icon's frame
 * data. For achieved entries, update replays a marker animation at random targets with a countdown
 * between rounds, and paint draws it over the icon.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen extends BaseScreen {
   private BitmapFont titleFont;
   private BitmapFont bodyFont;
   private BitmapFont smallFont;
   private int smallFontHeight;
   private SaveData saveData;
   private int rowHeight;
   /**
    * Marker positions read from the icon's frame data, indexed by slot.
    */
   private int[] targetX;
   private int[] targetY;
   private int targetIndex;
   private int targetCount;
   /**
    * Countdown started once the marker animation ends; a new target is picked when it reaches
    * zero.
    */
   private int blinkTimer;
   private int textHeight;
   /**
    * Shown achievement; -1 until showAchievement runs.
    */
   private int selected;
   /**
    * False when the icon row does not fit, leaving only the text.
    */
   private boolean listVisible;
   /**
    * Icon, title and description resource ids for the 21 achievements, indexed alike.
    */
   private static final int[] iconIds = new int[]{1507354, 1507337, 1507351, 1507376, 1507344, 1507335, 1507360, 1507364, 1507359, 1507369, 1507363, 1507374, 1507353, 1507346, 1507358, 1507343, 1507355, 1507338, 1507361, 1507340, 1507371};
   private static final int[] titleIds = new int[]{327691, 327692, 327693, 327694, 327695, 327696, 327697, 327698, 327699, 327700, 327701, 327702, 327703, 327704, 327705, 327706, 327707, 327708, 327709, 327710, 327711};
   private static final int[] descIds = new int[]{327712, 327713, 327714, 327715, 327716, 327717, 327718, 327719, 327720, 327721, 327722, 327723, 327724, 327725, 327726, 327727, 327728, 327729, 327730, 327731, 327732};

   public LevelScreen(BitmapFont titleFont, BitmapFont bodyFont, BitmapFont smallFont, SaveData saveData) {
      this.titleFont = titleFont;
      this.bodyFont = bodyFont;
      this.smallFont = smallFont;
      titleFont.getHeight();
      bodyFont.getHeight();
      this.smallFontHeight = smallFont.getHeight();
      this.selected = -1;
      this.saveData = saveData;
   }

   public final void initStep(int step) {
      if (step == 3) {
         // Slots 0 to 20 hold one icon per achievement, 23 the marker and 24 the animation drawn
         // behind achieved icons.
         this.items = new Animation[25];
         this.items[21] = new Animation(ImageCache.loadSprite(1310741, true), true);
         this.items[22] = new Animation(ImageCache.loadSprite(1310744, true), true);
         this.rowHeight = 0;
         int index = 0;

         while(index < 21) {
            if (this.saveData.achieved[index]) {
               this.items[index] = new Animation(ImageCache.loadSprite(iconIds[index], true), false);
            } else {
               this.items[index] = new Animation(ImageCache.loadSprite(1572865, true), false);
            }

            // rowHeight ends as the height of the tallest of the 21 icons.
            if (this.rowHeight < this.items[index].getHeight()) {
               this.rowHeight = this.items[index].getHeight();
            }

            ++index;
         }

         this.items[23] = new Animation(ImageCache.loadSprite(1507331, true), false);
         this.items[24] = new Animation(ImageCache.loadSprite(1507330, true), true);
      } else if (step == 4) {
         // bounds: 0 text x, 1 text y, 2 text width, 3 text height, 4 icon centre x, 5 icon row
         // top.
         this.bounds = new int[6];
         this.buildForm();
         this.bounds[0] = this.hGap << 1;
         this.bounds[2] = this.width - (this.hGap << 2);
         this.bounds[4] = this.width / 2;
      }

   }

   protected final void onRefresh() {
      GameScreen2.showItem(5, 0);
   }

   public final void showAchievement(int index) {
      String description = GameScreen2.readString(descIds[index]);
      // The text is wrapped at the text width, so three lines of a 10-pixel font make textHeight
      // 30.
      this.textHeight = Menu.wrapText(description, this.smallFont, this.bounds[2]).length * this.smallFontHeight;
      this.showMessageSized(description, this.contentHeight - this.rowHeight - this.textHeight);
      this.bounds[5] = this.contentTop + this.vGap;
      this.bounds[3] = this.dialog.height;
      // With contentTop 20, vGap 4, rowHeight 30, contentHeight 200 and a 60-pixel box, the row
      // top is 24 and the box starts at 24 + 30 + (200 - 30 - 60) / 2 = 109.
      this.bounds[1] = this.bounds[5] + this.rowHeight + (this.contentHeight - this.rowHeight - this.bounds[3]) / 2;
      this.listVisible = true;
      // If the box would pass the bottom of the content area, the icon row is dropped and the box
      // shrinks to the text plus a vGap above and below, centred in the whole area.
      if (this.bounds[3] + this.bounds[1] > this.contentTop + this.contentHeight) {
         this.listVisible = false;
         this.clearItems();
         this.rowHeight = 0;
         this.bounds[5] = this.contentTop + this.vGap;
         this.bounds[3] = this.textHeight + (this.vGap << 1);
         this.bounds[1] = this.bounds[5] + this.rowHeight + (this.contentHeight - this.rowHeight - this.bounds[3]) / 2;
      }

      this.dismissDialog();
      this.showTextAt(description, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
      short[] frameData = this.items[index].getFrameData();
      int offset = this.items[index].getFrameOffset();
      // The first short at the frame offset is the number of targets.
      this.targetCount = frameData[offset++];
      this.targetX = null;
      this.targetY = null;
      this.targetX = new int[this.targetCount];
      this.targetY = new int[this.targetCount];

      // each entry holds a target slot, its x and y, and two values that are skipped
      for(int i = 0; i < this.targetCount; ++i) {
         short slot = frameData[offset++];
         // Target points are relative to the icon's centre, which sits at bounds[4] and half a row
         // below bounds[5].
         this.targetX[slot] = frameData[offset++] + this.bounds[4];
         this.targetY[slot] = frameData[offset++] + this.bounds[5] + this.rowHeight / 2;
         offset += 2;
      }

      this.selected = index;
      if (this.listVisible && this.saveData.achieved[this.selected]) {
         this.pickTarget();
      }

      this.form.setTitle(GameScreen2.readString(titleIds[index]), (Image)null, 3);
      this.form.setSize(this.width, this.height);
      this.repaint = true;
   }

   private void pickTarget() {
      // Picks a random target, restarts the marker animation and arms the countdown used once it
      // ends.
      this.targetIndex = Math.abs(MathUtil.nextRandom()) % this.targetCount;
      this.items[23].setFrame(0, 1, true);
      this.blinkTimer = 2000;
   }

   public final int update(int delta) {
      super.update(delta);
      if (this.listVisible && this.saveData.achieved[this.selected]) {
         this.items[23].advance(delta);
         this.items[24].advance(delta);
         // The countdown runs only after the marker finishes, so with delta 50 a new target comes
         // 40 updates later.
         if (this.items[23].isFinished()) {
            this.blinkTimer -= delta;
            if (this.blinkTimer <= 0) {
               this.pickTarget();
            }
         }
      }

      // Pending key 5 clears input and returns 51; otherwise the dialog is updated and 0 is
      // returned.
      if (this.pendingKey == 5) {
         this.resetKeys();
         return 51;
      } else {
         this.dialog.select(delta);
         return 0;
      }
   }

   public final void paint(Graphics g) {
      this.form.paint(g);
      this.dialog.paint(g);
      if (this.listVisible) {
         // The band is 6 vGap tall, centred on the icon row and 10 pixels wider than the screen on
         // each side.
         MenuScreen.drawFrame(g, -10, this.bounds[5] + this.rowHeight / 2 - this.vGap * 3, this.width + 20, this.vGap * 6, false);
         if (this.saveData.achieved[this.selected]) {
            this.items[24].paint(g, this.bounds[4], this.bounds[5] + this.rowHeight / 2);
         }

         this.items[this.selected].paint(g, this.bounds[4], this.bounds[5] + this.rowHeight / 2);
         if (!this.items[23].isFinished() && this.saveData.achieved[this.selected]) {
            this.items[23].paint(g, this.targetX[this.targetIndex], this.targetY[this.targetIndex]);
         }
      }

   }

   public final void onKey(int key, int type) {
      super.onKey(key, type);
      this.dialog.onKey(key, type);
   }
}
