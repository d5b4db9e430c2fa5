package lvbu.wang.francemobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lvbu.wang.francemobile.activity.ui.SettingActivity;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;

/** Shared by the tests: a connected motor, settings as a user reaches them, waiting, the lost page's form, dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The BLE service runs (the splash starts it), storage is granted, rows take taps after 300 ms. */
    public static SettingActivity openSettings() {
        Robolectric.buildService(BluetoothLEService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return settings;
    }

    /** The app's service connected to the motor stand-in, as after choosing the bike in the list. */
    public static Motor connectMotor() {
        Motor motor = Motor.install(RuntimeEnvironment.getApplication());
        MotorInfo info = new MotorInfo();
        info.setBluetoothAddress(Motor.ADDRESS);
        App.getInstance().saveMotor(info);
        Robolectric.buildService(BluetoothLEService.class).create();
        BluetoothLEService.disConnect();
        BluetoothLEService.connect();
        shadowOf(Looper.getMainLooper()).idle();
        return motor;
    }

    /** Runs the main looper (its clock 50 ms a round) until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in " + millis + " ms", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Does what a browser does with the lost-register page: loads it, fills in the password, posts the form. */
    public static void submitLostForm(String pageUrl, String password) throws Exception {
        String page = request(new URL(pageUrl), null);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder("password=" + URLEncoder.encode(password, "UTF-8"));
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        request(new URL(new URL(pageUrl), action.group(1)), form.toString());
    }

    private static String request(URL url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** @return the showing dialog with a view showing this text, or null */
    public static Dialog showingDialogWithText(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> views = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !views.isEmpty()) {
                return dialog;
            }
        }
        return null;
    }

    /** @return the first view of that type in the tree, depth first, or null */
    public static <T extends View> T firstView(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
