package lvbu.wang.francemobile.utils;

import com.orhanobut.hawk.Hawk;

/**
 * Reads values kept with Hawk (built in App.onCreate).
 */
public class HawkUtil {

    /**
     * @return the text stored under key, or "" when nothing is stored
     */
    public static String getString(String key) {
        return Hawk.get(key, "");
    }
}
