/*
 * Drives the settings screen. On construction, one pool task reads the motor's registers over
 * Bluetooth and pushes each row's text to the view; the click handlers open picker dialogs whose
 * choice is written back to a register. Every read and write goes through BluetoothLEService on
 * ThreadPool threads, and each result reaches the ISettingView as a row flag plus a text. The
 * shared MotorInfo from App supplies each row's current value and receives a successful write
 * before it is saved. Firmware work fetches and downloads a file, hands its name to
 * SettingActivity and then sends the loader request, while startTime and stopTime watch
 * SettingActivity.time for a stalled transfer.
 */
package lvbu.wang.francemobile.activity.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.RecordActivity;
import lvbu.wang.francemobile.activity.ui.ISettingView;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.activity.ui.SettingActivity;
import lvbu.wang.francemobile.bean.FirmwareVersion;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.constants.RouteConstant;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.http.HttpHelp;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.FileUtils;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;
import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.FormatUtil;
import lvbu.wang.francemobile.utils.StringHelper;

import static lvbu.wang.francemobile.constants.ConstantsValue.DEFAULT_LANGUAGE;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_PREFERENCE_CURRENT_LG;

/**
 * The settings screen's work: reads the motor's values on creation, writes the rows' values,
 * restart, firmware repair / upgrade (the activity's receiver runs the XMODEM part), fault
 * detection and language. Each answer reaches the view through its flag.
 */
public class SettingPresenter implements ISettingPresenter {
    private static final String TAG = "SettingPresenter";
    /**
     * Upgrade blocks that go unanswered this long count as a failed upgrade.
     */
    private static final long UPGRADE_SILENCE_MS = 10 * 1000;
    /**
     * Choices offered by the A1 picker, labelled by overSpeedText; 0 becomes the no-alarm entry.
     */
    private static final int[] OVER_SPEED_VALUES = {0, 15, 20, 25, 30, 35, 40, 45};
    /**
     * Choices offered by the A2 picker; 0 is the no-limit entry, and a motor value of 50 is shown
     * the same way by speedLimitText.
     */
    private static final int[] SPEED_LIMIT_VALUES = {0, 15, 20, 25, 30, 35, 40, 45};
    /**
     * Inclusive bounds of the weight pickers, expanded by range: the bike picker offers 5 to 60
     * (56 entries) and the load picker 20 to 200 (181 entries).
     */
    private static final int BIKE_WEIGHT_MIN = 5;
    private static final int BIKE_WEIGHT_MAX = 60;
    private static final int LOAD_WEIGHT_MIN = 20;
    private static final int LOAD_WEIGHT_MAX = 200;
    /**
     * Number of bits of the C9 fault value.
     */
    private static final int FAULT_BITS = 16;

    private final Context mContext;
    private final ISettingView mView;
    /**
     * Stall watchdog of a firmware transfer; it is only touched inside the synchronized startTime
     * and stopTime, and is null when none runs.
     */
    private Timer mUpgradeTimer;

    public SettingPresenter(Context context, ISettingView view) {
        mContext = context;
        mView = view;
        // The reads run one after another in a single pool task, so each blocking Bluetooth
        // exchange finishes before the next starts, and the constructor returns at once.
        ThreadPool.getInstance().addTask(() -> {
            readMotorValues();
            readTotalMileage();
            readGyroAngle();
            readFault();
            readRssi();
        });
    }

    /**
     * The fault text of a C9 value (hex): "Fault bit N" for each set bit, joined by ", "; "" when
     * no bit is set. The main screen's fault title uses it too.
     */
    public static String getFaultText(Context context, String faultBits) {
        // The value is parsed as hex and only the low 16 bits are checked, so higher bits never
        // appear. Example: "0005" has bits 0 and 2 set and gives the two fault_bit texts joined by
        // a comma.
        long bits = CommonUtil.parseLongErrorWithZero(faultBits, 16);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < FAULT_BITS; i++) {
            if ((bits & (1L << i)) != 0) {
                // The separator goes in only before the second and later entries.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(context.getString(R.string.fault_bit, i));
            }
        }
        return text.toString();
    }

    /**
     * A1 to A5 and C0 to C2 in one inquire: MotorInfo updated and saved, each row told.
     */
    private void readMotorValues() {
        // One inquire asks for all eight registers; a register missing from the answer leaves its
        // MotorInfo field unchanged.
        SendCommandResult result = BluetoothLEService.sendCommandByBluetooth("0CA1", CommandUtils.getInquireCommand(
                new String[]{"A1", "A2", "A3", "A4", "A5", "C0", "C1", "C2"}));
        Map<String, String> values = inquireValues(result);
        MotorInfo motorInfo = App.getInstance().getMotorInfo();
        if (values.containsKey("A1")) {
            motorInfo.setOverSpeedAlarm(toInt(values.get("A1")));
        }
        if (values.containsKey("A2")) {
            motorInfo.setSpeedLimit(toInt(values.get("A2")));
        }
        if (values.containsKey("A3")) {
            motorInfo.setBikeWeight(toInt(values.get("A3")));
        }
        if (values.containsKey("A4")) {
            motorInfo.setLoadWeight(toInt(values.get("A4")));
        }
        if (values.containsKey("A5")) {
            // The register holds a whole number (mm, per clickTireSize) and MotorInfo keeps it
            // divided by 1000, so 2100 becomes 2.1f; tireText multiplies it back.
            motorInfo.setCircumference(toInt(values.get("A5")) / 1000f);
        }
        if (values.containsKey("C0")) {
            // C0 and C1 arrive as hex-encoded ASCII and are decoded by ascii.
            motorInfo.setHardwareVersion(ascii(values.get("C0")));
        }
        if (values.containsKey("C1")) {
            motorInfo.setFirmwareVersion(ascii(values.get("C1")));
        }
        if (values.containsKey("C2")) {
            motorInfo.setMotorSeries(values.get("C2"));
        }
        // Saved only when the answer carried values, so a failed read causes no save.
        if (!values.isEmpty()) {
            App.getInstance().saveMotor(motorInfo);
        }
        // The rows are refreshed even after a failed read, from whatever MotorInfo already held.
        mView.rearOperationAfterSetParam(ISettingView.FLAG_OVER_SPEED, overSpeedText(motorInfo.getOverSpeedAlarm()));
        mView.rearOperationAfterSetParam(ISettingView.Flag_speed_limit, speedLimitText(motorInfo.getSpeedLimit()));
        mView.rearOperationAfterSetParam(ISettingView.FLAG_BIKE_WEIGHT, weightText(motorInfo.getBikeWeight()));
        mView.rearOperationAfterSetParam(ISettingView.FLAG_LOAD_WEIGHT, weightText(motorInfo.getLoadWeight()));
        mView.rearOperationAfterSetParam(ISettingView.TOAST_SET_TIRESIZE, tireText(motorInfo.getCircumference()));
        mView.refreshUI_firmware(motorInfo.getFirmwareVersion());
    }

    /**
     * C8, the total record: its mileage.
     */
    private void readTotalMileage() {
        String value = inquireValues(BluetoothLEService.sendCommandByBluetooth("0CC8",
                CommandUtils.getInquireCommand(new String[]{"C8"}))).get("C8");
        String text = "";
        if (value != null) {
            // Record layout: top speed (2 bytes), six 1-byte lengths, then the mileage first.
            int mileageLength = (int) CommonUtil.parseLongErrorWithZero(StringHelper.subString(value, 4, 6), 16) * 2;
            text = CommonUtil.showTripDist(CommonUtil.parseLongErrorWithZero(StringHelper.subString(value, 16, 16 + mileageLength), 16));
        }
        mView.rearOperationAfterSetParam(ISettingView.FLAG_TOTAL_MILEAGE, text);
    }

    /**
     * BD, the gyro angle in 1/100 degree.
     */
    private void readGyroAngle() {
        String value = inquireValues(BluetoothLEService.sendCommandByBluetooth("0CBD",
                CommandUtils.getInquireCommand(new String[]{"BD"}))).get("BD");
        String text = "";
        if (value != null) {
            // Locale.US keeps a dot as the decimal mark whatever the app language is.
            text = String.format(Locale.US, "%.2f\u00b0", FormatUtil.str2FloatWithSign(value, 2));
        }
        mView.rearOperationAfterSetParam(ISettingView.FLAG_GYRO_ANGLE, text);
    }

    /**
     * C9: the no-fault text or the faults' text; the reason when it cannot be read.
     */
    private void readFault() {
        SendCommandResult result = BluetoothLEService.sendCommandByBluetooth("0CC9",
                CommandUtils.getInquireCommand(new String[]{"C9"}));
        String value = inquireValues(result).get("C9");
        // The default text covers both failure paths: the send's own error message, or the
        // no-answer text when the send gave none, as with an answer carrying the wrong header.
        String text = result.getErrorMessage() != null ? result.getErrorMessage() : mContext.getString(R.string.comm_bleServer_bleNotAnswer);
        if (value != null) {
            // A readable value replaces the default; all bits clear yields an empty string, which
            // is shown as the no-fault text.
            text = getFaultText(mContext, value);
            if (text.isEmpty()) {
                text = mContext.getString(R.string.setting_falutNoFault);
            }
        }
        mView.rearOperationAfterSetParam(ISettingView.FLAG_FAULT_DETECTION, text);
    }

    /**
     * Asks for the remote RSSI; the service broadcasts it and the activity shows it.
     */
    private void readRssi() {
        // The conditions short-circuit, so the GATT is null-checked before readRemoteRssi is
        // called. A false return, meaning the request could not be started, also blanks the row;
        // when the request starts, nothing is reported here.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != 2
                || BluetoothLEService.getBluetoothGatt() == null
                || !BluetoothLEService.getBluetoothGatt().readRemoteRssi()) {
            mView.rearOperationAfterSetParam(ISettingView.FLAG_BLE_SIGNAL_STRENGTH, "");
        }
    }

    /**
     * The register values of an inquire answer; empty when it was refused or not answered.
     */
    private Map<String, String> inquireValues(SendCommandResult result) {
        // A failed send is logged and becomes an empty map, which every caller treats as no
        // values.
        if (!result.isResult()) {
            L.e(TAG, "inquire failed: " + result.getErrorMessage());
            return new HashMap<>();
        }
        String answer = result.getAnswerContent();
        // Hex digits 4 to 8 of the answer must be "0C" then "01"; any other header is reported as
        // empty too.
        if (!"0C".equals(StringHelper.subString(answer, 4, 6)) || !"01".equals(StringHelper.subString(answer, 6, 8))) {
            return new HashMap<>();
        }
        return CommandUtils.getInquireMap(answer);
    }

    /**
     * Parses hex into an int; the cast keeps only the low 32 bits of the parsed long.
     */
    private static int toInt(String hex) {
        return (int) CommonUtil.parseLongErrorWithZero(hex, 16);
    }

    private static String ascii(String hex) {
        // Turns the hex digits into bytes read as ASCII; String.trim removes every character up to
        // U+0020 at either end, so NUL or space padding is dropped.
        return new String(StringUtil.string2Hex(hex), StandardCharsets.US_ASCII).trim();
    }

    private String overSpeedText(int alarm) {
        // 0 means no alarm; any other value is the number plus the km/h unit, e.g. 25 gives "25"
        // followed by the unit text.
        return alarm == 0 ? mContext.getString(R.string.setting_noAlarm) : alarm + mContext.getString(R.string.comm_unitE_KM_H);
    }

    private String speedLimitText(int limit) {
        // Both 0 and 50 read as no limit, so they share one label.
        return (limit == 0 || limit == 50) ? mContext.getString(R.string.no_speed_limit) : limit + mContext.getString(R.string.comm_unitE_KM_H);
    }

    private String weightText(float weight) {
        // The weight is truncated rather than rounded: 12.9f shows as 12.
        return (int) weight + mContext.getString(R.string.comm_unitE_KG);
    }

    private String tireText(float circumference) {
        // The circumference goes back to whole mm for mtoInch; a "700" result takes the C suffix
        // instead of the inch unit.
        String tireSize = FormatUtil.mtoInch((int) (circumference * 1000));
        return "700".equals(tireSize) ? tireSize + "C" : tireSize + mContext.getString(R.string.comm_unitE_INCH);
    }

    /**
     * Writes one register: on "01" onDone updates MotorInfo, which is saved, and the new text shows;
     * refused or unanswered -> onFail (the row's toast) and the old text.
     */
    private void writeParam(int flag, String register, String value, String newText, String oldText,
                            Runnable onDone, Runnable onFail) {
        // The view is told before the task is queued, so its waiting state is set on the calling
        // thread first.
        mView.preOperationBeforeSetParam(flag);
        ThreadPool.getInstance().addTask(() -> {
            SendCommandResult result = BluetoothLEService.sendCommandByBluetooth("0B" + register,
                    CommandUtils.getSetCommand(register, value));
            L.e(TAG, "set " + register + " = " + value + " : " + result);
            // Success needs both a send that worked and "01" at hex digits 6 to 8 of the answer;
            // anything else counts as failure.
            if (result.isResult() && "01".equals(StringHelper.subString(result.getAnswerContent(), 6, 8))) {
                // onDone changes MotorInfo before the save, so the stored copy carries the new
                // value.
                onDone.run();
                App.getInstance().saveMotor(App.getInstance().getMotorInfo());
                mView.rearOperationAfterSetParam(flag, newText);
            } else {
                // On failure MotorInfo is left as it was, and the row shows its previous text
                // again.
                onFail.run();
                mView.rearOperationAfterSetParam(flag, oldText);
            }
        });
    }

    private boolean isConnected() {
        // 2 is the only state accepted; any other shows the not-connected toast and stops the
        // caller.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != 2) {
            mView.showToast(ISettingView.TOAST_BLE_IS_NOT_CONNECT);
            return false;
        }
        return true;
    }

    /**
     * A dialog with a picker over the labels (typing works too); OK hands the picked index on.
     */
    private void pickValue(String title, String[] labels, int selected, IntConsumer onPicked) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_picker, null);
        NumberPicker picker = view.findViewById(R.id.np_value);
        // Picker indexes run from 0 to labels.length - 1, with the labels displayed in their
        // place; wrapping is off, so the wheel stops at both ends.
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selected);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(mContext.getString(R.string.xml_comm_cancel), null)
                .setPositiveButton(mContext.getString(R.string.xml_comm_sure), (dialog, which) -> {
                    // clearFocus commits a value typed into the picker's field before getValue
                    // reads it.
                    picker.clearFocus();
                    onPicked.accept(picker.getValue());
                })
                .show();
    }

    private static int[] range(int min, int max) {
        // Inclusive on both ends: range(5, 60) yields 56 values, 5 to 60.
        int[] values = new int[max - min + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i;
        }
        return values;
    }

    /**
     * A row's value dialog: a picker over the values' texts, starting at the current value's; OK
     * writes the picked value to the register (hex, two digits a byte) and save keeps it in
     * MotorInfo.
     */
    private void clickParam(int title, int flag, String register, int bytes, int[] values, IntFunction<String> text,
                            int current, IntConsumer save, Runnable onFail) {
        if (!isConnected()) {
            return;
        }
        // The current value is found by comparing labels, so values that share a text match the
        // same entry. A speed limit of 50 gives the no-limit text of 0 and selects index 0; no
        // match leaves index 0, and several matches keep the last.
        String[] labels = new String[values.length];
        int selected = 0;
        for (int i = 0; i < values.length; i++) {
            labels[i] = text.apply(values[i]);
            if (labels[i].equals(text.apply(current))) {
                selected = i;
            }
        }
        // The value is written as upper-case hex zero-padded to two digits per byte: 25 with 1
        // byte gives "19", 2100 with 2 bytes gives "0834". The old text is the current value's
        // label, restored if the write fails.
        pickValue(mContext.getString(title), labels, selected, index -> writeParam(flag, register,
                String.format(Locale.US, "%0" + bytes * 2 + "X", values[index]), labels[index], text.apply(current),
                () -> save.accept(values[index]), onFail));
    }

    @Override
    public void clickOverSpeedAlarm() {
        clickParam(R.string.setting_speedAlarm, ISettingView.FLAG_OVER_SPEED, "A1", 1, OVER_SPEED_VALUES,
                this::overSpeedText, App.getInstance().getMotorInfo().getOverSpeedAlarm(),
                value -> App.getInstance().getMotorInfo().setOverSpeedAlarm(value),
                () -> mView.showToast(ISettingView.TOAST_SET_OVER_SPEED));
    }

    @Override
    public void clickSpeedLimit() {
        clickParam(R.string.setting_speedLimit, ISettingView.Flag_speed_limit, "A2", 1, SPEED_LIMIT_VALUES,
                this::speedLimitText, App.getInstance().getMotorInfo().getSpeedLimit(),
                value -> App.getInstance().getMotorInfo().setSpeedLimit(value),
                () -> mView.showToast(mContext.getString(R.string.setting_setSpeedLimitFail)));
    }

    @Override
    public void clickBikeWeight() {
        // The stored float weight is cast to int, so its label can match a range entry exactly.
        clickParam(R.string.setting_bikeWeight, ISettingView.FLAG_BIKE_WEIGHT, "A3", 1, range(BIKE_WEIGHT_MIN, BIKE_WEIGHT_MAX),
                this::weightText, (int) App.getInstance().getMotorInfo().getBikeWeight(),
                value -> App.getInstance().getMotorInfo().setBikeWeight(value),
                () -> mView.showToast(ISettingView.TOAST_SET_BIKE_WEIGHT_FAIL));
    }

    @Override
    public void clickLoadWeight() {
        clickParam(R.string.setting_loadWeight, ISettingView.FLAG_LOAD_WEIGHT, "A4", 1, range(LOAD_WEIGHT_MIN, LOAD_WEIGHT_MAX),
                this::weightText, (int) App.getInstance().getMotorInfo().getLoadWeight(),
                value -> App.getInstance().getMotorInfo().setLoadWeight(value),
                () -> mView.showToast(ISettingView.TOAST_SET_LOAD_WEIGHT_FAIL));
    }

    /**
     * The sizes of FormatUtil.mtoInch, each written as its circumference in mm.
     */
    @Override
    public void clickTireSize() {
        // A5 takes two bytes. Math.round rather than a cast is used, so a stored circumference a
        // hair below a whole mm still maps back to that mm and its label matches.
        clickParam(R.string.setting_tireSize, ISettingView.TOAST_SET_TIRESIZE, "A5", 2, FormatUtil.TIRE_CIRCUMFERENCES,
                mm -> tireText(mm / 1000f), Math.round(App.getInstance().getMotorInfo().getCircumference() * 1000),
                mm -> App.getInstance().getMotorInfo().setCircumference(mm / 1000f),
                () -> mView.showToast(ISettingView.TOAST_SET_TIRESIZE));
    }

    @Override
    public void clickBluetoothSignalStrength() {
        // The row enters its waiting state; readRssi blanks it at once when the request cannot be
        // made.
        mView.preOperationBeforeSetParam(ISettingView.FLAG_BLE_SIGNAL_STRENGTH);
        readRssi();
    }

    @Override
    public void clickFaultDetection() {
        mView.preOperationBeforeSetParam(ISettingView.FLAG_FAULT_DETECTION);
        // Runs on the pool because readFault blocks on the Bluetooth exchange.
        ThreadPool.getInstance().addTask(this::readFault);
    }

    @Override
    public void clickTotalMileage() {
        // The type extra is the only difference between the two record entries.
        mContext.startActivity(new Intent(mContext, RecordActivity.class).putExtra("type", "sum"));
    }

    @Override
    public void clickCurrentRecord() {
        mContext.startActivity(new Intent(mContext, RecordActivity.class).putExtra("type", "current"));
    }

    @Override
    public void clickRestart() {
        // The restart UI is shown before the command goes out; only a failed or refused answer is
        // reported back.
        mView.refreshUI_prepareRestart();
        ThreadPool.getInstance().addTask(() -> {
            // Register 33 is written with an empty value.
            SendCommandResult result = BluetoothLEService.sendCommandByBluetooth("0B33", CommandUtils.getSetCommand("33", ""));
            if (!result.isResult() || !"01".equals(StringHelper.subString(result.getAnswerContent(), 6, 8))) {
                mView.refreshUI_restartFail();
            }
        });
    }

    @Override
    public void clickFirmwareUpgrade() {
        // Both upgrade entries pass 1, which keeps the version check.
        clickFirmwareUpdate(1);
    }

    @Override
    public void clickFirmwareUpgradeT() {
        clickFirmwareUpdate(1);
    }

    @Override
    public void clickFirmwareRepair() {
        clickFirmwareUpdate(0);
    }

    /**
     * @param operateType 0 repairs (flashes the server's firmware again), 1 upgrades (unless the
     *            motor has it already). The file is downloaded, then 's' asks the motor into its
     *            loader.
     */
    @Override
    public void clickFirmwareUpdate(int operateType) {
        // Checked on the calling thread, so the toast shows before any work is queued.
        if (!isConnected()) {
            return;
        }
        ThreadPool.getInstance().addTask(() -> {
            MotorInfo motorInfo = App.getInstance().getMotorInfo();
            Map<String, Object> map = new HashMap<>();
            map.put("hardwareVersion", motorInfo.getHardwareVersion());
            map.put("language", CommonUtil.getLanguageType(mContext));
            map.put("sign", Quick.sign());
            String source = HttpHelp.getData(RouteConstant.API_FIRMWARE_GET_NEWEST, map, false, mContext);
            L.e(TAG, "firmware = " + source);
            FirmwareVersion firmware = null;
            // An answer that fails to parse is logged and handled like a missing one.
            if (HttpHelp.checkSource(source)) {
                try {
                    firmware = new Gson().fromJson(source, FirmwareVersion.class);
                } catch (Exception e) {
                    L.e(TAG, "firmware answer: " + e);
                }
            }
            // Both the version and the download path are needed below; without either, the failure
            // toast ends the update.
            if (firmware == null || firmware.getFirmwareVersion() == null || firmware.getDownloadPath() == null) {
                mView.showToast(ISettingView.TOAST_GET_NEW_FIRMWARE_FAILED);
                return;
            }
            // The server's version is compared as an exact string with the one read from C1.
            if (operateType == 1 && firmware.getFirmwareVersion().equals(motorInfo.getFirmwareVersion())) {
                mView.showToast(ISettingView.TOAST_FIRMWARE_IS_LATEST_EDITION);
                return;
            }
            // The cache file is named after the version, so each version gets its own file.
            String fileName = "firmwareVersion=" + firmware.getFirmwareVersion() + ".bin";
            File file = new File(FileUtils.getSDCacheDir(mContext), fileName);
            // The download reports the size and then the progress to the view's dialog; a false
            // return closes the dialog and shows the failure toast.
            if (!HttpHelp.download(firmware.getDownloadPath(), file, new HttpHelp.DownloadListener() {
                @Override
                public void onStart(long size) {
                    mView.refreshUI_setFileSize((int) size);
                }

                @Override
                public void onProgress(long done) {
                    mView.refreshUI_UpdateProgress((int) done);
                }
            })) {
                mView.refreshUI_disMissDownLoadDialog();
                mView.showToast(ISettingView.TOAST_GET_NEW_FIRMWARE_FAILED);
                return;
            }
            // The file name is set and the restart UI shown before the loader request byte goes
            // out, so both are in place before any reply can be handled.
            mView.refreshUI_disMissDownLoadDialog();
            SettingActivity.fileName = fileName;
            mView.refreshUI_prepareRestart();
            BluetoothLEService.sendData_bluetooth(new byte[]{0x73});
        });
    }

    /**
     * Watches SettingActivity.time while the blocks go: 10 s without progress fails the upgrade.
     */
    @Override
    public synchronized void startTime() {
        // Any earlier watchdog is cancelled first, so at most one runs, and isUpgradeEnd is
        // cleared for the new transfer.
        stopTime();
        SettingActivity.isUpgradeEnd = false;
        mUpgradeTimer = new Timer();
        // The first check comes after 1 s, then one every second on the Timer's own thread.
        mUpgradeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the transfer has already ended, the watchdog just stops.
                if (SettingActivity.isUpgradeEnd) {
                    stopTime();
                } else if (System.currentTimeMillis() - SettingActivity.time > UPGRADE_SILENCE_MS) {
                    stopTime();
                    // Marking the transfer ended here means the failure is reported only once.
                    SettingActivity.isUpgradeEnd = true;
                    mView.refreshUI_firmwareUpdateFail();
                }
            }
        }, 1000, 1000);
    }

    @Override
    public synchronized void stopTime() {
        // Shares the lock with startTime, so a tick stopping its own timer cannot interleave with
        // a new start; Timer.cancel lets a running task finish but schedules no more.
        if (mUpgradeTimer != null) {
            mUpgradeTimer.cancel();
            mUpgradeTimer = null;
        }
    }

    @Override
    public void initLanguage() {
        // names and labels are parallel arrays: the label at the stored name's index is shown, or
        // the raw stored name when none matches.
        String current = SharedPreferenceUtil.get(mContext, SHARE_PREFERENCE_CURRENT_LG, DEFAULT_LANGUAGE).toString();
        String[] names = Quick.language(0);
        String[] labels = Quick.language(1);
        String label = current;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(current)) {
                label = labels[i];
            }
        }
        mView.refreshUI_language(label);
    }

    /**
     * The brand's languages; the choice is stored by name, applied, and the open screens are made
     * again in it.
     */
    @Override
    public void clickChangeLanguage() {
        String current = SharedPreferenceUtil.get(mContext, SHARE_PREFERENCE_CURRENT_LG, DEFAULT_LANGUAGE).toString();
        String[] names = Quick.language(0);
        String[] labels = Quick.language(1);
        // -1 leaves no item checked when the stored name is not among the brand's names.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.setting_language))
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // The name, not the label, is stored, and initLanguage applies it before the
                    // screens are rebuilt.
                    SharedPreferenceUtil.put(mContext, SHARE_PREFERENCE_CURRENT_LG, names[which]);
                    App.getInstance().initLanguage();
                    mView.refreshUI_language(labels[which]);
                    // A new task of the main screen and this one, both in the new language.
                    mContext.startActivity(new Intent(mContext, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    // Started after MainActivity, so the new settings screen lands on top of the
                    // fresh task.
                    mContext.startActivity(new Intent(mContext, SettingActivity.class));
                })
                .show();
    }
}
