/*
 * Describes one motor and the bike it is fitted to: its identity, Bluetooth address, versions,
 * weights, wheel circumference, battery and assist settings, and online state. It implements
 * Serializable so a whole instance can be written out and restored by Java serialization; no field
 * is transient, so every field is included. Several fields are public as well as having accessors,
 * so they can be changed either way. No setter checks or converts its input.
 */
package lvbu.wang.lvbuforeignmobile.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the shape of the class. Adding,
 * removing or retyping a member therefore stops previously serialized instances from loading.
 */
public class MotorInfo implements Serializable {
    private long motorId;
    private String imei;
    private String motorName;
    private int powerLevel;
    /**
     * circumference, bikeWeight, loadWeight and upHillAngle are floats stored exactly as given. No
     * unit conversion or range check happens in this class.
     */
    private float circumference;
    private String bluetoothAddress;
    private float bikeWeight;
    private float loadWeight;
    /**
     * The field is named isOnline, but its accessors are isOnline() and setOnline(). Bean tools
     * that derive property names from accessors therefore see a property called online.
     */
    private boolean isOnline;
    private String hardwareVersion;
    private String firmwareVersion;
    /**
     * bindDate through batteryRate and upHillAngle are public, so callers can assign them directly
     * and skip their setters.
     */
    public String bindDate;
    public String statusCode;
    public String assistantMode;
    /**
     * batteryNum and batteryRate are ints with no bounds check, and they read 0 until set.
     */
    public int batteryNum;
    public String batteryModel;
    public String motorSeries;
    public String wheelStyle;
    public int batteryRate;
    private int upHillPowerLevel;
    private int overSpeedAlarm;
    public float upHillAngle;

    public String getAssistantMode() {
        return assistantMode;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public int getBatteryNum() {
        return batteryNum;
    }

    public int getBatteryRate() {
        return batteryRate;
    }

    public float getBikeWeight() {
        return bikeWeight;
    }

    public String getBindDate() {
        return bindDate;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public float getCircumference() {
        return circumference;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getImei() {
        return imei;
    }
    public float getLoadWeight() {
        return loadWeight;
    }

    public long getMotorId() {
        return motorId;
    }

    public String getMotorName() {
        return motorName;
    }

    public String getMotorSeries() {
        return motorSeries;
    }

    public int getOverSpeedAlarm() {
        return overSpeedAlarm;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public float getUpHillAngle() {
        return upHillAngle;
    }

    public int getUpHillPowerLevel() {
        return upHillPowerLevel;
    }

    public String getWheelStyle() {
        return wheelStyle;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setAssistantMode(String assistantMode) {
        this.assistantMode = assistantMode;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setBatteryNum(int batteryNum) {
        this.batteryNum = batteryNum;
    }

    public void setBatteryRate(int batteryRate) {
        this.batteryRate = batteryRate;
    }

    public void setBikeWeight(float bikeWeight) {
        this.bikeWeight = bikeWeight;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setCircumference(float circumference) {
        this.circumference = circumference;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    public void setLoadWeight(float loadWeight) {
        this.loadWeight = loadWeight;
    }

    public void setMotorId(long motorId) {
        this.motorId = motorId;
    }

    public void setMotorName(String motorName) {
        this.motorName = motorName;
    }

    public void setMotorSeries(String motorSeries) {
        this.motorSeries = motorSeries;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setOverSpeedAlarm(int overSpeedAlarm) {
        this.overSpeedAlarm = overSpeedAlarm;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setUpHillAngle(float upHillAngle) {
        this.upHillAngle = upHillAngle;
    }

    public void setUpHillPowerLevel(int upHillPowerLevel) {
        this.upHillPowerLevel = upHillPowerLevel;
    }

    public void setWheelStyle(String wheelStyle) {
        this.wheelStyle = wheelStyle;
    }

    /**
     * Lists all 22 fields in declaration order with string values in single quotes. For example,
     * an unset motorName prints as motorName='null', an unset int prints as 0 and an unset float
     * prints as 0.0.
     */
    @Override
    public String toString() {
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
