/*
 * Shows the results of a ride: update() runs a state machine that first checks 21 achievements and
 * seven one-off notices against SaveData, then fills a score bar and gauge, awards up to three
 * medals with a blinking slot, opens the queued popups one at a time, and finally waits for a
 * confirm key. initStep must run steps 0, 1 and 2 in that order, because step 2 measures the
 * strings from step 0 and the sprites from step 1 to fill bounds. paint() only reads bounds and
 * the counters that update() moves. The public static fields are read as inputs, and the three
 * medal flags are also cleared here as each medal is awarded. reset() puts the screen back into
 * its checking state for the next ride.
 */
import javax.microedition.lcdui.Graphics;

public final class AchievementScreen extends BaseScreen {
   /**
    * TITLE_KEYS, BODY_KEYS and ICON_IDS are parallel tables: index i gives the popup title, body
    * and icon for achievement i, which matches unlockFlags[i] and progress.achieved[i].
    */
   private static final int[] TITLE_KEYS = new int[]{327691, 327692, 327693, 327694, 327695, 327696, 327697, 327698, 327699, 327700, 327701, 327702, 327703, 327704, 327705, 327706, 327707, 327708, 327709, 327710, 327711};
   private static final int[] BODY_KEYS = new int[]{327712, 327713, 327714, 327715, 327716, 327717, 327718, 327719, 327720, 327721, 327722, 327723, 327724, 327725, 327726, 327727, 327728, 327729, 327730, 327731, 327732};
   private static final int[] ICON_IDS = new int[]{1507354, 1507337, 1507351, 1507376, 1507344, 1507335, 1507360, 1507364, 1507359, 1507369, 1507363, 1507374, 1507353, 1507346, 1507358, 1507343, 1507355, 1507338, 1507361, 1507340, 1507371};
   /**
    * Starts at 4 in the constructor and in reset(), so the first update() after either one runs
    * the achievement checks before any animation.
    */
   private int state;
   private BitmapFont bigFont;
   private BitmapFont smallFont;
   private BitmapFont textFont;
   private int bigFontHeight;
   private int smallFontHeight;
   public static int rideScore;
   public static int shownBest;
   public static int totalScore;
   public static int levelId;
   public static int bestScore;
   /**
    * Each medal flag stays true until update() awards that medal; it is then set false and the
    * matching *Done field is set, and paint() uses that pair to tell an awarded medal from a
    * pending one.
    */
   public static boolean coinCombo;
   public static boolean ridersSafe;
   public static boolean perfectRide;
   private boolean coinComboDone;
   private boolean ridersSafeDone;
   private boolean perfectRideDone;
   /**
    * Copied from progress.revealedNew in refresh() and turned into messageFlags[2] by state 4.
    */
   private boolean hasNewUnlock;
   /**
    * Allocated with 21 entries in state 4, then cleared one entry per popup in state 2; reset()
    * sets it to null, so state 2 must not run before state 4.
    */
   private boolean[] unlockFlags;
   /**
    * Seven notice flags, set in state 4 and shown in index order after all achievement popups.
    */
   private boolean[] messageFlags;
   /**
    * The score value drawn as a number, counted from 0 up to rideScore during state 0.
    */
   private int barWidth;
   /**
    * The bonus amount counted up to bonusTotal during state 1.
    */
   private int barTarget;
   private int elapsed;
   /**
    * Width in pixels of the clip that reveals the filled gauge sprite; it is gaugeBase plus
    * gaugeBonus.
    */
   private int gaugeWidth;
   private int gaugeBase;
   private int gaugeBonus;
   private int sparkTimer;
   private SaveData progress;
   /**
    * Counters filled by countProgress() and compared against thresholds in state 4.
    */
   private int fiveCount;
   private int flagOneCount;
   private int flagTwoCount;
   private int flagFourCount;
   private int filledCells;
   /**
    * Set in initStep step 2; when true there is room above the panel for the banner and its title,
    * which paint() and the spark effects depend on.
    */
   public static boolean wideLayout;
   /**
    * phaseTimer times the 2000 ms given to each medal; blinkTimer flips blinkOn every 200 ms.
    */
   private int phaseTimer;
   private int blinkTimer;
   private int blinkOn;
   /**
    * Bonus added by coinCombo and ridersSafe, each worth half of one gauge segment in score units.
    */
   private int bonusTotal;

   /**
    * Caches both font heights because the layout in initStep step 2 is built from them.
    */
   public AchievementScreen(BitmapFont bigFont, BitmapFont smallFont, BitmapFont textFont, SaveData progress) {
      this.bigFont = bigFont;
      this.smallFont = smallFont;
      this.textFont = textFont;
      this.bigFontHeight = this.bigFont.getHeight();
      this.smallFontHeight = this.smallFont.getHeight();
      this.textFont.getHeight();
      this.state = 4;
      this.titleId = 327733;
      this.progress = progress;
   }

   /**
    * Step 0 reads the fixed labels, and texts[4] is filled by updateScoreText(). Step 1 loads the
    * sprites; only items[9] is created with the true flag, and it is the one advanced every frame
    * in state 1. Step 2 lays out bounds from both.
    */
   public final void initStep(int step) {
      if(step == 0) {
         this.texts = new String[5][];
         this.texts[0] = new String[1];
         this.texts[0][0] = GameScreen2.readString(327751);
         this.texts[1] = new String[1];
         this.texts[1][0] = GameScreen2.readString(327750);
         this.texts[2] = new String[1];
         this.texts[2][0] = GameScreen2.readString(327752);
         this.texts[3] = new String[1];
         this.texts[3][0] = GameScreen2.readString(327744);
         this.texts[4] = new String[1];
         this.updateScoreText();
      } else if(step == 1) {
         this.items = new Animation[10];
         this.items[0] = new Animation(ImageCache.loadSprite(1376292, true), false);
         this.items[1] = new Animation(ImageCache.loadSprite(1376295, true), false);
         this.items[2] = new Animation(ImageCache.loadSprite(1376296, true), false);
         this.items[3] = new Animation(ImageCache.loadSprite(1376291, true), false);
         this.items[4] = new Animation(ImageCache.loadSprite(1376289, true), false);
         this.items[5] = new Animation(ImageCache.loadSprite(1376290, true), false);
         this.items[6] = new Animation(ImageCache.loadSprite(1376287, true), false);
         this.items[7] = new Animation(ImageCache.loadSprite(1376293, true), false);
         this.items[8] = new Animation(ImageCache.loadSprite(1376297, true), false);
         this.items[9] = new Animation(ImageCache.loadSprite(1507330, true), true);
      } else if(step == 2) {
         // Clears the awarded-medal flags so that slots from a previous ride show empty.
         this.perfectRideDone = this.coinComboDone = this.ridersSafeDone = false;
         this.bounds = new int[25];
         this.bounds[0] = 10;
         this.bounds[2] = this.width - 20;
         // Height needed by the wide layout: one big-font line, two small-font lines, the gauge
         // sprite, a medal sprite and six gaps. If this exceeds contentHeight, the compact layout
         // is used with a height taken from the screen.
         this.bounds[3] = this.bigFontHeight + (this.smallFontHeight << 1) + this.items[4].getHeight() + this.items[1].getHeight() + this.vGap * 6;
         wideLayout = true;
         if(this.bounds[3] > this.contentHeight) {
            this.bounds[3] = this.height - GameScreen2.getLineHeight() - 12;
            wideLayout = false;
         }

         if(wideLayout) {
            int framedHeight;
            // The banner needs its sprite height plus two gaps above the panel. If panel and
            // banner together reach the area above the soft-key line, the banner is dropped, but
            // the positions below are still computed by this wide branch.
            if((framedHeight = this.bounds[3] + this.items[6].getHeight() + (this.vGap << 1)) >= this.height - GameScreen2.getLineHeight()) {
               wideLayout = false;
               this.bounds[1] = (this.height - GameScreen2.getLineHeight() - this.bounds[3]) / 2;
            } else {
               wideLayout = true;
               // Centers banner plus panel vertically, puts the panel just below the banner, then
               // shifts the banner anchor by its sprite's Y offset.
               this.bounds[23] = (this.height - GameScreen2.getLineHeight() - framedHeight) / 2;
               this.bounds[1] = this.bounds[23] + this.items[6].getHeight() + (this.vGap << 1);
               this.bounds[23] += this.items[6].getOffsetY();
            }

            this.bounds[22] = this.width / 2;
            // The label is centered in the panel, and the score number is centered using the width
            // of the sample text "00/00".
            this.bounds[4] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth(this.texts[3][0])) / 2;
            this.bounds[5] = this.bounds[1] + this.vGap;
            this.bounds[6] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth("00/00")) / 2;
            this.bounds[7] = this.bounds[5] + this.smallFontHeight - this.vGap;
            short[] frames = this.items[4].getFrameData();
            int first = this.items[4].getFrameOffset();
            // the visible bar width is stored four entries after the frame index
            this.bounds[12] = frames[first + 4];
            // Centers the gauge sprite horizontally and places it two gaps below the score line;
            // bounds[13] is its height.
            this.bounds[10] = (this.width - this.items[4].getWidth()) / 2;
            this.bounds[11] = this.bounds[7] + this.smallFontHeight + (this.vGap << 1);
            this.bounds[13] = this.items[4].getHeight();
            this.bounds[20] = this.items[1].getWidth();
            this.bounds[21] = this.items[1].getHeight();
            // Three medal slots, each bounds[20] wide with 5 px between them, centered in the
            // panel: with 20 px slots the row is 70 px, so in a 220 px panel at x 10 it starts at
            // 10 + 75 = 85, before the sprite's X offset.
            this.bounds[18] = this.bounds[0] + (this.bounds[2] - (this.bounds[20] * 3 + 5 * 2)) / 2 + this.items[1].getOffsetX();
            this.bounds[19] = this.bounds[11] + this.bounds[13] + (this.vGap << 1) + this.items[1].getOffsetY();
            // The best-score line sits centered below the medal row.
            this.bounds[8] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth(this.texts[4][0])) / 2;
            this.bounds[9] = this.bounds[19] + this.bounds[21] + this.vGap - this.items[1].getOffsetY();
         } else {
            this.bounds[1] = (this.height - GameScreen2.getLineHeight() - this.bounds[3]) / 2;
            // The compact layout puts label and number on one row: the label is moved left by half
            // the sample width, and the number starts right where the label ends.
            this.bounds[4] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth(this.texts[3][0])) / 2 - this.smallFont.stringWidth("00/00") / 2;
            this.bounds[5] = this.bounds[1] + this.vGap;
            this.bounds[6] = this.bounds[4] + this.smallFont.stringWidth(this.texts[3][0]);
            this.bounds[7] = this.bounds[5];
            this.bounds[15] = this.bounds[7] + this.smallFontHeight + (this.vGap << 1);
            this.bounds[17] = this.smallFontHeight;
            // Builds a gauge box five cells wide plus a 2 px border on each side, with the inner
            // area inset by 2 px. For example, a panel 120 high gives a cell of 140 / 7 = 20, a
            // box 104 wide and an inner width of 100.
            this.bounds[24] = (this.bounds[3] + 20) / 7;
            this.bounds[16] = this.bounds[24] * 5 + 2 * 2;
            this.bounds[14] = this.bounds[0] + (this.bounds[2] - this.bounds[16]) / 2;
            this.bounds[10] = this.bounds[14] + 2;
            this.bounds[11] = this.bounds[15] + 2;
            this.bounds[12] = this.bounds[16] - 4;
            this.bounds[13] = this.bounds[17] - 4;
            this.bounds[20] = this.items[1].getWidth();
            this.bounds[21] = this.items[1].getHeight();
            this.bounds[18] = this.bounds[0] + (this.bounds[2] - (this.bounds[20] * 3 + 5 * 2)) / 2 + this.items[1].getOffsetX();
            this.bounds[19] = this.bounds[11] + this.bounds[13] + (this.vGap << 1) + this.items[1].getOffsetY();
            this.bounds[8] = this.bounds[0] + (this.bounds[2] - this.smallFont.stringWidth(this.texts[4][0])) / 2;
            this.bounds[9] = this.bounds[19] + this.bounds[21] + (this.vGap << 1) - this.items[1].getOffsetY();
         }

         repaint = true;
         // Clears the bonus here as well as in reset(), because state 0 adds to it.
         this.bonusTotal = 0;
      }

   }

   /**
    * Pads shownBest to four digits after the label, so 7 becomes " 0007" and 42 becomes " 0042",
    * while 1234 is shown unpadded. It then recounts progress, so step 0 also fills the counters
    * used by state 4.
    */
   public final void updateScoreText() {
      if(shownBest < 10) {
         this.texts[4][0] = GameScreen2.readString(327749) + " 000" + shownBest;
      } else if(shownBest < 100) {
         this.texts[4][0] = GameScreen2.readString(327749) + " 00" + shownBest;
      } else if(shownBest < 1000) {
         this.texts[4][0] = GameScreen2.readString(327749) + " 0" + shownBest;
      } else {
         this.texts[4][0] = GameScreen2.readString(327749) + " " + shownBest;
      }

      this.countProgress();
   }

   /**
    * fiveCount is only counted while achievement 1 or the all-stars notice is still pending.
    * Otherwise it stays 0, which is harmless because both of its uses in state 4 are then already
    * blocked by their own flags.
    */
   private void countProgress() {
      this.fiveCount = 0;
      int cell;
      if(!this.progress.achieved[1] || !this.progress.allStarsNoticeShown) {
         for(cell = 0; cell < 99; ++cell) {
            if(this.progress.rideStars(cell) == 5) {
               ++this.fiveCount;
            }
         }
      }

      this.flagFourCount = this.flagOneCount = this.flagTwoCount = 0;

      // The three bits are counted independently, so one cell can add to more than one counter.
      for(cell = 0; cell < 99; ++cell) {
         if((this.progress.flags[cell] & 1) != 0) {
            ++this.flagOneCount;
         }

         if((this.progress.flags[cell] & 2) != 0) {
            ++this.flagTwoCount;
         }

         if((this.progress.flags[cell] & 4) != 0) {
            ++this.flagFourCount;
         }
      }

      this.filledCells = 0;

      // Counts marked entries in a 9 by 11 grid, which is up to 99 cells.
      for(cell = 0; cell < 9; ++cell) {
         for(int column = 0; column < 11; ++column) {
            if(this.progress.marked[cell][column]) {
               ++this.filledCells;
            }
         }
      }

   }

   /**
    * Key 14 is the skip key in states 0 and 1. Key 1 is the confirm key used in state 3 and to
    * close an open dialog. States 2 and 4 show no soft key.
    */
   protected final void onRefresh() {
      RankingScreen2.clearSoftKeys();
      if(this.dialog == null) {
         switch(this.state) {
         case 0:
            RankingScreen2.showSoftKey(14);
            break;
         case 1:
            RankingScreen2.showSoftKey(14);
            break;
         case 2:
         default:
            break;
         case 3:
            RankingScreen2.showSoftKey(1);
         }
      } else {
         RankingScreen2.showSoftKey(1);
      }

   }

   /**
    * Returns -3 from state 4, 27 when state 3 is confirmed, and 0 otherwise. While a dialog is
    * open, only the dialog is updated, and key 1 or key bit 16 closes it.
    */
   public final int update(int delta) {
      super.update(delta);
      if(this.dialog != null) {
         this.dialog.select(delta);
         if(this.pendingKey == 1 || (this.keys & 16) != 0) {
            this.dismissDialog();
            this.resetKeys();
         }

         return 0;
      } else {
         // The gauge is split into five segments: the ride score fills at most four of them when
         // it reaches selectedLevel * 100, and the bonus fills the fifth. For example, with a 100
         // px gauge the segment is 20 and fullWidth is 80; at level 3 with rideScore 150 the gauge
         // is 150 * 80 / 300 = 40 px.
         int segment = this.bounds[12] / 5;
         int fullWidth = segment << 2;
         int grown;
         // 4: check unlocks, 0: fill the score bar, 1: award medals, 2: show popups, 3: wait for confirm
         switch(this.state) {
         case 0:
            if(this.elapsed < 4000) {
               this.elapsed += delta;
               grown = this.barWidth;
               // Linear count-up over 4000 ms: with rideScore 800, after 1000 ms the bar shows
               // 200.
               this.barWidth = this.elapsed * rideScore / 4000;
               if(this.barWidth > rideScore) {
                  this.barWidth = rideScore;
               }

               if(this.barWidth < rideScore) {
                  // The amount gained this frame is taken off the rider's score counters, scaled
                  // by 4096 (shift by 12), so the in-game counter drains as the bar fills; both
                  // are clamped at 0.
                  grown = this.barWidth - grown;
                  int sparkX = GameScreen2.getScreenWidth() + GameController.stage.scoreX;
                  int sparkY = GameController.stage.scoreY;
                  this.sparkTimer += delta;
                  // A spark is sent every 200 ms, and only in the wide layout. Its life is derived
                  // from the time left in the 4000 ms fill plus 500.
                  if(this.sparkTimer >= 200 && wideLayout) {
                     int life = MathUtil.nextNoise(4000 - this.elapsed - 500) + 500;
                     World.sendEffect(World.createEffect(2, sparkX, sparkY, 4), this.bounds[6], this.bounds[7], life);
                     this.sparkTimer = 0;
                  }

                  GameController.rider.targetScore -= grown << 12;
                  GameController.rider.displayScore -= grown << 12;
                  if(GameController.rider.targetScore < 0) {
                     GameController.rider.targetScore = 0;
                     GameController.rider.displayScore = 0;
                  }

                  // Guards against division by zero when no level is selected.
                  if(GameController.selectedLevel != 0) {
                     this.gaugeWidth = this.barWidth * fullWidth / (GameController.selectedLevel * 100);
                  }
               }
            }

            // State 0 ends on key 14, on key bit 16, or once 4000 ms have passed.
            if(this.pendingKey != 14 && (this.keys & 16) == 0 && this.elapsed < 4000) {
               break;
            }

            // Snaps to the final values, so a skip leaves the same bar and gauge as a finished
            // animation.
            this.state = 1;
            this.barWidth = rideScore;
            this.elapsed = 0;
            if(GameController.selectedLevel == 0) {
               this.gaugeWidth = 0;
            } else {
               this.gaugeWidth = this.barWidth * fullWidth / (GameController.selectedLevel * 100);
            }

            this.gaugeBase = this.gaugeWidth;
            this.barTarget = this.barWidth;
            // One fifth of the level target. coinCombo and ridersSafe each add half of it, and
            // perfectRide adds nothing: at level 3 the step is 60, so both together add 60.
            int bonusStep = GameController.selectedLevel * 100 / 5;
            if(coinCombo) {
               this.bonusTotal += bonusStep / 2;
            }

            if(ridersSafe) {
               this.bonusTotal += bonusStep / 2;
            }

            repaint = true;
            break;
         case 1:
            this.items[9].advance(delta);
            // When no medal is pending, the bonus is applied in full and the popups start. This
            // branch is also reached on the frame after the last medal has been awarded by timer.
            if(!coinCombo && !ridersSafe && !perfectRide) {
               this.barTarget = this.bonusTotal;
               if(GameController.selectedLevel == 0) {
                  this.gaugeBonus = 0;
               } else {
                  this.gaugeBonus = this.barTarget * segment / (GameController.selectedLevel * 100 / 5);
               }

               this.gaugeWidth = this.gaugeBonus + this.gaugeBase;
               this.state = 2;
            } else {
               this.phaseTimer += delta;
               this.blinkTimer += delta;
               this.elapsed += delta;
               // Counts the bonus up over 4000 ms, using the elapsed value reset to 0 when state 0
               // ended. The bonus gauge is barTarget * segment / step, so a full bonus of 60 at
               // step 60 adds one 20 px segment.
               this.barTarget = this.elapsed * this.bonusTotal / 4000;
               if(this.barTarget > this.bonusTotal) {
                  this.barTarget = this.bonusTotal;
               }

               if(this.barTarget < this.bonusTotal) {
                  if(GameController.selectedLevel == 0) {
                     this.gaugeBonus = 0;
                  } else {
                     this.gaugeBonus = this.barTarget * segment / (GameController.selectedLevel * 100 / 5);
                  }

                  this.gaugeWidth = this.gaugeBonus + this.gaugeBase;
               }

               if(this.blinkTimer >= 200) {
                  this.blinkTimer = 0;
                  this.blinkOn = this.blinkOn == 0 ? 1 : 0;
               }

               // Every 2000 ms the next pending medal is awarded, in the order coin combo, riders
               // safe, perfect ride.
               if(this.phaseTimer > 2000) {
                  if(coinCombo) {
                     coinCombo = false;
                     this.coinComboDone = true;
                  } else if(ridersSafe) {
                     ridersSafe = false;
                     this.ridersSafeDone = true;
                  } else if(perfectRide) {
                     perfectRide = false;
                     this.perfectRideDone = true;
                  }

                  this.phaseTimer = 0;
                  // blinkOn is set to 1 so the next medal starts visible.
                  this.blinkOn = 1;
               }
            }

            if(this.pendingKey != 14 && (this.keys & 16) == 0) {
               break;
            }

            // A skip awards all remaining medals at once.
            if(coinCombo) {
               coinCombo = false;
               this.coinComboDone = true;
            }

            if(ridersSafe) {
               ridersSafe = false;
               this.ridersSafeDone = true;
            }

            if(perfectRide) {
               perfectRide = false;
               this.perfectRideDone = true;
            }

            this.state = 2;
            this.barTarget = this.bonusTotal;
            if(GameController.selectedLevel == 0) {
               this.gaugeBonus = 0;
            } else {
               this.gaugeBonus = this.barTarget * segment / (GameController.selectedLevel * 100 / 5);
            }

            this.gaugeWidth = this.gaugeBonus + this.gaugeBase;
            // Keys are cleared so that the skip press is not read again by state 2 or by a dialog.
            this.resetKeys();
            this.blinkOn = 1;
            break;
         case 2:
            // one popup per call until none is left
            for(int index = 0; index < 21; ++index) {
               if(this.unlockFlags[index]) {
                  this.showIconMessage(GameScreen2.readString(TITLE_KEYS[index]), GameScreen2.readString(BODY_KEYS[index]), ICON_IDS[index]);
                  this.unlockFlags[index] = false;
                  return 0;
               }
            }

            // After the achievements, the seven notices follow in fixed order, each using a
            // different dialog form.
            if(this.messageFlags[0]) {
               this.showIconMessage(GameScreen2.readString(327739) + " - " + GameScreen2.readString(327747), GameScreen2.readString(327738), 1441799);
               this.messageFlags[0] = false;
               return 0;
            }

            if(this.messageFlags[1]) {
               this.showIconMessage(GameScreen2.readString(327739) + " - " + GameScreen2.readString(327748), GameScreen2.readString(327738), 1376301);
               this.messageFlags[1] = false;
               return 0;
            }

            if(this.messageFlags[2]) {
               this.showMessage(GameScreen2.readString(327755));
               this.messageFlags[2] = false;
               return 0;
            }

            if(this.messageFlags[3]) {
               this.showMessages(new String[]{GameScreen2.readString(327741), GameScreen2.readString(327743)});
               this.messageFlags[3] = false;
               return 0;
            }

            if(this.messageFlags[4]) {
               this.showMessages(new String[]{GameScreen2.readString(327741), GameScreen2.readString(327742)});
               this.messageFlags[4] = false;
               return 0;
            }

            if(this.messageFlags[5]) {
               this.showTitledMessage(GameScreen2.readString(262155), GameScreen2.readString(262156));
               this.messageFlags[5] = false;
               return 0;
            }

            if(this.messageFlags[6]) {
               this.showMessage(GameScreen2.readString(262158));
               this.messageFlags[6] = false;
               return 0;
            }

            // Reached only when every flag is false, so the confirm wait starts after the last
            // popup is closed.
            repaint = true;
            this.state = 3;
            break;
         case 3:
            // Waits for key 1 or key bit 16.
            if(this.pendingKey != 1 && (this.keys & 16) == 0) {
               break;
            }

            this.resetKeys();
            return 27;
         case 4:
            // Each achievement is tested only while not yet earned, and the one assignment marks
            // it both in the save data and for a popup. Achievements 6 and 7 share magnetCount
            // with thresholds 20 and 80, so a single visit can unlock both.
            this.unlockFlags = new boolean[21];
            if(!this.progress.achieved[0] && this.progress.rideStars(levelId) == 5) {
               this.unlockFlags[0] = this.progress.achieved[0] = true;
            }

            if(!this.progress.achieved[1] && this.fiveCount >= 20) {
               this.unlockFlags[1] = this.progress.achieved[1] = true;
            }

            if(!this.progress.achieved[2] && this.progress.turboCount >= 10) {
               this.unlockFlags[2] = this.progress.achieved[2] = true;
            }

            if(!this.progress.achieved[3] && this.progress.safetyBarCount >= 30) {
               this.unlockFlags[3] = this.progress.achieved[3] = true;
            }

            if(!this.progress.achieved[4] && this.progress.multiplierCount >= 20) {
               this.unlockFlags[4] = this.progress.achieved[4] = true;
            }

            if(!this.progress.achieved[5] && this.progress.lowGravityCount >= 5) {
               this.unlockFlags[5] = this.progress.achieved[5] = true;
            }

            if(!this.progress.achieved[6] && this.progress.magnetCount >= 20) {
               this.unlockFlags[6] = this.progress.achieved[6] = true;
            }

            if(!this.progress.achieved[7] && this.progress.magnetCount >= 80) {
               this.unlockFlags[7] = this.progress.achieved[7] = true;
            }

            if(!this.progress.achieved[8] && this.flagOneCount >= 3) {
               this.unlockFlags[8] = this.progress.achieved[8] = true;
            }

            if(!this.progress.achieved[9] && this.flagTwoCount >= 5) {
               this.unlockFlags[9] = this.progress.achieved[9] = true;
            }

            // Needs bit 4 on all 99 cells.
            if(!this.progress.achieved[10] && this.flagFourCount == 99) {
               this.unlockFlags[10] = this.progress.achieved[10] = true;
            }

            if(!this.progress.achieved[11] && bestScore >= 650) {
               this.unlockFlags[11] = this.progress.achieved[11] = true;
            }

            if(!this.progress.achieved[12] && rideScore >= 1000) {
               this.unlockFlags[12] = this.progress.achieved[12] = true;
            }

            if(!this.progress.achieved[13] && totalScore > 40000) {
               this.unlockFlags[13] = this.progress.achieved[13] = true;
            }

            if(!this.progress.achieved[14] && totalScore >= SaveData.SCORE_TABLE[0]) {
               this.unlockFlags[14] = this.progress.achieved[14] = true;
            }

            if(!this.progress.achieved[15] && levelId == 49) {
               this.unlockFlags[15] = this.progress.achieved[15] = true;
            }

            if(!this.progress.achieved[16] && levelId == 98) {
               this.unlockFlags[16] = this.progress.achieved[16] = true;
            }

            // Requires the value to be exactly 7. Bits 2 and 4 are set further down in this same
            // state, so a bit added on this visit only counts on a later visit.
            if(!this.progress.achieved[17] && this.progress.unlockedCoasters == 7) {
               this.unlockFlags[17] = this.progress.achieved[17] = true;
            }

            if(!this.progress.achieved[18] && this.filledCells >= 10) {
               this.unlockFlags[18] = this.progress.achieved[18] = true;
            }

            if(!this.progress.achieved[19] && this.progress.distance >= 25000) {
               this.unlockFlags[19] = this.progress.achieved[19] = true;
            }

            if(!this.progress.achieved[20] && this.progress.elapsedMs >= 7200000) {
               this.unlockFlags[20] = this.progress.achieved[20] = true;
            }

            this.messageFlags = new boolean[7];
            // Each of these two notices is shown once, when its level is reached while its bit is
            // still clear.
            if((this.progress.unlockedCoasters & 2) == 0 && levelId == 21) {
               this.progress.unlockedCoasters |= 2;
               this.messageFlags[0] = true;
            }

            if((this.progress.unlockedCoasters & 4) == 0 && levelId == 54) {
               this.progress.unlockedCoasters |= 4;
               this.messageFlags[1] = true;
            }

            if(this.hasNewUnlock) {
               this.hasNewUnlock = false;
               this.messageFlags[2] = true;
            }

            // Both notices depend on the same opened entry but have separate shown flags, so
            // normally both are queued on the same visit.
            if(this.progress.opened[1][0] && !this.progress.challengeNoticeShown) {
               this.progress.challengeNoticeShown = true;
               this.messageFlags[3] = true;
            }

            if(this.progress.opened[1][0] && !this.progress.multiplayerNoticeShown) {
               this.progress.multiplayerNoticeShown = true;
               this.messageFlags[4] = true;
            }

            if(GameController2.currentLevel == 98 && !this.progress.allRidesNoticeShown) {
               this.progress.allRidesNoticeShown = true;
               this.messageFlags[5] = true;
            }

            // Uses GameController2.currentLevel rather than levelId, and needs every one of the 99
            // rides to have five stars.
            if(GameController2.currentLevel == 98 && this.fiveCount >= 99 && !this.progress.allStarsNoticeShown) {
               this.progress.allStarsNoticeShown = true;
               this.messageFlags[6] = true;
            }

            repaint = true;
            this.state = 0;
            // Goes to state 0 for the next update.
            return -3;
         default:
            break;
         }

         // Keys are cleared on every frame that ends here, so a press only counts on the frame it
         // arrives.
         this.resetKeys();
         return 0;
      }
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, this.width, this.height);
      // Drawing order matters: panel frame, texts, gauge background, then the clipped gauge fill,
      // the medals, and the dialog on top.
      MenuScreen.drawFrame(g, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3], true);
      this.smallFont.drawString(g, this.texts[3][0], this.bounds[4], this.bounds[5], 20);
      drawNumber(g, this.bigFont, this.barWidth, 4, this.bounds[6], this.bounds[7], false);
      this.smallFont.drawString(g, this.texts[4][0], this.bounds[8], this.bounds[9], 20);
      // Centers the visible bar width inside the sprite. The fill is then drawn through a clip
      // gaugeWidth wide, so only the earned part shows.
      int offset = (this.items[4].getWidth() - this.bounds[12]) / 2;
      this.items[5].paint(g, this.bounds[10], this.bounds[11]);
      g.setClip(this.bounds[10] + offset, this.bounds[11], this.gaugeWidth, this.bounds[13]);
      this.items[4].paint(g, this.bounds[10], this.bounds[11]);
      // Restores the full-screen clip before the remaining drawing.
      g.setClip(0, 0, this.width, this.height);
      if(this.state == 0) {
         World.paintOverlay(g, 4);
      }

      offset = this.bounds[18];

      int index;
      // A slot shows its medal only after it has been awarded and its flag cleared; otherwise it
      // shows the empty sprite items[0]. The X position advances by the slot width plus 5 px.
      for(index = 0; index < 3; ++index) {
         if(this.coinComboDone && index == 0 && !coinCombo) {
            this.items[1].paint(g, offset, this.bounds[19]);
         } else if(this.ridersSafeDone && index == 1 && !ridersSafe) {
            this.items[2].paint(g, offset, this.bounds[19]);
         } else if(this.perfectRideDone && index == 2 && !perfectRide) {
            this.items[3].paint(g, offset, this.bounds[19]);
         } else {
            this.items[0].paint(g, offset, this.bounds[19]);
         }

         offset += this.bounds[20] + 5;
      }

      // Only one medal can be pending at a time, so its slot blinks between the medal and the
      // empty sprite. In the wide layout the banner is drawn with the title centered on its
      // anchor. In state 3 only the perfect ride branch can still match, through perfectRideDone.
      if(this.state == 1 || this.state == 3) {
         offset = this.bounds[20] + 5;
         if(coinCombo) {
            if(wideLayout) {
               this.items[9].paint(g, this.bounds[22], this.bounds[23]);
               this.items[6].paint(g, this.bounds[22], this.bounds[23]);
            }

            if(this.blinkOn == 1) {
               this.items[1].paint(g, this.bounds[18], this.bounds[19]);
               if(wideLayout) {
                  index = (this.width - this.bigFont.stringWidth(this.texts[0][0])) / 2;
                  this.bigFont.drawString(g, this.texts[0][0], index, this.bounds[23] - this.bigFontHeight / 2, 20);
               }
            } else {
               this.items[0].paint(g, this.bounds[18], this.bounds[19]);
            }
         } else if(ridersSafe) {
            if(wideLayout) {
               this.items[9].paint(g, this.bounds[22], this.bounds[23]);
               this.items[7].paint(g, this.bounds[22], this.bounds[23]);
            }

            if(this.blinkOn == 1) {
               this.items[2].paint(g, this.bounds[18] + offset, this.bounds[19]);
               if(wideLayout) {
                  index = (this.width - this.bigFont.stringWidth(this.texts[1][0])) / 2;
                  this.bigFont.drawString(g, this.texts[1][0], index, this.bounds[23] - this.bigFontHeight / 2, 20);
               }
            } else {
               this.items[0].paint(g, this.bounds[18] + offset, this.bounds[19]);
            }
         } else if(perfectRide || this.perfectRideDone) {
            if(wideLayout) {
               this.items[9].paint(g, this.bounds[22], this.bounds[23]);
               this.items[8].paint(g, this.bounds[22], this.bounds[23]);
            }

            if(this.blinkOn == 1) {
               this.items[3].paint(g, this.bounds[18] + (offset << 1), this.bounds[19]);
               if(wideLayout) {
                  index = (this.width - this.bigFont.stringWidth(this.texts[2][0])) / 2;
                  this.bigFont.drawString(g, this.texts[2][0], index, this.bounds[23] - this.bigFontHeight / 2, 20);
               }
            } else {
               this.items[0].paint(g, this.bounds[18] + (offset << 1), this.bounds[19]);
            }
         }
      }

      // Drawn last so the dialog covers the panel.
      if(this.dialog != null) {
         this.dialog.paint(g);
      }

   }

   /**
    * The open dialog gets the key first, then the base class records it for update().
    */
   public final void onKey(int key, int type) {
      if(this.dialog != null) {
         this.dialog.onKey(key, type);
      }

      super.onKey(key, type);
   }

   /**
    * Clears the medal inputs, the animation counters and the popup queues, and returns to state 4.
    * rideScore, levelId and the other inputs are left untouched.
    */
   public final void reset() {
      perfectRide = false;
      coinCombo = false;
      ridersSafe = false;
      this.barWidth = this.barTarget = this.elapsed = this.gaugeWidth = this.gaugeBase = 0;
      this.gaugeBonus = 0;
      this.perfectRideDone = this.coinComboDone = this.ridersSafeDone = false;
      this.state = 4;
      this.unlockFlags = null;
      this.messageFlags = null;
      this.bonusTotal = 0;
   }

   /**
    * Copies progress.revealedNew; state 4 turns it into a notice at most once per check.
    */
   public final void refresh() {
      super.refresh();
      this.hasNewUnlock = this.progress.revealedNew;
   }
}
