/*
 * Declares the callbacks a main screen offers its presenter, keyed by int constants: toasts and
 * progress dialogs picked by code, and refreshes for speed, current, temperature, assist and hill
 * settings, Bluetooth state, trips, and lock and lost-device results.
 */
package lvbu.wang.francemobile.activity.ui;

import lvbu.wang.francemobile.bean.lost.LostInfoBean;

public interface IMainView {
    int OLD_POWER_LEVEL = 9999;
    /**
     * The uphill keys interleave old and current values: old power level 0x80000, old gradient
     * 0x80001, current power level 0x80002, current gradient 0x80003.
     */
    int OLD_UPHILL_POWER_LEVEL = 0x80000;
    int CURRENT_UPHILL_POWER_LEVEL = 0x80002;
    int OLD_UPHILL_GRADIENT = 0x80001;
    int CURRENT_UPHILL_GRADIENT = 0x80003;

    /**
     * Toast codes 2000 to 2006 stay clear of the progress codes 1000 to 1006, so the two sets
     * never share a value.
     */
    int TOAST_ADJUST_POWER_LEVEL_FAIL = 2000;
    int TOAST_COMM_BLE_NOT_SUPPORT = 2001;
    int TOAST_COMM_BLUETOOTH_NOT_OPEN = 2002;
    int TOAST_COMM_BLE_CONNECTING = 2003;
    int TOAST_ADJUST_GRADIENT_FAIL = 2004;
    int TOAST_BLE_IS_NOT_CONNECT = 2005;


    int TOAST_SET_ZERO_ERROR = 2006;

    int PROGRESS_DEFAULT = 1000;
    int PROGRESS_CUT_ASSISTANT_MODE = 1001;
    int PROGRESS_SET_POWER_LEVEL = 1002;
    int PROGRESS_SET_POWER_LEVEL_UPHILL = 1003;
    int PROGRESS_SET_GRADIENT_UPHILL = 1004;
    int PROGRESS_CLEAR_RECORD = 1005;
    int PROGRESS_SET_ZERO_START =1006;

    void showToast(String message);

    void showToast(int code);

    void showToast(int code, String message);

    void refreshUI_setTitle(String bikeName);

    void refreshUI_powerLevel(int currentPowerLevel);

    void refreshUI_currentSpeed(float currentSpeed);

    void refreshUI_currentElectric(double currentElectric);

    void refreshUI_currentTemperature(float currentTemperature);

    /**
     * Takes the gradient first and the power level second.
     */
    void refreshUI_gradientAndPowerLevel(int currentGradient, int currentPowerLevel);

    void refreshUI_setPowerLevelStatus(boolean isEnable);

    void refreshUI_setZeroStart();

    void refreshUI_bluetooth(int bluetoothStatus);

    void showProcess(int process);

    void hideProcess();

    void refreshUI_trip(long mileage, long totalRunMileage, long totalRunTime);

    void refreshUI_initUI();

    void refreshUI_All();

    void refreshUI_assistantMode(String assistantMode);

    void lockSuc();

    void manualLockIng();

    void manualLockState(boolean lockState);

    void lockError(String errorMessage);

    /**
     * Takes the unlock code before the IMEI, the same order the presenter's unLockCommand uses.
     */
    void unLockSuc(String unlockCode, String imei);

    void unLockError(String unLockCode, String imei);

    void isLostState(LostInfoBean lostInfoBean);

    void lostEmailCheckSuc(String email);

    void unLockModifyStateSuc();
}
