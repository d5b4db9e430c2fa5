/*
 * A stand-in for the e-bike's hub motor, a Bluetooth LE device. It is a plain stand-in so the
 * app's Bluetooth code runs under Robolectric, which has no radio: it plugs into Robolectric's
 * Bluetooth shadows and speaks the motor's side of the app's protocol from values it keeps.
 *
 * Usage (tests and the start class):
 *   Motor motor = Motor.install(context);      // BLE feature on, adapter on, device at Motor.ADDRESS
 *   motor.awaitScanner(2000);                  // until the app's scan (started on a pool thread) runs
 *   motor.advertise();                         // one scan result to every registered LE scan callback
 *   // the app's connectGatt(Motor.ADDRESS) is accepted on the main looper:
 *   shadowOf(Looper.getMainLooper()).idle();
 *   motor.setSpeedAlarm(25); motor.sendFault(0x0001); motor.getDeviceName(); motor.getFirmware();
 * Answers to the app's writes on ffe1 come back at once, on the writing thread, as notifications
 * of at most 20 bytes (setSplitAnswers(true) splits every answer frame in two). After a restart
 * (register 33, or EOT of a firmware upload) the 0B0133 frame follows RESTART_DELAY_MS later on
 * the main looper (idleFor that long). Firmware loader: 73 -> 73 then 43; XMODEM-1K blocks in any
 * write sizes -> 06 ACK, 15 NAK on a bad CRC (nakNextBlock() forces one), 18 CAN on a bad header;
 * EOT -> 06, restart, 0B0133; getFirmware() holds the accepted data.
 * It needs no custom shadow: it hooks in through ShadowBluetoothDevice's GATT connection
 * interceptor and sits between ShadowBluetoothGatt and the app's callback to see the writes.
 */
package stubs.motor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Motor {

    public static final String ADDRESS = "C8:FD:19:4A:3E:21";
    public static final long RESTART_DELAY_MS = 1000;

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID SWITCH = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID NAME = UUID.fromString("00002abe-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int MAX_NOTIFICATION = 20;
    private static final int BLOCK_SIZE = 1029;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;

    /** A trip record (B1 current, C8 total): 0.1 km/h, metres, seconds, joules. */
    public static class Trip {
        public final int topSpeed;
        public final long mileage, uphillMileage, ridingTime, uphillRidingTime, energy, uphillEnergy;

        public Trip(int topSpeed, long mileage, long uphillMileage, long ridingTime,
                    long uphillRidingTime, long energy, long uphillEnergy) {
            this.topSpeed = topSpeed;
            this.mileage = mileage;
            this.uphillMileage = uphillMileage;
            this.ridingTime = ridingTime;
            this.uphillRidingTime = uphillRidingTime;
            this.energy = energy;
            this.uphillEnergy = uphillEnergy;
        }

        String hex() {
            return String.format("%04X040404040404%08X%08X%08X%08X%08X%08X", topSpeed, mileage,
                    uphillMileage, ridingTime, uphillRidingTime, energy, uphillEnergy);
        }
    }

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    private String localName = "LvBuMotor";
    private String deviceName = "WePower";
    private int rssi = -60;
    private boolean locked;
    private int speedAlarm = 0;
    private int speedLimit = 0;
    private int bikeWeight = 20;
    private int loadWeight = 75;
    private int wheelCircumference = 2100;
    private int angle = 250;
    private int faults = 0;
    private String hardwareVersion = "LBH1";
    private String firmwareVersion = "V1.0.00001";
    private int series = 1;
    private Trip currentTrip = new Trip(325, 12500, 3100, 2400, 700, 410000, 150000);
    private Trip totalTrip = new Trip(410, 845000, 160000, 151000, 41000, 29000000, 9000000);
    private boolean splitAnswers;
    private String refused = "";
    private boolean silent;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattService service;
    private boolean notifying;
    private final ByteArrayOutputStream frameIn = new ByteArrayOutputStream();

    private boolean loader;
    private boolean nakNextBlock;
    private int nextBlock;
    private final ByteArrayOutputStream blockIn = new ByteArrayOutputStream();
    private ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    private Motor(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    /** Sets the BLE feature, enables the adapter and registers a motor at ADDRESS. */
    public static Motor install(Context context) {
        return install(context, ADDRESS);
    }

    /** As install(Context), for a device at another address (e.g. a second advertiser). */
    public static Motor install(Context context, String address) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Motor motor = new Motor(adapter, device);
        shadowOf(device).setName(motor.localName);
        shadowOf(device).setGattConnectionInterceptor(motor::accept);
        return motor;
    }

    /** Waits (up to timeoutMillis) until some LE scan callback is registered. */
    public boolean awaitScanner(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (scanners().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** Delivers one advertisement to every registered LE scan callback; returns their number. */
    public int advertise() {
        ArrayList<BluetoothAdapter.LeScanCallback> callbacks = scanners();
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, rssi, scanRecord());
        }
        return callbacks.size();
    }

    private ArrayList<BluetoothAdapter.LeScanCallback> scanners() {
        while (true) {
            try {
                return new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            } catch (ConcurrentModificationException e) {
                // The app's scan thread changed the set meanwhile: copy again.
            }
        }
    }

    /** Flags, complete local name, service data (UUID ffe0, then the device name), zero padded. */
    byte[] scanRecord() {
        byte[] local = localName.getBytes(StandardCharsets.UTF_8);
        byte[] name = deviceName.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[62];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (local.length + 1);
        record[i++] = 0x09;
        System.arraycopy(local, 0, record, i, local.length);
        i += local.length;
        record[i++] = (byte) (name.length + 3);
        record[i++] = 0x16;
        record[i++] = (byte) 0xE0;
        record[i++] = (byte) 0xFF;
        System.arraycopy(name, 0, record, i, name.length);
        return record;
    }

    /** A new GATT client: offer the service and answer the connection on the main looper. */
    private void accept(BluetoothGatt newGatt) {
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The app enables notifications through ffe1's client configuration descriptor.
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        service.addCharacteristic(new BluetoothGattCharacteristic(SWITCH,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(NAME,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(data);
        shadowOf(newGatt).setRssi(rssi);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Link());
        gatt = newGatt;
        notifying = false;
        main.post(() -> {
            if (!shadowOf(newGatt).isClosed()) {
                shadowOf(newGatt).notifyConnection(device.getAddress());
            }
        });
    }

    /** Sits between the shadow and the app's callback to see the app's writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic().getUuid().equals(DATA)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            app.onReadRemoteRssi(g, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(NAME)) {
                deviceName = new String(value, StandardCharsets.UTF_8);
            } else if (c.getUuid().equals(DATA)) {
                receive(value);
            }
        }
    }

    private synchronized void receive(byte[] value) {
        if (loader) {
            receiveFirmware(value);
        } else if (value.length == 1 && value[0] == 0x73) {
            // 's': echo, restart into the loader, ask for blocks with 'C'.
            notifyApp(new byte[]{0x73});
            loader = true;
            nextBlock = 1;
            blockIn.reset();
            firmware = new ByteArrayOutputStream();
            notifyApp(new byte[]{0x43});
        } else {
            frameIn.write(value, 0, value.length);
            readFrames();
        }
    }

    /** Answers each complete 7E frame held; drops what does not start with 7E or fails the CRC. */
    private void readFrames() {
        byte[] in = frameIn.toByteArray();
        int at = 0;
        while (at < in.length) {
            if (in[at] != 0x7E) {
                at = in.length;
                break;
            }
            if (in.length - at < 2 || in.length - at < (in[at + 1] & 0xFF) + 2) {
                break;
            }
            int count = in[at + 1] & 0xFF;
            byte[] body = Arrays.copyOfRange(in, at + 2, at + count);
            int crc = ((in[at + count] & 0xFF) << 8) | (in[at + count + 1] & 0xFF);
            if (count >= 4 && crc == crc16(body, 0, body.length)) {
                answer(hex(body));
            }
            at += count + 2;
        }
        frameIn.reset();
        frameIn.write(in, at, in.length - at);
    }

    private void answer(String body) {
        String head = body.substring(0, 2);
        String reg = body.substring(2, 4);
        String value = body.substring(4);
        if ("0B".equals(head)) {
            boolean done = !refused.contains(reg) && set(reg, value);
            sendFrame("0B" + (done ? "01" : "00") + reg + (done ? value : ""));
            if (done && "33".equals(reg)) {
                main.postDelayed(() -> sendFrame("0B0133"), RESTART_DELAY_MS);
            }
        } else if ("0C".equals(head)) {
            StringBuilder items = new StringBuilder();
            String status = "01";
            for (int i = 2; i + 2 <= body.length(); i += 2) {
                String r = body.substring(i, i + 2);
                String v = inquire(r);
                if (v == null) {
                    status = "00";
                } else {
                    items.append(r).append(String.format("%02X", v.length() / 2)).append(v);
                }
            }
            sendFrame("0C" + status + items);
        }
    }

    /** Applies a set request; false (refused) for an unknown register or a wrong value size. */
    private boolean set(String reg, String value) {
        int size = "A5".equals(reg) ? 2 : "A8 BD 33".contains(reg) ? 0 : 1;
        if (!"A0 A1 A2 A3 A4 A5 A8 BD 33".contains(reg) || value.length() != size * 2) {
            return false;
        }
        int v = value.isEmpty() ? 0 : Integer.parseInt(value, 16);
        switch (reg) {
            case "A0":
                locked = v == 1;
                break;
            case "A1":
                speedAlarm = v;
                break;
            case "A2":
                speedLimit = v;
                break;
            case "A3":
                bikeWeight = v;
                break;
            case "A4":
                loadWeight = v;
                break;
            case "A5":
                wheelCircumference = v;
                break;
            case "A8":
                currentTrip = new Trip(0, 0, 0, 0, 0, 0, 0);
                break;
            case "BD":
                angle = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private String inquire(String reg) {
        switch (reg) {
            case "A1": return String.format("%02X", speedAlarm);
            case "A2": return String.format("%02X", speedLimit);
            case "A3": return String.format("%02X", bikeWeight);
            case "A4": return String.format("%02X", loadWeight);
            case "A5": return String.format("%04X", wheelCircumference);
            case "B1": return currentTrip.hex();
            case "C8": return totalTrip.hex();
            case "BD": return String.format("%04X", angle & 0xFFFF);
            case "C0": return hex(hardwareVersion.getBytes(StandardCharsets.US_ASCII));
            case "C1": return hex(firmwareVersion.getBytes(StandardCharsets.US_ASCII));
            case "C2": return String.format("%02X", series);
            case "C9": return String.format("%04X", faults);
            default: return null;
        }
    }

    /** XMODEM-1K receiver: 02 n ~n 1024 data CRC16 per block, EOT ends the upload. */
    private void receiveFirmware(byte[] value) {
        if (blockIn.size() == 0 && value.length == 1 && value[0] == 0x04) {
            notifyApp(new byte[]{ACK});
            loader = false;
            main.postDelayed(() -> sendFrame("0B0133"), RESTART_DELAY_MS);
            return;
        }
        blockIn.write(value, 0, value.length);
        if (blockIn.size() < BLOCK_SIZE) {
            return;
        }
        byte[] block = blockIn.toByteArray();
        blockIn.reset();
        int n = block[1] & 0xFF;
        int crc = ((block[1027] & 0xFF) << 8) | (block[1028] & 0xFF);
        if (block.length != BLOCK_SIZE || block[0] != 0x02 || n + (block[2] & 0xFF) != 0xFF) {
            cancel();
        } else if (nakNextBlock || crc != crc16(block, 3, 1024)) {
            nakNextBlock = false;
            notifyApp(new byte[]{NAK});
        } else if (n == (nextBlock & 0xFF)) {
            firmware.write(block, 3, 1024);
            nextBlock++;
            notifyApp(new byte[]{ACK});
        } else if (n == ((nextBlock - 1) & 0xFF)) {
            notifyApp(new byte[]{ACK});
        } else {
            cancel();
        }
    }

    private void cancel() {
        loader = false;
        notifyApp(new byte[]{CAN});
    }

    private void sendFrame(String body) {
        byte[] b = bytes(body);
        byte[] frame = new byte[b.length + 4];
        frame[0] = 0x7E;
        frame[1] = (byte) (b.length + 2);
        System.arraycopy(b, 0, frame, 2, b.length);
        int crc = crc16(b, 0, b.length);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        if (splitAnswers && frame.length <= MAX_NOTIFICATION) {
            int half = (frame.length + 1) / 2;
            notifyApp(Arrays.copyOfRange(frame, 0, half));
            notifyApp(Arrays.copyOfRange(frame, half, frame.length));
        } else {
            for (int i = 0; i < frame.length; i += MAX_NOTIFICATION) {
                notifyApp(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + MAX_NOTIFICATION)));
            }
        }
    }

    /** One notification on ffe1, once the app has enabled them. */
    private void notifyApp(byte[] value) {
        if (gatt == null || !notifying || silent) {
            return;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(DATA);
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c, value);
    }

    /** Sets the fault bits and sends them unasked (0C 01 C9 02 bits). */
    public synchronized void sendFault(int bits) {
        faults = bits;
        sendFrame(String.format("0C01C902%04X", bits));
    }

    /** While silent the motor still takes the app's writes but sends nothing back (out of reach). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Set requests for these registers (e.g. "A8 A3") are refused (0B 00 RR) from now on. */
    public void refuse(String registers) {
        refused = registers;
    }

    /** The next firmware block is answered with NAK, whatever its CRC. */
    public void nakNextBlock() {
        nakNextBlock = true;
    }

    /** The firmware bytes accepted so far (1024 a block, padding included). */
    public byte[] getFirmware() {
        return firmware.toByteArray();
    }

    static int crc16(byte[] data, int from, int length) {
        int crc = 0;
        for (int i = from; i < from + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x & 0xFF));
        }
        return s.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    public void setSplitAnswers(boolean split) { splitAnswers = split; }
    public boolean isConnected() { return gatt != null && shadowOf(gatt).isConnected(); }
    public void setLocalName(String name) { localName = name; }
    /** The device name in the service data; the app's rename (a write to 2abe) changes it. */
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String name) { deviceName = name; }
    public void setRssi(int value) {
        rssi = value;
        if (gatt != null) {
            shadowOf(gatt).setRssi(value);
        }
    }
    public boolean isLocked() { return locked; }
    public int getSpeedAlarm() { return speedAlarm; }
    public void setSpeedAlarm(int kmh) { speedAlarm = kmh; }
    public int getSpeedLimit() { return speedLimit; }
    public int getBikeWeight() { return bikeWeight; }
    public int getLoadWeight() { return loadWeight; }
    public int getWheelCircumference() { return wheelCircumference; }
    /** Gyro angle in 1/100 degree, signed. */
    public int getAngle() { return angle; }
    public void setAngle(int hundredths) { angle = hundredths; }
    public void setHardwareVersion(String version) { hardwareVersion = version; }
    /** 10 ASCII characters. */
    public void setFirmwareVersion(String version) { firmwareVersion = version; }
    public Trip getCurrentTrip() { return currentTrip; }
    public void setTotalTrip(Trip trip) { totalTrip = trip; }
}
