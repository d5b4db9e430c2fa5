/*
 * Checks two start-up behaviours of App under Robolectric: how the interface language is chosen
 * and kept in shared preferences, and how the motor saved by saveMotor is read back by a second
 * App attached to the same base context. Both tests reach the application Robolectric creates for
 * the test through App.getInstance.
 */
package lvbu.wang.francemobile.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    @Config(qualifiers = "fr-rFR")
    public void firstLaunchTakesTheSystemLanguageAndStoresItsName() {
        // Under the fr-rFR qualifier, with nothing stored yet, the language's English name is
        // stored under currentLg and the two-letter code goes into App.language.
        App app = App.getInstance();
        assertEquals("French", SharedPreferenceUtil.get(app, "currentLg", ""));
        assertEquals("fr", App.language);

        // A later launch applies the stored language, whatever the system's is.
        SharedPreferenceUtil.put(app, "currentLg", "Chinese");
        // initLanguage is run again so that the stored name wins over the French system locale:
        // "Chinese" maps to the code zh and to Locale.CHINA.
        app.initLanguage();
        assertEquals("zh", App.language);
        assertEquals(Locale.CHINA, app.getResources().getConfiguration().locale);
    }

    @Test
    public void chosenBikeSurvivesARestart() throws Exception {
        App app = App.getInstance();
        MotorInfo motor = new MotorInfo();
        motor.setBluetoothAddress("C4:BE:84:12:34:56");
        motor.setMotorName("Blue bike");
        app.saveMotor(motor);

        File file = new File(app.getFilesDir(), "motor");
        // saveMotor's write may land after it returns. The test polls for up to 5 s until the file
        // is non-empty, then waits 100 ms more so a write still in progress can finish.
        long deadline = System.currentTimeMillis() + 5000;
        while (file.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(100);

        // A new App given the old base context through attachBaseContext stands for a restart. It
        // holds no motor in memory, so matching values show the saved file is read back.
        App restarted = new App();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals("C4:BE:84:12:34:56", restarted.getMotorInfo().getBluetoothAddress());
        assertEquals("Blue bike", restarted.getMotorInfo().getMotorName());
    }
}
