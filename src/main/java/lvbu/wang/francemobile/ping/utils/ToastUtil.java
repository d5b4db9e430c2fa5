package lvbu.wang.francemobile.ping.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. Call on the UI thread.
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
