/*
 * Shows the setting guide screen as a window stretched to the full screen size, and keeps itself
 * registered with CoreUtil from onCreate until onDestroy.
 */
package lvbu.wang.francemobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.ping.core.CoreUtil;
import lvbu.wang.francemobile.utils.ScreenUtils;

public class SettingGuideActivity extends Activity {

    private Button btn_gotIt;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        View view = window.getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;

        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);

        layoutParams.width = width;
        layoutParams.height = height;

        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(view, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so CoreUtil holds this activity only while it
        // exists.
        CoreUtil.addActivity(this);
        setContentView(R.layout.activity_setting_guide);
        btn_gotIt = findViewById(R.id.btn_gotIt);
        // What the got-it button does is handled by GotItClickListener, which receives this
        // activity.
        btn_gotIt.setOnClickListener(new GotItClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtil.removeActivity(this);
    }
}
