/*
 * Drives BluetoothListActivity through a scan, a tap on a listed bike and what follows, with a
 * Motor installed on the application answering over Bluetooth LE. Each test opens the list through
 * openWithMotorListed, which waits for the activity's scan to start before advertising, so the
 * first advertisement lands in a running scan. setUp grants the location permissions, installs the
 * Motor and only then creates and starts BluetoothLEService. tearDown disconnects and drains the
 * main looper before stopping the server, so no queued work from one test runs in the next.
 */
package lvbu.wang.francemobile.activity;

import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.BluetoothInfoBean;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;
import stubs.server.StandInServer;

/** Connecting a bike from the Bluetooth list, against the motor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothListActivityTest {

    private Application app;
    private Motor motor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The location permissions are granted before any activity opens, so a permission check on
        // the scan path finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        motor = Motor.install(app);
        Robolectric.buildService(BluetoothLEService.class).create().startCommand(0, 0);
    }

    @After
    public void tearDown() {
        BluetoothLEService.disConnect();
        // Draining the main looper after disConnect lets the work the disconnect posted finish
        // inside this test rather than in the next.
        shadowOf(Looper.getMainLooper()).idle();
        StandInServer.stop();
    }

    /** Opens the list and lets the motor advertise once its scan runs. */
    static BluetoothListActivity openWithMotorListed(Motor motor) throws InterruptedException {
        BluetoothListActivity activity = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        // An advertisement sent before a scanner exists would be missed, so this waits up to 5000
        // ms and fails if no scan starts.
        assertTrue(motor.awaitScanner(5000));
        motor.advertise();
        // Idling delivers the scan result to the activity's list on the main thread before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String line(int id) {
        // Each progress line ends in a newline, so four expected lines end with four trailing
        // newlines.
        return app.getString(id) + "\n";
    }

    @Test
    public void tapConnectsTellsMainAndCloses() throws Exception {
        // With the tips flag "YES", the tap ends in the broadcast to the main screen rather than
        // in the guide that the second test expects.
        BaseActivity.setFlagShowTips(app, "YES");
        motor.setDeviceName("wepower");
        BluetoothListActivity activity = openWithMotorListed(motor);
        ListView list = activity.findViewById(R.id.lst_bluetooth);
        // The row shows Quick.bikeName() even though the motor's device name was set to "wepower",
        // so the list's name does not come from that setting.
        assertEquals(Quick.bikeName(), ((BluetoothInfoBean) list.getAdapter().getItem(0)).getName());

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // 2 is the connected state, the same value RecordActivityTest checks after connectMotor.
        assertEquals(2, BaseActivity.getMotorDefault_bluetooth_connect_state(app));
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_connectProcess);
        assertEquals(line(R.string.xml_comm_bluetoothStatus_prepareConnect)
                + line(R.string.xml_comm_bluetoothStatus_connectingDevice)
                + line(R.string.xml_comm_bluetoothStatus_startScanDevice)
                + line(R.string.xml_comm_bluetoothStatus_connectSuccess), progress.getText().toString());
        Intent toMain = null;
        // The loop keeps the last matching broadcast, so repeated success broadcasts are judged by
        // the latest one; with none, toMain stays null and the next line throws.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action_ble_connect_success_to_main_activity".equals(intent.getAction())) {
                toMain = intent;
            }
        }
        assertEquals("Yes", toMain.getStringExtra("isNeedAlertName"));
        assertEquals("Yes", toMain.getStringExtra("isNeedAlertTitle"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheTipsFlagABikeNotLostGetsTheGuide() throws Exception {
        // Unlike the first test, no tips flag is set and StandInServer is running; the outcome is
        // awaited with waitFor instead of a single looper idle.
        StandInServer.start(80);
        BluetoothListActivity activity = openWithMotorListed(motor);
        ((ListView) activity.findViewById(R.id.lst_bluetooth)).performItemClick(null, 0, 0);

        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideTipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsOnlyMotorAdvertisersAndRefreshesTheSignalOfAKnownOne() throws Exception {
        // The headset has its own address and the local name "Headset", and it must not be listed;
        // the second motor advertises as "LVBUMOTOR" and is listed.
        Motor headset = Motor.install(app, "11:22:33:44:55:66");
        headset.setLocalName("Headset");
        Motor second = Motor.install(app, "C8:FD:19:4A:3E:22");
        second.setLocalName("LVBUMOTOR");
        second.setDeviceName("Bike 2");
        BluetoothListActivity activity = openWithMotorListed(motor);
        headset.advertise();
        second.advertise();
        // When the first motor advertises again with a new RSSI, its existing row is updated: the
        // count stays 2 and row 0 shows "-42".
        motor.setRssi(-42);
        motor.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.lst_bluetooth);
        assertEquals(2, list.getAdapter().getCount());
        BluetoothInfoBean first = (BluetoothInfoBean) list.getAdapter().getItem(0);
        assertEquals(Motor.ADDRESS, first.getAddress());
        assertEquals("-42", first.getRssi());
        // Rows keep the order in which bikes were first seen: the first motor, listed before the
        // others advertised, stays at index 0 and "Bike 2" is at index 1.
        assertEquals("Bike 2", ((BluetoothInfoBean) list.getAdapter().getItem(1)).getName());
    }
}
