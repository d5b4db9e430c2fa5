/*
 * Checks WelcomeActivity's splash: which background it shows, the two services it starts in order,
 * the delayed switch to MainActivity, and that a launcher intent into a task it does not root only
 * finishes it. Time is moved with idleFor on the main looper, so the delay is bounded without
 * waiting in real time.
 */
package lvbu.wang.francemobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.services.PreLoadLocationService;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashStartsServicesThenOpensMainAfterTwoSeconds() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // zh_bg shows and fr_bg is hidden under the default test configuration.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.zh_bg).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.fr_bg).getVisibility());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService returns services in start order: BluetoothLEService first, then
        // PreLoadLocationService.
        assertEquals(BluetoothLEService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(PreLoadLocationService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // After 1900 ms nothing has started; after 200 ms more, 2100 ms in all, MainActivity
        // opens, so the delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void launcherIntoRunningTaskOnlyFinishes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launcher);
        // The shadow is marked as not the task root before create, since the check runs in
        // onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        WelcomeActivity welcome = controller.create().get();

        assertTrue(welcome.isFinishing());
        // Nothing was started, so the activity finishes without starting the services the splash
        // otherwise starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
