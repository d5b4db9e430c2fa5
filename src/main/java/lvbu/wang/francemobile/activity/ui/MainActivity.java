/*
 * Hosts the main screen: it builds the toolbar, checks the lost state on each resume and asks the
 * server once, on creation, for an app update. A receiver registered in onCreate and removed in
 * onDestroy refreshes the title when a connection succeeds. When a fault frame arrives, the
 * receiver swaps the title for a fault title built by SettingPresenter.getFaultText. Renaming
 * writes the name to the motor over Bluetooth first, and only then saves it in the shared
 * MotorInfo and shows it.
 */
package lvbu.wang.francemobile.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.BluetoothListActivity;
import lvbu.wang.francemobile.activity.presenter.SettingPresenter;
import lvbu.wang.francemobile.bean.AppVersionBean;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.constants.RouteConstant;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.EmptyUtil;
import lvbu.wang.francemobile.utils.LostUtil;

import static lvbu.wang.francemobile.constants.ConstantsValue.ACTION_BLE_CONNECT_SUCCESS_TO_MAIN_ACTIVITY;
import static lvbu.wang.francemobile.constants.ConstantsValue.ACTION_RECEIVED_FAULT;

/**
 * <pre>
 *     desc   :主界面 - the toolbar opens the Bluetooth list (left) and the settings (right) and shows
 *             the bike's name (tap it to rename the bike); the body holds the manual lock icon.
 * </pre>
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the receiver spans the activity's
        // whole life.
        registerBroadcast();
        checkAppUpdate();
    }

    @Override
    protected void init() {
        // The title starts as the saved name or the brand's fallback.
        setToolbarStyle1(R.mipmap.ic_bluetooth, R.mipmap.ic_setting, getBikeName());
        setLeftClickListener(v -> startActivity(new Intent(this, BluetoothListActivity.class)));
        setRightClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        clickTitle(v -> showRenameDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lost-mode callbacks here only log the lost state or close the unlock dialog.
        LostUtil.getLostInfo(this, new LostUtil.OnLostModeLis() {
            @Override
            public void onNeedToLock() {
                L.e(TAG, "the bike is lost");
            }

            @Override
            public void onServiceUnLockSuc(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * The saved bike's name, or the brand's bike name when it has none.
     */
    private String getBikeName() {
        String name = App.getInstance().getMotorInfo().getMotorName();
        return EmptyUtil.isEmpty(name) ? Quick.bikeName() : name;
    }

    private void showRenameDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
        EditText etName = view.findViewById(R.id.et_name);
        // Prefilled with the shown title, with the cursor placed at its end.
        etName.setText(getTitleText());
        etName.setSelection(etName.getText().length());
        // OK passes the trimmed text to rename; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_renameTitle))
                .setView(view)
                .setNegativeButton(getString(R.string.xml_comm_cancel), null)
                .setPositiveButton(getString(R.string.xml_comm_sure), (dialog, which) -> rename(etName.getText().toString().trim()))
                .show();
    }

    /**
     * Writes the name to the motor; then it is saved and shown. A blank name changes nothing.
     */
    private void rename(String name) {
        if (EmptyUtil.isEmpty(name)) {
            return;
        }
        // MotorInfo is changed and saved only when the Bluetooth send returns true; a false return
        // is reported as a lost connection.
        if (BluetoothLEService.sendChangeMotorName_bluetooth(name)) {
            MotorInfo motorInfo = App.getInstance().getMotorInfo();
            motorInfo.setMotorName(name);
            App.getInstance().saveMotor(motorInfo);
            setTitle(name);
        } else {
            showToastMsg(getString(R.string.toast_comm_bleIsNotConnect));
        }
    }

    /**
     * Asks the server for the newest app as the settings' app version row does; AppUpdateRunnable
     * offers it when it is newer. Silent otherwise.
     */
    private void checkAppUpdate() {
        // Runs on the pool because the HTTP request blocks; the update offer is posted back to the
        // UI thread.
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("device", "android");
            map.put("kind", Quick.codeName());
            map.put("verCodeCurrent", getVersionCode(this));
            map.put("sign", Quick.sign());
            map.put("language", CommonUtil.getLanguageType(this));
            String source = HttpHelp.getData(RouteConstant.API_APP_GET_UPDATE_APP, map, false, this);
            L.e(TAG, "source = " + source);
            // An answer that checkSource rejects, or a null parse, ends the check without any
            // message.
            if (HttpHelp.checkSource(source)) {
                AppVersionBean versionBean = new Gson().fromJson(source, AppVersionBean.class);
                if (versionBean != null) {
                    runOnUiThread(new AppUpdateRunnable(this, versionBean));
                }
            }
        });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BLE_CONNECT_SUCCESS_TO_MAIN_ACTIVITY);
        intentFilter.addAction(ACTION_RECEIVED_FAULT);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_BLE_CONNECT_SUCCESS_TO_MAIN_ACTIVITY.equals(action)) {
                // The two extras are checked independently, so one broadcast can both refresh the
                // title and open the rename dialog.
                if ("Yes".equals(intent.getStringExtra("isNeedAlertTitle"))) {
                    setTitle(getBikeName());
                }
                if ("Yes".equals(intent.getStringExtra("isNeedAlertName"))) {
                    showRenameDialog();
                }
            }
            if (ACTION_RECEIVED_FAULT.equals(action)) {
                // The whole frame 7E LL 0C 01 C9 02 xxxx CCCC.
                String bits = CommandUtils.getInquireMap(intent.getStringExtra("value")).get("C9");
                String fault = SettingPresenter.getFaultText(MainActivity.this, bits);
                // No fault bit set gives an empty text and brings back the plain bike name.
                if (fault.isEmpty()) {
                    setTitle(getBikeName());
                } else {
                    setTitleWithFault(fault, R.mipmap.ic_fault);
                }
            }
        }
    };
}
