/*
 * Covers lost mode end to end. Before each test StandInServer starts on port 80 and a bike address
 * is saved as the current motor. registerLost opens the lost-register page from settings in
 * WebViewAc and submits its form with a password. MainActivity then finds the bike lost and shows
 * a lost-mode dialog that cannot be cancelled. The dialog closes, and the server's lost mark
 * clears, only once the right password is entered.
 */
package lvbu.wang.francemobile.utils;

import static lvbu.wang.francemobile.TestSupport.firstView;
import static lvbu.wang.francemobile.TestSupport.openSettings;
import static lvbu.wang.francemobile.TestSupport.showingDialogWithText;
import static lvbu.wang.francemobile.TestSupport.submitLostForm;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.WebViewAc;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.activity.ui.SettingActivity;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.core.App;
import stubs.server.StandInServer;

/** Lost mode: the owner marks the bike lost on the settings' lost-register page. */
@RunWith(RobolectricTestRunner.class)
public class LostUtilTest {
    private static final String BIKE = "C8:FD:19:40:22:6A";

    @Before
    public void setUp() throws Exception {
        StandInServer.start(80);
        MotorInfo motorInfo = new MotorInfo();
        motorInfo.setBluetoothAddress(BIKE);
        App.getInstance().saveMotor(motorInfo);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** The lost-register row opens the page in WebViewAc; its form marks the bike lost. */
    private static void registerLost(String password) throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.lost_register_rl).performClick();
        // The row starts WebViewAc through an intent. Building the activity from that same intent
        // lets the test inspect the title and page the row asked for.
        WebViewAc web = Robolectric.buildActivity(WebViewAc.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(settings.getString(R.string.setting_lost_register), ((TextView) web.findViewById(R.id.tv_toolbarCenter)).getText().toString());
        // The shadow WebView records the last URL loaded, and its query must begin with the saved
        // bike's address.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://lost.app.example/user/lost?bluetoothAddress=" + BIKE));
        submitLostForm(url, password);
    }

    @Test
    public void mainScreenLocksLostBikeUntilRightPassword() throws Exception {
        registerLost("4711");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The lost check finishes after the main screen opens, so the test waits for the dialog to
        // show.
        waitFor(() -> showingDialogWithText(main.getString(R.string.lost_mode)) != null);
        AlertDialog dialog = (AlertDialog) showingDialogWithText(main.getString(R.string.lost_mode));
        // The dialog is not cancelable, so back or a tap outside cannot dismiss it without the
        // password.
        assertFalse(shadowOf(dialog).isCancelable());
        EditText password = firstView(dialog.getWindow().getDecorView(), EditText.class);
        Button unlock = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        unlock.performClick();
        // Unlocking with an empty field toasts please_input_psw.
        assertEquals(main.getString(R.string.please_input_psw), ShadowToast.getTextOfLatestToast());
        password.setText("1234");
        // A wrong password toasts psw_error. The dialog stays open and the server still holds the
        // bike as lost.
        unlock.performClick();
        waitFor(() -> main.getString(R.string.psw_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing() && StandInServer.isLost(BIKE));
        password.setText("4711");
        // The right password closes the dialog, and the server no longer reports the bike lost.
        unlock.performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(StandInServer.isLost(BIKE));
    }
}
