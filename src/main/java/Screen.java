/*
 * Callbacks through which Level lets a game screen load, draw and react for each entry index,
 * passed as state. Level calls the style and menu load methods during transitions, isAllowed,
 * isEnabled and enterState when installing an entry, and the init, add and layout methods while
 * building a menu from its record. updateState is polled each frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Screen {
   /**
    * A return of -1 lets the current menu choose a command instead.
    */
   int updateState(int state, int deltaMs);

   void enterState(int previous, int state, Menu menu);

   /**
    * True selects a pair entry's first target and false its second.
    */
   boolean isEnabled(int state);

   void runAction(int command);

   void paint(int state, Graphics g);

   void paintMenu(int state, Graphics g, MenuScreen menu);

   void onKey(int state, int keyCode, int type);

   String getText(int state, int textId, int item);

   boolean isMatchingState(int state, int value);

   int getStyleStepCount(int group);

   int getMenuLoadPercent(int state);

   void onPause(boolean paused);

   void loadStyles(int group, int step);

   void loadMenu(int state, int step);

   void unloadStyles(int group, int mode);

   boolean showsLoadingScreen(int state);

   void pause();

   void skipNextKey();

   void applyOption(int state, Menu menu, int phase);

   /**
    * False makes Level skip an object entry by following its default command.
    */
   boolean isAllowed(int state);

   void initOptions(int state, Menu menu, int layout, int count, int rowFlags);

   void addLabel(Menu menu, String text, Animation animation, int alignFlags);

   void addImageLabel(Menu menu, String text, Image icon, int alignFlags);

   void setItemFlags(Menu menu, int row, int item);

   void addOption(int state, Menu menu, int item, int kind, String title, Animation animation, Image[] images, int command);

   void addTitledOption(int state, Menu menu, int item, String title, Animation animation, Image[] images, String[] labels, Animation labelAnimation,
      Image[] labelImages, int command);

   void addRangeOption(int state, Menu menu, int item, String title, Animation animation, Image[] images, int min, int max, int value);

   void addPairOption(Menu menu, int item, int kind, String title, String label, Animation animation, Image[] images, int maxLength, int inputMode);

   void setStyle(Menu menu, int style);

   void layoutMenu(Menu menu);

   void paintLoading(Graphics g, int percent);
}
