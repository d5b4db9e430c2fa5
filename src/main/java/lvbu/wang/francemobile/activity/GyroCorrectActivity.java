/*
 * Reads an angle value from the device over Bluetooth LE, shows it, and lets the user reset it.
 * getGyroAngle and adjustGyroAngle each show a progress overlay and send one command on the
 * ThreadPool worker, then dismiss the overlay. A successful answer goes to the one-argument
 * answerProcessNewProtocol, which splits it into key, value and status and passes them to the
 * three-argument overload; a failed send goes to answerErrorNewProtocol instead. Parsing runs on
 * the worker thread, so view changes go through the refreshUI_ methods, which post to the UI
 * thread. The angle is read once when the screen is set up and again on each tap of the adjust
 * row.
 */
package lvbu.wang.francemobile.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.widgets.CustomProgress;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.FormatUtil;
import lvbu.wang.francemobile.utils.StringHelper;

public class GyroCorrectActivity extends BaseActivity {
    private LinearLayout mLlAdjustGyro;
    private TextView mTvGyroAngle;
    /**
     * Shown for angles beyond ±90°; its only button closes it.
     */
    private AlertDialog mAlertDialogAngleOffset;
    /**
     * Shown for angles above 0.5° up to 90°; its positive button starts adjustGyroAngle and its
     * negative button just closes it.
     */
    private AlertDialog mAlertDialogAngleAdjust;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyro_correct);
    }

    @Override
    protected void init() {
        setToolbarStyle2(R.mipmap.ic_comm_return, getResources().getString(R.string.tyroCorrect_tyroCorrect));
        setLeftReturn();

        mLlAdjustGyro = findViewById(R.id.ll_adjustGyro);
        mTvGyroAngle = findViewById(R.id.tv_gyroAngle);

        // Both dialogs are built once here and reused; each refresh only replaces the message
        // before calling show again.
        mAlertDialogAngleOffset = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.xml_comm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        mAlertDialogAngleAdjust = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.setting_dialogAngleAdjustPosBtnTxt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        adjustGyroAngle();
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialogAngleAdjustNegBtnTxt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        mLlAdjustGyro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGyroAngle();

            }
        });

        // Reads the angle as soon as the screen is set up, so the current value appears without a
        // tap.
        getGyroAngle();
    }

    //获取陀螺仪角度
    private void getGyroAngle(){
        CustomProgress.show(this, "", false, null); //保持屏幕显示进度
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Here 0C pairs with getInquireCommand, and in adjustGyroAngle 0B pairs with
                // getSetCommand. The command string is also the key that answerErrorNewProtocol
                // switches on, so it must match one of its cases.
                String command = "0C" + "BD";
                SendCommandResult sendResult = BluetoothLEService.sendCommandByBluetooth(command, CommandUtils.getInquireCommand(new String[]{"BD"}));
                L.e( "mainHHH","hh = "+ sendResult.toString());
                // The overlay is dismissed before the answer is parsed, so it closes whether the
                // send succeeded or failed and before any dialog opens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.dissMiss();
                    }
                });
                if (sendResult.isResult()) {
                    //解析返回内容
                    answerProcessNewProtocol(sendResult.getAnswerContent());
                } else {
                    answerErrorNewProtocol(command, sendResult.getErrorMessage());
                }
            }
        });
    }

    private void adjustGyroAngle(){
        CustomProgress.show(this, getString(R.string.setting_dialogAdjustIng), false, null); //保持屏幕显示进度
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String command = "0B" + "BD";
                // A set command with an empty value; the device's reply is split like a query
                // answer and handled in the 0BBD case.
                SendCommandResult sendResult = BluetoothLEService.sendCommandByBluetooth(command, CommandUtils.getSetCommand("BD", ""));
                L.e( "mainGYRO","gyroAnswer = "+ sendResult.getAnswerContent());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.dissMiss();
                    }
                });
                if (sendResult.isResult()) {
                    //解析返回内容
                    answerProcessNewProtocol(sendResult.getAnswerContent());
                } else {
                    answerErrorNewProtocol(command, sendResult.getErrorMessage());
                }
            }
        });
    }

    private void refreshUI_alertDialogAngleOffset(final String angle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlertDialogAngleOffset.setMessage(getString(R.string.setting_dialogAngleOffsetMsg1) + angle + getString(R.string.setting_dialogAngleOffsetMsg2));
                mAlertDialogAngleOffset.show();
            }
        });
    }

    private void refreshUI_alertDialogAngleAdjust(final String angle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAlertDialogAngleAdjust.setMessage(getString(R.string.setting_dialogAngleOffsetMsg1) + angle + getString(R.string.setting_dialogAngleOffsetMsg3));
                mAlertDialogAngleAdjust.show();
            }
        });
    }

    private void refreshUI_gyroAngle(final String angle){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvGyroAngle.setText(angle);
            }
        });
    }

    private void answerProcessNewProtocol(String key, String value, String status) {
        switch (key) {
            case "0CBD":
                if ("01".equals(status)) {
                    // DecimalFormat uses the default locale, which may write a comma as the
                    // decimal separator; the replace turns it back into a dot. Example: -45.678
                    // becomes "-45.68°".
                    final float gyroAngle_Float = FormatUtil.str2FloatWithSign(value, 2);
                    DecimalFormat df = new DecimalFormat("0.00" + "\u00b0");
                    final String gyroAngle_str = df.format(gyroAngle_Float).replace(",", ".");//格式化后逗号变点号
                    // Thresholds traced: -95.2 opens only the offset dialog, -45.68 opens only the
                    // adjust dialog, and 0.40 opens neither. The text view is updated in all three
                    // cases.
                    if (Math.abs(gyroAngle_Float) > 90) {
                        refreshUI_alertDialogAngleOffset(gyroAngle_str);
                    }
                    if (Math.abs(gyroAngle_Float) > 0.5 && Math.abs(gyroAngle_Float) <= 90) {
                        refreshUI_alertDialogAngleAdjust(gyroAngle_str);
                    }
                    refreshUI_gyroAngle(gyroAngle_str);
                } else {
                    showToastMsg(getString(R.string.setting_getGyroAngleFail));
                }
                break;
            case "0BBD":
                if ("01".equals(status)) {
                    L.e("mainGYRO", "陀螺仪角度 = " + status);
                    // After a successful reset the view gets a fixed zero text, and the angle is
                    // not read again from the device.
                    refreshUI_gyroAngle("0.000");
                } else {
                    showToastMsg(getString(R.string.setting_setGyroAngleFail));
                }
                break;
        }
    }

    /**
     * Called only when the send itself failed. A failed read replaces the angle text with a
     * placeholder so that an old value does not stay on screen.
     */
    private void answerErrorNewProtocol(String key, String errorMessage) {
        switch (key) {
            case "0CBD":
                showToastMsg(errorMessage);
                refreshUI_gyroAngle("-.-");
                break;
            case "0BBD":
                showToastMsg(errorMessage);
                break;
        }
    }

    //解析新协议
    private void answerProcessNewProtocol(String answerContent) {
        // Answer layout as sliced here: hex chars 4–6 are the command head and 6–8 the status,
        // which the handlers treat as success only when it is "01". For a 0B answer, chars 8–10
        // name the register and the value runs from char 10 to four chars before the end; a
        // 16-char answer therefore gives a value of chars 10–12.
        String commandHead = StringHelper.subString(answerContent, 4, 6);
        String status = StringHelper.subString(answerContent, 6, 8);
        String key = "";
        String value = "";
        if ("0B".equals(commandHead)) {
            key = commandHead + StringHelper.subString(answerContent, 8, 10);
            value = StringHelper.subString(answerContent, 10, answerContent.length() - 4);
            L.e("mainNewProtocol", "key = " + key + " value = " + value);
            answerProcessNewProtocol(key, value, status);
        } else if ("0C".equals(commandHead)) {
            // A query answer can carry several registers. getInquireMap returns them keyed by
            // register, and each one is dispatched with the shared status. HashMap iteration order
            // is unspecified, so the handlers must not depend on the order.
            HashMap inquireMap = CommandUtils.getInquireMap(answerContent);
            for (Object inquireKey : inquireMap.keySet()) {
                key = "0C" + inquireKey.toString();
                value = String.valueOf(inquireMap.get(inquireKey));
                answerProcessNewProtocol(key, value, status);
            }
        }
    }
}
