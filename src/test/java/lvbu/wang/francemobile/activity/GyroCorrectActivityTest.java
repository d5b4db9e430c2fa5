/*
 * Reads and zeroes the motor's gyro angle through GyroCorrectActivity, with connectMotor linking
 * the app's Bluetooth service to a Motor before each test. The Motor holds the angle in hundredths
 * of a degree, as -3000 shown as "-30.00°" bears out, and the screen picks a dialog by the range
 * the angle falls in. All three tests poll the angle text with waitFor because readings arrive
 * asynchronously.
 */
package lvbu.wang.francemobile.activity;

import static lvbu.wang.francemobile.TestSupport.connectMotor;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import stubs.motor.Motor;

@RunWith(RobolectricTestRunner.class)
public class GyroCorrectActivityTest {
    private Motor motor;

    @Before
    public void connect() {
        motor = connectMotor();
    }

    @Test
    public void adjustZeroesTheAngle() {
        motor.setAngle(-3000);
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        // The reading appears only once the motor answers, so the dialog is looked up after this
        // wait.
        waitFor(() -> "-30.00\u00b0".equals(angle(activity)));
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After adjusting, the text becomes "0.000": three decimals and no degree sign, a
        // different format from a reading.
        waitFor(() -> "0.000".equals(angle(activity)));
        assertEquals(0, motor.getAngle());
    }

    @Test
    public void eachRangeGetsItsDialog() {
        // 9500 reads as 95.00° and brings the Msg2 dialog; it is dismissed because shownAlert
        // returns the first AlertDialog still showing.
        motor.setAngle(9500);
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        waitFor(() -> "95.00\u00b0".equals(angle(activity)));
        AlertDialog info = shownAlert();
        assertTrue(message(info).endsWith(activity.getString(R.string.setting_dialogAngleOffsetMsg2)));
        info.dismiss();

        // 51 reads as 0.51° and brings the Msg3 dialog, which the negative button closes without
        // adjusting.
        motor.setAngle(51);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        waitFor(() -> "0.51\u00b0".equals(angle(activity)));
        AlertDialog adjust = shownAlert();
        assertTrue(message(adjust).endsWith(activity.getString(R.string.setting_dialogAngleOffsetMsg3)));
        adjust.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // -50 reads as -0.50°, and with that reading no angle dialog appears.
        motor.setAngle(-50);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        waitFor(() -> "-0.50\u00b0".equals(angle(activity)));
        assertNull(shownAlert());
    }

    @Test
    public void unansweredReadShowsPlaceholderAndToasts() {
        GyroCorrectActivity activity = Robolectric.buildActivity(GyroCorrectActivity.class).setup().get();
        // 2.50° is the Motor's angle when none has been set.
        waitFor(() -> "2.50\u00b0".equals(angle(activity)));
        // The motor gets the request but its answer does not reach the app.
        motor.setSilent(true);
        activity.findViewById(R.id.ll_adjustGyro).performClick();
        // "-.-" replaces the angle once the read goes unanswered.
        waitFor(() -> "-.-".equals(angle(activity)));
        assertEquals(activity.getString(R.string.comm_bleServer_bleNotAnswer), ShadowToast.getTextOfLatestToast());
    }

    private static String angle(GyroCorrectActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_gyroAngle)).getText().toString();
    }

    /** The angle dialog on screen, if any. */
    private static AlertDialog shownAlert() {
        // getShownDialogs also returns dialogs that were shown and later closed, so isShowing
        // filters them out; the first match is returned.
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
