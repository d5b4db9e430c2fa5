package lvbu.wang.francemobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.ServerTestSupport;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;

/**
 * Not a test: draws the Bluetooth list with the motor stand-in listed and the connect dialog into
 * target/screens/ (run with -Dtest=BluetoothListScreens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothListScreens {

    @After
    public void tearDown() {
        BluetoothLEService.disConnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawListAndConnectDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Motor motor = Motor.install(app);
        Motor second = Motor.install(app, "C8:FD:19:4A:3E:22");
        second.setDeviceName("My bike");
        second.setRssi(-71);
        Robolectric.buildService(BluetoothLEService.class).create().startCommand(0, 0);
        BluetoothListActivity activity = BluetoothListActivityTest.openWithMotorListed(motor);
        second.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/bluetooth_list.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ((ListView) activity.findViewById(R.id.lst_bluetooth)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ServerTestSupport.render(activity, ShadowDialog.getLatestDialog(), "bluetooth_connect_dialog.png");
    }
}
