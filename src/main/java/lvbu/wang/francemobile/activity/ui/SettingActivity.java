/*
 * Settings screen for a connected motor: rows are filled from the MotorInfo held by App, taps are
 * forwarded to a SettingPresenter, and the ISettingView callbacks implemented here switch a row
 * between its loading GIF and its value text on the UI thread. A broadcast receiver handles
 * Bluetooth notifications: signal-strength updates, the 0B0133 restart answer, and the byte
 * replies of an XMODEM-1K style firmware transfer. On a 'C' (43) reply the cached firmware file is
 * cut into 1029-byte framed packets, and each packet goes out as 19-byte Bluetooth writes on a
 * pool thread. Each ACK advances mCurrentSend until an end-of-transmission byte is sent. Transfer
 * progress is held in instance fields and several public static flags, so the receiver, the pool
 * thread and the dialogs all read and change the same state.
 */
package lvbu.wang.francemobile.activity.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.GyroCorrectActivity;
import lvbu.wang.francemobile.activity.RecordActivity;
import lvbu.wang.francemobile.activity.SettingGuideActivity;
import lvbu.wang.francemobile.activity.WebViewAc;
import lvbu.wang.francemobile.activity.presenter.ISettingPresenter;
import lvbu.wang.francemobile.activity.presenter.SettingPresenter;
import lvbu.wang.francemobile.bean.AppVersionBean;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.constants.RouteConstant;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.manager.UpdateManager;
import lvbu.wang.francemobile.ping.core.CoreUtil;
import lvbu.wang.francemobile.ping.utils.DateUtils;
import lvbu.wang.francemobile.ping.utils.FileUtils;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.ping.widgets.CustomProgress;
import lvbu.wang.francemobile.ping.widgets.CustomProgressDialog;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.AppUtil;
import lvbu.wang.francemobile.utils.Bean;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.EnUtil;
import lvbu.wang.francemobile.utils.FileUtil;
import lvbu.wang.francemobile.utils.FormatUtil;
import lvbu.wang.francemobile.utils.StringHelper;
import lvbu.wang.francemobile.widgets.CustDialog;
import lvbu.wang.francemobile.xmode.CRC16;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * <pre>
 *     desc   :设置
 * </pre>
 */
public class SettingActivity extends BaseActivity implements ISettingView, View.OnClickListener {
    private static final String TAG = "SettingActivity";
    // 带包头和CRC的固件包长度
    private static final int ONE_TIME_SIZE = 1029;
    // 每包固件数据长度
    private static final int ONE_TIME_DATA_SIZE = 1024;
    // 蓝牙单次发送长度
    private static final int ONE_PACKET_SIZE = 19;

    /**
     * One slot per id in rlIds; delayedInit walks both arrays by the same index, so the 15 slots
     * here and the 15 ids below must stay equal in number.
     */
    private RelativeLayout[] rlControl = new RelativeLayout[15];
    /**
     * Rows whose taps go to onClick; the speed-limit row is not in this list and gets its listener
     * separately in delayedInit.
     */
    private int[] rlIds = {R.id.rl_model, R.id.rl_totalMileage, R.id.rl_currentRecord, R.id.rl_speedAlarm, R.id.rl_bikeWeight, R.id.rl_loadWeight, R.id.rl_gyroAngle,
            R.id.rl_bluetoothSignalStrength, R.id.rl_restart, R.id.rl_restoreFactory, R.id.rl_firmwareUpgrade, R.id.rl_faultDetection, R.id.rl_language, R.id.rl_appVersioin, R.id.rl_tiresize};

    /**
     * 车型-节点
     */
    private TextView mTvHubModel;
    /**
     * 蓝牙地址-节点
     */
    private TextView mTvBluetoothAddress;

    /**
     * 总里程刷新开启关闭-节点
     */
    private GifView mGifViewTotalMileage;
    /**
     * 总里程-节点
     */
    private TextView mTvTotalMileage;
    /**
     * 速度报警刷新开启关闭-节点
     */
    private GifView mGifViewSpeedAlarm;
    /**
     * 速度报警-节点
     */
    private TextView mTvSpeedAlarm;

    /**
     * Loading indicator for the speed-limit row, paired with speedLimitTv; onClick ignores taps on
     * that row while it is visible.
     */
    private GifView gifSpeedLimit;
    /**
     * 车重刷新开启关闭-节点
     */
    private GifView mGifViewBikeWeight;
    /**
     * 车重-节点
     */
    private TextView mTvBikeWeight;
    /**
     * 载重刷新开启关闭-节点
     */
    private GifView mGifViewLoadWeight;
    /**
     * 载重-节点
     */
    private TextView mTvLoadWeight;
    /**
     * 陀螺仪角度刷新开启关闭-节点
     */
    private GifView mGifViewGyroAngle;
    /**
     * 陀螺仪角度-节点
     */
    private TextView mTvGyroAngle;
    /**
     * 蓝牙信号强度刷新开启关闭-节点
     */
    private GifView mGifViewBleSignalStrength;
    /**
     * 蓝牙信号强度-节点
     */
    private TextView mTvBluetoothSignalStrength;
    /**
     * 固件版本升级-节点
     */
    private TextView mTvFirmwareUpgrade;
    /**
     * 故障检测-节点
     */
    private TextView mTvFaultDetection;
    /**
     * 故障检测刷新开启关闭-节点
     */
    private GifView mGifViewFaultDetection;
    /**
     * 语言-节点
     */
    private TextView mTvLanguage;
    /**
     * 轮径刷新开启关闭-节点
     */
    private GifView mGifViewTireSize;
    /**
     * 轮径-节点
     */
    private TextView mTvTireSize;
    /**
     * 应用版本号-节点
     */
    private TextView mTvAppVersion;
    /**
     * 下载固件对话框
     */
    private ProgressDialog pDlgDownload;
    /**
     * 升级固件对话框
     */
    private CustomProgressDialog pDlgUpgrade;
    /**
     * 重启固件对话框
     */
    private ProgressDialog pDlgRestarting;
    /**
     * 升级重启失败对话框
     */
    private ProgressDialog pDlgAfterUpdateRestarting;

    /**
     * Created in delayedInit, so it is null until that delayed step has run.
     */
    private ISettingPresenter iSettingPresenter;
    /**
     * Number of 1024-byte data blocks in the current firmware image, set when the 'C' reply
     * arrives; for a 2500-byte file it is 3.
     */
    private int mArrSize;
    /**
     * Zero-based index of the packet in flight. It goes up by one on each ACK, equals mArrSize
     * when the end byte is sent, and passes mArrSize on the ACK for that byte.
     */
    private int mCurrentSend;

    /** 回复字符：0x06, 上一包发送完毕, 发送下一包 */
    private final String XM_ACK = "06";

    /** 回复字符：0x15, 上一包出现CRC错误, 需要重新传输上一包 */
    private final String XM_NAK = "15";

    /** 回复字符：0x18, 取消文件传输 */
    private final String XM_CAN = "18";

    /** 回复字符：0x43 */
    private final String XM_STA = "43";

    /**
     * Created in delayedInit; used only to post the ten-second end-of-transfer timeout.
     */
    private Handler mHandler;
    /** 固件操作类型 0:修复 1:升级 */
    private int mFirmwareOperateType = -1;

    /**
     * Fault-detection dialog, kept so that a later fault report updates the open dialog's text
     * instead of opening another one.
     */
    Dialog dialog;

    /**
     * Row that opens the lost-register web page; its listener is set in init.
     */
    private RelativeLayout lostRegisterRl;

    /**
     * True once packet 0 of the current transfer has been sent. It stops a repeated 'C' reply from
     * restarting the transfer, and it is cleared only on the two success paths in the receiver.
     */
    private boolean isSendFirst1KBData = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The receiver is registered first so that Bluetooth replies are caught for the whole life
        // of the screen; onDestroy unregisters it.
        registerBroadcast();
        mContext=this;
        // Asks for storage read and write access; if the request dialog is closed, the screen
        // finishes (see onClose).
        permissionApply();
    }

    /**
     * Builds a HiPermission request for external-storage read and write, using the app's own
     * title, message, colour and style.
     */
    private void permissionApply() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.permission_SDCard_name), R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.permission_SDCard_name), R.drawable.permission_ic_storage));
        HiPermission.create(this)
                .title(getString(R.string.permission_comm_title))
                .permissions(permissionItems)
                .filterColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme()))
                .msg(getString(R.string.permission_sdcard_msg))
                .style(R.style.PermissionDefaultBlueStyle)
                .checkMutiPermission(new PermissionCallback() {
                    // Closing the permission dialog counts as a refusal: the user sees a toast and
                    // the screen finishes.
                    @Override
                    public void onClose() {
                        Log.e("mainVVVVBLE", "onClose");
                        showToastMsg(getString(R.string.toast_permission_sdcardFail));
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // The remaining callbacks only log.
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

    @Override
    protected void init() {
        mTvHubModel = findView(R.id.tv_model);
        mTvBluetoothAddress = findView(R.id.tv_bluetoothAddress);
        mTvTotalMileage = findView(R.id.tv_totalMileage);
        mTvSpeedAlarm = findView(R.id.tv_speedAlarm);
        speedLimitTv = findView(R.id.speed_limit_tv);
        mTvBikeWeight = findView(R.id.tv_bikeWeight);
        mTvLoadWeight = findView(R.id.tv_loadWeight);
        mTvGyroAngle = findView(R.id.tv_gyroAngle);
        mTvBluetoothSignalStrength = findView(R.id.tv_bluetoothSignalStrength);
        mTvFirmwareUpgrade = findView(R.id.tv_firmwareUpgrade);
        mTvFaultDetection = findView(R.id.tv_faultDetection);
        mTvLanguage = findView(R.id.tv_language);
        mTvAppVersion = findView(R.id.tv_appVersion);
        mGifViewTotalMileage = findView(R.id.gifView_totalMileage);
        mGifViewSpeedAlarm = findView(R.id.gifView_speedAlarm);
        gifSpeedLimit = findView(R.id.gif_speed_limit);
        mGifViewBikeWeight = findView(R.id.gifView_bikeWeight);
        mGifViewLoadWeight = findView(R.id.gifView_loadWeight);
        mGifViewGyroAngle = findView(R.id.gifView_gyroAngle);
        lostRegisterRl = findView(R.id.lost_register_rl);
        mGifViewBleSignalStrength = findView(R.id.gifView_bluetoothSignalStrength);
        mGifViewFaultDetection = findView(R.id.gifView_faultDetection);

        mGifViewTireSize = findViewById(R.id.gifView_tiresize);
        // The lost-register lambda below keeps this reference, so it reads the object fetched
        // here.
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        mTvTireSize = findView(R.id.tv_tiresize);
        mTvHubModel.setText(CommonUtil.showHubModel(motorInfo.getMotorSeries()));
        mTvBluetoothAddress.setText(motorInfo.getBluetoothAddress());
        mTvBikeWeight.setText(motorInfo.getOverSpeedAlarm() + "");
        // Bike and load weights are truncated to whole kilograms, e.g. 12.8 is shown as 12
        // followed by the kg unit.
        mTvBikeWeight.setText((int) (motorInfo.getBikeWeight()) + getString(R.string.comm_unitE_KG));
        mTvLoadWeight.setText((int) (motorInfo.getLoadWeight()) + getString(R.string.comm_unitE_KG));
        //轮径
        String tiresize = FormatUtil.mtoInch((int) (motorInfo.getCircumference() * 1000));
        // The circumference is multiplied by 1000 and truncated to an int before
        // FormatUtil.mtoInch. A result of exactly "700" gets a C suffix; any other size gets the
        // inch unit.
        if (tiresize.equals("700")) {
            mTvTireSize.setText(tiresize + "C");
        } else {
            mTvTireSize.setText(tiresize + getString(R.string.comm_unitE_INCH));
        }
        // An over-speed alarm of 0 is shown as no alarm; any other value is shown with the km/h
        // unit, e.g. 25 becomes 25 plus the unit.
        if (motorInfo.getOverSpeedAlarm() == 0) {
            mTvSpeedAlarm.setText(getString(R.string.setting_noAlarm));
        } else {
            mTvSpeedAlarm.setText(motorInfo.getOverSpeedAlarm() + getString(R.string.comm_unitE_KM_H));
        }
        //限速
        int s = motorInfo.getSpeedLimit();
        // Both 0 and 50 are shown as no speed limit; any other value is shown with the km/h unit.
        if(s==50||s==0){
            speedLimitTv.setText(getString(R.string.no_speed_limit));
        }else {
            speedLimitTv.setText(motorInfo.getSpeedLimit() + getString(R.string.comm_unitE_KM_H));

        }
        mTvFirmwareUpgrade.setText(motorInfo.getFirmwareVersion());

        setToolbarStyle2(R.mipmap.ic_comm_return, getString(R.string.setting_setting));
        setLeftReturn();
        // Needs a known motor: with no Bluetooth address it only shows a toast. Otherwise it opens
        // WebViewAc with a URL holding the address, app kind, language, hardware and firmware
        // versions, app version code and signature, all read at tap time.
        lostRegisterRl.setOnClickListener(v -> {
            if (motorInfo.getBluetoothAddress() == null) {
                showToast(getString(R.string.please_first_conn));
            } else {
                Intent mIntent = new Intent(this, WebViewAc.class);
                Bundle bundle = EnUtil.covBundle(
                        new Bean("url", String.format("http://lost.app.example/user/lost?bluetoothAddress=%s&appKind=%s&language=%s&hardwareVersion=%s&firmwareVersion=%s&appVerCode=%s&sign=%s", motorInfo.getBluetoothAddress(), Quick.codeName(), Quick.languageCode(this), motorInfo.getHardwareVersion(), motorInfo.getFirmwareVersion(), AppUtil.getAppVersionCode(), Quick.sign())),
                        new Bean("title", getString(R.string.setting_lost_register)));
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });
        // The rest of setup runs 300 ms later on the UI thread through this view's post queue.
        // Until then the rlIds rows have no click listeners, and the dialogs, presenter and
        // handler are null.
        mTvLoadWeight.postDelayed(this::delayedInit, 300);
    }

    /**
     * Starts the loading GIFs, wires the row clicks, and builds the four progress dialogs and the
     * presenter. It also opens SettingGuideActivity when the launching intent carries TIP=YES in
     * any letter case.
     */
    private void delayedInit() {
        mGifViewTotalMileage.setGifImage(R.mipmap.gif_loading);
        mGifViewSpeedAlarm.setGifImage(R.mipmap.gif_loading);
        gifSpeedLimit.setGifImage(R.mipmap.gif_loading);
        mGifViewBikeWeight.setGifImage(R.mipmap.gif_loading);
        mGifViewLoadWeight.setGifImage(R.mipmap.gif_loading);
        mGifViewGyroAngle.setGifImage(R.mipmap.gif_loading);
        mGifViewBleSignalStrength.setGifImage(R.mipmap.gif_loading);
        mGifViewFaultDetection.setGifImage(R.mipmap.gif_loading);
        mGifViewTireSize.setGifImage(R.mipmap.gif_loading);
        // Relies on rlControl and rlIds having the same length.
        for (int i = 0; i < rlControl.length; i++) {
            rlControl[i] = findView(rlIds[i]);
            rlControl[i].setOnClickListener(this);
        }
        findView(R.id.speed_limit_rl).setOnClickListener(this);
        // 下载固件对话框
        pDlgDownload = new ProgressDialog(this);
        pDlgDownload.setIcon(R.mipmap.ic_pdlg_notice_icon);
        pDlgDownload.setTitle(getString(R.string.setting_dialogDownloadTitle));
        pDlgDownload.setMessage(getString(R.string.setting_dialogDownloadMsg));
        pDlgDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the back key does not close the download progress.
        pDlgDownload.setCancelable(false);
        // 升级固件对话框
        pDlgUpgrade = new CustomProgressDialog(this);
        pDlgUpgrade.setIcon(R.mipmap.ic_pdlg_warm_icon);
        pDlgUpgrade.setTitle(getString(R.string.setting_upgradeDlgTitle));
        pDlgUpgrade.setMessage(getString(R.string.setting_upgradeDlgMsg));
        pDlgUpgrade.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDlgUpgrade.setCancelable(false);
        // The close button dismisses only once isUpgradeEnd is true. Before that it shows a repair
        // or upgrade not-finished toast depending on mFirmwareOperateType, and nothing when the
        // type is still -1.
        pDlgUpgrade.setButtonClick(getString(R.string.xml_comm_close), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpgradeEnd) {
                    pDlgUpgrade.dismiss();
                    L.e(TAG, "================");
                } else {
                    if (mFirmwareOperateType == 0) {
                        showToast(getString(R.string.toast_setting_repairNotEnd));
                    }

                    if (mFirmwareOperateType == 1) {
                        showToast(getString(R.string.toast_setting_upgradeNotEnd));
                    }
                }
            }
        });

        // 重启对话框
        pDlgRestarting = new ProgressDialog(this);
        pDlgRestarting.setIcon(R.mipmap.ic_pdlg_notice_icon);
        pDlgRestarting.setTitle(getString(R.string.setting_restartDlgTitle));
        pDlgRestarting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDlgRestarting.setCancelable(false);
        // Confirm only dismisses. The receiver also checks whether this dialog is showing when
        // 0B0133 arrives, and if so opens MainActivity and finishes this screen.
        pDlgRestarting.setButton(getString(R.string.xml_comm_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pDlgRestarting.dismiss();
            }
        });
        // 重启失败,升级失败对话框
        pDlgAfterUpdateRestarting = new ProgressDialog(this);
        pDlgAfterUpdateRestarting.setIcon(R.mipmap.ic_pdlg_notice_icon);
        pDlgAfterUpdateRestarting.setTitle(getString(R.string.setting_restartDlgTitle));
        pDlgAfterUpdateRestarting.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDlgAfterUpdateRestarting.setCancelable(false);
        // Shown when a repair or upgrade fails; the receiver dismisses it if a 0B0133 answer
        // arrives while it is up.
        pDlgAfterUpdateRestarting.setButton(getString(R.string.xml_comm_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                pDlgAfterUpdateRestarting.dismiss();
            }
        });
        iSettingPresenter = new SettingPresenter(this, this);
        mTvAppVersion.setText(getVersionName(this));
        iSettingPresenter.initLanguage();
        // A no-argument Handler binds to the looper of the thread creating it; this runs on the UI
        // thread, so the posted timeout also runs there.
        mHandler = new Handler();

        Intent intent = getIntent();
        if (intent != null) {
            String isOpen = intent.getStringExtra("TIP");
            // Null-safe and case-insensitive: only an explicit TIP extra of yes opens the guide.
            if (isOpen != null && isOpen.equalsIgnoreCase("YES")) {
                Intent guideIntent = new Intent();
                guideIntent.setClass(SettingActivity.this, SettingGuideActivity.class);
                startActivity(guideIntent);
            }
        }
    }

    /**
     * Speed-limit value text, bound in init and paired with gifSpeedLimit.
     */
    private TextView speedLimitTv;

    @Override
    public void onClick(View view) {
        // 跳转
        Intent intent = null;
        // Rows that start a device request are ignored while their loading GIF is visible, so a
        // second tap cannot start a second request before the first answer arrives.
        switch (view.getId()) {
            // 总里程
            case R.id.rl_totalMileage:
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("type", "sum");
                startActivity(intent);
                break;
            case R.id.speed_limit_rl:
                if (gifSpeedLimit.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickSpeedLimit();
                break;
            // 本次记录
            case R.id.rl_currentRecord:
                intent = new Intent(this, RecordActivity.class);
                intent.putExtra("type", "current");
                startActivity(intent);
                break;
            // 速度报警
            case R.id.rl_speedAlarm:
                if (mGifViewSpeedAlarm.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickOverSpeedAlarm();
                break;
            // 车重
            case R.id.rl_bikeWeight:
                if (mGifViewBikeWeight.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickBikeWeight();
                break;
            // 载重
            case R.id.rl_loadWeight:
                if (mGifViewLoadWeight.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickLoadWeight();
                break;
            // 陀螺仪校准
            case R.id.rl_gyroAngle:
                startActivity(new Intent(this,GyroCorrectActivity.class));
                break;
            // 蓝牙信号强度
            case R.id.rl_bluetoothSignalStrength:
                if (mGifViewBleSignalStrength.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickBluetoothSignalStrength();
                break;
            // 重启电机
            case R.id.rl_restart:
                iSettingPresenter.clickRestart();
                break;
            // 恢复配置
            case R.id.rl_restoreFactory:
                // Clears the 'C'-received flag and records the operation type before asking the
                // presenter. The receiver and dialogs use the type to choose repair (0) or upgrade
                // (1) wording.
                isReceived43AfterSend73 = false;
                mFirmwareOperateType = 0;
                //修复固件
                iSettingPresenter.clickFirmwareUpdate(0);
                break;
            // 固件升级
            case R.id.rl_firmwareUpgrade:
                // Same as repair, but with type 1.
                isReceived43AfterSend73 = false;
                mFirmwareOperateType = 1;
                // 1为升级固件
                iSettingPresenter.clickFirmwareUpdate(1);
                break;
            // 故障检测
            case R.id.rl_faultDetection:
                if (mGifViewFaultDetection.getVisibility() == View.VISIBLE) {
                    return;
                }
                iSettingPresenter.clickFaultDetection();
                break;
            // 语言
            case R.id.rl_language:
                iSettingPresenter.clickChangeLanguage();
                break;
            // 版本号
            case R.id.rl_appVersioin:
                // The app version check runs in inspectVersion, not through the presenter.
                inspectVersion();
                break;
            // 轮径
            case R.id.rl_tiresize:
                iSettingPresenter.clickTireSize();
                break;
            default:
                break;
        }
    }

    @Override
    public void preOperationBeforeSetParam(int type) {
        // Posts to the UI thread because callers may be on another thread. For the matching row it
        // blanks the value and shows the loading GIF; a type with no matching row changes nothing.
        runOnUiThread(() -> {
            if (type == FLAG_OVER_SPEED) {
                mTvSpeedAlarm.setText("");
                mGifViewSpeedAlarm.setVisibility(View.VISIBLE);
            }
            if (type == Flag_speed_limit) {
                speedLimitTv.setText("");
                gifSpeedLimit.setVisibility(View.VISIBLE);
            }
            if (type == FLAG_TOTAL_MILEAGE) {
                mTvTotalMileage.setText("");
                mGifViewTotalMileage.setVisibility(View.VISIBLE);
            }

            if (type == FLAG_BIKE_WEIGHT) {
                mTvBikeWeight.setText("");
                mGifViewBikeWeight.setVisibility(View.VISIBLE);
            }
            if (type == FLAG_LOAD_WEIGHT) {
                mTvLoadWeight.setText("");
                mGifViewLoadWeight.setVisibility(View.VISIBLE);
            }
            if (type == FLAG_BLE_SIGNAL_STRENGTH) {
                mTvBluetoothSignalStrength.setText("");
                mGifViewBleSignalStrength.setVisibility(View.VISIBLE);
            }
            if (type == FLAG_GYRO_ANGLE) {
                mTvGyroAngle.setText("");
                mGifViewGyroAngle.setVisibility(View.VISIBLE);
            }
            if (type == FLAG_FAULT_DETECTION) {
                mTvFaultDetection.setText("");
                mGifViewFaultDetection.setVisibility(View.VISIBLE);
            }
            //轮径
            if (type == TOAST_SET_TIRESIZE) {
                Log.e(TAG, "run: 开始显示动画", null);
                mTvTireSize.setText("");
                mGifViewTireSize.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void rearOperationAfterSetParam(int type, final String str) {
        // Counterpart of preOperationBeforeSetParam: writes str into the row and hides its GIF.
        // The receiver also calls this directly for signal-strength broadcasts.
        runOnUiThread(() -> {
            if (type == FLAG_OVER_SPEED) {
                mTvSpeedAlarm.setText(str);
                mGifViewSpeedAlarm.setVisibility(View.GONE);
            }
            if (type == Flag_speed_limit) {
                speedLimitTv.setText(str);
                gifSpeedLimit.setVisibility(View.GONE);
            }
            if (type == FLAG_TOTAL_MILEAGE) {
                mTvTotalMileage.setText(str);
                mGifViewTotalMileage.setVisibility(View.GONE);
            }
            if (type == FLAG_BIKE_WEIGHT) {
                mTvBikeWeight.setText(str);
                mGifViewBikeWeight.setVisibility(View.GONE);
            }
            if (type == FLAG_LOAD_WEIGHT) {
                mTvLoadWeight.setText(str);
                mGifViewLoadWeight.setVisibility(View.GONE);
            }
            if (type == FLAG_BLE_SIGNAL_STRENGTH) {
                mTvBluetoothSignalStrength.setText(str);
                mGifViewBleSignalStrength.setVisibility(View.GONE);
            }
            if (type == FLAG_GYRO_ANGLE) {
                mTvGyroAngle.setText(str);
                mGifViewGyroAngle.setVisibility(View.GONE);
            }
            if (type == FLAG_FAULT_DETECTION) {
                mGifViewFaultDetection.setVisibility(View.GONE);
                // Only the exact no-fault string is written into the row. Any other text is
                // treated as a fault report and shown in a view_fault dialog, with only the got-it
                // button visible.
                if (str.equals(getString(R.string.setting_falutNoFault))) {
                    mTvFaultDetection.setText(str);
                } else {
                    View faultView = LayoutInflater.from(mContext).inflate(R.layout.view_fault, null);
                    CustDialog.Builder builder = new CustDialog.Builder(mContext, faultView);
                    TextView description = faultView.findViewById(R.id.tv_description);
                    TextView cancelButton = faultView.findViewById(R.id.btn_cancel);
                    TextView okButton = faultView.findViewById(R.id.btn_ok);

                    cancelButton.setText(mContext.getString(R.string.xml_comm_gotIt));
                    okButton.setVisibility(View.GONE);

                    description.setText(str);
                    // A finishing activity cannot show a dialog, so the report is dropped in that
                    // case.
                    if (isFinishing()) {
                        return;
                    } else {
                        // When a fault dialog is already showing, its description is replaced
                        // instead of opening another dialog.
                        if (dialog != null && dialog.isShowing()) {
                            ((TextView) dialog.findViewById(R.id.tv_description)).setText(str);
                            if (!dialog.isShowing()) {
                                dialog.show();
                                L.e(TAG, "-----------------");
                            }
                        } else {
                            dialog = builder.create();
                            dialog.show();
                            L.e(TAG, "*****************");
                        }
                    }

                }

            }
            //轮径
            if (type == TOAST_SET_TIRESIZE) {
                Log.e("大鱼海棠", "run: " + str, null);
                mTvTireSize.setText(str);
                mGifViewTireSize.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refreshUI_language(final String language) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTvLanguage != null) {
                    mTvLanguage.setText(language);
                }
            }
        });
    }

    @Override
    public void refreshUI_prepareRestart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prepare, success and fail all reuse pDlgRestarting and only swap its message,
                // using the firmware-repair strings.
                pDlgRestarting.setMessage(getString(R.string.setting_firmwareRepairIngMsg));
                pDlgRestarting.show();
            }
        });
    }

    @Override
    public void refreshUI_restartSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDlgRestarting.setMessage(getString(R.string.setting_firmwareRepairSuccessDlgMsg));
                pDlgRestarting.show();
            }
        });
    }

    @Override
    public void refreshUI_restartFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDlgRestarting.setMessage(getString(R.string.setting_firmwareRepairFailDlgMsg));
                pDlgRestarting.show();
            }
        });
    }

    @Override
    public void refreshUI_firmware(final String firmwareVersion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvFirmwareUpgrade.setText(firmwareVersion);
            }
        });
    }

    @Override
    public void refreshUI_disMissDownLoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDlgDownload.dismiss();
            }
        });
    }

    @Override
    public void refreshUI_setFileSize(final int fileSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The download bar's maximum is set to the file size before it is shown, so later
                // refreshUI_UpdateProgress values are in the same byte units.
                pDlgDownload.setMax(fileSize);
                pDlgDownload.show();
            }
        });
    }

    @Override
    public void refreshUI_UpdateProgress(final int downLoadFileSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDlgDownload.setProgress(downLoadFileSize);
            }
        });
    }

    @Override
    public void refreshUI_firmwareUpdateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is counted in bytes of the padded image: send1KBDataNew reports
                // mCurrentSend*1024 plus the chunk bytes sent, against the maximum set in
                // refreshUI_startFirmwareUpgrade.
                pDlgUpgrade.setProgress(progress);
            }
        });
    }

    @Override
    public void refreshUI_firmwareUpdateFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reached from the ten-second timeout and from a missing fileName. The failure
                // text follows mFirmwareOperateType; for -1 the dialog keeps whatever message it
                // already had.
                pDlgUpgrade.dismiss();

                if (mFirmwareOperateType == 0) {
                    pDlgAfterUpdateRestarting.setMessage(getString(R.string.setting_repairFailDlgMsg));
                }

                if (mFirmwareOperateType == 1) {
                    pDlgAfterUpdateRestarting.setMessage(getString(R.string.setting_restartFailDlgMsg));
                }

                pDlgAfterUpdateRestarting.show();
            }
        });
    }

    @Override
    public void refreshUI_startFirmwareUpgrade(final int maxProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // maxProgress is mArrSize*1024, e.g. 3072 for a 2500-byte file; the title and
                // message follow the operation type.
                if (mFirmwareOperateType == 0) {
                    pDlgUpgrade.setTitle(getString(R.string.setting_repairDlgTitle));
                    pDlgUpgrade.setMessage(getString(R.string.setting_repairDlgMsg));
                }

                if (mFirmwareOperateType == 1) {
                    pDlgUpgrade.setTitle(getString(R.string.setting_upgradeDlgTitle));
                    pDlgUpgrade.setMessage(getString(R.string.setting_upgradeDlgMsg));
                }

                pDlgUpgrade.setMax(maxProgress);
                pDlgUpgrade.setProgress(0);
                pDlgUpgrade.show();
            }
        });
    }

    /**
     * 显示进度动画
     */
    @Override
    public void showProcess(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text comes from getProgressTipString, which is empty for every type except
                // the gyro-adjust one.
                CustomProgress.show(SettingActivity.this, getProgressTipString(type), false, null);
            }
        });
    }

    /**
     * 隐藏进度动画
     */
    @Override
    public void hideProcess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgress.dissMiss();
            }
        });
    }

    // 显示toastMessage
    @Override
    public void showToast(int type) {
        // Unmapped types give an empty string from getToastString.
        showToastMsg(getToastString(type));
    }

    @Override
    public void showToast(String message) {
        showToastMsg(message);
    }

    @Override
    public void showToast(int type, String message) {
        // The text for the type comes first, then the message; an unmapped type leaves just the
        // message.
        showToastMsg(getToastString(type) + message);
    }

    /**
     * Listens for two app-defined actions: RSSI updates and raw Bluetooth notification bytes.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_ble_signal_strength");
        intentFilter.addAction("action_bluetooth_value");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread; the transfer state it
     * changes is also read by the pool thread in send1KBDataNew.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_ble_signal_strength")) {
                // A missing rssi extra is shown as 0.
                int value = intent.getIntExtra("rssi", 0);
                rearOperationAfterSetParam(FLAG_BLE_SIGNAL_STRENGTH, String.valueOf(value));
            }

            if (action.equals("action_bluetooth_value")) {
                byte[] bytes = intent.getByteArrayExtra("value");
                // The hex text is kept in a public static field. Every reply comparison below is
                // against this whole string.
                character = StringUtil.hex2String(bytes);
                L.e(TAG, "time = " + DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss") + " character = " + character);
                // Appending H and comparing with "H" is true only for an empty string ("" + "H"
                // equals "H"), so this skips empty notifications.
                if (character != null && !"H".equals(character + "H")) {
                    try {
                        // Checks the six characters returned by StringHelper.subString(character,
                        // 4, 10) against 0B0133. Any exception here or in the handling below, such
                        // as a failed substring, is swallowed by the empty catch.
                        String answerCode = StringHelper.subString(character, 4, 10);
                        if ("0B0133".equals(answerCode)) {
                            isReceived33AfterRestart = true;
                            // Which dialog is showing decides the meaning. During a transfer the
                            // upgrade is marked done; during a restart MainActivity is reopened;
                            // after a failure only the failure dialog is closed.
                            if (pDlgUpgrade.isShowing()) {
                                isUpgradeEnd = true;
                                refreshUI_firmwareUpdateProgress(0);
                                pDlgUpgrade.dismiss();
                                if (fileName != null && !"".equals(fileName)) {
                                    // The new version is the ten characters after firmwareVersion=
                                    // in fileName: if the marker starts at index 5, index becomes
                                    // 21 and characters 21 to 30 are taken. Without the marker,
                                    // indexOf returns -1 and reading starts at 15; a name too
                                    // short throws, and the catch swallows it.
                                    int index = fileName.indexOf("firmwareVersion=") + 16;
                                    String firmwareVersion = fileName.substring(index, index + 10);
                                    App.getInstance().getMotorInfo().setFirmwareVersion(firmwareVersion);
                                    mTvFirmwareUpgrade.setText(firmwareVersion);
                                }
                            } else if (pDlgRestarting.isShowing()) {
                                pDlgRestarting.dismiss();
                                // Restart finished: the previous activity is closed through
                                // CoreUtil, MainActivity is started and this screen finishes.
                                CoreUtil.killLastActivity();
                                Intent it = new Intent(SettingActivity.this, MainActivity.class);
                                startActivity(it);
                                L.e(TAG, "FFFv = " + "-----------------");
                                finish();
                            } else if (pDlgAfterUpdateRestarting.isShowing()) {
                                pDlgAfterUpdateRestarting.dismiss();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if ("73".equals(character)) {
                    isReceive73 = true;
                    L.e(TAG, "HHH = " + "====================================" + isReceive73);
                }
                // For a repair, this reply after the last block counts as success. Returning here
                // skips the switch, and isSendFirst1KBData is cleared so the next 'C' starts a new
                // transfer.
                if ("06730D0A".equalsIgnoreCase(character)) {
                    if (mCurrentSend == mArrSize && mFirmwareOperateType == 0) {
                        showToast(getString(R.string.setting_repairSuccessDlgMsg));
                        isSendFirst1KBData = false;
                        return;
                    }
                }

                // XMODEM-1K replies: 06 is ACK, 15 is NAK, 18 is CAN and 43 is 'C' to start. Each
                // case refreshes the static time stamp.
                switch (character) {
                    case XM_ACK:
                        time = System.currentTimeMillis();
                        // Worked case with 3 blocks: packet 0 goes out on 'C'. ACKs raise
                        // mCurrentSend to 1 and then 2, sending those packets. The third ACK makes
                        // it 3, equal to mArrSize, and sends 0x04. The ACK for that byte makes it
                        // 4, which counts as success.
                        mCurrentSend++;
                        L.e(TAG, "继续发送" + mCurrentSend);
                        if (mCurrentSend == mArrSize) {
                            // 0x04 is the end-of-transmission byte. If isUpgradeEnd is still false
                            // ten seconds later, the presenter's timer is stopped and the failure
                            // dialog is shown.
                            BluetoothLEService.sendData_bluetooth(new byte[]{0x04});
                            L.e(TAG, "发送结束通知");
                            // 十秒内未结束则按升级失败处理
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isUpgradeEnd) {
                                        isUpgradeEnd = true;
                                        iSettingPresenter.stopTime();
                                        refreshUI_firmwareUpdateFail();
                                    }

                                }
                            }, 10 * 1000);
                        } else if (mCurrentSend > mArrSize) {
                            L.e(TAG, "---升级成功---");
                            if (mFirmwareOperateType == 0) {
                                showToast(getString(R.string.setting_repairSuccessDlgMsg));
                            }

                            if (mFirmwareOperateType == 1) {
                                showToast(getString(R.string.setting_restartSuccessDlgMsg));
                            }
                            // Cleared so that a later 'C' sends packet 0 again.
                            isSendFirst1KBData = false;
                        } else {
                            send1KBDataNew(upgradePacketWithHeadT[mCurrentSend]);
                        }
                        break;
                    //重发
                    case XM_NAK:
                        time = System.currentTimeMillis();
                        L.e(TAG, "开始重发第 " + mCurrentSend + " kb数据");
                        // NAK resends the packet at the same index; mCurrentSend is not changed.
                        send1KBDataNew(upgradePacketWithHeadT[mCurrentSend]);
                        break;
                    case XM_CAN:
                        time = System.currentTimeMillis();
                        // Cancel closes the progress dialog and shows the failure dialog with
                        // repair or upgrade text.
                        pDlgUpgrade.dismiss();
                        if (mFirmwareOperateType == 0) {
                            pDlgAfterUpdateRestarting.setMessage(getString(R.string.setting_repairFailDlgMsg));
                        }

                        if (mFirmwareOperateType == 1) {
                            pDlgAfterUpdateRestarting.setMessage(getString(R.string.setting_restartFailDlgMsg));
                        }
                        pDlgAfterUpdateRestarting.show();
                        break;
                    case XM_STA:
                        // A 'C' from the motor starts the transfer: the restart spinner closes and
                        // the presenter's timer starts before the image is read.
                        isReceived43AfterSend73 = true;
                        pDlgRestarting.dismiss();
                        time = System.currentTimeMillis();
                        iSettingPresenter.startTime();
                        L.e(TAG, "准备升级 = " + isSendFirst1KBData);
                        // B、判空 fileName
                        if (fileName == null || fileName.isEmpty()) {
                            // Without a file name the transfer fails at once, and the receiver
                            // returns before any packet is built.
                            L.e(TAG, "fileName为空");
                            refreshUI_firmwareUpdateFail();
                            return;
                        }
                        // 0、发送固件
                        File sdCacheDir = new File(FileUtils.getSDCacheDir(mContext));
                        L.e(TAG, "-----" + sdCacheDir.getAbsolutePath());
                        // Reads the whole image named fileName from the SD cache directory into
                        // memory.
                        byte[] bt = FileUtil.getFileToByte(sdCacheDir, fileName);
                        // 1、运算固件文件包数
                        mArrSize = (bt.length % ONE_TIME_DATA_SIZE == 0) ? (bt.length / ONE_TIME_DATA_SIZE) : (bt.length / ONE_TIME_DATA_SIZE + 1);
                        // The block count is the file length divided by 1024, rounded up: 2500
                        // bytes gives 2 full blocks plus a remainder, so 3 blocks, and the
                        // progress maximum becomes 3072.
                        refreshUI_startFirmwareUpgrade(mArrSize * ONE_TIME_DATA_SIZE);
                        // 2、填补固件
                        byte[] data = new byte[mArrSize * ONE_TIME_DATA_SIZE];
                        System.arraycopy(bt, 0, data, 0, bt.length);
                        // Pads the tail of the last block with 0x1A; for a 2500-byte file that
                        // fills indexes 2500 to 3071.
                        for (int i = data.length - 1; i >= bt.length; i--) {
                            data[i] = 0x1A;
                        }
                        // 3、计算CRC
                        // 4、贴包头
                        upgradePacketWithHeadT = new byte[mArrSize][ONE_TIME_SIZE];
                        // Each frame is 1029 bytes (ONE_TIME_SIZE): 0x02 at 0, block number i+1 at
                        // 1, its bitwise complement at 2, 1024 data bytes at 3..1026 and the CRC
                        // at 1027..1028. The block number is cast to a byte, so block 256 is
                        // written as 0 and its complement as 0xFF.
                        for (int i = 0; i < mArrSize; i++) {
                            upgradePacketWithHeadT[i][0] = 0x02;
                            upgradePacketWithHeadT[i][1] = (byte) (i + 1);
                            upgradePacketWithHeadT[i][2] = (byte) (~(i + 1));
                            System.arraycopy(data, i * ONE_TIME_DATA_SIZE, upgradePacketWithHeadT[i], 3, ONE_TIME_DATA_SIZE);

                            // 计算CRC16
                            byte[] crcBytes = new byte[2];
                            CRC16 crc16 = new CRC16();
                            // The CRC16 covers only the 1024 data bytes, not the three header
                            // bytes.
                            long crc = crc16.calcCRC(subBytes(data, i * ONE_TIME_DATA_SIZE, ONE_TIME_DATA_SIZE));
                            // Writes the CRC high byte first: y=0 puts the low byte into
                            // crcBytes[1], and y=1 puts the next byte into crcBytes[0]. The
                            // two-byte array requires getCRCLength() to return 2.
                            for (int y = 0; y < crc16.getCRCLength(); y++) {
                                crcBytes[crc16.getCRCLength() - y - 1] = (byte) (((crc >> y * 8) & 0xFF));
                            }

                            upgradePacketWithHeadT[i][1027] = crcBytes[0];
                            upgradePacketWithHeadT[i][1028] = crcBytes[1];

                            // Packet 0 is sent as soon as it is built, while this loop is still
                            // filling the remaining frames. The flag keeps a second 'C' from
                            // sending packet 0 again.
                            if (!isSendFirst1KBData) {
                                mCurrentSend = 0;
                                isSendFirst1KBData = true;
                                L.e(TAG, "开始发送第 " + mCurrentSend + " kb数据" + upgradePacketWithHeadT[mCurrentSend][1028]);
                                send1KBDataNew(upgradePacketWithHeadT[mCurrentSend]);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Splits one 1029-byte frame into 19-byte Bluetooth writes: 1029 = 54 × 19 + 3, so len is 55.
     * The loop sends 54 full chunks, and the last 3 bytes go out as packet2.
     */
    private void send1KBDataNew(byte[] bt) {
        // The packets are written and paced on a pool thread, so the screen stays live.
        ThreadPool.getInstance().addTask(() -> {
            int len = bt.length % ONE_PACKET_SIZE == 0 ? bt.length / ONE_PACKET_SIZE : bt.length / ONE_PACKET_SIZE + 1;
            int temp = bt.length % ONE_PACKET_SIZE;
            byte[][] packet = new byte[len][ONE_PACKET_SIZE];
            byte[] packet2 = new byte[temp];
            boolean status;
            for (int i = 0; i < len - 1; i++) {
                System.arraycopy(bt, i * ONE_PACKET_SIZE, packet[i], 0, ONE_PACKET_SIZE);
                // Progress after chunk i is mCurrentSend*1024 + i*19, e.g. block 2, chunk 10 gives
                // 2238. Writes are spaced by sleep(11), and time is refreshed after each one.
                status = BluetoothLEService.sendData_bluetooth(packet[i]);
                refreshUI_firmwareUpdateProgress(mCurrentSend * ONE_TIME_DATA_SIZE + i * ONE_PACKET_SIZE);
                sleep(11);
                time = System.currentTimeMillis();
            }
            System.arraycopy(bt, bt.length - temp, packet2, 0, temp);
            status = BluetoothLEService.sendData_bluetooth(packet2);
            L.e(TAG, "最后一条数据发送成功与否：" + status);
            // After the last chunk the bar moves to the end of this block, (mCurrentSend+1)*1024.
            refreshUI_firmwareUpdateProgress((mCurrentSend + 1) * ONE_TIME_DATA_SIZE);
            time = System.currentTimeMillis();
        });
    }

    /**
     * Public static flags and values, shared with any class that reaches them; they keep their
     * values after this activity is destroyed, for as long as the process lives.
     */
    public static boolean isReceive73 = false;
    public static boolean isReceived33AfterRestart = false;
    public static boolean isReceived43AfterSend73 = false;
    public static String character = "";
    /**
     * Within this class isUpgradeEnd is only set to true, either on 0B0133 during a transfer or by
     * the ten-second timeout; the upgrade dialog's close button and the timeout both read it.
     */
    public static boolean isUpgradeEnd = false;

    /**
     * Name of the firmware file in the SD cache directory. It is read here but not assigned in
     * this class, and it needs firmwareVersion= followed by ten characters for the shown version
     * to update.
     */
    public static String fileName;
    /**
     * Time stamp in milliseconds of the last transfer activity, refreshed on each reply and each
     * chunk write; in this class it is only used in logs.
     */
    public static long time = 0;

    /**
     * Framed packets of the current image, indexed by mCurrentSend and rebuilt on every 'C' reply.
     */
    private byte[][] upgradePacketWithHeadT;

    /**
     * Copies length bytes starting at begin. The block ranges used stay inside data, because data
     * is exactly mArrSize*1024 bytes long.
     */
    private byte[] subBytes(byte[] src, int begin, int length) {
        byte[] bs = new byte[length];
        System.arraycopy(src, begin, bs, 0, length);
        return bs;
    }

    /**
     * Only PROGRESS_ADJUST_GYRO_ANGLE_ING has text; every other type gives an empty tip.
     */
    private String getProgressTipString(int type) {
        String tipString = "";
        // 正在请求
        if (type == PROGRESS_ADJUST_GYRO_ANGLE_ING) {
            tipString = getString(R.string.setting_dialogAdjustIng);
        }
        return tipString;
    }

    /**
     * An unmatched type returns an empty string. TOAST_SET_TIRESIZE also serves as the tire-size
     * row flag in the pre and rear callbacks.
     */
    private String getToastString(int type) {
        String str = "";
        // 通讯失败
        if (type == TOAST_BLE_IS_NOT_CONNECT) {
            str = getString(R.string.toast_comm_bleIsNotConnect);
        }
        if (type == TOAST_BLE_NOT_SUPPORTED) {
            str = getString(R.string.toast_comm_bleNotSupported);
        }
        if (type == TOAST_RESET_SUCCESS) {
            str = getString(R.string.toast_setting_resetSuccess);
        }
        if (type == TOAST_RESET_FAIL) {
            str = getString(R.string.toast_setting_resetFail);
        }
        if (type == TOAST_IO_ERROR) {
            str = getString(R.string.toast_comm_ioError);
        }
        if (type == TOAST_BLE_SERVER_BLE_NOT_CONNECT) {
            str = getString(R.string.comm_bleServer_bleNotConnect);
        }
        if (type == TOAST_UPGRADE_SUCCESS_NOT_STATIC) {
            str = getString(R.string.toast_setting_upgradeSuccessNotStatic);
        }
        if (type == TOAST_UPGRADE_SUCCESS_UNDER_VOLTAGE) {
            str = getString(R.string.toast_setting_upgradeSuccessUnderVoltage);
        }
        if (type == TOAST_UPGRADE_ANSWER_FAIL) {
            str = getString(R.string.toast_setting_upgradeAnswerFail);
        }
        if (type == TOAST_SET_GYRO_ANGLE_FAIL) {
            str = getString(R.string.setting_setGyroAngleFail);
        }
        if (type == TOAST_SET_OVER_SPEED) {
            str = getString(R.string.setting_setOverSpeedFail);
        }
        if (type == TOAST_GET_GYRO_ANGLE_FAIL) {
            str = getString(R.string.setting_getGyroAngleFail);
        }
        if (type == TOAST_SET_BIKE_WEIGHT_FAIL) {
            str = getString(R.string.setting_setBikeWeightFail);
        }
        if (type == TOAST_SET_LOAD_WEIGHT_FAIL) {
            str = getString(R.string.setting_setLoadWeightFail);
        }
        if (type == TOAST_UPGRADE_PACKET_PARSE_FAIL) {
            str = getString(R.string.setting_upgradePacketFail);
        }
        if (type == TOAST_FIRMWARE_IS_LATEST_EDITION) {
            str = getString(R.string.toast_setting_firmwareIsLatestEdition);
        }
        if (type == TOAST_GET_NEW_FIRMWARE_FAILED) {
            str = getString(R.string.toast_setting_getFirmwareFailed);
        }
        if (type == TOAST_SET_TIRESIZE) {
            str = getString(R.string.setting_setTireSizeFail);
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate.
        unRegisterBroadcast();
    }

    private void inspectVersion(){
        L.e(TAG, "inspectVersion = " + "inspectVersion");
        // Runs on a pool thread. It sends device, app kind, current version code, signature and
        // language to the update endpoint. If HttpHelp.checkSource accepts the reply, the reply is
        // parsed into AppVersionBean and passed to UpdateManager on the UI thread; otherwise the
        // message from HttpHelp.source2Message is shown.
        ThreadPool.getInstance().addTask(() -> {
            // 获取版本号
            int versionCode = getVersionCode(this);
            // 参数
            Map<String, Object> map = new HashMap<>();
            map.put("device", "android");
            map.put("kind",Quick.codeName());
            map.put("verCodeCurrent", versionCode);
            map.put("sign", Quick.sign());
            map.put("language", CommonUtil.getLanguageType(this));
            // 请求源码
            String source = HttpHelp.getData(RouteConstant.API_APP_GET_UPDATE_APP, map, false,this);
            L.e(TAG, "source = " + source + HttpHelp.checkSource(source));
            L.e(TAG, "language = " + CommonUtil.getLanguageType(this));
            if(HttpHelp.checkSource(source)){
                AppVersionBean versionBean = new Gson().fromJson(source, AppVersionBean.class);
                // 检查数据
                if (versionBean == null) {
                    // A reply that Gson parses to null ends the check without any message.
                    return;
                }
                runOnUiThread(()->{
                    // 检查更新
                    UpdateManager mUpdateMan = new UpdateManager(this);
                    mUpdateMan.checkUpdate(versionBean.getVerCode(), versionBean.getDownloadPath(), versionBean.getAnnotation(), true);
                });
            }else{
                showToastMsg(HttpHelp.source2Message(this,source));
            }
        });
    }
}
