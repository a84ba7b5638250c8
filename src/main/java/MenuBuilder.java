/*
 * Builds one Menu page per non-null link entry, with names, icons, descriptions and images read
 * from resource ids, plus two shared message pages. build fills static fields that other code
 * reads. run opens the selected link through GameMidlet.openUrl and sets selected to -1 when that
 * fails.
 */
import javax.microedition.lcdui.Image;

public final class MenuBuilder implements Runnable {
    /**
     * Works on selectedLink, which must be set before run is called.
     */
    public final void run() {
        if (!GameMidlet.openUrl(selectedLink)) {
            selected = -1;
        }
    }

    static Menu[] pages;
    public static int elapsed;
    static Image leftArrow;
    static Image rightArrow;
    static int shown;
    static int pageCount;
    static String[] links;
    static int lastSelected;
    static int okCommand;
    static int[][] pageResourceIds;
    static Menu openFailedPage;
    static Menu noLinkPage;
    static Menu current;
    static int selected;
    static String selectedLink;

    /**
     * iconIds, descIds and imageIds must be at least as long as nameIds, and nameIds at least as
     * long as entries, since names and images are read at every index of entries. A null entry
     * skips its index. Example: entries {a, null, b} gives pageCount 2, links {a, b}, and pages
     * built from indexes 0 and 2.
     */
    public static void build(int[] nameIds, int[] iconIds, int[] descIds, int[] imageIds, String[] entries, int reserved1, int reserved2) {
        int count = nameIds.length;
        String[] nameList = new String[count];
        Image[] iconList = new Image[count];
        String[] descList = new String[count];
        Image[] imageList = new Image[count];
        for (int i = 0; i < count; i++) {
            nameList[i] = GameScreen2.readString(nameIds[i]);
            iconList[i] = GameScreen2.getImage(iconIds[i]);
            descList[i] = GameScreen2.readString(descIds[i]);
            imageList[i] = GameScreen2.getImage(imageIds[i]);
        }
        Image[] images = imageList;
        String[] descs = descList;
        Image[] icons = iconList;
        String[] names = nameList;
        links = entries;
        pageCount = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) pageCount++;
        }
        okCommand = 34;
        int width = 0;
        // Arrow images, plus 10 px of padding beside them, are reserved only when there is more
        // than one page to flip between.
        if (pageCount > 1) {
            int left = 1048577;
            leftArrow = GameScreen2.getImage(left);
            int right = 1048578;
            rightArrow = GameScreen2.getImage(right);
            int padding = 10;
            width = leftArrow.getWidth() + rightArrow.getWidth() + padding;
        }
        // links is replaced by a compacted copy that holds only the non-null entries, in order.
        links = new String[pageCount];
        pages = new Menu[pageCount];
        int index = 0;
        for (int k = 0; k < entries.length; k++) {
            if (entries[k] != null) {
                links[index] = entries[k];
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
                // With an image, item 0 shows the image and item 1 the description; without one,
                // the description is item 0 and hasSecond stays 0.
                if (images[k] != null) {
                    secondImage = images[k];
                    hasSecond = 1;
                }
                String secondText = null;
                if (descs[k] != null) {
                    // The description is suffixed with the label of soft key 2.
                    secondText = descs[k] + GameScreen2.getSoftKeyLabel(2);
                }
                Menu menu = new Menu();
                menu.init(1, 2, hasSecond);
                menu.setTitle(textVal, iconVal, 1);
                if (secondImage != null) {
                    Image[] items = new Image[1];
                    items[0] = secondImage;
                    menu.setItem(0, 1, null, items, 0);
                    menu.setItem(1, 1, secondText, (Image[]) null, 0);
                } else {
                    menu.setItem(0, 1, secondText, (Image[]) null, 0);
                }
                menu.softKeys[0] = 34;
                menu.softKeys[1] = 0x5;
                // Each page is narrowed by the arrow width so the arrows fit beside it.
                menu.setSize(GameScreen2.getScreenWidth() - width, GameScreen2.getScreenHeight());
                pages[index++] = menu;
            }
        }
        // Both message pages share title string 45 and a single soft key with code 1, and are
        // sized to the full screen.
        String title = GameScreen2.readString(45);
        Menu menu = new Menu();
        openFailedPage = menu;
        menu.init(1, 1, 0);
        openFailedPage.setTitle(title, (Image) null, 1);
        int failedTextId = 327764;
        openFailedPage.setItem(0, 1, GameScreen2.readString(failedTextId), (Image[]) null, 0);
        openFailedPage.softKeys[0] = 0x1;
        openFailedPage.setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
        Menu menu2 = new Menu();
        noLinkPage = menu2;
        menu2.init(1, 1, 0);
        noLinkPage.setTitle(title, (Image) null, 1);
        int noLinkTextId = 327765;
        noLinkPage.setItem(0, 1, GameScreen2.readString(noLinkTextId), (Image[]) null, 0);
        noLinkPage.softKeys[0] = 0x1;
        noLinkPage.setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
    }
}
