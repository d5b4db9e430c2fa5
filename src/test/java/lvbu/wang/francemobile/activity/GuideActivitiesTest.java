/*
 * Checks the two guide screens: GuideTipActivity ignores Back and hands over to SettingActivity
 * with a "TIP" extra, and SettingGuideActivity records in shared preferences that the tips were
 * seen.
 */
package lvbu.wang.francemobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.ui.SettingActivity;
import lvbu.wang.francemobile.constants.ConstantsValue;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;

/** The two guides. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivitiesTest {

    @Test
    public void guideTipIgnoresBackAndOpensSettingsWithTheTip() {
        GuideTipActivity guide = Robolectric.buildActivity(GuideTipActivity.class).setup().get();
        // Both the down and the up event are sent, since a back handler may react to either; after
        // the pair the guide must still be open.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.btn_setting).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen receives "TIP" = "YES", and the guide finishes on the same click.
        assertEquals("YES", next.getStringExtra("TIP"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingGuideStoresTheTipsFlagAndCloses() {
        SettingGuideActivity guide = Robolectric.buildActivity(SettingGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_gotIt).performClick();
        // The default "NO" comes back when the key is absent, so reading "YES" shows the click
        // wrote it.
        assertEquals("YES", SharedPreferenceUtil.get(RuntimeEnvironment.getApplication(),
                ConstantsValue.SHARE_USER_HAVE_SEE_TIPS, "NO"));
        assertTrue(guide.isFinishing());
    }
}
