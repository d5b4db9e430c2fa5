package lvbu.wang.francemobile.utils;

/**
 * One key and its value, for EnUtil.covBundle.
 */
public class Bean {
    private String key;
    private Object value;

    public Bean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
