package lvbu.wang.francemobile;

import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lvbu.wang.francemobile.activity.WelcomeActivity;
import stubs.motor.Motor;
import stubs.server.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, as a user starts it from the launcher, with
 * the server stand-in listening and the motor stand-in in place. Robolectric only records the
 * activities and services an app starts, so this class does the system's part (starting them)
 * and taps as a first-time user would: splash, main screen (its update offer declined), the
 * Bluetooth list, connecting the bike, the guide, the settings and their guide. It writes a PNG of
 * each screen reached under target/screens/.
 * Not a test: the normal test run leaves it out; `mvn -B test -Pstart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private Application app;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start(80);
        try {
            Motor motor = Motor.install(app);
            // The user grants the permissions the screens ask for.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Intent launcher = new Intent(app, WelcomeActivity.class).setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            startServices();
            screen(welcome, null, "1-welcome");

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity main = next();
            System.out.println("After 2 s the splash " + (welcome.isFinishing() ? "finished" : "stayed"));
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            screen(main, update, "2-main-update-offer");
            update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            screen(main, null, "3-main");

            main.findViewById(R.id.ll_toolbarLeft).performClick();
            Activity list = next();
            startServices();
            assertTrue(motor.awaitScanner(5000));
            motor.advertise();
            shadowOf(Looper.getMainLooper()).idle();
            screen(list, null, "4-bluetooth-list");

            ((ListView) list.findViewById(R.id.lst_bluetooth)).performItemClick(null, 0, 0);
            waitFor(motor::isConnected);
            screen(list, ShadowDialog.getLatestDialog(), "5-connecting");

            Activity guide = next();
            screen(guide, null, "6-guide");
            guide.findViewById(R.id.btn_setting).performClick();
            Activity settings = next();
            waitFor(() -> settings.findViewById(R.id.gifView_bluetoothSignalStrength).getVisibility() == View.GONE);
            screen(settings, null, "7-settings");
            Activity settingGuide = next();
            screen(settingGuide, null, "8-settings-guide");
            settingGuide.findViewById(R.id.btn_gotIt).performClick();
            System.out.println("Settings guide closed: " + settingGuide.isFinishing());
        } finally {
            StandInServer.stop();
        }
    }

    /** Creates and starts each service the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("Started " + type.getSimpleName());
        }
    }

    /** Waits for the next activity the app starts, then creates and shows it, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity next() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Opened " + type.getSimpleName() + " " + intent.getExtras());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws the activity, and the dialog (if any) centred over it dimmed, into target/screens/. */
    private static void screen(Activity activity, Dialog dialog, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + file.getPath());
    }
}
