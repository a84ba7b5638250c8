import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Screen {
   int keyToIndex(int key, int code);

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

   void onFocusChanged(boolean gained);

   void loadResources(int id, int mode);

   void loadLinks(int id, int mode);

   void unloadResources(int id, int mode);

   boolean isVisible(int index);

   void pause();

   void skipNextKey();

   void showDialog(int type, Menu menu, int option);

   boolean isAllowed(int index);

   void showPanel(int type, Menu menu, int option, int first, int second);

   void showMessage(Menu menu, String text, Animation animation, int option);

   void showIconMessage(Menu menu, String text, Image icon, int option);

   void showMenu(Menu menu, int first, int second);

   void showTitled(int type, Menu menu, int option, int value, String title, Animation animation, Image[] images, int flags);

   void showRanked(int type, Menu menu, int option, String title, Animation animation, Image[] images, String[] labels, Animation labelAnimation,
      Image[] labelImages, int flags);

   void showCounted(int type, Menu menu, int option, String title, Animation animation, Image[] images, int count, int first, int second);

   void showLabeled(Menu menu, int first, int second, String title, String label, Animation animation, Image[] images, int option, int flags);

   void showScreen(Menu menu, int option);

   void setMenu(Menu menu);

   void paintLayer(Graphics g, int offset);
}
