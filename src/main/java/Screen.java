import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Screen {
   int handleKey(int key, int code);

   void onCommand(int index, int param, Menu menu);

   boolean isEnabled(int index);

   void runAction(int index);

   void paint(int index, Graphics g);

   void paintMenu(int index, Graphics g, MenuScreen menu);

   void handlePointer(int x, int y, int mode);

   String getText(int id, int first, int second);

   boolean isMatchingState(int state, int value);

   int getItemHeight(int index);

   int getPadding(int index);

   void onPause(boolean gained);

   void loadStyles(int id, int mode);

   void loadMenu(int id, int mode);

   void unloadStyles(int id, int mode);

   boolean isCommandEnabled(int index);

   void pause();

   void skipNextKey();

   void applyOption(int type, Menu menu, int option);

   boolean isAllowed(int index);

   void initOptions(int type, Menu menu, int option, int first, int second);

   void addLabel(Menu menu, String text, Animation animation, int option);

   void addImageLabel(Menu menu, String text, Image icon, int option);

   void setItemRow(Menu menu, int first, int second);

   void addOption(int type, Menu menu, int option, int value, String title, Animation animation, Image[] images, int flags);

   void addTitledOption(int type, Menu menu, int option, String title, Animation animation, Image[] images, String[] labels, Animation labelAnimation,
      Image[] labelImages, int flags);

   void addRangeOption(int type, Menu menu, int option, String title, Animation animation, Image[] images, int count, int first, int second);

   void addPairOption(Menu menu, int first, int second, String title, String label, Animation animation, Image[] images, int option, int flags);

   void setFocus(Menu menu, int option);

   void layoutMenu(Menu menu);

   void paintScreen(Graphics g, int offset);
}
