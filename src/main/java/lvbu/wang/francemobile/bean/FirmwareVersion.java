/*
 * Describes one firmware upgrade package as mutable fields with plain getters and setters, plus a
 * toString for logging. Values are stored exactly as given. Both version numbers are kept as
 * strings, so this class implies no numeric ordering between versions. Fields that were never set
 * read back as null or 0.
 */
package lvbu.wang.francemobile.bean;

/**
 * 固件升级包
 */

public class FirmwareVersion {
    /**
     * 硬件版本号
     */
    private String hardwareVersion;
    /**
     * 固件版本号
     */
    private String firmwareVersion;
    /**
     * 下载路径
     */
    private String downloadPath;
    /**
     * 文件大小
     */
    private int size;
    /**
     * 语言
     */
    private String language;
    /**
     * 备注信息
     */
    private String remark;
    /***
     * 备注说明
     */
    private String annotation;
    /**
     * 创建日期
     */
    private String createDate;

    public String getAnnotation() {
        return annotation;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * size is an int, unlike the long len in AppVersionBean, so it cannot go above
     * Integer.MAX_VALUE. The setter makes no range or sign check.
     */
    public int getSize() {
        return size;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Prints the fields in a different order from their declaration and wraps each string in
     * single quotes, so an unset remark prints as remark='null'.
     */
    @Override
    public String toString() {
        return "FirmwareVersion{" +
                "hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", size=" + size +
                ", createDate='" + createDate + '\'' +
                ", remark='" + remark + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                ", language='" + language + '\'' +
                ", annotation='" + annotation + '\'' +
                '}';
    }
}
