package lvbu.wang.francemobile.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the UI thread from anywhere.
 */
public class HandlerUtil {
    /**
     * Runs at once when called on the UI thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
