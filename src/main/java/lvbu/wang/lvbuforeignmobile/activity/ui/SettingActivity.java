/*
 * Drives the motor settings screen. It fills rows from the MotorInfo cached in BaseApplication,
 * sends row taps to a SettingPresenter, and takes results back through SettingView callbacks that
 * each post a small Runnable to the UI thread. A BroadcastReceiver built in the constructor is
 * registered in onCreate for signal-strength and value broadcasts and unregistered in onDestroy.
 * Loading rows start with a GIF shown, and onClick ignores taps on a gated row while its GIF is
 * visible. Firmware data is pushed to BluetoothLEService in 19-byte packets, and progress is
 * reported as a byte offset across 1024-byte chunks.
 */
package lvbu.wang.lvbuforeignmobile.activity.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;

import lvbu.wang.common.util.LogUtils;
import lvbu.wang.common.widget.CustomProgressDialog;
import lvbu.wang.lvbuforeignmobile.R;
import lvbu.wang.lvbuforeignmobile.activity.GyroCorrectActivity;
import lvbu.wang.lvbuforeignmobile.activity.RecordActivity;
import lvbu.wang.lvbuforeignmobile.activity.SettingGuideActivity;
import lvbu.wang.lvbuforeignmobile.activity.presenter.SettingPresenter;
import lvbu.wang.lvbuforeignmobile.activity.presenter.SettingPresenterImpl;
import lvbu.wang.lvbuforeignmobile.bean.MotorInfo;
import lvbu.wang.lvbuforeignmobile.core.BaseActivity;
import lvbu.wang.lvbuforeignmobile.core.BaseApplication;
import lvbu.wang.lvbuforeignmobile.task.TaskManager;
import lvbu.wang.lvbuforeignmobile.util.MetaDataUtils;
import lvbu.wang.lvbuforeignmobile.util.NumberUtils;
import lvbu.wang.lvbuforeignmobile.services.BluetoothLEService;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SettingView {
    /**
     * The receiver must exist before onCreate registers it, so it is built here and not in
     * initViews.
     */
    public SettingActivity() {
        bleReceiver = new SignalReceiver(this);
    }

    public static boolean upgradeFlag = false;
    public static boolean isUpgrading = false;  //判断是否正升级时客状态
    public static boolean isRestarting = false; //判断是否正在重启电机状态
    final String cmdHeaderByte = "06";
    final String cmdLengthByte = "15";
    final String cmdSubOpByte = "18";
    final String cmdAckByte = "43";

    private TextView tv_model; //轮毂类型
    private TextView tv_bluetoothAddress; //蓝牙地址
    private TextView tv_appVersion; //APP版本号

    TextView tv_totalMileage; //总里程
    TextView tv_speedAlarm; //限速报警
    TextView tv_bikeWeight; //车重
    TextView tv_loadWeight; //负重
    TextView tv_gyroAngle; //陀螺仪角度
    TextView tv_signalStrength; //蓝牙信号强度
    TextView tv_firmwareUpgrade;
    TextView tv_faultDetection;
    TextView tv_language;

    GifView gif_totalMileage;
    GifView gif_speedAlarm;
    GifView gif_bikeWeight;
    GifView gif_loadWeight;
    GifView gif_gyroAngle;
    GifView gif_signalStrength;
    GifView gif_faultDetection;
    GifView gif_tiresize;

    Dialog dialog;
    Handler handler;
    SettingPresenter presenter;
    /**
     * initViews walks rl_items and items together by index, so both must keep the same length (15
     * each); a new row needs its id in items and a larger array here.
     */
    private RelativeLayout[] rl_items = new RelativeLayout[15];
    private int[] items = {R.id.rl_model, R.id.rl_totalMileage, R.id.rl_currentRecord, R.id.rl_speedAlarm, R.id.rl_bikeWeight,
            R.id.rl_loadWeight, R.id.rl_gyroAngle, R.id.rl_bluetoothSignalStrength,
            R.id.rl_restart, R.id.rl_restoreFactory, R.id.rl_firmwareUpgrade,
            R.id.rl_faultDetection, R.id.rl_language, R.id.rl_appVersioin, R.id.rl_tiresize};

    boolean isSendingFirmware = false;
    byte[][] byteFirmware;   //store firmware
    TextView text_tiresize;
    int fileSize;
    /**
     * Chunk index that sendFirmwareData turns into a progress base: chunk 2 starts at 2 * 1024 =
     * 2048.
     */
    int firmwarePacketIndex;  //for firmware packet
    ProgressDialog downloadDialog; //开始显示正在下载文件
    CustomProgressDialog upgradeDialog;
    ProgressDialog restartDialog;
    ProgressDialog restartTipDialog;
    BroadcastReceiver bleReceiver; //接收蓝牙信号强度的广播

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        registerBleReceiver();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBleReceiver();
    }

    @Override
    protected void initViews() {
        // All four dialogs are built up front and are not cancelable, so the back key can't close
        // them; each closes through its button listener or through code.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setIcon(R.mipmap.ic_pdlg_notice_icon);
        downloadDialog.setTitle(getString(R.string.setting_dialogDownloadTitle));
        downloadDialog.setMessage(getString(R.string.setting_dialogDownloadMsg));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);

        upgradeDialog = new CustomProgressDialog(this);
        upgradeDialog.setIcon(R.mipmap.ic_pdlg_warm_icon);
        upgradeDialog.setTitle(getString(R.string.setting_upgradeDlgTitle));
        upgradeDialog.setMessage(getString(R.string.setting_upgradeDlgMsg));
        upgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        upgradeDialog.setCancelable(false);
        upgradeDialog.setButtonClick(getString(R.string.xml_comm_close), new DismissUpgradeListener(this));

        restartDialog = new ProgressDialog(this);
        restartDialog.setIcon(R.mipmap.ic_pdlg_notice_icon);
        restartDialog.setTitle(getString(R.string.setting_restartDlgTitle));
        restartDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        restartDialog.setCancelable(false);
        restartDialog.setButton(getString(R.string.xml_comm_confirm), new RestartConfirmListener(this));

        restartTipDialog = new ProgressDialog(this);
        restartTipDialog.setIcon(R.mipmap.ic_pdlg_notice_icon);
        restartTipDialog.setTitle(getString(R.string.setting_restartDlgTitle));
        restartTipDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        restartTipDialog.setCancelable(false);
        // The tip dialog shares the restart title, but its confirm button goes to
        // RestartCancelListener, not RestartConfirmListener.
        restartTipDialog.setButton(getString(R.string.xml_comm_confirm), new RestartCancelListener(this));


        tv_model = (TextView) findView(R.id.tv_model);
        tv_bluetoothAddress = (TextView) findView(R.id.tv_bluetoothAddress);
        tv_totalMileage = (TextView) findView(R.id.tv_totalMileage);
        tv_speedAlarm = (TextView) findView(R.id.tv_speedAlarm);
        tv_bikeWeight = (TextView) findView(R.id.tv_bikeWeight);
        tv_loadWeight = (TextView) findView(R.id.tv_loadWeight);
        tv_gyroAngle = (TextView) findView(R.id.tv_gyroAngle);
        tv_signalStrength = (TextView) findView(R.id.tv_bluetoothSignalStrength);
        tv_firmwareUpgrade = (TextView) findView(R.id.tv_firmwareUpgrade);
        tv_faultDetection = (TextView) findView(R.id.tv_faultDetection);
        tv_language = (TextView) findView(R.id.tv_language);
        tv_appVersion = (TextView) findView(R.id.tv_appVersion);

        gif_totalMileage = (GifView) findView(R.id.gifView_totalMileage);
        gif_speedAlarm = (GifView) findView(R.id.gifView_speedAlarm);
        gif_bikeWeight = (GifView) findView(R.id.gifView_bikeWeight);
        gif_loadWeight = (GifView) findView(R.id.gifView_loadWeight);
        gif_gyroAngle = (GifView) findView(R.id.gifView_gyroAngle);
        gif_signalStrength = (GifView) findView(R.id.gifView_bluetoothSignalStrength);
        gif_faultDetection = (GifView) findView(R.id.gifView_faultDetection);

        gif_tiresize = (GifView) findViewById(R.id.gifView_tiresize);
        // Initial values come from the MotorInfo cached in BaseApplication, not from a fresh read
        // of the device.
        MotorInfo motorInfo = BaseApplication.getInstance().getMotorInfo();
        text_tiresize = (TextView) findView(R.id.tv_tiresize);

        tv_model.setText(MetaDataUtils.showHubModel(motorInfo.getMotorSeries()));
        tv_bluetoothAddress.setText(motorInfo.getBluetoothAddress());
        tv_bikeWeight.setText(motorInfo.getOverSpeedAlarm() + "");
        tv_bikeWeight.setText((int) motorInfo.getBikeWeight() + getString(R.string.comm_unitE_KG));
        tv_loadWeight.setText((int) motorInfo.getLoadWeight() + getString(R.string.comm_unitE_KG));
        // Circumference is stored in metres and truncated to whole millimetres, so 2.0 m gives
        // 2000; NumberUtils.mtoInch turns that into the rim size label.
        int circumference = (int) (motorInfo.getCircumference() * 1000);           //m --mm
        Log.e("大圣归来", "init: " + motorInfo.getCircumference(), null);
        Log.e("大圣归来", "init: " + circumference, null);
        String circumference_Size = NumberUtils.mtoInch(circumference);            //轮圈-mm --英制轮径
        // A label of exactly "700" is shown as 700C; every other label gets the inch unit string
        // appended.
        if (circumference_Size.equals("700")) {
            text_tiresize.setText(circumference_Size + "C");
        } else {
            text_tiresize.setText(circumference_Size + getString(R.string.comm_unitE_INCH));
        }


        // Zero means no over-speed alarm is set, so the no-alarm text is shown in place of a speed
        // with the km/h unit.
        if (motorInfo.getOverSpeedAlarm() == 0) {
            tv_speedAlarm.setText(getString(R.string.setting_noAlarm));
        } else {
            tv_speedAlarm.setText(motorInfo.getOverSpeedAlarm() + getString(R.string.comm_unitE_KM_H));
        }
        tv_firmwareUpgrade.setText(motorInfo.getFirmwareVersion());

        gif_totalMileage.setGifImage(R.mipmap.gif_loading);
        gif_speedAlarm.setGifImage(R.mipmap.gif_loading);
        gif_bikeWeight.setGifImage(R.mipmap.gif_loading);
        gif_loadWeight.setGifImage(R.mipmap.gif_loading);
        gif_gyroAngle.setGifImage(R.mipmap.gif_loading);
        gif_signalStrength.setGifImage(R.mipmap.gif_loading);
        gif_faultDetection.setGifImage(R.mipmap.gif_loading);

        gif_tiresize.setGifImage(R.mipmap.gif_loading);

        // Every row, including the model row that does nothing, gets this activity as its click
        // listener, so onClick's switch on the view id handles them all.
        for (int i = 0; i < rl_items.length; i++) {
            rl_items[i] = (RelativeLayout) findView(items[i]);
            rl_items[i].setOnClickListener(this);
        }

        // Built only after every view is bound, since initLanguage below and every presenter
        // branch in onClick go through it.
        presenter = new SettingPresenterImpl(this, this);

        initTitleBar(R.mipmap.ic_comm_return, getString(R.string.setting_setting));
        initTitleBarListener();

        tv_appVersion.setText(getVersionName(this));

        presenter.initLanguage();

        handler = new Handler();


        // A TIP extra equal to YES in any letter case opens SettingGuideActivity over this screen;
        // a missing extra or any other value does nothing.
        Intent intent = getIntent();
        if (intent != null) {
            String tiep = intent.getStringExtra("TIP");
            if (tiep != null && tiep.equalsIgnoreCase("YES")) {
                Intent intent1 = new Intent();
                intent1.setClass(this, SettingGuideActivity.class);
                startActivity(intent1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rows that read a value from the device are gated: while their loading GIF is visible the
        // tap returns early, so no request is sent for a row that is still loading.
        switch (v.getId()) {
            case R.id.rl_model:
                // The model row is clickable but has no action.
                break;
            case R.id.rl_totalMileage:
                // Both record rows open RecordActivity; only the type extra differs, sum for the
                // total and current for the present record.
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra("type", "sum");
                startActivity(intent);
                break;
            case R.id.rl_currentRecord:
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("type", "current");
                startActivity(intent);
                break;
            case R.id.rl_speedAlarm:
                if (gif_speedAlarm.getVisibility() == View.VISIBLE) return; //正在加载时不处理
                presenter.clickOverSpeedAlarm();
                break;
            case R.id.rl_bikeWeight:
                if (gif_bikeWeight.getVisibility() == View.VISIBLE) return; //正在加载时不处理
                presenter.clickBikeWeight();
                break;
            case R.id.rl_tiresize:
                presenter.clickTireSize();
                break;
            case R.id.rl_loadWeight:
                if (gif_loadWeight.getVisibility() == View.VISIBLE)
                    return; //正在加载时不处理
                presenter.clickLoadWeight();
                break;
            case R.id.rl_gyroAngle:
                Intent intent11 = new Intent(this, GyroCorrectActivity.class);
                startActivity(intent11);
                break;
            case R.id.rl_bluetoothSignalStrength:
                if (gif_signalStrength.getVisibility() == View.VISIBLE)
                    return; //正在加载时不处理
                presenter.clickBluetoothSignalStrength();
                break;
            case R.id.rl_restart:
                presenter.clickRestart();
                break;
            case R.id.rl_restoreFactory:
                // The restore-factory row is wired to the presenter's firmware repair action.
                presenter.clickFirmwareRepair();
                break;
            case R.id.rl_firmwareUpgrade:
                presenter.clickFirmwareUpgrade();
                break;
            case R.id.rl_faultDetection:
                if (gif_faultDetection.getVisibility() == View.VISIBLE) return;
                presenter.clickFaultDetection();
                break;
            case R.id.rl_language:
                presenter.clickChangeLanguage();
                break;
            case R.id.rl_appVersioin:
                inspectVersion();
                break;
        }
    }

    //在线更新APP版本
    private void inspectVersion() {
        LogUtils.e("mainVBNM", "inspectVersion = inspectVersion");
        // The version check is queued on the TaskManager singleton as an InspectVersionTask that
        // holds this activity.
        TaskManager.getInstance().addTask(new InspectVersionTask(this));
    }

    //固件升级相关，固件数据的读写处理
    public static long lastSendTime = 0;  //记录上包时间戳
    /**
     * Static, so these values are shared by all instances and stay set when this activity is
     * recreated within the same process.
     */
    public static String pendingFilePath;
    public static String pendingMessage = "";

    // sends one firmware chunk over BLE in packets of 19 bytes, the remainder as a last packet
    private void sendFirmwareData(byte[] firmware_byteData) {
        //in order to avoid too fast data sent, here sleep several Milliseconds after every packet

        int totalPkts = 0;
        //device can only receive limited bytes pkt in one time.
        int remainSize = 0;
        int transferTimes = 0;
        int bytesPerPkt = 19; //bytes per BLE packet
        // The packet count is the length divided by 19, rounded up; the last packet holds the
        // remainder, or a full 19 bytes when the length divides evenly. For 1024 bytes: 1024 = 53
        // * 19 + 17, so 54 packets, the last one 17 bytes.
        if (firmware_byteData.length % bytesPerPkt == 0) {
            totalPkts = firmware_byteData.length / bytesPerPkt;
            remainSize = bytesPerPkt;
            transferTimes = totalPkts;
        } else {
            totalPkts = firmware_byteData.length / bytesPerPkt + 1;
            remainSize = firmware_byteData.length % bytesPerPkt;
            transferTimes = totalPkts;
        }

        byte[][] oneFPktByte = new byte[transferTimes][bytesPerPkt];//store one packet firmware data
        byte[] remainPktByte = new byte[remainSize];

        // Sends every packet but the last, each copied from offset i * 19; for 1024 bytes that is
        // 53 packets covering bytes 0 to 1006.
        for (int i = 0; i < transferTimes - 1; i++) {
            //this is the just the first  and middle curve, the end curve will be process specially
            System.arraycopy(firmware_byteData, i * bytesPerPkt, oneFPktByte[i], 0, bytesPerPkt);
            BluetoothLEService.sendData_bluetooth(oneFPktByte[i]);
            // Progress is an absolute byte offset across the whole image and assumes every earlier
            // chunk was 1024 bytes: packet 5 of chunk 2 reports 2048 + 95 = 2143.
            refreshUI_firmwareUpdateProgress((i * bytesPerPkt) + (firmwarePacketIndex * 1024));
            // No pause follows the final packet sent below.
            sleep(11);

            lastSendTime = System.currentTimeMillis(); //记录时间戳
        }
        // The last packet is taken from the end of the array, starting at length minus remainSize
        // (1007 for 1024 bytes). The chunk must be non-empty: with length 0, remainSize is 19, the
        // source offset becomes -19 and System.arraycopy throws.
        System.arraycopy(firmware_byteData, firmware_byteData.length - remainSize, remainPktByte, 0, remainSize);
        BluetoothLEService.sendData_bluetooth(remainPktByte);
        refreshUI_firmwareUpdateProgress((firmwarePacketIndex + 1) * 1024);//for the last packet, progress reaches the end of this chunk

        // Stamped after every packet, including the last, so it holds the time of the most recent
        // BLE write.
        lastSendTime = System.currentTimeMillis(); //记录时间戳
    }

    /**
     * Returns a new array of length bytes starting at startIndex; System.arraycopy throws if that
     * range runs past the end of pp.
     */
    private byte[] copyBytes(byte[] pp, int startIndex, int length) {
        byte[] a = new byte[length];
        System.arraycopy(pp, startIndex, a, 0, length);
        return a;
    }

    /**
     * Maps each toast id from 2000 to 2015 to a localized string. The checks are separate ifs, but
     * the ids are distinct, so at most one matches. An unknown id returns an empty string, so
     * showToast(id, msg) then shows msg alone.
     */
    private String getToastMessage(int msg_id) {
        String msg = "";
        if (msg_id == 2000)
            msg = getString(R.string.toast_comm_bleIsNotConnect);
        if (msg_id == 2001)
            msg = getString(R.string.toast_comm_bleNotSupported);
        if (msg_id == 2002)
            msg = getString(R.string.toast_setting_resetSuccess);
        if (msg_id == 2003)
            msg = getString(R.string.toast_setting_resetFail);
        if (msg_id == 2004)
            msg = getString(R.string.toast_comm_ioError);
        if (msg_id == 2005)
            msg = getString(R.string.comm_bleServer_bleNotConnect);
        if (msg_id == 2006)
            msg = getString(R.string.toast_setting_upgradeSuccessNotStatic);
        if (msg_id == 2007)
            msg = getString(R.string.toast_setting_upgradeSuccessUnderVoltage);
        if (msg_id == 2015)
            msg = getString(R.string.toast_setting_upgradeAnswerFail);
        if (msg_id == 2008)
            msg = getString(R.string.setting_setGyroAngleFail);
        if (msg_id == 2010)
            msg = getString(R.string.setting_setOverSpeedFail);
        if (msg_id == 2009)
            msg = getString(R.string.setting_getGyroAngleFail);
        if (msg_id == 2011)
            msg = getString(R.string.setting_setBikeWeightFail);
        if (msg_id == 2012)
            msg = getString(R.string.setting_setLoadWeightFail);
        if (msg_id == 2013)
            msg = getString(R.string.setting_upgradePacketFail);
        if (msg_id == 2014)
            msg = getString(R.string.toast_setting_firmwareIsLatestEdition);
        return msg;
    }


    /**
     * Only 3001 maps to a string; 3000 and every other id give an empty message.
     */
    private String getDialogMessage(int msg_id) {
        String msg = "";
        if (msg_id == 3000)
            msg = "";
        if (msg_id == 3001)
            msg = getString(R.string.setting_dialogAdjustIng);
        return msg;
    }

    /**
     * Each SettingView callback wraps its arguments in a Runnable and passes it to runOnUiThread,
     * which runs it at once on the UI thread and queues it from any other thread; the view changes
     * themselves live in those Runnable classes.
     */
    @Override
    public void refreshUI_setFileSize(final int fileSize) {
        runOnUiThread(new SetFileSizeRunnable(this,fileSize));
    }

    @Override
    public void refreshUI_UpdateProgress(final int msg_id) {
        runOnUiThread(new UpdateProgressRunnable(this,msg_id));
    }

    @Override
    public void refreshUI_disMissDownLoadDialog() {
        runOnUiThread(new DismissDownloadRunnable(this));
    }

    /**
     * Listens for two broadcast actions. Registration here in onCreate is paired with onDestroy,
     * and unregistering a receiver that was never registered throws, so the two calls must stay
     * paired.
     */
    private void registerBleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_ble_signal_strength");
        filter.addAction("action_bluetooth_value");
        registerReceiver(bleReceiver, filter);
    }

    private void unregisterBleReceiver() {
        unregisterReceiver(bleReceiver);
    }

    @Override
    public void refreshUI_firmware(final String firmwareVersion) {
        runOnUiThread(new SetFirmwareRunnable(this,firmwareVersion));
    }

    @Override
    public void refreshUI_language(final String language) {
        runOnUiThread(new LanguageRunnable(this,language));
    }

    @Override
    public void refreshUI_prepareRestart() {
        runOnUiThread(new PrepareRestartRunnable(this));
    }

    @Override
    public void refreshUI_restartFail() {
        runOnUiThread(new RestartFailRunnable(this));
    }

    @Override
    public void refreshUI_restartSuccess() {
        runOnUiThread(new RestartSuccessRunnable(this));
    }

    @Override
    public void refreshUI_startFirmwareUpgrade(final int length) {
        runOnUiThread(new StartUpgradeRunnable(this,length));
    }

    @Override
    public void refreshUI_firmwareUpdateFail() {
        runOnUiThread(new FirmwareFailRunnable(this));
    }

    /**
     * sendFirmwareData calls this once per packet, so every packet posts its own progress
     * Runnable.
     */
    @Override
    public void refreshUI_firmwareUpdateProgress(final int progress) {

        runOnUiThread(new FirmwareProgressRunnable(this,progress));
    }

    @Override
    public void preOperationBeforeSetParam(final int msgId) {
        runOnUiThread(new PreOperationRunnable(this,msgId));
    }

    @Override
    public void rearOperationAfterSetParam(final int msgId, final String content) {
        Log.e("SettingActivity", "rearOperationAfterSetParam: 进来了", null);
        runOnUiThread(new RearOperationRunnable(this,msgId,content));
    }

    @Override
    public void showProcess(final int msg_id) {
        runOnUiThread(new ShowProcessRunnable(this,msg_id));
    }

    @Override
    public void hideProcess() {
        runOnUiThread(new HideProcessRunnable(this));
    }

    /**
     * Unlike the refreshUI callbacks, the toast overloads call showShortToast directly and do not
     * go through runOnUiThread.
     */
    @Override
    public void showToast(final String msg) {
        showShortToast(msg);
    }

    @Override
    public void showToast(final int msg_id, final String msg) {
        showShortToast(getToastMessage(msg_id) + msg);
    }

    @Override
    public void showToast(final int msg_id) {
        showShortToast(getToastMessage(msg_id));
    }


}
