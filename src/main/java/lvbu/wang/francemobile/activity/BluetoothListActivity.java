/*
 * Lists nearby BLE devices whose advertisement carries the expected local name, and connects to
 * the one the user taps. Scanning uses the legacy LeScanCallback: each advertisement is parsed by
 * parseScanRecord on the UI thread, deduplicated by address through mLstAddress and shown from
 * mBluetoothInfoBeanList. Scans start in onResume, stop in onPause or after SCAN_PERIOD through
 * runnableScan, and can be toggled with the refresh icon. A tap saves the choice as the app's
 * motor and restarts BluetoothLEService, while the receiver registered in onCreate logs progress
 * into the dialog and acts on success. If no connection succeeds, onDestroy restores the motor
 * info captured in init.
 */
package lvbu.wang.francemobile.activity;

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
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.adapter.BluetoothListAdapter;
import lvbu.wang.francemobile.bean.BluetoothInfoBean;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.bean.ScanRecord;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.services.PreLoadLocationService;
import lvbu.wang.francemobile.utils.LostUtil;
import lvbu.wang.francemobile.widgets.CustDialog;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class BluetoothListActivity extends BaseActivity {
    /**
     * API 18, the level from which init builds the LeScanCallback used by startLeScan and
     * stopLeScan.
     */
    private static final int SDK_INT_BLE = Build.VERSION_CODES.JELLY_BEAN_MR2;
    /**
     * Request code sent with ACTION_REQUEST_ENABLE from onResume.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    // 停止扫描
    private static final long SCAN_PERIOD = 30000;
    /**
     * Read by the refresh click to choose between stopping and starting. Written by scanLeDevice
     * on a pool thread and by runnableScan.
     */
    private boolean mScanning = false;
    /**
     * Set only when CONNECT_SUCCESS arrives; while false, onDestroy puts the previous motor name
     * and address back.
     */
    private boolean isConnectedSuccess = false;

    private ListView mLstBluetooth;
    private TextView mTvScan;
    private ImageView mImgRefresh;
    /**
     * Stays null until the first accepted tap inflates the dialog, so the receiver ignores every
     * broadcast before then.
     */
    private TextView mTvConnectProcess;

    private List<BluetoothInfoBean> mBluetoothInfoBeanList;
    /**
     * Holds addresses exactly as the scan reports them and is used only for dedup; the beans store
     * the uppercased form.
     */
    private List<String> mLstAddress;

    /**
     * Snapshot of the saved motor taken in init, before any tap overwrites it; used to restore it
     * and to decide isNeedAlertTitle.
     */
    private String mPreBluetoothAddress;
    private String mPreMotorName;

    private Animation mOperatingAnim;
    private LinearInterpolator mLinearInterpolator;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Handler mHandler;

    private BluetoothListAdapter mBluetoothListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        Label = "BluetoothListActivity";
        mContext = this;
        mBluetoothInfoBeanList = new ArrayList<BluetoothInfoBean>();
        mLstAddress = new ArrayList<>();
        // Registered here and unregistered in onDestroy, so progress broadcasts are received for
        // the whole life of the activity.
        registerBroadcast();

        // The permission prompt runs from onCreate; closing it shows a toast and finishes the
        // activity.
        permissionApply();
    }

    private void permissionApply() {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION,
                getString(R.string.permission_location_name),
                R.drawable.permission_ic_location));

        permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.permission_location_name),
                R.drawable.permission_ic_location));

        HiPermission.create(this).title(getString(R.string.permission_location_title)).
                permissions(permissionItems).
                filterColor(ResourcesCompat.getColor(getResources(),
                        R.color.colorPrimary, getTheme())).
                msg(getString(R.string.permission_location_msg)).
                style(R.style.PermissionDefaultBlueStyle).
                checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.e("mainVVVVBLE", "onClose");
                        showToastMsg(getString(R.string.toast_permission_locationFail));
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
                        // Starts PreLoadLocationService whenever the permission callback reports a
                        // granted permission.
                        startService(new Intent(BluetoothListActivity.this, PreLoadLocationService.class));
                    }
                });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void init() {
        // Must run before any item click, because the click saves the newly chosen motor into the
        // same App store.
        MotorInfo preMotorInfo = App.getInstance().getMotorInfo();
        mPreBluetoothAddress = preMotorInfo.getBluetoothAddress();
        mPreMotorName = preMotorInfo.getMotorName();

        setLeftReturn();
        setToolbarStyle2(R.mipmap.ic_comm_return, getString(R.string.bluetoothList_Bluetooth));
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToastMsg(getString(R.string.toast_comm_bleNotSupported));
            finish();
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检测设备是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.xml_comm_bluetoothStatus_adapterCanNotUse,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mLstBluetooth = findView(R.id.lst_bluetooth);
        mImgRefresh = findView(R.id.img_refresh);
        mTvScan = findView(R.id.tv_scan);

        // Created on the thread that runs init; it carries the scan timeout posted by
        // scanLeDevice.
        mHandler = new Handler();
        mLinearInterpolator = new LinearInterpolator();

        mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetoothlist_refresh_rotate);
        mOperatingAnim.setInterpolator(mLinearInterpolator);

        // The same icon stops a running scan, or clears both lists and the view before starting a
        // new one so stale devices vanish.
        mImgRefresh.setOnClickListener(v -> {
            if (mScanning) {
                scanLeDevice(false);
            } else {
                mLstAddress.clear();
                mBluetoothInfoBeanList.clear();
                mBluetoothListAdapter.notifyDataSetChanged();
                scanLeDevice(true);
            }
        });

        mLstBluetooth.setOnItemClickListener((parent, view, position, id) -> {
            // Taps closer than 1200 ms apart are dropped: taps at 0 and 800 ms give one connect, a
            // third at 2100 ms is accepted.
            if (System.currentTimeMillis() - timeProhibitDoubleClick < 1200) {
                L.e("mainDoubleClick", "-----------------------------------------");
                return;
            }
            timeProhibitDoubleClick = System.currentTimeMillis();
            L.e("mainDoubleClick", "********************************************");

            View viewDialog = LayoutInflater.from(BluetoothListActivity.this).
                    inflate(R.layout.view_connect_bluetooth, null);
            mTvConnectProcess = viewDialog.findViewById(R.id.tv_connectProcess);


            // A fresh dialog is built for each accepted tap; the dialog field keeps only the
            // latest, which onDestroy dismisses.
            dialog = new CustDialog.Builder(this, viewDialog).create();
            if (!isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
            final String address = mBluetoothInfoBeanList.get(position).getAddress().toUpperCase();
            final String name = mBluetoothInfoBeanList.get(position).getName();

            MotorInfo motorInfo = new MotorInfo();
            motorInfo.setBluetoothAddress(address);
            motorInfo.setMotorName(name);
            // The selection is stored through App and setSelectBluetoothAddress before the service
            // is told to disconnect and connect; onDestroy undoes this save unless CONNECT_SUCCESS
            // arrives first.
            App.getInstance().saveMotor(motorInfo);

            setSelectBluetoothAddress(this, address);
            L.e("isNeedAlertName", "getMotorName = " + App.getInstance().getMotorInfo().getMotorName());

            BluetoothLEService.disConnect();
            BluetoothLEService.connect();
        });

        // SDK>=18 时才使用 LeScanCallback 扫描
        if (android.os.Build.VERSION.SDK_INT >= SDK_INT_BLE) {
            // The scan callback hands all work to the UI thread, so both lists and the adapter are
            // only changed there.
            mLeScanCallback = (device, rssi, scanRecord) -> runOnUiThread(() -> {
                if (device.getAddress().contains("DE:40")) {
                    Log.e("mainBLENAME", "scanRecord = " + StringUtil.hex2String(scanRecord));
                }
                ScanRecord record = parseScanRecord(scanRecord);
                // An advertisement that fails to parse is skipped entirely, even for an already
                // listed address.
                if(record == null) {
                    return;
                }
                // A known address only gets its RSSI refreshed, stored as a string.
                if (mLstAddress.contains(device.getAddress())) {
                    for (int i = 0; i < mBluetoothInfoBeanList.size(); i++) {
                        if (mBluetoothInfoBeanList.get(i).getAddress().equals(device.getAddress())) {
                            mBluetoothInfoBeanList.get(i).setRssi(rssi + "");
                        }
                    }
                } else {
                    // New devices are kept only if the complete local name matches
                    // case-insensitively; a "WePower" device name is shown as Quick.bikeName(),
                    // the same value the success handler compares for isNeedAlertName.
                    if ("LvBuMotor".equalsIgnoreCase(record.getLocalName())) {
                        BluetoothInfoBean infoBean = new BluetoothInfoBean();
                        infoBean.setAddress(device.getAddress().toUpperCase());
                        infoBean.setRssi(rssi + "");
                        if(record.getDeviceName().equalsIgnoreCase("WePower")) {
                            infoBean.setName(Quick.bikeName());
                        } else {
                            infoBean.setName(record.getDeviceName());
                        }
                        mLstAddress.add(device.getAddress());
                        mBluetoothInfoBeanList.add(infoBean);
                    }
                }
                // Runs for every advertisement, even when nothing changed.
                mBluetoothListAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Walks advertisement structures of the form length byte, type byte, data. For 02 01 06 05 09
     * 41 42 43 44 00: the first pass copies 02 01 06 (type 01, ignored); the second copies 05 09
     * 41 42 43 44 and sets the local name "ABCD"; the third copies the single byte 00 and stops.
     * Text is decoded with the platform default charset.
     */
    private ScanRecord parseScanRecord(byte[] scanRecord) {
        try {
            ScanRecord record = new ScanRecord();
            int skip = 0;
            // 长度OK（前一个字节）  数据类型ADT（后一个字节） 数据
            byte dataLength = scanRecord[skip];
            while (skip < scanRecord.length) {
                byte[] data = Arrays.copyOfRange(scanRecord, skip, skip + dataLength + 1);
                // The next length is read from the byte right after the current structure, before
                // skip moves past it.
                dataLength = scanRecord[skip + dataLength + 1];
                // A zero length byte yields the one-byte slice "00", which marks the end of the
                // data.
                if ("00".equals(StringUtil.bytesToHexString(data))) {
                    break;
                }
                skip = skip + data.length;
                switch (data[1]) {
                    case (byte) 0xFF:
                        // 0xFF表示Manufacturer（制造商）自定义数据
                        break;
                    case (byte) 0x09:
                        // 完整的本地名称
                        record.setLocalName(new String(Arrays.copyOfRange(data, 2, data.length)));
                        break;
                    case (byte) 0x16:
                        // Service data: the name starts after the length, the type and a further
                        // two bytes.
                        record.setDeviceName(new String(Arrays.copyOfRange(data, 4, data.length)));
                        break;
                    default:
                        break;
                }
            }
            return record;
        } catch (Exception ex) {
            // Any exception, such as an index past the end of the array, turns the whole record
            // into null, which the scan callback treats as "ignore".
            return null;
        }


    }

    /**
     * 扫描蓝牙
     *
     * @param enable true 开始扫描，false 停止扫描
     */
    @TargetApi(18)
    private void scanLeDevice(final boolean enable) {
        // Start and stop run on a pool thread while view changes go back to the UI thread;
        // invalidateOptionsMenu runs at once on the calling thread, possibly before the task.
        ThreadPool.getInstance().addTask(() -> {
            if (enable) {
                // 隔一段时间执行以下逻辑
                mHandler.postDelayed(runnableScan, SCAN_PERIOD);
                // mScanning为控制UI界面的逻辑
                runOnUiThread(() -> {
                    mImgRefresh.startAnimation(mOperatingAnim);
                    mTvScan.setText(getString(R.string.bluetoothList_stop));
                });
                mScanning = true;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                // Cancels the pending timeout so an old one cannot end a scan that starts later.
                mHandler.removeCallbacks(runnableScan);
                runOnUiThread(() -> {
                    mImgRefresh.clearAnimation();
                    mTvScan.setText(getString(R.string.bluetoothList_scan));
                });
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

        });
        invalidateOptionsMenu();
    }

    // 扫描超时后停止扫描
    private Runnable runnableScan = new Runnable() {
        @Override
        @TargetApi(18)
        public void run() {
            mScanning = false;
            mImgRefresh.clearAnimation();
            mTvScan.setText(getString(R.string.bluetoothList_scan));
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            invalidateOptionsMenu();
        }
    };

    /**
     * 动态注册广播
     */
    private void registerBroadcast() {
        // These action strings must match exactly what the sender broadcasts, or the dialog shows
        // nothing.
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
        registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTvConnectProcess != null) {
                String action = intent.getAction();
                // PREPARE_CONNECT replaces the text and starts a fresh log; every other action
                // appends a line to it.
                if (action.equals("action_ble_PREPARE_CONNECT")) {
                    mTvConnectProcess.setText(getString(R.string.xml_comm_bluetoothStatus_prepareConnect) + "\n");
                }
                if (action.equals("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse) + "\n");
                }
                if (action.equals("action_ble_START_SCAN")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_startScanDevice) + "\n");
                }
                if (action.equals("action_ble_SCAN_SUCCESS")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_scanSuccess) + "\n");
                }

                if (action.equals("action_ble_SCAN_FAIL")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_scanFail) + "\n");
                }
                if (action.equals("action_ble_CAN_NOT_GET_RREMOTE_DEVICE")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_getDeviceFail) + "\n");
                }

                if (action.equals("action_ble_CONNECTING_DEVICE")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_connectingDevice) + "\n");
                }

                if (action.equals("action_ble_CONNECT_SUCCESS")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_connectSuccess) + "\n");

                    // 用户选择了新的蓝牙连接
                    isConnectedSuccess = true;
                    // Reads the motor saved by the item click, not the snapshot from init.
                    String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
                    String motorName = App.getInstance().getMotorInfo().getMotorName();
                    L.e("isNeedAlertName", "need alert motorName = " + motorName + " device name = " + Quick.bikeName());
                    Intent toMainIntent = new Intent();
                    // Yes when the saved name equals Quick.bikeName(), which happens when the
                    // device advertised "WePower"; for example, a device named "Bike1" gives No.
                    if(motorName.equalsIgnoreCase(Quick.bikeName())) {
                        toMainIntent.putExtra("isNeedAlertName", "Yes");
                        L.e("isNeedAlertName", "need alert name1" );
                    } else {
                        toMainIntent.putExtra("isNeedAlertName", "No");
                    }

                    // The title alert is requested only when the connected address differs from
                    // the one that was saved before this screen opened.
                    if (bluetoothAddress.equalsIgnoreCase(mPreBluetoothAddress)) {
                        // 不弹出提醒
                        toMainIntent.putExtra("isNeedAlertTitle", "No");
                    } else {
                        toMainIntent.putExtra("isNeedAlertTitle", "Yes");
                    }

                    // Unless the tips flag is "YES", the lost check decides the next screen, and
                    // toMainIntent with its extras is sent only on the other branch.
                    if(!"YES".equalsIgnoreCase(getFlagShowTips())) {
                        LostUtil.isLost(BluetoothListActivity.this, bluetoothAddress, new LostUtil.OnLostModeLis() {
                            @Override
                            public void onNeedToLock() {
                                finish();

                            }

                            @Override
                            public void onServiceUnLockSuc(AlertDialog dialog) {
                                Intent intent = new Intent();
                                intent.setClass(BluetoothListActivity.this, GuideTipActivity.class);

                                startActivity(intent);
                                finish();


                            }

                        });
                    } else{
                        // Tells the main screen about the new connection, then closes this list.
                        toMainIntent.setAction("action_ble_connect_success_to_main_activity");
                        sendBroadcast(toMainIntent);
                        finish();
                    }
                }
                if (action.equals("action_ble_CONNECT_FAIL")) {
                    mTvConnectProcess.setText(mTvConnectProcess.getText() +
                            getString(R.string.xml_comm_bluetoothStatus_connectFail) + "\n");
                }

            }
        }
    };

    private void unRegisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }

    long timeProhibitDoubleClick = 0;
    Dialog dialog;
    /**
     * Ensures the enable request is shown at most once per instance, so declining it does not
     * re-prompt on every resume.
     */
    boolean isCancelOpenBLE = false;

    @Override
    protected void onResume() {
        super.onResume();
        //在onResume中打开蓝牙
        if ((!mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isEnabled())
                && isCancelOpenBLE == false) {
            isCancelOpenBLE = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // A new adapter is bound on each resume over the same list instance, which onPause has
        // emptied.
        mBluetoothListAdapter = new BluetoothListAdapter(BluetoothListActivity.this, mBluetoothInfoBeanList);
        mLstBluetooth.setAdapter(mBluetoothListAdapter);
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 扫描完毕之后将bean集合置空
        mLstAddress.clear();
        mBluetoothInfoBeanList.clear();
        scanLeDevice(false);
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Without a successful connection, the motor fields are put back to the values captured in
        // init, undoing the save done by the click.
        if(!isConnectedSuccess) {
            App.getInstance().getMotorInfo().setMotorName(mPreMotorName);
            App.getInstance().getMotorInfo().setBluetoothAddress(mPreBluetoothAddress);
        }

        super.onDestroy();
    }
}
