/*
 * Runs a three-page start-up flow driven by application properties. The constructor reads a link,
 * a timeout and a launch limit, counts launches in the "pc" record, and starts on page 1 once the
 * count passes the limit. process is called every frame: it builds the three Menu pages on first
 * use, activates the page for state, and maps the chosen soft-key id to leaving the flow, opening
 * the link or closing the app. onKeyEvent changes state, and the next process call switches to
 * that page.
 */
import javax.microedition.lcdui.Image;

/**
 * 游戏启动屏流程控制器。
 * 根据 JAD 配置决定显示启动画面还是过期提示，支持 URL 跳转和退出。
 */
public final class GameScreenFlow implements Runnable {

    /** 当前活动的屏幕 */
    Menu current;

    /** 当前页面索引（0..2） */
    int state;

    /** 跳转链接（JAD 配置，"nolink" 表示不跳转） */
    private String link;

    /** JAD 配置的启动次数上限 */
    private int limit;

    /** 未使用的字段。 */
    int retryCount;

    /**
     * 计时器阈值（毫秒）。
     */
    int timeoutMs;

    /**
     * 退出请求标志。
     */
    boolean exitRequested;

    /** 启动计数 */
    private int launchCount;

    /** 三个状态页面 */
    private Menu[] screens;

    /** 是否启用了 URL 关联 */
    private boolean linkEnabled;

    /** 标识是否已初始化（有有效的 JAD 配置条目）。*/
    boolean active;

    /** 完成/退出标志。*/
    boolean finished;

    public GameScreenFlow() {
        state = 0;
        link = GameScreen2.getAppString(10);

        // When property 10 is missing, link is null and linkEnabled is still true, but no page is
        // ever built because process returns 2 first.
        active = (link != null);
        linkEnabled = !"nolink".equals(link);

        String timeoutVal = GameScreen2.getAppString(11);
        if (timeoutVal != null) {
            // Property 11 is in seconds, so "30" gives 30000; parseInt throws
            // NumberFormatException on non-numeric text.
            timeoutMs = Integer.parseInt(timeoutVal) * 1000;
        }

        String limitVal = GameScreen2.getAppString(12);
        if (limitVal != null) {
            limit = Integer.parseInt(limitVal);
            // A limit of 0 turns counting off: the record is left alone and launchCount stays 0,
            // so the limit is never exceeded.
            if (limit != 0) {
                byte[] data = GameScreen2.readRecord("pc");
                if (data != null) {
                    // The count is stored in one signed byte, so it reads back as a value from
                    // -128 to 127.
                    launchCount = data[0];
                } else {
                    data = new byte[1];
                }

                // Every construction counts as one launch and is saved at once; for example, a
                // stored 3 becomes 4, and with a limit of 3 the flow opens on page 1.
                launchCount++;
                data[0] = (byte) launchCount;
                GameScreen2.saveRecordWithMode("pc", data, 1);

                if (launchCount > limit) {
                    state = 1;
                }
            }
        }
    }

    /**
     * 处理外部事件：2 重新判定当前页面，4 切换到第三个页面。
     */
    public final boolean onKeyEvent(int key) {
        if (!active) return false;

        if (key == 2) {
            GameScreen2.disableSave();
            // Recomputes the page from the count fixed at construction, so after key 4 has shown
            // page 2, key 2 returns to page 0 or 1.
            if (launchCount > limit) {
                state = 1;
            } else {
                state = 0;
            }
            return true;
        }
        if (key == 4) {
            exitRequested = false;
            state = 2;
            return true;
        }
        return false;
    }

    /**
     * 主循环帧更新。
     *
     * @return 状态标志 (0=继续, 4=流程结束, 2=未启用)
     */
    public final int process(int key) {
        if (!active) return 2;
        if (finished) return 0;

        int result = 0;

        if (screens == null) {
            buildScreens();
        }

        // On first use, or after state changes, this frame only activates the new page and ignores
        // key; input is handled from the next frame on.
        if (current == null || current != screens[state]) {
            current = screens[state];
            current.activate();
        } else {
            int[] input;
            if ((input = current.select(key)) != null) {
                // input[1] carries the soft-key id set in buildScreens: 1 and 5 leave the flow
                // with result 4, 24 opens the link, and 6 closes the app.
                if (input[1] == 1) {
                    exitRequested = true;
                    result = 4;
                } else if (input[1] == 24) {
                    GameMidlet.openUrl(link);
                    finished = true;
                } else if (input[1] == 5) {
                    exitRequested = true;
                    result = 4;
                } else if (input[1] == 6) {
                    finished = true;
                }
            }
        }

        // 流程结束：重置页面并释放资源
        if (result != 0) {
            // Dropping screens makes the next process call rebuild the pages and activate page 0
            // again.
            state = 0;
            GameScreen2.clearSoftKeys();
            current = null;
            screens = null;
        }

        // Handle finished state
        if (finished) {
            // Once finished is set, later calls return 0 at the top, so destroyApp is requested
            // only once; any exception it throws is ignored.
            try {
                GameMidlet.instance.destroyApp(false);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public final void run() {
    }

    /**
     * 构建三个屏幕页面。
     */
    public final void buildScreens() {
        String baseText = GameScreen2.readString(327766);

        String statusMsg;
        // Only a positive limit adds the count text. A negative limit is still counted in the
        // constructor, and it is passed from the first launch.
        if (limit > 0) {
            String countMsg = GameScreen2.readString(327767);
            // The remaining launches include the current one: a limit of 5 with launchCount 3
            // gives 3.
            String[] countArgs = new String[]{
                    new StringBuffer().append("").append(limit - launchCount + 1).toString()
            };
            countMsg = GameScreen2.replaceArgs(countMsg, countArgs);
            // "\\n" is the two characters backslash and n, not a newline character.
            baseText = new StringBuffer().append(baseText).append("\\n").append(countMsg).toString();

            if (launchCount > limit) {
                statusMsg = GameScreen2.readString(327768);
            } else {
                statusMsg = GameScreen2.readString(327769);
            }
        } else {
            statusMsg = GameScreen2.readString(327769);
        }

        String displayMsg;
        String finalMsg;
        if (linkEnabled) {
            // With a link, page 1 gets an extra text line and page 2 its own message; without one,
            // the final message is also appended to page 1.
            GameScreen2.putItem(24, 327770, null, 0);
            displayMsg = new StringBuffer().append(statusMsg).append("\\n").append(GameScreen2.readString(393216)).toString();
            finalMsg = GameScreen2.readString(393217);
        } else {
            finalMsg = GameScreen2.readString(393218);
            displayMsg = new StringBuffer().append(statusMsg).append("\\n").append(finalMsg).toString();
        }

        screens = new Menu[3];
        String title = GameScreen2.readString(393219);

        screens[0] = new Menu();
        screens[0].init(1, 2, 0);
        screens[0].setTitle(title, (Image) null, 1);
        screens[0].setItem(1, 1, baseText, (Image[]) null, 0);
        screens[0].softKeys[0] = 1;
        screens[0].setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());

        screens[1] = new Menu();
        screens[1].init(1, 2, 0);
        screens[1].setTitle(title, (Image) null, 1);
        screens[1].setItem(1, 1, displayMsg, (Image[]) null, 0);
        if (linkEnabled) {
            screens[1].softKeys[0] = 24;
        }
        screens[1].softKeys[1] = 6;
        screens[1].setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());

        screens[2] = new Menu();
        screens[2].init(1, 2, 0);
        screens[2].setTitle(title, (Image) null, 1);
        screens[2].setItem(1, 1, finalMsg, (Image[]) null, 0);
        if (linkEnabled) {
            screens[2].softKeys[0] = 24;
        }
        // Past the limit, page 2's second soft key closes the app (6); otherwise it only leaves
        // the flow (5).
        if (launchCount > limit) {
            screens[2].softKeys[1] = 6;
        } else {
            screens[2].softKeys[1] = 5;
        }
        screens[2].setSize(GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
    }

    /**
     * 获取标签文字；未启用时返回 null。
     */
    public final String getLabel() {
        if (!active) return null;
        return GameScreen2.readString(44);
    }
}
