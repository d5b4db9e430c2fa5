/*
 * Holds the details of one app upgrade as plain mutable fields, each read and written only through
 * a matching getter and setter, with no checks or conversion. No field is computed from or kept in
 * step with another, so callers may fill them in any order. Fields never set stay at Java
 * defaults: null for the strings and 0 for verCode and len.
 */
package lvbu.wang.francemobile.bean;

public class AppVersionBean {
    /**
     * 升级id
     */
    private String id;
    /**
     * 版本号
     */
    private int verCode;
    /**
     * 版本名字
     */
    private String verName;
    /**
     * 设备类型
     */
    private String device;
    /**
     * 备注信息
     */
    private String remark;
    /**
     * 备注说明
     */
    private String annotation;
    /**
     * 创建日期
     */
    private String createDate;
    /**
     * 安装包大小
     */
    private long len;
    /**
     * 下载路径
     */
    private String downloadPath;
    /**
     * 升级类型
     */
    private String kind;

    /**
     * Getters return the stored value as is, so a field that was never set reads back as null or 0
     * rather than causing an error.
     */
    public String getAnnotation() {
        return annotation;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDevice() {
        return device;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public long getLen() {
        return len;
    }

    public String getRemark() {
        return remark;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * len is a long, so it can hold values above Integer.MAX_VALUE; no sign or range check is made
     * on what is passed in.
     */
    public void setLen(long len) {
        this.len = len;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }
}
