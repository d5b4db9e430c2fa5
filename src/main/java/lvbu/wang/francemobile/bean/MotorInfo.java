/*
 * Holds one motor's identity, ride settings, hardware and firmware versions and battery details as
 * a Serializable bean built only from primitives and Strings, so default Java serialization writes
 * every field. Each field has a getter and setter that read or store it without checks. Nine
 * fields are also public, so callers may bypass the accessors yet still see the same value.
 * Numbers start at 0, the online flag at false and strings at null, except speedLimit, which
 * starts at 50.
 */
package lvbu.wang.francemobile.bean;

import java.io.Serializable;

/**
 * 电机信息
 */
public class MotorInfo implements Serializable {
    /**
     * 设备ID
     */
    private long motorId;
    /**
     * 编号
     */
    private String imei;
    /**
     * 车辆名称
     */
    private String motorName;
    /**
     * 助力级别
     */
    private int powerLevel;
    /**
     * 车轮周长
     */
    private float circumference;
    /**
     * 电机蓝牙地址
     */
    private String bluetoothAddress;
    /**
     * 车辆当前自重
     */
    private float bikeWeight;
    /**
     * 载重
     */
    private float loadWeight;

    /**
     * 电机上线状态
     */
    private boolean isOnline;

    /**
     * 硬件版本号
     */
    private String hardwareVersion;
    /**
     * 固件版本号
     */
    private String firmwareVersion;
    /**
     * 绑定日期
     */
    public String bindDate;
    /**
     * 当前状态码
     */
    public String statusCode;
    /**
     * 助力级别明文字符串
     */
    public String assistantMode;

    /**
     * 电池数量
     */
    public int batteryNum;

    /**
     * 电池型号
     */
    public String batteryModel;

    /**
     * 电机型号
     */
    public String motorSeries;

    /**
     * 车轮形式
     */
    public String wheelStyle;

    /**
     * 电量百分比
     */
    public int batteryRate;

    /**
     * 爬坡时的助力级别
     */
    private int upHillPowerLevel;

    /**
     * 速度限制
     */
    private int speedLimit = 50;

    /**
     * Gives 50 until setSpeedLimit runs, because the field is initialised to 50 rather than left
     * at 0.
     */
    public int getSpeedLimit() {
        return speedLimit;
    }

    /**
     * Keeps any int as given, so zero or negative limits are stored too.
     */
    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * 超速警报
     */
    private int overSpeedAlarm;

    /**
     * 爬坡时的坡度
     */
    public float upHillAngle;


    /**
     * Gives 0 when no id has been set.
     */
    public long getMotorId() {
        return motorId;
    }

    public void setMotorId(long motorId) {
        this.motorId = motorId;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Stores the reference as passed, null included.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMotorName() {
        return motorName;
    }

    public void setMotorName(String motorName) {
        this.motorName = motorName;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    /**
     * Kept apart from assistantMode and upHillPowerLevel; changing this level updates neither of
     * them.
     */
    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public float getCircumference() {
        return circumference;
    }

    /**
     * Stores the float unchecked, so a zero or negative circumference is kept.
     */
    public void setCircumference(float circumference) {
        this.circumference = circumference;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    /**
     * Stores the address string as passed; its format is not checked here.
     */
    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public float getBikeWeight() {
        return bikeWeight;
    }

    public void setBikeWeight(float bikeWeight) {
        this.bikeWeight = bikeWeight;
    }

    public float getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(float loadWeight) {
        this.loadWeight = loadWeight;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Pairs with isOnline following the boolean bean pattern, which drops the is prefix from the
     * setter name.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * bindDate is also public, so a direct field write is returned here just as a setter call
     * would be.
     */
    public String getBindDate() {
        return bindDate;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getAssistantMode() {
        return assistantMode;
    }

    /**
     * Holds text only; powerLevel is not derived from or updated by this value.
     */
    public void setAssistantMode(String assistantMode) {
        this.assistantMode = assistantMode;
    }

    public int getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(int batteryNum) {
        this.batteryNum = batteryNum;
    }

    public String getBatteryModel() {
        return batteryModel;
    }


    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public String getMotorSeries() {
        return motorSeries;
    }

    public void setMotorSeries(String motorSeries) {
        this.motorSeries = motorSeries;
    }

    public String getWheelStyle() {
        return wheelStyle;
    }

    public void setWheelStyle(String wheelStyle) {
        this.wheelStyle = wheelStyle;
    }

    public int getBatteryRate() {
        return batteryRate;
    }

    /**
     * Accepts any int, so the percentage is not held to the 0 to 100 range.
     */
    public void setBatteryRate(int batteryRate) {
        this.batteryRate = batteryRate;
    }

    public int getUpHillPowerLevel() {
        return upHillPowerLevel;
    }

    /**
     * Stored apart from powerLevel, so the uphill level and the normal level can differ.
     */
    public void setUpHillPowerLevel(int upHillPowerLevel) {
        this.upHillPowerLevel = upHillPowerLevel;
    }

    public float getUpHillAngle() {
        return upHillAngle;
    }

    /**
     * upHillAngle is public as well, so writes to the field and this setter reach the same float.
     */
    public void setUpHillAngle(float upHillAngle) {
        this.upHillAngle = upHillAngle;
    }

    public int getOverSpeedAlarm() {
        return overSpeedAlarm;
    }

    /**
     * Independent of speedLimit: setting the alarm value leaves the limit untouched.
     */
    public void setOverSpeedAlarm(int overSpeedAlarm) {
        this.overSpeedAlarm = overSpeedAlarm;
    }

    @Override
    public String toString() {
        // Builds one line of name=value pairs, quoting Strings, so a null imei prints as
        // imei='null' and a fresh instance shows motorId=0 and isOnline=false.
        return "MotorInfo{" +
                "motorId=" + motorId +
                ", imei='" + imei + '\'' +
                ", motorName='" + motorName + '\'' +
                ", powerLevel=" + powerLevel +
                ", circumference=" + circumference +
                ", bluetoothAddress='" + bluetoothAddress + '\'' +
                ", bikeWeight=" + bikeWeight +
                ", loadWeight=" + loadWeight +
                ", isOnline=" + isOnline +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", bindDate='" + bindDate + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", assistantMode='" + assistantMode + '\'' +
                ", batteryNum=" + batteryNum +
                ", batteryModel='" + batteryModel + '\'' +
                ", motorSeries='" + motorSeries + '\'' +
                ", wheelStyle='" + wheelStyle + '\'' +
                ", batteryRate=" + batteryRate +
                ", upHillPowerLevel=" + upHillPowerLevel +
                ", overSpeedAlarm=" + overSpeedAlarm +
                ", upHillAngle=" + upHillAngle +
                '}';
    }
}
