/*
 * Runs a started Android service that keeps one static BLE link to the device at the motor's
 * stored address and offers static methods to connect, disconnect and write to it. onCreate fills
 * the shared static state that every other method reads: the application context, a main-thread
 * handler, the adapter, and the scan and GATT callbacks. The service must therefore be created
 * before any of those methods is called. connect checks the stored address and connection state,
 * then scans and opens a GATT connection. sendCommandByBluetooth writes a hex command and blocks,
 * polling pendingCommands until handleReceivedData rebuilds a frame with a matching key from
 * incoming hex chunks and stores it as the answer.
 */
package lvbu.wang.francemobile.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import lvbu.wang.francemobile.ping.utils.DateUtils;
import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.MotorCommandSend;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.StringHelper;

/**
 * 通过Android 4.3蓝牙Api实现的蓝牙服务
 * <p>
 * 它负责对BLE蓝牙设备连接的管理. 该类是必须要注册到AndroidManifest.xml配置文件中的服务
 */
@TargetApi(18)
public class BluetoothLEService extends Service {

    /**
     * UUID 通用唯一标识码的简称，由一组16进制的数组构成
     */
    final static UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    /**
     * Same value as notifyCharacteristicUuid, so both UUIDs name one characteristic, the one
     * commands and raw data are written to.
     */
    private final static UUID writeCharacteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    final static UUID notifyCharacteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * Used only by sendSwitch_bluetooth, which writes to it without retrying.
     */
    private final static UUID switchCharacteristicUuid = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    /**
     * Written with the new name text by sendChangeMotorName_bluetooth.
     */
    final static UUID nameCharacteristicUuid = UUID.fromString("00002abe-0000-1000-8000-00805f9b34fb");

    /**
     * The client characteristic configuration descriptor, which turns notifications on and off.
     */
    private final static UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 执行操作队列
     */
    private static Vector<MotorCommandSend> pendingCommands = new Vector<>();

    /**
     * Address the current gatt was opened for; connectDevice reuses gatt only when a request names
     * this address, compared ignoring case.
     */
    private static String lastDeviceAddress;

    static BluetoothAdapter bluetoothAdapter;

    static BluetoothGatt gatt;

    /**
     * Hex text carried over between calls of handleReceivedData, holding an unfinished frame until
     * its remaining characters arrive; only that method reads or writes it.
     */
    private static String receivedBuffer = "";

    /**
     * Set only in onCreate; until then it stays false, so connect refuses to scan if the service
     * has not been created.
     */
    private static boolean bleSupported = false;

    public static String statusText = "";

    /**
     * Application context stored by onCreate; toasts, broadcasts and the stored connection state
     * all use it, and sendCommandByBluetooth reads strings from it without a null check.
     */
    static Context context;

    private BluetoothManager bluetoothManager;

    /**
     * Created in onCreate; connect posts the scan timeout to it.
     */
    private static Handler handler;

    /**
     * Passed to every connectGatt call; it stays null until onCreate runs on API 18 or later.
     */
    private static BluetoothGattCallback gattCallback;

    /**
     * Given to both startLeScan and stopLeScan, so the same instance must be used to stop the scan
     * it started.
     */
    public static BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Set back to 0 by disConnect.
     */
    public static int reconnectCount = 0;

    /**
     * 处理Characteristic通知时接收到BLE模块发送来数据
     */
    static void handleReceivedData(String valueH) {
        // Appends the new chunk before parsing, so a frame split across calls is completed here;
        // e.g. "7E03AA" then "BBCC" gives "7E03AABBCC".
        receivedBuffer = receivedBuffer + valueH;
        L.e("timeCircle", "valueH = " + valueH + " mMsgFromBluetoothH = " + receivedBuffer);

        String msgHead ="";
        int commandLength = 0;
        int effectiveLength = 0;
        do {

            // A frame is "7E", a one-byte payload length as two hex digits, then that many payload
            // bytes as hex; e.g. "7E03AABBCC" gives msgHead "7E", lengthHex "03", effectiveLength
            // 3 and commandLength 6.
            msgHead = StringHelper.subString(receivedBuffer, 0, 2);
            String afterLength = StringHelper.subString(receivedBuffer, 4, receivedBuffer.length());
            commandLength = afterLength.length();

            String lengthHex = StringHelper.subString(receivedBuffer, 2, 4);
            effectiveLength = lengthHex.isEmpty() ? 0 : Integer.parseInt(lengthHex, 16);
            // With nothing after the header there is no frame to parse yet: a started frame ("7E"
            // and maybe its length) waits for the next chunk, anything else is reset.
            if (commandLength == 0) {
                if (!"7E".equals(msgHead)) {
                    receivedBuffer = "";
                }
                break;
            }

            // A declared length of zero is not accepted as a frame; the whole buffer, including
            // anything after it, is discarded.
            if (effectiveLength == 0) {
                receivedBuffer = "";
                break;
            }

            // Data that does not start with the header is discarded in full; the parser does not
            // search forward for a later "7E".
            if (!"7E".equals(msgHead)) {
                receivedBuffer = "";
                break;
            }

            // Only a complete payload goes on: with "7E05AABB", 4 characters are present but 10
            // are needed, so the loop stops and the buffer waits for more.
            if(commandLength>=effectiveLength*2){
            }else{
                break;
            }

            // 必须至少取两位才能判断该返回值的key 下面截取的字段是为了判断是否是故障广播，并未其他无用
            String frameKey = CommandUtils.getCommandKey(receivedBuffer);
            // The broadcast carries the buffer as it stands, which may include characters of later
            // frames, and the frame is still offered to pending commands below.
            if ("0CC9".equals(frameKey)) {
                Intent bleIntent = new Intent();
                bleIntent.putExtra("value", receivedBuffer);
                bleIntent.setAction("action_received_fault");
                ContextWrapper bleWr = new ContextWrapper(context);
                bleWr.sendBroadcast(bleIntent);
            }

            // Only the first pending command with the same key receives the frame.
            // sendCommandByBluetooth polls for that answer. The list is locked while it is walked,
            // so a sender cannot remove an entry meanwhile.
            synchronized (pendingCommands) {
                for (int i = 0; i < pendingCommands.size(); i++) {
                    String currentKey = CommandUtils.getCommandKey(receivedBuffer);
                    MotorCommandSend msc = pendingCommands.get(i);
                    if(msc.getKey().equals(currentKey)){
                        L.e("timeCircle", "mMsgFromBluetoothI = " + receivedBuffer);
                        // The answer is header, length and payload, effectiveLength * 2 + 4
                        // characters: 10 for "7E03AABBCC".
                        String valueContent = StringHelper.subString(receivedBuffer, 0, effectiveLength * 2 + 4);
                        msc.setAnswerContent(valueContent);
                        break;
                    }
                }
            }
            // The frame is consumed whether or not a pending command took it, so unrequested
            // frames are dropped; what follows stays for the next pass.
            receivedBuffer = StringHelper.subString(receivedBuffer, effectiveLength * 2 + 4);
            L.e("timeCircle", "mMsgFromBluetoothJ = " + receivedBuffer);
        } while (commandLength >= effectiveLength*2);
    }

    /**
     * 关闭BLE通讯服务
     */
    public static void close() {
        // Nulling gatt after close makes connectDevice open a new connection instead of reusing
        // the closed object.
        if (gatt != null) {
            gatt.close();
            gatt = null;
            L.e("main_BLE", "---------close--------");
        }
    }

    /**
     * 检验BLE地址，如果可以使用则开启BLE扫描，并将状态设置为scanning_device
     */
    public static void connect() {
        long timestamp = System.currentTimeMillis();
        String dateStr = DateUtils.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
        L.e("main_BLE", "准备连接 = " + dateStr);

        // Announced before any check, so listeners see this action even when the attempt is
        // refused below.
        sendActionMessage("action_ble_PREPARE_CONNECT");

        String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
        L.e("main_BLE", "bluetoothAddress1 = " + bluetoothAddress);

        // The checks run in order and the first failing one only shows a toast or message; nothing
        // is scanned or connected unless all of them pass.
        if (!bleSupported) {                // bluetoooth is not supported
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.toast_comm_bleNotSupported), Toast.LENGTH_SHORT).show();
            }
        } else if (bluetoothAddress == null) {        // address is empty
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.toast_main_plSelectBle), Toast.LENGTH_SHORT).show();
            }
        } else if (!StringHelper.checkBluetoothAddress(App.getInstance().getMotorInfo().getBluetoothAddress())) {
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.toast_comm_bleAddressIsError), Toast.LENGTH_SHORT).show();
            }
        } else if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) != 0) {
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.toast_comm_bleIsNotUnConnected), Toast.LENGTH_SHORT).show();
            }
        } else if (!bluetoothAdapter.isEnabled()) {    // bluetoooth is not enabled
            sendActionMessage("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
            if (!bluetoothAdapter.isEnabled()) {
                if (context != null) {
                    Toast.makeText(context, context.getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse), Toast.LENGTH_SHORT).show();
                }
                // The adapter is only asked to turn on and the method returns without scanning, so
                // connect must be called again once it is on.
                bluetoothAdapter.enable();
            }
        } else {        // scan and start to connect
            // State 3 is stored and broadcast, then connectDevice below immediately stores 1
            // instead.
            BaseActivity.setMotorDefault_bluetooth_connect_state(context, 3);
            sendConnectStateBroadcast();

            // The 15000 ms ScanTimeoutTask is posted before the scan starts and runs on the
            // handler created in onCreate.
            handler.postDelayed(new ScanTimeoutTask(), 15000);
            bluetoothAdapter.startLeScan(scanCallback);

            // A direct GATT connection is requested alongside the scan, not after the scan finds
            // the device.
            connectDevice(bluetoothAddress);

            long timestamp1 = System.currentTimeMillis();
            String dateStr1 = DateUtils.formatDate(timestamp1, "yyyy-MM-dd HH:mm:ss");
            L.e("main_BLE", "开始扫描 = " + dateStr1 + " " + bluetoothAddress);

            sendActionMessage("action_ble_START_SCAN");
        }
    }

    /**
     * 断开BLE连接，停止BLE扫描
     */
    public static void disConnect() {
        if (bluetoothAdapter != null) {
            // Stopping needs the same callback instance that connect passed to startLeScan.
            bluetoothAdapter.stopLeScan(scanCallback);
            bluetoothAdapter.cancelDiscovery();
        }
        reconnectCount = 0;
        // State 0 is stored and broadcast before the link is torn down.
        BaseActivity.setMotorDefault_bluetooth_connect_state(context, 0);
        sendConnectStateBroadcast();

        if (gatt != null) {
            // disconnect is followed by close, which frees the GATT client and nulls gatt, so a
            // later connect builds a new one.
            gatt.disconnect();
            close();
        }

        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) == 2) {
            if (gatt != null) {
                gatt.disconnect();
                reconnectCount = 0;
                BaseActivity.setMotorDefault_bluetooth_connect_state(context, 0);
            }
        }
    }

    /**
     * 根据提供的BLE地址连接设备。
     */
    static boolean connectDevice(String address) {
        // State 1 is stored and broadcast before the attempt, even when it then fails and returns
        // false.
        BaseActivity.setMotorDefault_bluetooth_connect_state(context, 1);
        sendConnectStateBroadcast();

        // Reuses the existing client for the same address; gatt.connect() asks the stack to
        // reconnect it, and any exception becomes false.
        if (gatt != null
                && lastDeviceAddress != null
                && address.equalsIgnoreCase(lastDeviceAddress)) {
            sendActionMessage("action_ble_CONNECTING_DEVICE");
            try {
                return gatt.connect();
            } catch (Exception e) {
                return false;
            }
        }
        try {
            // getRemoteDevice throws on a malformed address, which the catch turns into false.
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);
            if (remoteDevice == null) {
                L.e("main_BLE", "没有获取到远程设备!");
                sendActionMessage("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
                return false;
            }
            sendActionMessage("action_ble_CONNECTING_DEVICE");
            // autoConnect is false, so the stack tries a direct connection; true here only means
            // the request was issued, and the outcome arrives through gattCallback.
            gatt = remoteDevice.connectGatt(context, false, gattCallback);
            // Recorded only after connectGatt returns, so a failed attempt keeps the previous
            // address.
            lastDeviceAddress = address;
        } catch (Exception e) {
            L.e("main_BLE", "异常" + e.toString());
            return false;
        }
        return true;
    }

   /**
    * Every action string from sendActionMessage is delivered to this ActionMessageHandler.
    */
   static Handler messageHandler = new ActionMessageHandler();

    /**
     * 向消息处理器发送动作消息
     */
   static void sendActionMessage(String action) {
        // Message.obtain takes a pooled message, and the action string travels in obj.
        Message msg = Message.obtain();
        msg.obj = action;
        messageHandler.sendMessage(msg);
    }

    /**
     * Enables or disables notifications in two steps: the local stack flag, then a write of the
     * client configuration descriptor. It returns false if the local step fails or the descriptor
     * is absent, and true only means the descriptor write was queued. gatt must be non-null.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt.setCharacteristicNotification(characteristic, enabled)) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigDescriptorUuid);
            if (descriptor != null) {
                if (enabled) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    public static BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and later the channel must exist before a notification naming it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("access_log_channel", "channel_1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = new Notification.Builder(this)
                .setChannelId("access_log_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // The id passed to startForeground must be non-zero; the call keeps the started service in
        // the foreground.
        startForeground(1, notification);
    }

    static void sendConnectStateBroadcast() {
        Intent bluetoothIntent = new Intent();
        // The intent carries no state; receivers read the value stored through BaseActivity.
        bluetoothIntent.setAction("action_bluetooth_connect_state_changed");
        if (context != null) {
            ContextWrapper contextWrapper = new ContextWrapper(context);
            if (contextWrapper != null) {
                contextWrapper.sendBroadcast(bluetoothIntent);
            }
        }
    }

    /**
     * 查看出命令在sendCommandByBluetooth中执行状况
     */
    public static boolean isMotorCommandSendExist(String key) {
        // Only the first entry with the key is examined. It counts as in flight if sent less than
        // 60000 ms ago; an older one is removed and reported absent, so a new send with that key
        // is allowed. E.g. sent at 0 ms and checked at 61000 ms, it is removed and false is
        // returned.
        boolean flag = false;

        synchronized (pendingCommands) {
            for (int i = 0; i < pendingCommands.size(); i++) {
                MotorCommandSend msc = pendingCommands.get(i);
                if (msc != null && msc.getKey().equals(key)) {
                    Date currentDate = new Date();
                    if (currentDate.getTime() - msc.getSendDate().getTime() > 60000) {
                        // The loop breaks right after, so removing the element does not shift an
                        // index still in use.
                        pendingCommands.remove(msc);
                    } else {
                        flag = true;
                    }

                    break;
                }
            }
        }

        return flag;
    }

    public static boolean sendChangeMotorName_bluetooth(String name) {
        // The name is written only in stored state 2 with the service and name characteristic
        // present; otherwise false.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) == 2) {
            if (gatt == null) {
                return false;
            }

            if (gatt.getService(serviceUuid) == null) {
                return false;
            }

            if (gatt.getService(serviceUuid).getCharacteristic(nameCharacteristicUuid) == null) {
                return false;
            }

            try {
                BluetoothGattCharacteristic localCharacteristic = gatt.getService(serviceUuid).getCharacteristic(nameCharacteristicUuid);
                // setValue(String) stores the text's bytes; the boolean from writeCharacteristic
                // is ignored, so true means the call was made, not that the write succeeded.
                localCharacteristic.setValue(name);
                gatt.writeCharacteristic(localCharacteristic);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * 通过蓝牙发送命令到电机
     */
    public static SendCommandResult sendCommandByBluetooth(String key, String command) {
        Log.e("BluetoothLEService","sendCommandByBluetooth: "+key+"  fuck  "+command);

        SendCommandResult sendCommandResult = new SendCommandResult();

        // Blocks the caller for up to about three seconds (write retries plus the 2000 ms wait),
        // so it belongs off the main thread; any stored state other than 2 fails at once.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) != 2) {
            sendCommandResult.setResult(false);
            sendCommandResult.setErrorMessage(context.getString(R.string.comm_bleServer_bleNotConnect));
            return sendCommandResult;
        }

        try {
            // A missing client, service or write characteristic always ends in the not-ready
            // failure, even when a reconnection is started below.
            if (gatt == null
                    || gatt.getService(serviceUuid) == null
                    || gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid) == null) {
                // 尚无连接时尝试重新连接设备
                if (gatt == null) {
                    L.e("main_BLE", "---------------1");
                    try {
                        // Any exception here, such as getRemoteDevice on a malformed address, is
                        // caught and ends in disConnect, which stores state 0.
                        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(App.getInstance().getMotorInfo().getBluetoothAddress());
                        if (remoteDevice == null) {
                            sendActionMessage("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
                        }
                        sendActionMessage("action_ble_CONNECTING_DEVICE");
                        if (context != null) {
                            gatt = remoteDevice.connectGatt(context, false, gattCallback);
                        }
                        if (gatt == null) {
                            disConnect();
                        }
                    } catch (Exception e) {
                        L.e("main_BLE", "异常" + e.toString());
                        disConnect();
                    }
                }

                // A client just opened above has not discovered services yet, and getService
                // returns null until discovery completes.
                if (gatt.getService(serviceUuid) == null) {
                    L.e("main_BLE", "---------------2");
                } else if (gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid) == null) {
                    L.e("main_BLE", "---------------3");
                }

                sendCommandResult.setResult(false);
                sendCommandResult.setErrorMessage(context.getString(R.string.comm_bleServer_bleNotReady));
                return sendCommandResult;
            }
        } catch (Exception e) {
            // Any exception in these checks returns the result without setting its result or
            // message, leaving SendCommandResult's defaults.
            return sendCommandResult;
        }

        // A recent command with the same key blocks a second one, since answers are matched by key
        // alone.
        if (isMotorCommandSendExist(key)) {
            sendCommandResult.setResult(false);
            sendCommandResult.setErrorMessage(context.getString(R.string.comm_bleServer_commandRepeated));
            return sendCommandResult;
        }

        // The entry is registered before the write, with an empty answer as the not-yet-answered
        // mark, so a reply arriving right after the write finds it.
        MotorCommandSend msc = new MotorCommandSend();
        msc.setKey(key);
        msc.setSendDate(new Date());
        msc.setAnswerContent("");
        msc.setSendCode(key);
        msc.setSendContent(command);
        pendingCommands.add(msc);

        if ("0BC4".equals(key)) {
            L.e("mainDoBluetooth1", "发送一个助力等级 ------- C4");
        }

        try {
            //获取BLE的TX字段
            BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid);
            //将command字符串转化成16进制字节
            characteristic.setValue(StringUtil.string2Hex(command));
            int retries = 0;
            // A busy stack makes writeCharacteristic return false; it is retried every 10 ms, and
            // after 101 failures the loop gives up but the method still waits for an answer.
            while (!gatt.writeCharacteristic(characteristic)) {
                retries++;
                Thread.sleep(10);
                if (retries > 100) {
                    break;
                }
            }

            if (command.contains("B1")) {
                L.e("timeCircle1", command + " -------- " + retries);
            }

            // The 2000 ms answer timeout starts after the write loop, not when the command was
            // registered.
            long waitStart = new Date().getTime();

            while (true) {
                // Reading under the same lock that handleReceivedData holds while filling the
                // answer makes its write visible here.
                synchronized (pendingCommands) {
                    for (int i = 0; i < pendingCommands.size(); i++) {
                        MotorCommandSend pending = pendingCommands.get(i);
                        if (pending.getKey().equals(key)) {
                            if (!pending.getAnswerContent().equals("")) {
                                sendCommandResult.setResult(true);
                                sendCommandResult.setAnswerContent(pending.getAnswerContent());
                                // The entry is also removed on timeout and in the catch, so a
                                // finished key does not block the next send.
                                pendingCommands.remove(msc);

                                if (sendCommandResult.getAnswerContent().contains("C1")) {
                                    L.e("timeCircle2", sendCommandResult.getAnswerContent() + " -------- " + retries);
                                }

                                return sendCommandResult;
                            }
                        }
                    }
                }

                // Polled every 30 ms; e.g. no answer 2000 ms after the write gives the
                // not-answered error.
                if (new Date().getTime() - waitStart > 2000) {
                    pendingCommands.remove(msc);
                    sendCommandResult.setResult(false);
                    sendCommandResult.setErrorMessage(context.getString(R.string.comm_bleServer_bleNotAnswer));
                    return sendCommandResult;
                }

                BaseActivity.sleep(30);
            }
        } catch (Exception ex) {
            // Also reached if one of the sleeps is interrupted.
            pendingCommands.remove(msc);
            sendCommandResult.setResult(false);
            sendCommandResult.setErrorMessage(ex.getLocalizedMessage());
        }

        return sendCommandResult;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendData_bluetooth(byte[] d) {
        // Sends raw bytes only in stored state 2, returning false when the client, service or
        // write characteristic is missing or the data is null or empty.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) == 2) {
            try {
                if (gatt == null) {
                    return false;
                }

                if (gatt.getService(serviceUuid) == null) {
                    return false;
                }

                if (gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid) == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            if (d == null || d.length == 0) {
                return false;
            }

            int retries;
            try {
                //获取BLE的TX字段
                BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(writeCharacteristicUuid);
                characteristic.setValue(d);

                // Up to 101 retries at 11 ms each, about 1 s as for commands; then nothing was
                // written.
                retries = 0;
                while (!gatt.writeCharacteristic(characteristic)) {
                    retries++;
                    Thread.sleep(11);

                    if (retries > 100) {
                        return false;
                    }
                }

                L.e("mainTimeT", "retries = " + retries);

                // True means the stack accepted the write, not that the device confirmed it; an
                // exception falls through to false.
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendSwitch_bluetooth(byte[] d) {
        // Writes to the switch characteristic once, without the retry loop used for data, and
        // ignores writeCharacteristic's result; true only means the call was made.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(context) == 2) {
            if (gatt == null) {
                return false;
            }

            if (gatt.getService(serviceUuid) == null) {
                return false;
            }

            if (gatt.getService(serviceUuid).getCharacteristic(switchCharacteristicUuid) == null) {
                return false;
            }

            try {
                //获取BLE的TX字段
                BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(switchCharacteristicUuid);
                characteristic.setValue(d);
                gatt.writeCharacteristic(characteristic);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // implementations of base methods
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; callers use the static methods instead of a
        // binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.e("BluetoothLEService", "service is started！");

        // Every static method uses this application context, which stays null until onCreate runs.
        context = getApplicationContext();
        // onCreate runs on the main thread, so this handler and the scan timeout posted to it run
        // there.
        handler = new Handler();

        if (Build.VERSION.SDK_INT >= 18) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                bleSupported = false;
            } else {
                bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    bleSupported = false;
                } else {
                    bleSupported = true;

                    if (!bluetoothAdapter.isEnabled()) {
                        // Turning the adapter on is only requested and completes later; connect
                        // checks isEnabled again before scanning.
                        bluetoothAdapter.enable();
                    }

                    scanCallback = new DeviceScanCallback(this);
                }
            }

            // Created whenever the API level allows, even when BLE support was ruled out above.
            gattCallback = new GattCallback(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the foreground notification is shown on every start request.
            startForegroundNotification();
        }
        // The superclass return value gives Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }
}
