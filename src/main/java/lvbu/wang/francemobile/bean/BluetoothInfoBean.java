package lvbu.wang.francemobile.bean;

/**
 * One bike found by the Bluetooth scan: its address, name and signal strength (RSSI, as text).
 */
public class BluetoothInfoBean {
    private String address;
    private String name;
    private String rssi;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }
}
