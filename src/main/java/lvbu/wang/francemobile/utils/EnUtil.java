package lvbu.wang.francemobile.utils;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builds intent extras from key-value pairs.
 */
public class EnUtil {

    /**
     * A Bundle of the pairs: text values as strings, other values as Serializable.
     */
    public static Bundle covBundle(Bean... beans) {
        Bundle bundle = new Bundle();
        for (Bean bean : beans) {
            Object value = bean.getValue();
            if (value instanceof String) {
                bundle.putString(bean.getKey(), (String) value);
            } else {
                bundle.putSerializable(bean.getKey(), (Serializable) value);
            }
        }
        return bundle;
    }
}
