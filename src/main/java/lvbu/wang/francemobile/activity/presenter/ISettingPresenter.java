/*
 * Declares the actions a settings screen can ask its presenter to perform, from firmware upgrade,
 * update, repair and restart to language choice and edits of speed, weight, mileage, tire size and
 * diagnostics.
 */
package lvbu.wang.francemobile.activity.presenter;

public interface ISettingPresenter {
    void clickFirmwareUpgrade();

    void clickSpeedLimit();

    void clickRestart();

    void startTime();

    void stopTime();

    void clickFirmwareUpgradeT();

    void clickFirmwareUpdate(int operateType);

    void clickFirmwareRepair();

    void initLanguage();

    void clickChangeLanguage();

    void clickOverSpeedAlarm();

    void clickLoadWeight();

    void clickBikeWeight();

    void clickTotalMileage();

    void clickCurrentRecord();

    void clickTireSize();

    void clickFaultDetection();

    void clickBluetoothSignalStrength();

}
