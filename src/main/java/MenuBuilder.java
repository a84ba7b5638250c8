import javax.microedition.lcdui.Image;

public final class MenuBuilder implements Runnable {
    public final void run() {
        if (!GameMidlet.openUrl(pendingKey)) {
            pendingState = -1;
        }
    }

    static Menu[] menuItems;
    public static int frameCount;
    static Image leftIcon;
    static Image rightIcon;
    static int pageIndex;
    static int activeCount;
    static String[] labels;
    static int lastIndex;
    static int rowHeight;
    static int[][] colorTable;
    static Menu exitMenu;
    static Menu backMenu;
    static Menu mainMenu;
    static int pendingState;
    static String pendingKey;

    public static void buildMenu(int[] nameIds, int[] iconIds, int[] descIds, int[] imageIds, String[] entries, int reserved1, int reserved2) {
        int count = nameIds.length;
        String[] nameList = new String[count];
        Image[] imageList = new Image[count];
        String[] descList = new String[count];
        Image[] imageList2 = new Image[count];
        for (int n = 0; n < count; n++) {
            nameList[n] = GameScreen2.readString(nameIds[n]);
            imageList[n] = GameScreen2.getImage(iconIds[n]);
            descList[n] = GameScreen2.readString(descIds[n]);
            imageList2[n] = GameScreen2.getImage(imageIds[n]);
        }
        Image[] images = imageList2;
        String[] descs = descList;
        Image[] icons = imageList;
        String[] names = nameList;
        labels = entries;
        activeCount = 0;
        for (int n = 0; n < entries.length; n++) {
            if (entries[n] != null) activeCount++;
        }
        rowHeight = 34;
        int width = 0;
        if (activeCount > 1) {
            int left = 1048577;
            Image image = GameScreen2.getImage(left);
            leftIcon = image;
            int right = 1048578;
            Image image2 = GameScreen2.getImage(right);
            rightIcon = image2;
            int padding = 10;
            width = leftIcon.getWidth() + rightIcon.getWidth() + padding;
        }
        labels = new String[activeCount];
        menuItems = new Menu[activeCount];
        int index = 0;
        for (int k = 0; k < entries.length; k++) {
            if (entries[k] != null) {
                labels[index] = entries[k];
                int hasSecond = 0;
                Image iconVal = null;
                if (null != icons[k]) {
                    iconVal = icons[k];
                }
                String textVal = null;
                if (null != names[k]) {
                    textVal = names[k];
                }
                Image secondImage = null;
                if (images[k] != null) {
                    secondImage = images[k];
                    hasSecond = 1;
                }
                String secondText = null;
                if (descs[k] != null) {
                    String localDesc = descs[k];
                    secondText = localDesc + GameScreen2.getSoftKeyLabel(2);
                }
                Menu menu = new Menu();
                menu.setLayout(1, 2, hasSecond);
                menu.setTitle(textVal, iconVal, 1);
                if (secondImage != null) {
                    Image[] items = new Image[1];
                    items[0] = secondImage;
                    menu.setCell(0, 1, null, items, 0);
                    menu.setCell(1, 1, secondText, (Image[]) null, 0);
                } else {
                    menu.setCell(0, 1, secondText, (Image[]) null, 0);
                }
                int w0 = 34;
                menu.cellSizes[0] = w0;
                menu.cellSizes[1] = 0x5;
                menu.setSize(GameScreen2.getScreenWidth() - width, GameScreen2.getScreenHeight());
                menuItems[index++] = menu;
            }
        }
        String title = GameScreen2.readString(45);
        Menu menu = new Menu();
        exitMenu = menu;
        menu.setLayout(1, 1, 0);
        exitMenu.setTitle(title, (Image) null, 1);
        int okLabel = 327764;
        exitMenu.setCell(0, 1, GameScreen2.readString(okLabel), (Image[]) null, 0);
        int exitRowHeight = 0x1;
        exitMenu.cellSizes[0] = exitRowHeight;
        exitMenu.setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
        Menu menu2 = new Menu();
        backMenu = menu2;
        menu2.setLayout(1, 1, 0);
        backMenu.setTitle(title, (Image) null, 1);
        int backLabel = 327765;
        backMenu.setCell(0, 1, GameScreen2.readString(backLabel), (Image[]) null, 0);
        int backRowHeight = 0x1;
        backMenu.cellSizes[0] = backRowHeight;
        backMenu.setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
    }
}
