package lvbu.wang.francemobile.ping.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app in one preferences file. The stored type follows the value's type.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "share_data";

    /**
     * Stores an Integer as that type and anything else as its text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value with the type of the default (String or Integer).
     * A value stored with another type throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return defaultValue;
    }
}
