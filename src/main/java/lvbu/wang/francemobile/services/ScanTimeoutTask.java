package lvbu.wang.francemobile.services;

import lvbu.wang.francemobile.core.BaseActivity;

/**
 * Posted by BluetoothLEService.connect to run 15 s later: a bike still not connected by then
 * stops the scan, is reported as action_ble_SCAN_FAIL and is disconnected.
 */
class ScanTimeoutTask implements Runnable {

    @Override
    public void run() {
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(BluetoothLEService.context) != 2) {
            BluetoothLEService.bluetoothAdapter.stopLeScan(BluetoothLEService.scanCallback);
            BluetoothLEService.sendActionMessage("action_ble_SCAN_FAIL");
            BluetoothLEService.disConnect();
        }
    }
}
