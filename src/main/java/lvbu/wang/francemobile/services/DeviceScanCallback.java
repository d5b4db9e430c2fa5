package lvbu.wang.francemobile.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import lvbu.wang.francemobile.core.App;

/**
 * The scan BluetoothLEService.connect runs beside its direct connect: when the saved bike's
 * address is seen it reports action_ble_SCAN_SUCCESS and stops the scan.
 */
class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * @param service the service that starts the scan
     */
    DeviceScanCallback(BluetoothLEService service) {
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String address = App.getInstance().getMotorInfo().getBluetoothAddress();
        if (address != null && address.equalsIgnoreCase(device.getAddress())) {
            BluetoothLEService.bluetoothAdapter.stopLeScan(this);
            BluetoothLEService.sendActionMessage("action_ble_SCAN_SUCCESS");
        }
    }
}
