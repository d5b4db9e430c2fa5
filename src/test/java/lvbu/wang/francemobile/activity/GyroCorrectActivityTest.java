package lvbu.wang.francemobile.activity;

import static lvbu.wang.francemobile.activity.RecordActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;

@RunWith(RobolectricTestRunner.class)
public class GyroCorrectActivityTest {
    private Motor motor;
    private BluetoothLEService service;

    @Before
    public void connect() {
        motor = Motor.install(RuntimeEnvironment.getApplication());
        MotorInfo info = new MotorInfo();
        info.setBluetoothAddress(Motor.ADDRESS);
        App.getInstance().saveMotor(info);
        service = Robolectric.buildService(BluetoothLEService.class).create().get();
        BluetoothLEService.disConnect();
        BluetoothLEService.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adjustZeroesTheAngle() {
        motor.setAngle(-3000);
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        waitUntil(() -> "-30.00\u00b0".equals(angle(activity)));
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "0.000".equals(angle(activity)));
        assertEquals(0, motor.getAngle());
    }

    @Test
    public void eachRangeGetsItsDialog() {
        motor.setAngle(9500);
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        waitUntil(() -> "95.00\u00b0".equals(angle(activity)));
        AlertDialog info = shownAlert();
        assertTrue(message(info).endsWith(activity.getString(R.string.setting_dialogAngleOffsetMsg2)));
        info.dismiss();

        motor.setAngle(51);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        waitUntil(() -> "0.51\u00b0".equals(angle(activity)));
        AlertDialog adjust = shownAlert();
        assertTrue(message(adjust).endsWith(activity.getString(R.string.setting_dialogAngleOffsetMsg3)));
        adjust.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        motor.setAngle(-50);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        waitUntil(() -> "-0.50\u00b0".equals(angle(activity)));
        assertNull(shownAlert());
    }

    @Test
    public void unansweredReadShowsPlaceholderAndToasts() {
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        waitUntil(() -> "2.50\u00b0".equals(angle(activity)));
        // The motor gets the request but its notifications are off: no answer reaches the app.
        BluetoothGattCharacteristic data = BluetoothLEService.getmBluetoothGatt()
                .getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
        service.setCharacteristicNotification(data, false);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        waitUntil(() -> "-.-".equals(angle(activity)));
        assertEquals(activity.getString(R.string.comm_bleServer_bleNotAnswer), ShadowToast.getTextOfLatestToast());
    }

    private static String angle(GyroCorrectActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_gyroAngle)).getText().toString();
    }

    /** The angle dialog on screen, if any. */
    private static AlertDialog shownAlert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
