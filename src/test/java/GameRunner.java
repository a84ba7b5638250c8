import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/** Starts DCRoller in MicroEmulator (headless, in this JVM) and plays it through the canvas's key events. */
final class GameRunner {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static DCRoller start(String jad) throws Exception {
        // --rms memory keeps saves in memory, so each run starts from an empty store; the screen
        // is 240 by 320.
        String[] args = { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "DCRoller" };
        if (jad != null) {
            File file = File.createTempFile("dcroller", ".jad");
            FileWriter out = new FileWriter(file);
            // The three MIDlet lines come first; each given property line carries its own newline.
            out.write("MIDlet-1: DCRoller,,DCRoller\nMIDlet-Name: DCRoller\nMIDlet-Version: 1.0\n" + jad);
            out.close();
            args = new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "--propertiesjad", file.getPath(), "DCRoller" };
        }
        Headless.main(args);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 s until both the midlet and its level exist.
        while (GameMidlet.instance == null || ((DCRoller) GameMidlet.instance).level == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            Thread.sleep(50);
        }
        return (DCRoller) GameMidlet.instance;
    }

    /** Starts the game and goes past the logo and the title to the main menu. */
    static void startToMainMenu(String jad) throws Exception {
        start(jad);
        waitFor(47);
        press(FIRE);
        waitFor(0);
    }

    /** Shows or hides the game's canvas, as the phone does when another application comes up. */
    static void showCanvas(boolean shown) throws Exception {
        // Calls the canvas's notify methods directly, then gives the game 300 ms to react.
        Method m = GameScreen2.class.getDeclaredMethod(shown ? "showNotify" : "hideNotify", new Class[0]);
        m.setAccessible(true);
        m.invoke(field("instance"), new Object[0]);
        Thread.sleep(300);
    }

    static Level level() {
        return ((DCRoller) GameMidlet.instance).level;
    }

    /** Waits until the flow has entered the state (and finished loading it). */
    static void waitFor(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // A state counts only once its loading is done; the last 100 ms lets it settle before the
        // next key.
        while (level().cursor != state || level().loading) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " not reached; at " + level().cursor + " entering " + level().state);
            }
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** Waits until the game has done what the condition asks, bounded in time as waitFor is; the caller's asserts follow. */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Returns quietly after 30 s; a condition that never held is caught by the caller's
        // asserts.
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key on the game's canvas, as a player does. */
    static void press(int key) throws Exception {
        // One press takes about 300 ms: 120 ms down, then 180 ms before the next key.
        hold(key, 120);
        Thread.sleep(180);
    }

    /** Holds a key down on the game's canvas for the time given. */
    static void hold(int key, int ms) throws Exception {
        Object canvas = field("instance");
        invoke(canvas, "keyPressed", key);
        Thread.sleep(ms);
        invoke(canvas, "keyReleased", key);
    }

    /** Moves the focus down to the item of the current menu and selects it with the left soft key. */
    static void choose(int item) throws Exception {
        Menu menu = level().menu;
        long end = System.currentTimeMillis() + 5000;
        // Bounded at 5 s; if the item is not reached, fire is still pressed and the caller's
        // waitFor reports the failure.
        while (menu.getSelected() != item && System.currentTimeMillis() < end) {
            press(menu.getSelected() < item ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Rides on until the flow reaches the state: accelerates in pulses in the race, and goes on with the left soft key. */
    static void rideUntil(int state) throws Exception {
        // The whole ride is bounded at 300 s.
        long end = System.currentTimeMillis() + 300000;
        while (level().cursor != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state + " not reached; at " + level().cursor);
            }
            int cursor = level().cursor;
            if (level().loading) {
                press(FIRE);
            } else if (cursor == 54) {
                hold(52, 700);
                Thread.sleep(300);
                // closes the tips, which stop the ride
                if (level().cursor == 54) {
                    press(SOFT_LEFT);
                }
            } else if (cursor == 59 || cursor == 60) {
                press(SOFT_LEFT);
            } else {
                Thread.sleep(50);
            }
        }
    }

    static Object field(String name) throws Exception {
        Field f = GameScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        // The fields read are static, hence the null receiver.
        return f.get(null);
    }

    private static void invoke(Object canvas, String name, int key) throws Exception {
        Method m = GameScreen2.class.getDeclaredMethod(name, new Class[] { int.class });
        m.setAccessible(true);
        // The key is boxed because reflective calls take objects.
        m.invoke(canvas, new Object[] { new Integer(key) });
    }
}
