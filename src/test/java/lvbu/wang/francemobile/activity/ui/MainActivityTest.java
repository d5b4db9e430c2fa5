/*
 * Exercises MainActivity's toolbar, title and rename dialog against a Motor installed on the
 * application and a created BluetoothLEService. The title shows the saved bike's name and is
 * replaced by fault text while the motor reports faults. Renaming through the title writes the
 * name to the motor, the title and App's saved MotorInfo together. Tests that need a live link
 * call connect, which saves the bike and reconnects the service; the others only save a MotorInfo
 * and leave the service unconnected.
 */
package lvbu.wang.francemobile.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.BluetoothListActivity;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;

/** The main screen against the motor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Motor motor;

    @Before
    public void startService() {
        motor = Motor.install(RuntimeEnvironment.getApplication());
        // The service is created but not started with a command, unlike in
        // BluetoothListActivityTest; connect() reaches it through BluetoothLEService's static
        // methods.
        Robolectric.buildService(BluetoothLEService.class).create();
    }

    @After
    public void disconnect() {
        // disConnect runs after every test, so a link made by connect does not carry into the next
        // test.
        BluetoothLEService.disConnect();
    }

    @Test
    public void toolbarOpensBluetoothListAndSettings() {
        // The title comes from App's saved MotorInfo; no connection is needed for it.
        saveBike("Blue bike");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Blue bike", title(main));

        main.findViewById(R.id.ll_toolbarLeft).performClick();
        // getNextStartedActivity returns one intent per call, so each tap is checked right after
        // it.
        assertEquals(BluetoothListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_toolbarRight).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectSuccessShowsNewBikeAndItsRenameReachesTheMotor() {
        saveBike("Old bike");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Bluetooth list saved the factory-named bike and connected it.
        connect(Quick.bikeName());
        // The broadcast repeats BluetoothListActivity's success broadcast with both "Yes" extras;
        // after it the title must be updated and a rename dialog must show.
        main.sendBroadcast(new Intent("action_ble_connect_success_to_main_activity")
                .putExtra("isNeedAlertTitle", "Yes").putExtra("isNeedAlertName", "Yes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Quick.bikeName(), title(main));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name);
        // The dialog opens filled in with the current name.
        assertEquals(Quick.bikeName(), name.getText().toString());
        name.setText("Red bike");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One confirm updates three places: the motor's device name, the title and the saved
        // MotorInfo.
        assertEquals("Red bike", motor.getDeviceName());
        assertEquals("Red bike", title(main));
        assertEquals("Red bike", App.getInstance().getMotorInfo().getMotorName());
    }

    @Test
    public void faultFrameShowsFaultTitleAndClearedOneThePlainTitle() {
        connect("Blue bike");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View faultIcon = main.findViewById(R.id.img_default);

        // 0x0005 sets bits 0 and 2; the title lists them as "Fault bit 0, Fault bit 2" and the
        // fault icon shows.
        motor.sendFault(0x0005);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fault bit 0, Fault bit 2", title(main));
        assertEquals(View.VISIBLE, faultIcon.getVisibility());

        // A zero fault word brings back the bike's name and hides the icon again.
        motor.sendFault(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue bike", title(main));
        assertEquals(View.GONE, faultIcon.getVisibility());
    }

    @Test
    public void renameWhileNotConnectedToastsAndKeepsTheName() {
        saveBike("Blue bike");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only saveBike ran, so the service has no link; the rename must fail with the
        // not-connected toast and change nothing.
        renameThroughTitle(main, "Red bike");

        assertEquals(main.getString(R.string.toast_comm_bleIsNotConnect), ShadowToast.getTextOfLatestToast());
        assertEquals("Blue bike", title(main));
        assertEquals("Blue bike", App.getInstance().getMotorInfo().getMotorName());
    }

    @Test
    public void blankRenameKeepsTheOldName() {
        connect("Blue bike");
        // The motor's name is read before the rename, so the assertion shows that a blank entry
        // sends nothing to the motor.
        String motorName = motor.getDeviceName();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A name made only of spaces counts as blank: the motor, the title and the saved name all
        // keep their old values.
        renameThroughTitle(main, "   ");

        assertEquals(motorName, motor.getDeviceName());
        assertEquals("Blue bike", title(main));
        assertEquals("Blue bike", App.getInstance().getMotorInfo().getMotorName());
    }

    /** Taps the title, enters the name and confirms it. */
    private static void renameThroughTitle(MainActivity main, String name) {
        main.findViewById(R.id.tv_toolbarCenter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void saveBike(String name) {
        MotorInfo info = new MotorInfo();
        info.setBluetoothAddress(Motor.ADDRESS);
        info.setMotorName(name);
        // The saved MotorInfo is the one App.getInstance().getMotorInfo() returns later in these
        // tests.
        App.getInstance().saveMotor(info);
    }

    /** Saves the bike under that name and connects the app's service to the motor stand-in. */
    private static void connect(String name) {
        saveBike(name);
        // Disconnecting first makes connect start from an unlinked service even if an earlier step
        // left a link open.
        BluetoothLEService.disConnect();
        BluetoothLEService.connect();
        // Idling lets the connection's callbacks run on the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_toolbarCenter)).getText().toString();
    }
}
