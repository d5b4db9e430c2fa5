/*
 * Pairs an int image reference with an explanation text and a value string for one record entry,
 * all set and read directly with no checks.
 */
package lvbu.wang.francemobile.bean;

/**
 * 记录信息
 */

public class RecordBean {
    private int imgSrc;
    private String explain;
    private String value;

    public String getExplain() {
        return explain;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public String getValue() {
        return value;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public void setImgSrc(int imgSrc) {
        this.imgSrc = imgSrc;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
