import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 排行榜工具类（纯静态方法 + 内部状态）。
 */
public abstract class RankingScreen2 implements Screen {

    /** 字体资源存储引用 */
    public static BitmapFont fontStore;

    /** 游戏数据存储引用 */
    public static BitmapFont dataStore;

    /** 分数（静态字段）。*/
    public static int score;

    /** 设置数据存储引用 */
    public static BitmapFont settingsStore;

    /**
     * 保存三个存储引用并预加载字体。
     */
    public static void setStores(BitmapFont fonts, BitmapFont data, BitmapFont settings) {
        RankingScreen2.fontStore = fonts;
        RankingScreen2.dataStore = data;
        RankingScreen2.settingsStore = settings;
        Font.getFont(32, 1, 8);
    }

    /** 当前排名 */
    public static int rank;

    /** 存档数据数组 */
    public static SaveData[] records = new SaveData[1];

    /** 当前记录索引 */
    public static int recordIndex;

    /** 记录总数 */
    public static int recordCount;

    /**
     * 显示排行榜页面，自动排序后渲染 Menu。
     *
     * @param screen 目标 Menu
     */
    public static void showRankings(Menu screen) {
        String[] names = new String[10];
        String[] ranks = new String[10];
        names[0] = GameScreen2.readString(262162);
        names[1] = GameScreen2.readString(262163);
        names[2] = GameScreen2.readString(262164);
        names[3] = GameScreen2.readString(262165);
        names[4] = GameScreen2.readString(262166);
        names[5] = GameScreen2.readString(262167);
        names[6] = GameScreen2.readString(262168);
        names[7] = GameScreen2.readString(262169);
        names[8] = GameScreen2.readString(262170);
        names[9] = GameScreen2.readString(262171);

        int userScore = records[recordIndex].totalScore();

        // 分数转为字符串，最后一项为玩家分数
        ranks[0] = new StringBuffer().append(SaveData.SCORE_TABLE[0]).append("").toString();
        ranks[1] = new StringBuffer().append(SaveData.SCORE_TABLE[1]).append("").toString();
        ranks[2] = new StringBuffer().append(SaveData.SCORE_TABLE[2]).append("").toString();
        ranks[3] = new StringBuffer().append(SaveData.SCORE_TABLE[3]).append("").toString();
        ranks[4] = new StringBuffer().append(SaveData.SCORE_TABLE[4]).append("").toString();
        ranks[5] = new StringBuffer().append(SaveData.SCORE_TABLE[5]).append("").toString();
        ranks[6] = new StringBuffer().append(SaveData.SCORE_TABLE[6]).append("").toString();
        ranks[7] = new StringBuffer().append(SaveData.SCORE_TABLE[7]).append("").toString();
        ranks[8] = new StringBuffer().append(SaveData.SCORE_TABLE[8]).append("").toString();
        ranks[9] = new StringBuffer().append(userScore).append("").toString();

        // 单趟冒泡把玩家分数移到排序位置，并记录其排名
        int[] sorted = new int[10];
        for (int i = 0; i < 10; i++) {
            sorted[i] = SaveData.SCORE_TABLE[i];
        }
        sorted[9] = userScore;

        int lastPassed = 9;
        for (int i = 9; i >= 1; i--) {
            if (lastPassed == i && sorted[i] >= sorted[i - 1]) {
                lastPassed = i - 1;
                // 交换
                int tmp = sorted[i - 1];
                sorted[i - 1] = sorted[i];
                sorted[i] = tmp;

                String nTmp = names[i - 1];
                names[i - 1] = names[i];
                names[i] = nTmp;

                String sTmp = ranks[i - 1];
                ranks[i - 1] = ranks[i];
                ranks[i] = sTmp;
            }
        }

        int rankPosition = lastPassed;

        // 构建排行榜面板
        screen.init(1, 10, 3);
        screen.setTitle(GameScreen2.readString(79), (Image) null, 3);
        for (int i = 0; i < 10; i++) {
            screen.setRow(i, new int[]{14, 56, 30}, new int[]{6, 2, 6},
                    new String[]{
                            new StringBuffer().append(i + 1).append(".").toString(),
                            new StringBuffer().append("").append(names[i]).toString(),
                            new StringBuffer().append(sorted[i]).append("").toString()
                    }, null);
        }
        screen.softKeys[1] = 5;
        screen.setSelected(rankPosition);
        screen.setSize(screen.width, screen.height);
        screen.updateMode = 1;
        screen.select(0);
        screen.updateMode = 0;
    }

    /**
     * 显示一条消息。
     *
     * @param msgRef 字符串 ID
     */
    public static void showMessage(int msgRef) {
        GameScreen2.showItem(msgRef, 0);
    }

    /**
     * 清除软键标签。
     */
    public static void clearState() {
        GameScreen2.clearSoftKeys();
    }
}
