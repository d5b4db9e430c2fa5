/*
 * Declares the callbacks a settings screen offers its presenter: paired hooks around each
 * parameter change tagged by a flag, firmware upgrade and restart progress, language and firmware
 * text, and toasts and progress dialogs chosen by int code.
 */
package lvbu.wang.francemobile.activity.ui;

public interface ISettingView {
    /***
     * 执行操作前准备工作
     */
    void preOperationBeforeSetParam(int flag);

    /***
     * 执行操作后的工作
     */
    void rearOperationAfterSetParam(int flag, String text);

    void refreshUI_startFirmwareUpgrade(int maxProgress);

    void refreshUI_UpdateProgress(int progress);

    void refreshUI_prepareRestart();

    void refreshUI_restartSuccess();

    void refreshUI_restartFail();

    void refreshUI_firmwareUpdateFail();

    void refreshUI_firmwareUpdateProgress(int progress);

    void refreshUI_setFileSize(int fileLen);

    void refreshUI_language(String application_language);

    void showToast(String message);

    void showToast(int code);

    void showToast(int code, String message);

    void showProcess(int message);

    void hideProcess();

    void refreshUI_firmware(String version);

    void refreshUI_disMissDownLoadDialog();

    /**
     * These toast codes reuse 2000 to 2006 from the main view with other meanings, so a code only
     * makes sense against the interface that declares it.
     */
    int TOAST_IO_ERROR = 2004;
    int TOAST_BLE_IS_NOT_CONNECT = 2000;
    int TOAST_BLE_NOT_SUPPORTED = 2001;
    int TOAST_RESET_SUCCESS = 2002;
    int TOAST_RESET_FAIL = 2003;
    int TOAST_BLE_SERVER_BLE_NOT_CONNECT = 2005;
    int TOAST_UPGRADE_SUCCESS_NOT_STATIC = 2006;
    int TOAST_UPGRADE_SUCCESS_UNDER_VOLTAGE = 2007;
    int TOAST_SET_GYRO_ANGLE_FAIL = 2008;
    int TOAST_GET_GYRO_ANGLE_FAIL = 2009;
    int TOAST_SET_OVER_SPEED = 2010;
    int TOAST_SET_BIKE_WEIGHT_FAIL = 2011;
    int TOAST_SET_LOAD_WEIGHT_FAIL = 2012;
    int TOAST_UPGRADE_PACKET_PARSE_FAIL = 2013;
    int TOAST_FIRMWARE_IS_LATEST_EDITION = 2014;
    int TOAST_UPGRADE_ANSWER_FAIL = 2015;
    int TOAST_SET_TIRESIZE = 2016;
    int TOAST_GET_NEW_FIRMWARE_FAILED = 2017;

    int PROGRESS_DEFAULT_PROGRESS = 3000;
    int PROGRESS_ADJUST_GYRO_ANGLE_ING = 3001;

    /**
     * Flag values are not in declaration order, 1004 is signal strength and 1005 gyro angle, and
     * the speed-limit flag sits apart at 10001.
     */
    int FLAG_TOTAL_MILEAGE = 1000;
    int FLAG_OVER_SPEED = 1001;
    int FLAG_BIKE_WEIGHT = 1002;
    int FLAG_LOAD_WEIGHT = 1003;
    int FLAG_GYRO_ANGLE = 1005;
    int FLAG_BLE_SIGNAL_STRENGTH = 1004;
    int FLAG_FAULT_DETECTION = 1006;
    int Flag_speed_limit = 10001;
}
