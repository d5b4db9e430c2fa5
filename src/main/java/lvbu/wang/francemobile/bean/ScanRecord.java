/*
 * Collects what is known about one scanned Bluetooth device: its address, local and device names,
 * UUID, manufacturer and a connect field. All of them are stored as strings through plain setters
 * and getters.
 */
package lvbu.wang.francemobile.bean;

/**
 * 扫描到的设备信息
 */
public class ScanRecord {
    /**
     * Every field defaults to null, and each setter accepts any value, including null or an empty
     * string.
     */
    private String uuid;
    private String bluetoothAddress;
    private String localName;
    private String deviceName;
    /**
     * connect is a String rather than a boolean, so its meaning depends on the text that callers
     * store in it.
     */
    private String connect;
    private String manufacturer;

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getConnect() {
        return connect;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLocalName() {
        return localName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setConnect(String connect) {
        this.connect = connect;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
