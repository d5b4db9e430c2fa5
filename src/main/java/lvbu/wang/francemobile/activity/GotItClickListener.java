package lvbu.wang.francemobile.activity;

import android.app.Activity;
import android.view.View;

import lvbu.wang.francemobile.core.BaseActivity;

/**
 * SettingGuideActivity's button: stores the tips flag YES, so the guides are not shown again,
 * and closes the guide.
 */
public class GotItClickListener implements View.OnClickListener {

    private final Activity activity;

    public GotItClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseActivity.setFlagShowTips(activity, "YES");
        activity.finish();
    }
}
