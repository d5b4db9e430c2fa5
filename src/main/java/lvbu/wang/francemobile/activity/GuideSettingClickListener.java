package lvbu.wang.francemobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import lvbu.wang.francemobile.activity.ui.SettingActivity;

/**
 * GuideTipActivity's button: opens the settings screen with TIP=YES, so it shows its own guide,
 * and closes the guide.
 */
public class GuideSettingClickListener implements View.OnClickListener {

    private final Activity activity;

    public GuideSettingClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SettingActivity.class);
        intent.putExtra("TIP", "YES");
        activity.startActivity(intent);
        activity.finish();
    }
}
