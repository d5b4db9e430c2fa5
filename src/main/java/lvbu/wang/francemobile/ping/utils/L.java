package lvbu.wang.francemobile.ping.utils;

import android.util.Log;

/**
 * Short name for the error log the app writes its traces to.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
