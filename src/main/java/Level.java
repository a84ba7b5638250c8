import javax.microedition.lcdui.Image;

public final class Level {
   Screen screen;
   byte[] data;
   private short[] ids;
   short[] offsets;
   byte[] flags;
   int cursor = -1;
   int state = -1;
   Menu menu;
   short[] next;
   short[] links;
   Menu[] objects;
   short[][] objectData;
   short[][] sequences;
   short[][] pairs;
   int objectCount;
   int sequenceBase;
   int sequenceCount;
   int pairBase;
   boolean active;
   boolean trackHistory;
   short[] history;
   int historySize;
   boolean scored;
   int progress;
   int total;
   int rangeStart;
   int rangeEnd;
   int weight;
   boolean reversed;
   short[] extraIds;
   byte[] savedStates;

   public Level(int id, Screen screen) {
      this.load(id, screen);
   }

   private void load(int id, Screen screen) {
      this.screen = screen;
      byte[] bytes = GameScreen2.loadData(id);
      this.data = bytes;
      int idCount = bytes[0] & 255;
      int pos = 2;
      this.ids = new short[idCount];

      for(int n = 0; n < idCount; ++n) {
         this.ids[n] = (short)((bytes[pos++] & 255) << 8 | bytes[pos++] & 255);
      }

      // one byte between the id table and the section counts is skipped
      ++pos;
      this.objectCount = bytes[pos++] & 255;
      this.sequenceBase = this.objectCount;
      this.sequenceCount = bytes[pos++] & 255;
      this.pairBase = this.sequenceBase + this.sequenceCount;
      int pairCount = bytes[pos++] & 255;
      int entryCount = this.objectCount + this.sequenceCount + pairCount;
      this.flags = new byte[entryCount];

      for(int n = 0; n < entryCount; ++n) {
         this.flags[n] = bytes[pos++];
      }

      this.offsets = new short[entryCount];

      for(int n = 0; n < entryCount; ++n) {
         this.offsets[n] = (short)((bytes[pos++] & 255) << 8 | bytes[pos++] & 255);
      }

      this.state = bytes[pos] & 255;
      this.objects = new Menu[this.objectCount];
      this.objectData = new short[this.objectCount][];
      this.sequences = new short[this.sequenceCount][];
      this.pairs = new short[pairCount][];
      this.savedStates = new byte[this.objectCount];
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

   final boolean isObject(int index) {
      boolean result;
      if (index < this.objectCount) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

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

   final void applyCommand(int command) {
      short previous = -1;
      if (this.historySize > 0) {
         previous = this.history[this.historySize - 1];
      }

      if (command != -1) {
         if (command == -2) {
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
            if ((target = this.ids[command]) != -1) {
               this.active = true;
               this.state = target;
               if (this.isObject(this.cursor)) {
                  this.savedStates[this.cursor] = (byte)this.menu.getSelection();
               }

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

   public final int progressPercent() {
      int percent = -1;
      if (this.scored) {
         percent = 100 - this.weight;
         if (this.reversed) {
            percent += this.progress * this.weight / this.total;
         } else {
            percent = this.progress * percent / this.total;
            if (this.progress == this.total && ImageCache.pendingCount() == 0) {
               percent = 100;
            }
         }
      } else if (RankingScreen2.rank > -1) {
         percent = 100;
      }

      return percent;
   }
}
