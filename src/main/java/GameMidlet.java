/*
 * Drives the game loop of a MIDlet: run executes once per frame on the display thread and reposts
 * itself with callSerially until the app pauses or quits. Each frame averages the last eight frame
 * times, advances the exit timeout of the current GameScreenFlow, processes input, calls the
 * abstract update with the average and repaints. startApp, pauseApp and destroyApp mostly set
 * flags and stop sound, and run acts on them on its next pass. redrawScheduled keeps startApp from
 * posting run while a pass is still pending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
    private long lastFrameTime;
    private int frameIndex;
    private int[] frameTimes;
    private int frameTimeSum;
    private boolean started;
    private boolean initialized;
    protected boolean quitting;
    private boolean forced;
    private boolean paused;
    private boolean resumePending;
    private boolean redrawScheduled;

    /**
     * Set by the constructor; other classes reach the running MIDlet through it.
     */
    static GameMidlet instance;

    /**
     * When set, the next frame skips the exit-timeout accumulation; run clears it every frame.
     */
    static boolean timerPaused;

    static boolean linksShown;

    protected GameMidlet() {
        instance = this;
        GameScreen2.setMidlet(this);
    }

    public void run() {
        int deltaTime;
        try {
            // First pass only. frameTimes must exist before initTiming, which other classes also
            // call through instance.
            if (!initialized) {
                frameTimes = new int[8];
                initTiming();
                GameScreen2.initialize();
                setState(2);
                initialized = true;
            }

            // Set by startApp on resume; restores state and input before the next timed frame.
            if (resumePending) {
                setState(1);
                GameScreen2.setInputBlocked(1);
                paused = false;
                resumePending = false;
                GameScreen2.repaintNow();
            }

            if (!paused && !quitting) {
                long now = System.currentTimeMillis();
                // Deltas are raw wall-clock milliseconds, but each adds at most 500 to the sum.
                // From the seeded 320, a 1000 ms stall makes the average (320-40+500)/8 = 97.
                deltaTime = (int) (now - lastFrameTime);
                lastFrameTime = now;
                // running sum over the last 8 frame times, each capped at 500 ms
                frameTimeSum -= Math.min(frameTimes[frameIndex], 500);
                frameTimeSum += Math.min(deltaTime, 500);
                frameTimes[frameIndex] = deltaTime;
                // The ring index wraps from 7 to 0 by masking.
                frameIndex = frameIndex + 1 & 7;
                int avgDelta = frameTimeSum >> 3;

                if (!timerPaused) {
                    GameScreenFlow flow = GameScreen2.getMenu();
                    // prevIndex is the slot just written, so prevDelta is this frame's raw,
                    // uncapped delta.
                    int prevIndex = frameIndex - 1;

                    if (prevIndex < 0) {
                        prevIndex = 7;
                    }

                    int prevDelta = frameTimes[prevIndex];
                    GameScreenFlow flowRef = flow;

                    // While an exit is requested and timeoutMs is nonzero, raw frame time builds
                    // up in retryCount. Once it passes timeoutMs, the flow is reset and
                    // setState(5) is called.
                    if (flow.exitRequested && flowRef.timeoutMs != 0) {
                        flowRef.retryCount += prevDelta;
                        if (flowRef.retryCount > flowRef.timeoutMs) {
                            flowRef.state = 1;
                            flowRef.exitRequested = false;
                            GameMidlet.instance.setState(5);
                        }
                    }
                }

                timerPaused = false;
                GameScreen2.processInput();
                update(avgDelta);
                GameScreen2.setInputBlocked(2);
                GameScreen2.repaintNow();
            }

            Thread.sleep(10L);
        } catch (Exception e) {
            // errors in a frame are ignored; the loop is rescheduled below
        } finally {
            // Rescheduling continues while the app is running or a resume is pending. Otherwise
            // the flag is cleared so that startApp can schedule again.
            if (!quitting && (!paused || resumePending)) {
                Display.getDisplay(this).callSerially(this);
            } else {
                synchronized (this) {
                    redrawScheduled = false;
                }
            }
        }

        // After a non-forced destroyApp, for example from openUrl, shutdown finishes here on the
        // loop's last pass; a forced destroy has already called setState(3).
        if (quitting && !forced) {
            GameScreen2.stopPlayer();
            GameScreen2.stopAndReset();
            setState(3);
            notifyDestroyed();
        }
    }

    protected void destroyApp(boolean unconditional) {
        GameScreen2.stopPlayer();
        GameScreen2.stopAndReset();
        forced = unconditional;
        quitting = true;

        if (unconditional) {
            setState(3);
        }
    }

    /**
     * Guarded so that repeated pause events stop sound and change state only once.
     */
    protected void pauseApp() {
        if (!paused) {
            GameScreen2.stopSound();
            GameScreen2.stopPlayer();
            setState(0);
            GameScreen2.setInputBlocked(0);
            paused = true;
        }
    }

    /**
     * The first call shows the screen and starts the loop. Later calls act only after a pause,
     * resetting lastFrameTime so the paused span does not become a frame delta.
     */
    protected void startApp() {
        if (started && paused) {
            lastFrameTime = System.currentTimeMillis();
            resumePending = true;

            synchronized (this) {
                if (paused && !redrawScheduled) {
                    redrawScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }

                return;
            }
        } else if (!started) {
            GameScreen2.setVisible(true);

            synchronized (this) {
                if (!redrawScheduled) {
                    redrawScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }

            started = true;
        }
    }

    public abstract void paint(Graphics g);

    public abstract void update(int deltaMs);

    public abstract void onKey(int keyCode, int action);

    public abstract void setState(int state);

    /**
     * Seeds all eight slots with 40 ms, so the sum is 320 and the first averages are 40.
     */
    protected final void initTiming() {
        lastFrameTime = System.currentTimeMillis();
        frameIndex = 0;

        for (int i = 0; i < 8; i++) {
            frameTimes[i] = 40;
        }

        frameTimeSum = 320;
    }

    /**
     * Returns false if platformRequest throws. Otherwise it asks the app to quit, and run
     * completes the shutdown.
     */
    public static boolean openUrl(String urlStr) {
        boolean ok = true;

        try {
            instance.platformRequest(urlStr);
            instance.destroyApp(false);
        } catch (Exception ex) {
            ok = false;
        }

        return ok;
    }
}
