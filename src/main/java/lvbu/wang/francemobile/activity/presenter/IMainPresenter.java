/*
 * Declares the commands a presenter for the main screen accepts: Bluetooth connection, polling and
 * zero-start timers, assist level and uphill settings, lock and unlock by IMEI, a lost-device
 * flow, and trip and screen actions.
 */
package lvbu.wang.francemobile.activity.presenter;

import lvbu.wang.francemobile.bean.lost.LostInfoBean;

public interface IMainPresenter {

    void getInitData();

    void queryLockState();

    void startBluetoothConnect();

    void startTimer();

    void stopTimer();

    void clickConnectBluetooth();

    void checkIsHaveNewFirmware();

    void zeroStart();

    void startTimerZeroStart();

    void stopTimerZeroStart();

    void upDevInfo();

    void adjustPowerLevel(String type);

    void adjustUpHillGradient(int power);

    void adjustUpHillPowerLevel(int power);

    void clickChangeAssistantMode(String mode);

    void initMotorInfo();

    /**
     * The unlock password comes before the IMEI, while lockCommand needs only the IMEI.
     */
    void unLockCommand(String unLockPwd,String imei);

    void lockCommand(String imei);

    void getLostState();

    void showLostDialog(LostInfoBean lostInfoBean);

    void verifyLostEmail(String email);

    void modifyServerLostState(String lostState);

    void keepScreenOn(boolean keepOn);

    void longClickClearMileage();

    void alertBikeName();
}
