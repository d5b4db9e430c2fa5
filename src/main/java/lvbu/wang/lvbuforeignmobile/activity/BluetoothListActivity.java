/*
 * Lists nearby Bluetooth LE devices for selection, with scanning run through queued tasks and
 * progress reported through broadcasts. onCreate registers the broadcast receiver and asks for
 * coarse location permission. initView copies the current motor name and address from the shared
 * MotorInfo, gets the Bluetooth adapter, and wires up the list, the refresh button and the LE scan
 * callback. onResume asks once to turn Bluetooth on, binds a new adapter to the shared devices
 * list and starts a scan; onPause empties the lists and stops it. onDestroy unregisters the
 * receiver and, unless skipRestore is set, writes the copied name and address back to MotorInfo.
 */
package lvbu.wang.lvbuforeignmobile.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lvbu.wang.common.utils.HexUtils;
import lvbu.wang.lvbuforeignmobile.R;
import lvbu.wang.lvbuforeignmobile.adapter.BluetoothDeviceAdapter;
import lvbu.wang.lvbuforeignmobile.bean.BluetoothInfoBean;
import lvbu.wang.lvbuforeignmobile.bean.MotorInfo;
import lvbu.wang.lvbuforeignmobile.bean.ScanRecord;
import lvbu.wang.lvbuforeignmobile.core.BaseActivity;
import lvbu.wang.lvbuforeignmobile.core.BaseApplication;
import lvbu.wang.lvbuforeignmobile.task.TaskManager;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class BluetoothListActivity extends BaseActivity {

    /**
     * Dismissed in onDestroy when set, so it is not left showing on a destroyed activity's window.
     */
    Dialog dialog;
    BluetoothAdapter bluetoothAdapter;
    BluetoothAdapter.LeScanCallback leScanCallback;
    List<BluetoothInfoBean> devices;
    Handler handler;
    BluetoothDeviceAdapter deviceAdapter;
    List<String> deviceNames;
    private ListView deviceList;
    TextView tipText;
    TextView scanText;
    ImageView refreshButton;
    Animation refreshAnimation;
    private LinearInterpolator interpolator;
    /**
     * Motor address and name copied from MotorInfo in initView; unless skipRestore is true,
     * onDestroy writes them back, undoing any change made to MotorInfo while this screen was open.
     */
    String bluetoothAddress;
    private String motorName;
    boolean scanning = false;
    /**
     * When true, onDestroy leaves whatever MotorInfo holds at that point instead of restoring the
     * copied name and address.
     */
    boolean skipRestore = false;
    /**
     * Created as a field so registerBleReceiver and unregisterBleReceiver act on the same
     * instance; unregistering an instance that was never registered throws
     * IllegalArgumentException.
     */
    private BroadcastReceiver bleReceiver = new BleStateReceiver(this);

    long lastScanTime = 0;
    Runnable scanStopRunnable = new ScanStopRunnable(this);
    /**
     * Makes onResume launch the enable-Bluetooth prompt at most once per activity instance, even
     * though returning from that prompt triggers onResume again and a refusal leaves the adapter
     * disabled.
     */
    boolean enableRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        tag = "BluetoothListActivity";
        context = this;
        devices = new ArrayList<>();
        deviceNames = new ArrayList<>();
        // Registered here and unregistered only in onDestroy, so broadcasts are still received
        // while the activity is paused.
        registerBleReceiver();
        // Newer platform versions deliver LE scan results only with location permission; closing
        // the permission dialog without granting it finishes this activity.
        requestLocationPermission();
    }

    /**
     * Request code for the enable-Bluetooth prompt; the result comes back under this code.
     */
    private static final int REQUEST_ENABLE_BT = 1;


    @Override
    protected void onDestroy() {
        unregisterBleReceiver();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        // Puts back the motor name and address copied in initView, so choices made on this screen
        // do not persist unless skipRestore was set.
        if (!this.skipRestore) {
            BaseApplication.getInstance().getMotorInfo().setMotorName(motorName);
            BaseApplication.getInstance().getMotorInfo().setBluetoothAddress(bluetoothAddress);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptying the lists here means each resume starts from an empty list; onResume then binds
        // a new adapter to the same devices list.
        deviceNames.clear();
        devices.clear();
        // Passing false stops scanning through the same queued task that starts it.
        startScan(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!bluetoothAdapter.isEnabled()) {
            // The enableRequested flag keeps the system dialog from being launched again on later
            // resumes after the user has answered it once.
            if (!bluetoothAdapter.isEnabled() && !enableRequested) {
                enableRequested = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        // A new adapter over the existing, now empty, devices list is bound on every resume.
        this.deviceAdapter = new BluetoothDeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);
        this.startScan(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan(boolean enable) {
        // The scan is not started inline; a ScanStartTask is queued on TaskManager with the flag,
        // true from onResume and false from onPause.
        TaskManager.getInstance().addTask(new ScanStartTask(this, enable));
        // Asks the platform to rebuild the options menu after the scan state changes.
        this.invalidateOptionsMenu();
    }

    private void requestLocationPermission() {
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION
                , getString(R.string.permission_location_name)
                , R.drawable.permission_ic_location));

        HiPermission.create(this)
                .title(getString(R.string.permission_location_title))
                .permissions(permissions)
                .filterColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme()))
                .msg(getString(R.string.permission_location_msg))
                .style(R.style.PermissionDefaultBlueStyle)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.e("mainVVVVBLE", "onClose");
                        // Closing the permission dialog shows a failure toast and ends this
                        // screen.
                        showToast(getString(R.string.toast_permission_locationFail));
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        Log.e("mainVVVVBLE", "onFinish");
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.e("mainVVVVBLE", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.e("mainVVVVBLE", "onGuarantee");

                    }
                });
    }

    private void registerBleReceiver() {
        // The receiver gets only these action strings; broadcasts under any other action are not
        // delivered to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_ble_PREPARE_CONNECT");
        filter.addAction("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
        filter.addAction("action_ble_START_SCAN");
        filter.addAction("action_ble_SCAN_SUCCESS");
        filter.addAction("action_ble_SCAN_FAIL");
        filter.addAction("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
        filter.addAction("action_ble_CONNECTING_DEVICE");
        filter.addAction("action_ble_CONNECT_SUCCESS");
        filter.addAction("action_ble_CONNECT_FAIL");
        registerReceiver(this.bleReceiver, filter);
    }

    private void unregisterBleReceiver() {
        unregisterReceiver(this.bleReceiver);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void initView() {
        // The copy is taken before anything on this screen can change MotorInfo; onDestroy
        // restores from it.
        MotorInfo info = BaseApplication.getInstance().getMotorInfo();
        this.bluetoothAddress = info.getBluetoothAddress();
        this.motorName = info.getMotorName();
        initBaseView();
        setTitleBar(R.mipmap.ic_comm_return, getString(R.string.bluetoothList_Bluetooth));
        // Devices without LE support get a toast and the activity is finished.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(getString(R.string.toast_comm_bleNotSupported));
            finish();
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // getAdapter returns null when the device has no Bluetooth adapter; views, listeners and
        // the scan callback are set up only in the else branch.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.xml_comm_bluetoothStatus_adapterCanNotUse, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            deviceList = (ListView) findView(R.id.lst_bluetooth);
            refreshButton = (ImageView) findView(R.id.img_refresh);
            scanText = (TextView) findView(R.id.tv_scan);
            handler = new Handler();
            interpolator = new LinearInterpolator();
            // The linear interpolator makes the refresh icon rotate at a constant speed instead of
            // easing in and out.
            refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.bluetoothlist_refresh_rotate);
            refreshAnimation.setInterpolator(interpolator);
            refreshButton.setOnClickListener(new RefreshClickListener(this));
            deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
            // LeScanCallback needs API 18 (JELLY_BEAN_MR2), so on older versions leScanCallback
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                leScanCallback = new BleScanCallback(this);
            }
        }
    }

    // Walks the length-prefixed advertising structures until an empty entry is reached.
    private ScanRecord parseScanRecord(byte[] bytes) {
        ScanRecord scanRecord = new ScanRecord();
        // Null or empty input gives an empty ScanRecord with no names set.
        if (bytes == null || bytes.length == 0) {
            return scanRecord;
        }
        int beginIndex = 0;
        // Each structure is one length byte followed by that many bytes, the first of which is the
        // AD type; masking with 0xFF reads the length as 0 to 255 instead of a negative byte.
        int lenByteNum = bytes[beginIndex] & 0xFF;
        byte[] data;
        int endIndex;
        String valueTypeStr;
        do {
            // endIndex is one past the structure and counts the length byte itself. Example: the
            // bytes 03 09 41 42 00 give endIndex 4 and data 03 09 41 42, which sets the local name
            // to AB, and the next length is read from index 4.
            endIndex = beginIndex + lenByteNum + 1;
            if (endIndex > bytes.length) {
                break;
            }
            data = Arrays.copyOfRange(bytes, beginIndex, endIndex);
            beginIndex = endIndex;
            // The next length is read ahead; at the end of the array it becomes 0, and the next
            // pass then breaks because endIndex exceeds the length.
            lenByteNum = endIndex < bytes.length ? (bytes[endIndex] & 0xFF) : 0;
            valueTypeStr = HexUtils.bytesToHexString(data);
            // A lone zero length byte (hex 00) marks padding after the last structure and has no
            // AD type byte to switch on.
            if ("00".equals(valueTypeStr) || data.length < 2) {
                break;
            }
            switch (data[1]) {
                // Type 0x09 is Complete Local Name: the name is every byte after the length and
                // type bytes, decoded with the platform default charset.
                case 0x09:
                    scanRecord.setLocalName(new String(Arrays.copyOfRange(data, 2, data.length)));
                    break;
                // Type 0x16 is Service Data with a 16-bit UUID in bytes 2 and 3, so the name
                // starts at index 4; the length check keeps copyOfRange from throwing when its
                // start would pass the end of the array.
                case 0x16:
                    if (data.length >= 4) {
                        scanRecord.setDeviceName(new String(Arrays.copyOfRange(data, 4, data.length)));
                    }
                    break;
                default:
                    break;
            }
        } while (!"00".equals(valueTypeStr));
        return scanRecord;
    }

}
