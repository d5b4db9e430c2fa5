/*
 * Tests BluetoothLEService against the Motor that Motor.install attaches to the application before
 * each test; the service is then created and started through Robolectric. connect reads the
 * address saved with App.saveMotor. Outcomes show up as the connect state kept by BaseActivity, as
 * broadcast actions and as toasts. sendCommandByBluetooth registers each command under a key,
 * waits for an answer with that key and returns a SendCommandResult. tearDown disconnects and
 * drains the main looper so the work posted by the disconnect runs.
 */
package lvbu.wang.francemobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.utils.CommandUtils;
import stubs.motor.Motor;

/** BluetoothLEService against the motor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLEServiceTest {

    private Application app;
    private Motor motor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        motor = Motor.install(app);
        // startCommand runs onStartCommand with flags 0 and start id 0, so the service is running
        // before any test calls connect.
        Robolectric.buildService(BluetoothLEService.class).create().startCommand(0, 0);
    }

    @After
    public void tearDown() {
        BluetoothLEService.disConnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a MotorInfo holding only the address, then connects. Idling the main looper runs what
     * the connect posted there, such as toasts and broadcasts.
     */
    private void connect(String address) {
        MotorInfo info = new MotorInfo();
        info.setBluetoothAddress(address);
        App.getInstance().saveMotor(info);
        BluetoothLEService.connect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the action of every intent the application has broadcast so far, in order, for
     * contains checks.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void connectsAnswersByKeyAndBroadcastsFaults() {
        connect(Motor.ADDRESS);
        // The stored connect state reads 2 once the link is up. The other tests see 1 while
        // scanning and 0 after a refused or timed-out connect.
        assertEquals(2, BaseActivity.getMotorDefault_bluetooth_connect_state(app));
        assertTrue(broadcasts().contains("action_ble_CONNECT_SUCCESS"));

        // The answer's BD value comes back as the four hex digits "00FA", and getInquireMap splits
        // the answer into a map from parameter to value.
        SendCommandResult result = BluetoothLEService.sendCommandByBluetooth("0CBD",
                CommandUtils.getInquireCommand(new String[]{"BD"}));
        assertTrue(result.getErrorMessage(), result.isResult());
        assertEquals("00FA", CommandUtils.getInquireMap(result.getAnswerContent()).get("BD"));

        // A fault the motor pushes without any request arrives as a notification. It is broadcast
        // as action_received_fault once the main looper runs.
        motor.sendFault(0x0005);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcasts().contains("action_received_fault"));
    }

    @Test
    public void answersSplitOverNotificationsAreReassembled() {
        connect(Motor.ADDRESS);
        // From here the motor spreads each answer over several notifications, and the service has
        // to join them before it can match the key.
        motor.setSplitAnswers(true);

        // Sets A5 to hex 0834, that is 8*256 + 3*16 + 4 = 2100, which the motor then holds as its
        // wheel circumference.
        SendCommandResult set = BluetoothLEService.sendCommandByBluetooth("0BA5", CommandUtils.getSetCommand("A5", "0834"));
        assertTrue(set.getErrorMessage(), set.isResult());
        assertEquals(2100, motor.getWheelCircumference());

        // Asking for A1 and A5 in one inquiry returns both values in one reassembled answer.
        SendCommandResult read = BluetoothLEService.sendCommandByBluetooth("0CA1",
                CommandUtils.getInquireCommand(new String[]{"A1", "A5"}));
        assertTrue(read.getErrorMessage(), read.isResult());
        HashMap<String, String> values = CommandUtils.getInquireMap(read.getAnswerContent());
        assertEquals("00", values.get("A1"));
        assertEquals("0834", values.get("A5"));

        // A notification that ends right after the header and the length byte.
        BluetoothLEService.handleReceivedData("7E08");
        // The second piece completes the frame. Only after both calls does it parse as a fault and
        // get broadcast.
        BluetoothLEService.handleReceivedData("0C01C90200050000");
        assertTrue(broadcasts().contains("action_received_fault"));
    }

    @Test
    public void rawWriteThatKeepsFailingEndsFalseWithinSeconds() throws Exception {
        connect(Motor.ADDRESS);
        // The shadow GATT makes every characteristic write report busy, so each retry inside
        // sendData_bluetooth fails.
        shadowOf(BluetoothLEService.getBluetoothGatt()).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        // The call runs on another thread with a 5 s limit. This checks that the retries end by
        // themselves and return false; a hang would fail the test with a timeout exception.
        assertFalse(CompletableFuture.supplyAsync(() -> BluetoothLEService.sendData_bluetooth(new byte[]{0x73})).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void waitingCommandRefusesItsKeyAgainAndEndsUnansweredAfter2s() throws Exception {
        connect(Motor.ADDRESS);
        long start = System.currentTimeMillis();
        // Asks C0 under the key 0CBD: the answer (key 0CC0) never matches.
        CompletableFuture<SendCommandResult> waiting = CompletableFuture.supplyAsync(() ->
                BluetoothLEService.sendCommandByBluetooth("0CBD", CommandUtils.getInquireCommand(new String[]{"C0"})));
        // Spins until the first command is registered under 0CBD, so the second send is certain to
        // meet it still waiting.
        while (!BluetoothLEService.isMotorCommandSendExist("0CBD")) {
            Thread.sleep(5);
        }

        // A second command under the same key is refused at once with commandRepeated, even though
        // it asks for a different parameter.
        SendCommandResult repeated = BluetoothLEService.sendCommandByBluetooth("0CBD",
                CommandUtils.getInquireCommand(new String[]{"BD"}));
        assertFalse(repeated.isResult());
        assertEquals(app.getString(R.string.comm_bleServer_commandRepeated), repeated.getErrorMessage());

        // The first command never gets an answer with its key and ends with bleNotAnswer. At least
        // 2000 ms have passed since it started, the wait it had to sit out.
        SendCommandResult unanswered = waiting.get();
        assertFalse(unanswered.isResult());
        assertEquals(app.getString(R.string.comm_bleServer_bleNotAnswer), unanswered.getErrorMessage());
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void connectRefusesMissingOrMalformedAddress() {
        // A missing address only toasts plSelectBle.
        connect(null);
        assertEquals(app.getString(R.string.toast_main_plSelectBle), ShadowToast.getTextOfLatestToast());

        // The last group has a single hex digit, so the address is rejected as malformed. The
        // state stays 0 and the motor sees no connection.
        connect("C8:FD:19:4A:3E:2");
        assertEquals(app.getString(R.string.toast_comm_bleAddressIsError), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BaseActivity.getMotorDefault_bluetooth_connect_state(app));
        assertFalse(motor.isConnected());
    }

    @Test
    public void connectGivesUpAfter15sWithoutTheBike() {
        // A well-formed address with no device behind it leaves the service scanning with state 1.
        // Advancing the main looper's clock by 15 s fires the give-up, which broadcasts
        // action_ble_SCAN_FAIL and sets the state back to 0.
        connect("C8:FD:19:00:00:01");
        assertEquals(1, BaseActivity.getMotorDefault_bluetooth_connect_state(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(broadcasts().contains("action_ble_SCAN_FAIL"));
        assertEquals(0, BaseActivity.getMotorDefault_bluetooth_connect_state(app));
    }
}
