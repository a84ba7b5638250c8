/*
 * Runs a table-driven flow of screens from one binary resource. The constructor parses a header of
 * command targets and per-entry groups and offsets, where entries are numbered objects first
 * (menus built on demand), then sequences (lists of follow-on commands), then pairs (two-way
 * branches). In update, a state that differs from cursor starts a transition that loads style
 * steps and then menu steps one frame at a time before finish installs the entry. Commands from
 * the screen, the menu or soft keys go through applyCommand into a new state, and a history stack
 * of entries lets back moves restore a menu's saved selection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
   Screen screen;
   byte[] data;
   /**
    * Maps a command index to the entry it leads to; -1 means the command only runs its screen
    * action without changing state.
    */
   private short[] commandTargets;
   /**
    * Byte offset of each entry's record in data, indexed like groups.
    */
   short[] offsets;
   /**
    * Style group of each entry; 255 keeps whatever group is already loaded.
    */
   byte[] groups;
   /**
    * Entry currently shown; -1 until the first transition finishes.
    */
   int cursor = -1;
   /**
    * Entry requested next; update starts a transition whenever it differs from cursor.
    */
   int state = -1;
   Menu menu;
   /**
    * Commands the -2 code follows, using only the first: a sequence's contents, or a menu's
    * default command.
    */
   short[] next;
   /**
    * Commands for the left and right soft keys of the current menu, in the signed encoding.
    */
   short[] softKeyCommands;
   Menu[] objects;
   short[][] objectData;
   short[][] sequences;
   short[][] pairs;
   int objectCount;
   int sequenceBase;
   int sequenceCount;
   int pairBase;
   /**
    * Set by a forward move so finish leaves the new menu at its default selection; cleared on a
    * back move so the saved selection returns.
    */
   boolean active;
   /**
    * True only while a menu is shown, so only moves away from menus are pushed on history.
    */
   boolean trackHistory;
   /**
    * Stack of entries to go back to, sized to the total entry count.
    */
   short[] history;
   int historySize;
   boolean loading;
   int progress;
   int total;
   int styleSteps;
   int menuSteps;
   /**
    * Percentage of the loading bar given to the menu phase; the style phase fills the rest.
    */
   int weight;
   boolean menuPhase;
   short[] extraIds;
   /**
    * Last selected item per menu entry, written when a command leaves that menu.
    */
   byte[] savedSelections;

   public Level(int id, Screen screen) {
      this.load(id, screen);
   }

   private void load(int id, Screen screen) {
      this.screen = screen;
      byte[] bytes = GameScreen2.loadData(id);
      this.data = bytes;
      int idCount = bytes[0] & 255;
      // Byte 0 holds the command count and byte 1 is not read; the command table starts at byte 2
      // with two big-endian bytes per command.
      int pos = 2;
      this.commandTargets = new short[idCount];

      for(int n = 0; n < idCount; ++n) {
         this.commandTargets[n] = (short)((bytes[pos++] & 255) << 8 | bytes[pos++] & 255);
      }

      // one byte between the id table and the section counts is skipped
      ++pos;
      this.objectCount = bytes[pos++] & 255;
      this.sequenceBase = this.objectCount;
      this.sequenceCount = bytes[pos++] & 255;
      // With 3 objects and 2 sequences, the sequences are entries 3 and 4 and pairs start at 5.
      this.pairBase = this.sequenceBase + this.sequenceCount;
      int pairCount = bytes[pos++] & 255;
      int entryCount = this.objectCount + this.sequenceCount + pairCount;
      this.groups = new byte[entryCount];

      for(int n = 0; n < entryCount; ++n) {
         this.groups[n] = bytes[pos++];
      }

      this.offsets = new short[entryCount];

      for(int n = 0; n < entryCount; ++n) {
         this.offsets[n] = (short)((bytes[pos++] & 255) << 8 | bytes[pos++] & 255);
      }

      // The byte after the offset table names the first entry to enter; pos is not advanced
      // because nothing more is read from the header.
      this.state = bytes[pos] & 255;
      this.objects = new Menu[this.objectCount];
      this.objectData = new short[this.objectCount][];
      this.sequences = new short[this.sequenceCount][];
      this.pairs = new short[pairCount][];
      this.savedSelections = new byte[this.objectCount];
      // Sequences and pairs are decoded now, while object menus are built only when entered, in
      // finish.
      int index = this.objectCount;

      for(int n = 0; n < this.sequenceCount; ++n) {
         this.readSequence(index);
         ++index;
      }

      for(int n = 0; n < pairCount; ++n) {
         this.readPair(index);
         ++index;
      }

      this.history = new short[this.objectCount + pairCount + this.sequenceCount];
      this.historySize = 0;
      this.trackHistory = false;
   }

   /**
    * Objects occupy the lowest indexes, ahead of sequences and pairs.
    */
   final boolean isObject(int index) {
      boolean result;
      if (index < this.objectCount) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Reads count five-byte records, a big-endian resource id then a kind byte, and returns the
    * position after them, so count 2 consumes 10 bytes. Both outputs are nulled first because
    * callers reuse the same holder arrays. If any kind is 2 or 3, all ids become one Animation;
    * otherwise kinds 0 and 1 become images and other kinds leave null slots. When every id is -1,
    * nothing is loaded.
    */
   static int loadImages(byte[] bytes, int pos, int count, Image[][] imagesOut, Animation[] animationOut) {
      imagesOut[0] = null;
      animationOut[0] = null;
      int[] resourceIds = new int[count];
      byte[] kinds = new byte[count];
      boolean animated = false;
      boolean present = false;

      for(int n = 0; n < count; ++n) {
         resourceIds[n] = (bytes[pos++] & 255) << 24 | (bytes[pos++] & 255) << 16 | (bytes[pos++] & 255) << 8 | bytes[pos++] & 255;
         present |= resourceIds[n] != -1;
         kinds[n] = bytes[pos++];
         animated |= kinds[n] == 2 || kinds[n] == 3;
      }

      if (present) {
         if (animated) {
            animationOut[0] = new Animation(ImageCache.loadSprites(resourceIds, false), true);
         } else {
            imagesOut[0] = new Image[count];

            for(int n = 0; n < count; ++n) {
               Image image = null;
               if (kinds[n] == 0) {
                  image = GameScreen2.getImage(resourceIds[n]);
               } else if (kinds[n] == 1) {
                  image = ImageCache.createImage(resourceIds[n], 0, 1024);
               }

               imagesOut[0][n] = image;
            }
         }
      }

      return pos;
   }

   /**
    * Decodes a length-prefixed list of byte values, turning 255 into -1; because sequenceBase
    * equals objectCount, the offset index equals index.
    */
   final void readSequence(int index) {
      byte[] bytes = this.data;
      int pos = this.offsets[this.objectCount + (index - this.sequenceBase)];
      int length;
      short[] sequence = new short[length = bytes[pos++] & 255];

      for(int n = 0; n < length; ++n) {
         sequence[n] = (short)(bytes[pos++] & 255);
         if (sequence[n] == 255) {
            sequence[n] = -1;
         }
      }

      this.sequences[index - this.sequenceBase] = sequence;
   }

   /**
    * Decodes a pair's two targets, the one used when enabled first, with 255 turning into -1.
    */
   final void readPair(int index) {
      byte[] bytes = this.data;
      int pos = this.offsets[this.objectCount + this.sequenceCount + (index - this.pairBase)];
      short[] pair;
      (pair = new short[2])[0] = (short)(bytes[pos++] & 255);
      pair[1] = (short)(bytes[pos] & 255);
      if (pair[0] == 255) {
         pair[0] = -1;
      }

      if (pair[1] == 255) {
         pair[1] = -1;
      }

      this.pairs[index - this.pairBase] = pair;
   }

   /**
    * -1 does nothing, -2 follows next[0], -3 pops history into state, and a non-negative command
    * changes state through commandTargets and then runs its screen action even when it has no
    * target.
    */
   final void applyCommand(int command) {
      short previous = -1;
      if (this.historySize > 0) {
         // previous is the entry a back move would return to.
         previous = this.history[this.historySize - 1];
      }

      if (command != -1) {
         if (command == -2) {
            // With no continuation, -2 falls through and does nothing, because it is negative.
            if (this.next != null && this.next.length > 0) {
               this.applyCommand(this.next[0]);
               return;
            }
         } else if (command == -3) {
            this.active = false;
            this.state = previous;
            --this.historySize;
            return;
         }

         if (command >= 0) {
            short target;
            if ((target = this.commandTargets[command]) != -1) {
               this.active = true;
               this.state = target;
               // The selection of the menu being left is saved so a later return can restore it.
               if (this.isObject(this.cursor)) {
                  this.savedSelections[this.cursor] = (byte)this.menu.getSelected();
               }

               // Moving to the entry on top of history counts as going back: that entry is popped
               // instead of pushing the current one, and its saved selection will be restored.
               if (previous == target) {
                  this.active = false;
                  --this.historySize;
               } else if (this.trackHistory) {
                  this.history[this.historySize++] = (short)this.cursor;
               }
            }

            this.screen.runAction(command);
         }
      }

   }

   final void releaseObject(int index) {
      if (this.objects[index] != null) {
         this.objects[index].dispose();
         this.objects[index] = null;
      }

   }

   /**
    * While loading, the style phase covers 100 - weight percent and the menu phase adds its weight
    * on top. With weight 40 and three style steps, progress 2 gives 2 * 60 / 3 = 40, and menu step
    * 1 of 2 gives 60 + 40 / 2 = 80. Returns -1 when nothing is loading and no tip is shown.
    */
   public final int progressPercent() {
      int percent = -1;
      if (this.loading) {
         percent = 100 - this.weight;
         if (this.menuPhase) {
            percent += this.progress * this.weight / this.total;
         } else {
            percent = this.progress * percent / this.total;
            // Once every style step has run and no image loads remain, the bar shows full.
            if (this.progress == this.total && ImageCache.pendingCount() == 0) {
               percent = 100;
            }
         }
      } else if (RankingScreen2.tipIndex > -1) {
         percent = 100;
      }

      return percent;
   }

   // ---- flow driver: entering states, loading, menus, keys ----

   private int group = -1;
   private boolean waitKey;

   /**
    * Maps bytes 252 to 255 onto the special codes -4 to -1 and leaves 0 to 251 unchanged, so 254
    * becomes -2.
    */
   private static int signed(int value) {
      return value >= 252 ? value - 256 : value;
   }

   /**
    * Big-endian signed 32-bit read, so four 255 bytes give -1.
    */
   private int readInt(int pos) {
      return this.data[pos] << 24 | (this.data[pos + 1] & 255) << 16 | (this.data[pos + 2] & 255) << 8 | this.data[pos + 3] & 255;
   }

   final void update(int dt) {
      // A new state starts a transition only after any running load has finished.
      if (this.state != this.cursor && !this.loading) {
         this.begin();
      }

      if (this.loading) {
         this.loadStep();
      } else {
         // The screen gets first say; the menu supplies a command only when the screen returned
         // -1.
         int command = this.screen.updateState(this.cursor, dt);
         if (command == -1 && this.menu != null) {
            int[] result = this.menu.select(dt);
            // result[1] holds the chosen command; null or -1 means nothing was chosen.
            if (result != null && result[1] != -1) {
               command = result[1];
            }
         }

         this.applyCommand(command);
      }
   }

   private void begin() {
      int target = this.state;
      // A negative target cancels the transition by making state match cursor again.
      if (target < 0) {
         this.state = this.cursor;
         return;
      }

      int entryGroup = this.groups[target] & 255;
      this.loading = true;
      this.menuPhase = false;
      this.progress = 0;
      this.weight = this.screen.getMenuLoadPercent(target);
      this.styleSteps = 0;
      // A group change unloads the old group's styles, loads tiles and counts the new group's
      // style steps; with no style steps, loading goes straight to the two menu steps.
      if (entryGroup != 255 && entryGroup != this.group) {
         if (this.group != -1) {
            this.screen.unloadStyles(this.group, 0);
         }

         this.group = entryGroup;
         MenuScreen.loadTiles();
         this.styleSteps = this.screen.getStyleStepCount(this.group);
      }

      this.menuSteps = 2;
      this.total = this.styleSteps;
      if (this.total == 0) {
         this.menuPhase = true;
         this.total = this.menuSteps;
      }
   }

   private void loadStep() {
      // While a tip waits for a key, loading pauses until onKey finishes it.
      if (this.waitKey) {
         return;
      }

      if (!this.menuPhase) {
         if (this.progress < this.total) {
            this.screen.loadStyles(this.group, this.progress++);
         }

         // The menu phase starts only after ImageCache has no pending loads, so this check may
         // repeat over several updates.
         if (this.progress >= this.total && ImageCache.pendingCount() == 0) {
            this.menuPhase = true;
            this.progress = 0;
            this.total = this.menuSteps;
         }
      } else {
         // Each call runs one of the two menu steps; after the last, a shown tip makes the driver
         // wait for a key instead of finishing.
         this.screen.loadMenu(this.state, this.progress++);
         if (this.progress >= this.total) {
            if (RankingScreen2.tipIndex > -1) {
               this.waitKey = true;
            } else {
               this.finish();
            }
         }
      }
   }

   private void finish() {
      this.loading = false;
      int target = this.state;
      int previous = this.cursor;
      // A forbidden object is skipped by following its default command, which sits 14 + 5 * n
      // bytes into the record when the title has n image records; with one image that is offset
      // 19.
      if (this.isObject(target) && !this.screen.isAllowed(target)) {
         int pos = this.offsets[target] + 14 + 5 * (this.data[this.offsets[target] + 9] & 255);
         this.next = new short[]{(short)signed(this.data[pos] & 255)};
         this.applyCommand(-2);
         return;
      }

      // The menu of the entry being left is disposed and its soft keys cleared before the new one
      // is built.
      if (previous >= 0 && this.isObject(previous)) {
         this.releaseObject(previous);
         GameScreen2.clearSoftKeys();
      }

      this.menu = null;
      this.cursor = target;
      this.trackHistory = false;
      // A pair sets state to one of its targets and returns without entering, so the next update
      // starts a transition to that target.
      if (target >= this.pairBase) {
         short[] pair = this.pairs[target - this.pairBase];
         this.state = this.screen.isEnabled(target) ? pair[0] : pair[1];
         return;
      }

      if (this.isObject(target)) {

         this.menu = this.objects[target] = this.build(target);
         // Only arrival by a back move restores the saved selection.
         if (!this.active) {
            this.menu.setSelected(this.savedSelections[target]);
         }

         this.trackHistory = true;
      } else {
         // A sequence becomes the continuation that -2 follows.
         this.next = this.sequences[target - this.sequenceBase];
      }

      this.screen.skipNextKey();
      this.screen.enterState(previous, target, this.menu);
      // The menu is activated only if cursor still equals target after enterState.
      if (this.menu != null && this.cursor == target) {
         this.menu.activate();
      }
   }

   // A menu record: layout mode, item count, row flags, style, title string and flags, title images,
   // left soft item and command, right soft item and command, default command, then the items
   private Menu build(int id) {
      byte[] bytes = this.data;
      int pos = this.offsets[id];
      Screen s = this.screen;
      Menu m = new MenuScreen();
      // Offsets: layout mode 0, item count 1, row flags 2, style 3, title text id 4 to 7, title
      // flags 8, title image count 9.
      int count = bytes[pos + 1] & 255;
      s.initOptions(id, m, bytes[pos] & 255, count, bytes[pos + 2] & 255);
      int style = bytes[pos + 3] & 255;
      int titleId = this.readInt(pos + 4);
      int titleFlags = bytes[pos + 8] & 255;
      pos += 9;
      Image[][] images = new Image[1][];
      Animation[] anims = new Animation[1];
      // Image records start after their count byte, so pos + 1 is passed along with the count read
      // at pos.
      pos = loadImages(bytes, pos + 1, bytes[pos] & 255, images, anims);
      String title = titleId == -1 ? null : s.getText(id, titleId, -1);
      // An animated title takes precedence over a still one; with neither text nor images, no
      // label is added.
      if (anims[0] != null) {
         s.addLabel(m, title, anims[0], titleFlags);
      } else if (title != null || images[0] != null) {
         s.addImageLabel(m, title, images[0] == null ? null : images[0][0], titleFlags);
      }

      // Item and command bytes alternate for the two soft keys, followed by the default command
      // that -2 follows.
      m.softKeys[0] = signed(bytes[pos] & 255);
      m.softKeys[1] = signed(bytes[pos + 2] & 255);
      this.softKeyCommands = new short[]{(short)signed(bytes[pos + 1] & 255), (short)signed(bytes[pos + 3] & 255)};
      this.next = new short[]{(short)signed(bytes[pos + 4] & 255)};
      pos += 5;

      // Each item has a type, a kind, a four-byte text id, a command byte and image records, then
      // type-specific data and a row byte.
      for(int i = 0; i < count; ++i) {
         int type = bytes[pos++];
         int kind = bytes[pos++];
         int textId = this.readInt(pos);
         pos += 4;
         int command = signed(bytes[pos++] & 255);
         String text = textId == -1 ? null : s.getText(id, textId, i);
         // images and anims are overwritten for every item, so each call sees only the current
         // item's images.
         pos = loadImages(bytes, pos + 1, bytes[pos] & 255, images, anims);
         if (type == 1) {
            // A titled option carries a list of four-byte string ids and its own image records.
            String[] labels = new String[bytes[pos++] & 255];

            for(int n = 0; n < labels.length; ++n) {
               labels[n] = GameScreen2.readString(this.readInt(pos));
               pos += 4;
            }

            Image[][] labelImages = new Image[1][];
            Animation[] labelAnim = new Animation[1];
            pos = loadImages(bytes, pos + 1, bytes[pos] & 255, labelImages, labelAnim);
            s.addTitledOption(id, m, i, text, anims[0], images[0], labels, labelAnim[0], labelImages[0], command);
         } else if (type == 2) {
            // The three following bytes are passed as signed values for minimum, maximum and
            // value.
            s.addRangeOption(id, m, i, text, anims[0], images[0], bytes[pos], bytes[pos + 1], bytes[pos + 2]);
            m.commands[i] = command;
            pos += 3;
         } else if (type == 3) {
            String label = GameScreen2.readString(this.readInt(pos));
            // A pair option reads a four-byte string id for its label, then two bytes for maximum
            // length and input mode.
            s.addPairOption(m, i, kind, text, label, anims[0], images[0], bytes[pos + 4], bytes[pos + 5]);
            pos += 6;
         } else if (text != null || images[0] != null || anims[0] != null) {
            s.addOption(id, m, i, kind, text, anims[0], images[0], command);
         }

         // A row byte of 255 leaves the item's flags untouched.
         int row = bytes[pos++] & 255;
         if (row != 255) {
            s.setItemFlags(m, row, i);
         }
      }

      // Both option phases run after every item exists and before style and layout.
      s.applyOption(id, m, 1);
      s.applyOption(id, m, 2);
      s.setStyle(m, style);
      s.layoutMenu(m);
      return m;
   }

   final void paint(Graphics g) {
      // Until an entry is shown, and during every load, the screen draws its loading bar or the
      // display is cleared to black.
      if (this.loading || this.cursor < 0) {
         if (this.screen.showsLoadingScreen(this.state)) {
            this.screen.paintLoading(g, this.progressPercent());
         } else {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
         }
      } else if (this.menu != null) {
         this.screen.paintMenu(this.cursor, g, (MenuScreen)this.menu);
      } else {
         this.screen.paint(this.cursor, g);
      }
   }

   final void onKey(int keyCode, int type) {
      if (this.loading) {
         // During loading, only a type 0 key counts, and only while a tip is waiting: it clears
         // the tip and completes the transition.
         if (this.waitKey && type == 0) {
            this.waitKey = false;
            RankingScreen2.tipIndex = -1;
            this.finish();
         }

         return;
      }

      // A type 3 key matching a soft key runs that key's command, where -4 means the focused
      // item's command; other keys go to the screen and then the menu.
      if (type == 3 && this.menu != null) {
         int command = -1;
         if (keyCode == this.menu.softKeys[0]) {
            command = this.softKeyCommands[0];
         } else if (keyCode == this.menu.softKeys[1]) {
            command = this.softKeyCommands[1];
         }

         if (command == -4) {
            int focus = this.menu.getSelected();
            command = focus < 0 ? -1 : this.menu.commands[focus];
         }

         this.applyCommand(command);
         return;
      }

      this.screen.onKey(this.cursor, keyCode, type);
      if (this.menu != null) {
         this.menu.onKey(keyCode, type);
      }
   }
}
