/*
 * Tests the lock icon on MainActivity and LongPressLinearLayout. With the Motor from
 * TestSupport.connectMotor linked through BluetoothLEService, each tap of the icon changes the
 * motor's lock state, and conn_state_iv's selected state follows once the answer is back. Without
 * a link the tap only toasts. The layout turns touch events into pressDown and pressUp callbacks.
 * The after-test hook disconnects so that a later test does not find the link still open.
 */
package lvbu.wang.francemobile.widgets;

import static lvbu.wang.francemobile.TestSupport.connectMotor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.services.BluetoothLEService;
import stubs.motor.Motor;

/** The lock icon against the motor stand-in, and LongPressLinearLayout. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @After
    public void disconnect() {
        BluetoothLEService.disConnect();
    }

    @Test
    public void lockIconEngagesAndReleasesThroughTheMotor() throws Exception {
        Motor motor = connectMotor();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = main.findViewById(R.id.manual_lock_icon);
        View state = main.findViewById(R.id.conn_state_iv);

        // The first tap locks and the second unlocks. Any dialog the tap showed must be closed
        // again once the answer is back.
        tap(icon, motor, true);
        assertTrue(state.isSelected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(icon, motor, false);
        assertFalse(state.isSelected());
    }

    @Test
    public void lockIconToastsWhenNotConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a connection the tap toasts bleIsNotConnect and the state view stays unselected.
        main.findViewById(R.id.manual_lock_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.toast_comm_bleIsNotConnect), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.conn_state_iv).isSelected());
    }

    @Test
    public void longPressReportsDownThenUpOnReleaseOrCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LongPressLinearLayout layout = new LongPressLinearLayout(activity, null);
        List<String> events = new ArrayList<>();
        layout.setOnLongPress(new LongPressLinearLayout.OnLongPress() {
            @Override
            public void pressDown() {
                events.add("down");
            }

            @Override
            public void pressUp() {
                events.add("up");
            }
        });
        // The sequence is down, move, up, then down, cancel. Move reports nothing and cancel ends
        // a press like up does, which gives down, up, down, up.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            long now = SystemClock.uptimeMillis();
            // Every event must be reported as consumed. A view that returns false for the down
            // event does not receive the rest of that gesture.
            assertTrue(layout.onTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0)));
        }
        assertEquals(List.of("down", "up", "down", "up"), events);
    }

    /** Taps the icon and waits for the motor's answer to come back to the screen. */
    private static void tap(View icon, Motor motor, boolean locked) throws InterruptedException {
        icon.performClick();
        // Advancing the main looper by 200 ms runs the click's posted work, so the command can
        // leave for the motor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Polls up to 3 s for the motor to reach the wanted state, since the answer comes back off
        // the main thread. It then waits 50 ms and idles the looper, so the screen update posted
        // by the answer runs before the assertion.
        long deadline = System.currentTimeMillis() + 3000;
        while (motor.isLocked() != locked && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(locked, motor.isLocked());
    }
}
