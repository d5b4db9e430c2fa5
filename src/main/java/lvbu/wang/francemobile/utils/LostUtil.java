/*
 * Checks with the server whether the motor's Bluetooth address is flagged as lost and, if it is,
 * blocks the user behind a password dialog. getLostInfo reads the address from the app's motor
 * info and gives isLost a wrapping listener. On a lost result the caller gets onNeedToLock,
 * upDevInfo uploads device details and dialog is shown. The unlock button calls verifyPsw, which
 * passes the dialog to the caller's onServiceUnLockSuc and leaves closing it to the caller.
 * Network calls run on the shared ThreadPool, and results return through Activity.runOnUiThread.
 */
package lvbu.wang.francemobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.lost.LostInfoBean;
import lvbu.wang.francemobile.bean.lost.VerifyLostPswBean;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.ToastUtil;

/**
 * 遗失模式工具
 */

public class LostUtil {

    /**
     * The wrapper's onServiceUnLockSuc is empty, so the not-lost and error outcomes of isLost
     * never reach lis; only the lost path and a later correct password do.
     */
    public static void getLostInfo(Activity context, OnLostModeLis lis) {
        String bluetoothAddress = App.getInstance().getMotorInfo().getBluetoothAddress();
        isLost(context, bluetoothAddress, new OnLostModeLis() {
            @Override
            public void onNeedToLock() {
                // Runs on the UI thread because isLost posts onNeedToLock there, which dialog
                // needs to build and show views.
                lis.onNeedToLock();
                upDevInfo(context, bluetoothAddress);
                dialog(context, bluetoothAddress, lis);
            }

            @Override
            public void onServiceUnLockSuc(AlertDialog dialog) {

            }
        });
    }

    /**
     * 遗失模式判断
     */
    public static void isLost(Activity activity, String bluetoothAddress, OnLostModeLis listener) {
        // Without an address nothing is queried and the listener is never called.
        if (bluetoothAddress == null || bluetoothAddress.isEmpty()) {
            return;
        }
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("sign", Quick.sign());
            String data = HttpHelp.getData("api/lost/get_lostdetail_onlost", map, false, activity);
            L.e("TAG", "lost info : " + data);

            try {
                LostInfoBean bean = new Gson().fromJson(data, LostInfoBean.class);
                // Only an exact, case-sensitive "lost" status locks; a null bean throws while
                // these arguments are built and lands in the catch below.
                if (EmptyUtil.isNotEmptys(bean, bean.getLostStatus()) && bean.getLostStatus().equals("lost")) {
                    /**进入遗失模式 保存设备信息*/
                    activity.runOnUiThread(() -> listener.onNeedToLock());
                } else {
                    L.e("TAG", "未遗失");
                    // Unlike onNeedToLock, this call and the one in catch run on the pool thread,
                    // not the UI thread.
                    listener.onServiceUnLockSuc(null);
                }
            } catch (Exception e) {
                listener.onServiceUnLockSuc(null);
            }
        });
    }

    private static void dialog(Activity activity, String bluetoothAddress, OnLostModeLis listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText editText = new EditText(activity);
        editText.setTextSize(12);
        editText.setHint(activity.getString(R.string.lost_et_hint));
        TextView tipView = new TextView(activity);
        tipView.setTextSize(11);
        tipView.setPadding(100, 10, 10, 0);
        tipView.setText("1231231");
        layout.addView(editText);
        layout.addView(tipView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.lost_mode)).setView(layout);
        // A null listener here, replaced after show, keeps the dialog open on click so a wrong
        // password does not close it.
        builder.setPositiveButton(activity.getString(R.string.lost_un_lock), null);
        AlertDialog dialog = builder.create();
        // Back and taps outside cannot close it; the key listener below also consumes only the
        // search key.
        dialog.setCancelable(false);
        dialog.setOnKeyListener ((dialogInterface, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        });
        dialog.show();
        // getButton is used only after show, since the dialog's buttons are set up when it is
        // first shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextAppearance(activity, R.style.MyAlertDialog);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextAppearance(activity, R.style.MyAlertDialog);

        /**解锁按钮点击时验证密码*/
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            String psw = editText.getText().toString().trim();
            if (EmptyUtil.isEmpty(psw)) {
                ToastUtil.showShortToast(activity, activity.getString(R.string.please_input_psw));
            } else {
                // The dialog stays open; only the listener's onServiceUnLockSuc, given this
                // dialog, can close it.
                verifyPsw(activity, bluetoothAddress, psw, dialog, listener);
            }
        });
    }

    /**
     * 验证密码
     */
    private static void verifyPsw(Activity activity, String bluetoothAddress, String psw, AlertDialog dialog, OnLostModeLis listener) {
        ThreadPool.getInstance().addTask(() -> {
            Map<String, Object> map = new HashMap<>();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("password", psw);
            map.put("sign", Quick.sign());
            // Sends the typed password with the address and signature; a true result means the
            // device is marked found.
            String data = HttpHelp.getData("api/lost/set_lostdetail_found", map, false, activity);
            L.e("TAG", "verify lost psw : " + data);
            VerifyLostPswBean bean = new Gson().fromJson(data, VerifyLostPswBean.class);
            if (bean.isResult()) {
                activity.runOnUiThread(() -> listener.onServiceUnLockSuc(dialog));
            } else {
                activity.runOnUiThread(() -> ToastUtil.showShortToast(activity, activity.getString(R.string.psw_error)));
            }
        });
    }

    private static void upDevInfo(Context context, String bluetoothAddress) {
        // Fire-and-forget report of where and on what device the lost motor was seen; the response
        // is only logged.
        ThreadPool.getInstance().addTask(() -> {
            Map map = new HashMap();
            map.put("bluetoothAddress", bluetoothAddress);
            map.put("appKind", Quick.codeName());
            map.put("language", Quick.languageCode(context));
            map.put("deviceInfo", "AppInfo：" + AppUtil.getAppInfo() + "DeviceInfo：" + SystemUtil.getDeviceInfo());
            map.put("ipAddress", SystemUtil.getIPAddress(true));
            // Coordinates are the last values stored under these Hawk keys, not a fresh location
            // fix.
            map.put("longitude", HawkUtil.getString("TEMP_AMAP_LOCATION_LON"));
            map.put("latitude", HawkUtil.getString("TEMP_AMAP_LOCATION_LAT"));
            map.put("sign", Quick.sign());
            String data = HttpHelp.getData("api/lost/set_lostconnect_insert", map, false, context);
            L.e("TAG", "up device info of lost mode     " + data);
        });
    }

    /**
     * onNeedToLock means the server reported the device lost; onServiceUnLockSuc carries the
     * dialog after a correct password, or null when the device is not lost or the check failed.
     */
    public interface OnLostModeLis {
        void onNeedToLock();

        void onServiceUnLockSuc(AlertDialog dialog);
    }
}
