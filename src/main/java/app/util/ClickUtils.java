package app.util;

/**
 * Debounces clicks with one static timestamp: a call within 1000 ms of the last accepted click
 * returns true and does not move that timestamp.
 */
public class ClickUtils {
    private static long lastClickTime;

    public ClickUtils() {
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 1000L) {
            lastClickTime = time;
            return false;
        } else {
            return true;
        }
    }
}
