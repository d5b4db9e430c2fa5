/*
 * Receives BluetoothGatt events for BluetoothLEService and reports them through the service's
 * static members and through broadcasts. A new link first triggers service discovery. Only a
 * successful discovery of serviceUuid turns on notifications, stores state 2, stops the companion
 * scan and announces success. A drop stores state 0 and sends the state broadcast, plus a connect
 * failure when discovery never finished for that link; the connected flag carries this between the
 * callbacks.
 */
package lvbu.wang.francemobile.services;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.ping.utils.StringUtil;

/**
 * BluetoothLEService's GATT events: the link up (services discovered, notifications on, state 2)
 * or down (state 0), the motor's notifications and the read signal strength.
 */
class GattCallback extends BluetoothGattCallback {

    /**
     * Used only for setCharacteristicNotification; everything else goes through
     * BluetoothLEService's static members.
     */
    private final BluetoothLEService service;

    /**
     * Whether the current link reached state 2; a link that goes down before that is a failed
     * attempt.
     */
    private boolean connected;

    GattCallback(BluetoothLEService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Being connected at the link level is not enough; state 2 is stored only after
            // discovery succeeds.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            BaseActivity.setMotorDefault_bluetooth_connect_state(BluetoothLEService.context, 0);
            BluetoothLEService.sendConnectStateBroadcast();
            // Example: a link is reached, discovery fails, then the link drops. connected is still
            // false, so CONNECT_FAIL is sent. The flag is then reset for the next link.
            if (!connected) {
                BluetoothLEService.sendActionMessage("action_ble_CONNECT_FAIL");
            }
            connected = false;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService gattService = gatt.getService(BluetoothLEService.serviceUuid);
        // A failed discovery returns silently; nothing is reported until the link later drops.
        if (status != BluetoothGatt.GATT_SUCCESS || gattService == null) {
            return;
        }
        service.setCharacteristicNotification(gattService.getCharacteristic(BluetoothLEService.notifyCharacteristicUuid), true);
        BaseActivity.setMotorDefault_bluetooth_connect_state(BluetoothLEService.context, 2);
        connected = true;
        // Stops the parallel scan through the shared scanCallback once the direct connect has
        // succeeded.
        BluetoothLEService.bluetoothAdapter.stopLeScan(BluetoothLEService.scanCallback);
        BluetoothLEService.sendActionMessage("action_ble_CONNECT_SUCCESS");
        BluetoothLEService.sendConnectStateBroadcast();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // The service's parser gets the bytes as upper-case hex text, while the broadcast carries
        // the raw bytes in "value".
        BluetoothLEService.handleReceivedData(StringUtil.hex2String(value));
        Intent intent = new Intent("action_bluetooth_value");
        intent.putExtra("value", value);
        BluetoothLEService.context.sendBroadcast(intent);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Failed RSSI reads are dropped with no broadcast.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Intent intent = new Intent("action_ble_signal_strength");
            intent.putExtra("rssi", rssi);
            BluetoothLEService.context.sendBroadcast(intent);
        }
    }
}
