/*
 * Exercises SettingActivity and its presenter against a connected Motor and a StandInServer on
 * port 80. setUp grants storage permissions, connects the motor through connectMotor and sets its
 * hardware version, firmware version and a 25 km/h speed alarm before any screen opens, so opening
 * the screen reads those values. Each test opens the screen through open(), which waits for the
 * last value read, then drives a row and waits with waitFor for a text, toast or dialog, since
 * results arrive asynchronously. The firmware test also reads the served file from
 * stubs/server-data/files to compare it with what the motor holds.
 */
package lvbu.wang.francemobile.activity.ui;

import static lvbu.wang.francemobile.TestSupport.connectMotor;
import static lvbu.wang.francemobile.TestSupport.showingDialogWithText;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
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
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;
import stubs.server.StandInServer;

/** The settings screen and SettingPresenter against the motor and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private Motor motor;

    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted before the screen opens, so no permission prompt
        // comes up during a test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        motor = connectMotor();
        motor.setHardwareVersion("LB-H1");
        motor.setFirmwareVersion("V2.0.0_B01");
        // This 25 is the value the opening test expects as "25 km/h".
        motor.setSpeedAlarm(25);
        StandInServer.start(80);
    }

    @After
    public void disconnect() {
        // Disconnecting and stopping the server after each test keeps a link or a listening port
        // from reaching the next test.
        BluetoothLEService.disConnect();
        StandInServer.stop();
    }

    @Test
    public void openingFillsTheMotorsValuesAndEndsTheAnimations() {
        SettingActivity settings = open();
        // Values not set in setUp, such as "20 kg", "75 kg", "700C", "845.00 km" and "-60", come
        // from the Motor's own state.
        assertEquals("25 km/h", text(settings, R.id.tv_speedAlarm));
        assertEquals(settings.getString(R.string.no_speed_limit), text(settings, R.id.speed_limit_tv));
        assertEquals("20 kg", text(settings, R.id.tv_bikeWeight));
        assertEquals("75 kg", text(settings, R.id.tv_loadWeight));
        assertEquals("700C", text(settings, R.id.tv_tiresize));
        assertEquals("845.00 km", text(settings, R.id.tv_totalMileage));
        assertEquals("2.50\u00b0", text(settings, R.id.tv_gyroAngle));
        assertEquals(settings.getString(R.string.setting_falutNoFault), text(settings, R.id.tv_faultDetection));
        assertEquals("-60", text(settings, R.id.tv_bluetoothSignalStrength));
        assertEquals("V2.0.0_B01", text(settings, R.id.tv_firmwareUpgrade));
        // Each row has a loading animation; all nine must be GONE after opening, though open()
        // waits only for the signal row's.
        for (int gif : new int[]{R.id.gifView_totalMileage, R.id.gifView_speedAlarm, R.id.gif_speed_limit, R.id.gifView_bikeWeight,
                R.id.gifView_loadWeight, R.id.gifView_gyroAngle, R.id.gifView_bluetoothSignalStrength,
                R.id.gifView_faultDetection, R.id.gifView_tiresize}) {
            assertEquals(View.GONE, settings.findViewById(gif).getVisibility());
        }
        assertEquals("LB-H1", App.getInstance().getMotorInfo().getHardwareVersion());
        // The 700C tire is saved as a circumference of 2.1.
        assertEquals(2.1f, App.getInstance().getMotorInfo().getCircumference(), 0.0001f);
    }

    @Test
    public void eachRowWritesItsRegisterShowsAndSavesTheValue() {
        SettingActivity settings = open();
        // pick opens the row's dialog, chooses the label and waits until the row shows it.
        pick(settings, R.id.rl_speedAlarm, "30 km/h", R.id.tv_speedAlarm);
        pick(settings, R.id.speed_limit_rl, "25 km/h", R.id.speed_limit_tv);
        pick(settings, R.id.rl_bikeWeight, "22 kg", R.id.tv_bikeWeight);
        pick(settings, R.id.rl_loadWeight, "90 kg", R.id.tv_loadWeight);
        pick(settings, R.id.rl_tiresize, "29 inch", R.id.tv_tiresize);
        // The motor holds integers: the 29 inch tire becomes 2288, while the saved MotorInfo keeps
        // 2.288, that number divided by 1000; the weights are saved as floats.
        assertEquals(Arrays.asList(30, 25, 22, 90, 2288), Arrays.asList(motor.getSpeedAlarm(), motor.getSpeedLimit(),
                motor.getBikeWeight(), motor.getLoadWeight(), motor.getWheelCircumference()));
        MotorInfo saved = App.getInstance().getMotorInfo();
        assertEquals(Arrays.asList(30, 25, 22f, 90f, 2.288f), Arrays.asList(saved.getOverSpeedAlarm(), saved.getSpeedLimit(),
                saved.getBikeWeight(), saved.getLoadWeight(), saved.getCircumference()));
    }

    @Test
    public void refusedWriteToastsAndKeepsTheOldText() {
        SettingActivity settings = open();
        // refuse("A3") makes the motor turn down this write.
        motor.refuse("A3");
        settings.findViewById(R.id.rl_bikeWeight).performClick();
        choose("30 kg");
        // The toast is the only sign of failure; the row, the saved MotorInfo and the motor must
        // all keep 20.
        waitFor(() -> settings.getString(R.string.setting_setBikeWeightFail).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("20 kg", text(settings, R.id.tv_bikeWeight));
        assertEquals(20f, App.getInstance().getMotorInfo().getBikeWeight(), 0f);
        assertEquals(20, motor.getBikeWeight());
    }

    @Test
    public void faultDetectionShowsEachReadingsFaultsOrNoFault() {
        SettingActivity settings = open();
        String[] expected = {"Fault bit 0, Fault bit 9", "Fault bit 2"};
        // 0x0201 sets bits 0 and 9 and 0x0004 sets bit 2, matching the expected texts by index.
        int[] bits = {0x0201, 0x0004};
        for (int i = 0; i < bits.length; i++) {
            motor.sendFault(bits[i]);
            settings.findViewById(R.id.rl_faultDetection).performClick();
            // The dialog appears only once the motor's reading arrives, so the loop waits for the
            // latest dialog to be showing before it reads the text.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(expected[i], text(dialog.findViewById(R.id.tv_description)));
            // Cancelling closes the dialog, so the next round's wait has to find a dialog that is
            // showing again.
            dialog.findViewById(R.id.btn_cancel).performClick();
        }
        // A new reading while the last one's dialog still shows is shown in that dialog.
        settings.findViewById(R.id.rl_faultDetection).performClick();
        waitFor(() -> showingDialogWithText("Fault bit 2") != null, 5000);
        // This dialog is kept so the update after the next tap can be checked in the same dialog.
        Dialog shown = showingDialogWithText("Fault bit 2");
        motor.sendFault(0x0001);
        settings.findViewById(R.id.rl_faultDetection).performClick();
        waitFor(() -> "Fault bit 0".equals(text(shown.findViewById(R.id.tv_description))), 5000);
        shown.findViewById(R.id.btn_cancel).performClick();

        motor.sendFault(0);
        settings.findViewById(R.id.rl_faultDetection).performClick();
        // With no fault bits set, the row's own text shows the no-fault string.
        waitFor(() -> settings.getString(R.string.setting_falutNoFault).equals(text(settings, R.id.tv_faultDetection)), 5000);
    }

    @Test
    public void upgradeSendsTheNewFirmwareBlockByBlockAndShowsItsVersion() throws Exception {
        SettingActivity settings = open();
        // With a block turned away by nakNextBlock, the upgrade must still end with the whole file
        // on the motor.
        motor.nakNextBlock();
        // Each block goes out in 19-byte packets 11 ms apart, over 0.6 s: never on the main thread.
        BluetoothGatt gatt = BluetoothLEService.getBluetoothGatt();
        // The motor's own callback is kept and called from the wrapper, so the wrapper only counts
        // packets and the motor still receives every write.
        BluetoothGattCallback motorSide = shadowOf(gatt).getGattCallback();
        AtomicInteger packetsFromMainThread = new AtomicInteger();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Only 19-byte writes are counted, the packet size named in the comment above.
                if (c.getValue().length == 19 && Looper.myLooper() == Looper.getMainLooper()) {
                    packetsFromMainThread.incrementAndGet();
                }
                motorSide.onCharacteristicWrite(g, c, status);
            }
        });
        settings.findViewById(R.id.rl_firmwareUpgrade).performClick();
        // The wait runs up to 20000 ms because the whole file goes out in timed packets; the new
        // version text appears once the upgrade is done.
        waitFor(() -> "V2.0.1_B02".equals(text(settings, R.id.tv_firmwareUpgrade)), 20000);

        // The served file is found by the end of its name, "firmwareVersion=V2.0.1_B02.bin", in
        // the server's data folder.
        Path served = Files.list(Paths.get("stubs/server-data/files"))
                .filter(path -> path.toString().endsWith("firmwareVersion=V2.0.1_B02.bin")).findFirst().get();
        byte[] file = Files.readAllBytes(served);
        // The motor holds the file padded to whole 1024-byte blocks: a 2500-byte file gives (2500
        // + 1023) / 1024 * 1024 = 3072 bytes.
        assertEquals((file.length + 1023) / 1024 * 1024, motor.getFirmware().length);
        // Only the first file.length bytes are compared; the padding after them is not checked.
        assertArrayEquals(file, Arrays.copyOf(motor.getFirmware(), file.length));
        assertEquals("V2.0.1_B02", App.getInstance().getMotorInfo().getFirmwareVersion());
        assertEquals(0, packetsFromMainThread.get());
    }

    @Test
    public void upgradeToTheFirmwareTheMotorHasToastsLatest() {
        // The motor already reports V2.0.1_B02, the version the server offers in the previous
        // test, so the click ends in the latest-edition toast.
        motor.setFirmwareVersion("V2.0.1_B02");
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_firmwareUpgrade).performClick();
        waitFor(() -> settings.getString(R.string.toast_setting_firmwareIsLatestEdition).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void tenSecondsWithoutAnAnswerFailTheUpgrade() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_firmwareUpgrade).performClick();
        // The motor has sent 'C' from its loader (not yet handled): from now on nothing it says
        // reaches the app.
        long end = System.currentTimeMillis() + 5000;
        // This polls the newest "action_bluetooth_value" broadcast every 20 ms for up to 5000 ms;
        // the loop carries on even if the byte never appears, and the final assertion decides the
        // result.
        while (!Arrays.equals(new byte[]{0x43}, lastValue()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // From here on the motor still receives requests, but its replies are not delivered.
        motor.setSilent(true);
        shadowOf(Looper.getMainLooper()).idle();
        // 11500 ms of real time goes past the ten seconds in the test's name with some margin, and
        // the idles around it run what the timeout posts to the main looper.
        Thread.sleep(11500);
        shadowOf(Looper.getMainLooper()).idle();
        boolean failShown = false;
        // Any showing ProgressDialog with the restart-fail message passes; isShowing skips dialogs
        // that were already closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            failShown |= dialog.isShowing() && dialog instanceof ProgressDialog
                    && settings.getString(R.string.setting_restartFailDlgMsg).equals(shadowOf((ProgressDialog) dialog).getMessage().toString());
        }
        assertTrue(failShown);
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndTheScreensMadeAgain() {
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_language).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 2 of the language list is the one stored as "Spanish", with App.language set to
        // "es".
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Spanish", SharedPreferenceUtil.get(app, "currentLg", ""));
        assertEquals("es", App.language);
        assertEquals("Elespa\u00f1ol", text(settings, R.id.tv_language));
        // Robolectric hands the started activities back latest first.
        assertEquals(SettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // MainActivity comes next, started with FLAG_ACTIVITY_CLEAR_TASK, so the screens below it
        // are replaced.
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Opens the screen and waits until the last value read on opening, the signal, is shown. */
    private SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // 300 ms of looper time lets the reads queued on opening start before the wait below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> settings.findViewById(R.id.gifView_bluetoothSignalStrength).getVisibility() == View.GONE, 5000);
        return settings;
    }

    private void pick(SettingActivity settings, int row, String label, int textId) {
        settings.findViewById(row).performClick();
        choose(label);
        waitFor(() -> label.equals(text(settings, textId)), 5000);
    }

    /** Picks the label in the value dialog on screen and presses OK. */
    private static void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.np_value);
        // The label must be one of the picker's displayed values; its index among them becomes the
        // picker's value.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The raw bytes of the latest notification broadcast. */
    private byte[] lastValue() {
        try {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Scanning from the end finds the newest notification first.
            for (int i = sent.size() - 1; i >= 0; i--) {
                if ("action_bluetooth_value".equals(sent.get(i).getAction())) {
                    return sent.get(i).getByteArrayExtra("value");
                }
            }
        } catch (RuntimeException e) {
            // The list grew meanwhile; ask again.
        }
        return null;
    }

    private static String text(SettingActivity settings, int id) {
        return text(settings.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
