/*
 * Reads and adjusts a gyroscope angle through queued tasks and shows the result. initView builds
 * the two angle dialogs, wires up the click area and calls startCheck, which shows a progress
 * dialog and queues CheckAngleTask; startAdjust does the same for AdjustTask. Reply frames arrive
 * as hex strings at parseFrame, which splits out the command type and status and passes each key
 * and value to handleAngleReply. All display changes are then sent to the UI thread.
 */
package lvbu.wang.lvbuforeignmobile.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;

import lvbu.wang.common.utils.LogUtils;
import lvbu.wang.common.widget.DialogUtils;
import lvbu.wang.lvbuforeignmobile.R;
import lvbu.wang.lvbuforeignmobile.core.BaseActivity;
import lvbu.wang.lvbuforeignmobile.task.TaskManager;
import lvbu.wang.lvbuforeignmobile.utils.CommandParser;
import lvbu.wang.lvbuforeignmobile.utils.NumberUtils;
import lvbu.wang.lvbuforeignmobile.utils.StringUtils;

public class GyroCorrectActivity extends BaseActivity {

    /**
     * confirmDialog has a single confirm button; adjustDialog has a positive and a negative
     * button, each with its own listener.
     */
    AlertDialog confirmDialog;
    AlertDialog adjustDialog;
    private LinearLayout adjustLayout;
    TextView angleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyro_correct);
    }

    @Override
    protected void initView() {
        setTitleBar(R.mipmap.ic_comm_return, getResources().getString(R.string.tyroCorrect_tyroCorrect));
        initBaseView();
        adjustLayout = (LinearLayout) findViewById(R.id.ll_adjustGyro);
        this.angleText = (TextView) findViewById(R.id.tv_gyroAngle);
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.xml_comm_sure), new AdjustConfirmListener(this))
                .create();
        adjustDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.setting_dialogAngleAdjustPosBtnTxt),
                        new AdjustPositiveListener(this))
                .setNegativeButton(getString(R.string.setting_dialogAngleAdjustNegBtnTxt),
                        new AdjustNegativeListener(this))
                .create();
        adjustLayout.setOnClickListener(new AdjustLayoutClickListener(this));
        startCheck();
    }

    final void startCheck() {
        // A progress dialog with empty text is shown before the angle query is queued.
        DialogUtils.show(this, "", false, null);
        TaskManager.getInstance().addTask(new CheckAngleTask(this));
    }

    final void startAdjust() {
        DialogUtils.show(this, getString(R.string.setting_dialogAdjustIng), false, null);
        TaskManager.getInstance().addTask(new AdjustTask(this));
    }

    final void parseFrame(String data) {
        // Frame layout as hex text: chars 4-6 are the command type and chars 6-8 the status; 0B
        // frames carry a two-char key at 8-10 and a value that stops 4 chars short of the end,
        // dropping the last two bytes.
        String cmdType = StringUtils.subString(data, 4, 6);
        String status = StringUtils.subString(data, 6, 8);
        if ("0B".equals(cmdType)) {
            String key = cmdType + StringUtils.subString(data, 8, 10);
            String value = StringUtils.subString(data, 10, data.length() - 4);
            LogUtils.e("mainNewProtocol", "key = " + key + " value = " + value);
            handleAngleReply(key, value, status);
        }
        else if ("0C".equals(cmdType)) {
            // 0C frames can hold several entries; each key gets the 0C prefix, so a BD entry is
            // matched as 0CBD.
            HashMap<String, String> mapInfo = CommandParser.getInquireMap(data);
            for (Object map : mapInfo.keySet()) {
                handleAngleReply("0C" + map.toString(), String.valueOf(mapInfo.get(map)), status);
            }
        }
    }

    /**
     * For key 0CBD, shows the value as a toast and resets the display to -.-; any other key is
     * ignored.
     */
    private void handleAck(String key, String value) {
        switch (key) {
            case "0CBD":
                showToast(value);
                updateAngleText("-.-");
                break;
            default:
                break;
        }
    }

    private void handleAngleReply(String key, String value, String status) {
        switch (key) {
            case "0CBD":
                // Status 01 is success. The value becomes a signed float with 2 decimals and is
                // formatted as 0.00°. Example: -1.25 gives -1.25°, and its magnitude lies in (0.5,
                // 90], so the normal prompt appears; 95 brings up only the over-limit prompt, and
                // 0.3 brings up neither. The angle text is updated in every case.
                if ("01".equals(status)) {
                    float angle = NumberUtils.str2FloatWithSign(value, 2);
                    DecimalFormat df = new DecimalFormat("0.00°");
                    String v = df.format(angle);
                    if (Math.abs(angle) > 90) {
                        showOverLimitAngle(v);
                    }
                    if ((Math.abs(angle) > 0.5) && (Math.abs(angle) <= 90)) {
                        showNormalAngle(v);
                    }
                    updateAngleText(v);
                } else {
                    showToast(getString(R.string.setting_getGyroAngleFail));
                }
                break;
            case "0BBD":
                // A successful adjust reply sets the display to 0.000 without reading the angle
                // again.
                if ("01".equals(status)) {
                    LogUtils.e("mainGYRO", "陀螺仪角度 = " + status);
                    updateAngleText("0.000");
                } else {
                    showToast(getString(R.string.setting_setGyroAngleFail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * runOnUiThread runs the runnable at once when already on the UI thread and posts it
     * otherwise, so these helpers can be called from any thread.
     */
    private void showOverLimitAngle(String value) {
        this.runOnUiThread(new OverLimitAngleRunnable(this, value));
    }

    private void showNormalAngle(String value) {
        this.runOnUiThread(new NormalAngleRunnable(this, value));
    }

    private void updateAngleText(String value) {
        this.runOnUiThread(new AngleTextRunnable(this, value));
    }
}
