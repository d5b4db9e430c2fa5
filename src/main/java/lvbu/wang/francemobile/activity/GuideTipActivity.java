/*
 * Sizes the guide window to the screen once it is attached, shows the guide layout and hands its
 * button to a click listener that receives this activity. The registration made in onCreate is
 * undone in onDestroy.
 */
package lvbu.wang.francemobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.ping.core.CoreUtil;
import lvbu.wang.francemobile.utils.ScreenUtils;

/**
 * Full-screen guide window that registers itself in CoreUtil's activity list for its whole
 * lifetime and cannot be left with the back key.
 */
public class GuideTipActivity extends Activity {

    private Button confirmButton;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The window is attached at this point, so the decor view already carries window layout
        // params that can be edited in place.
        WindowManager.LayoutParams wl = (WindowManager.LayoutParams) decorView.getLayoutParams();
        wl.gravity = Gravity.TOP | Gravity.LEFT;
        // With x and y set to 10 and gravity top-left, the window starts 10 pixels in from that
        // corner while keeping the full screen's width and height.
        wl.x = 10;
        wl.y = 10;
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        wl.height = height;
        wl.width = width;
        // Editing the params alone does not resize the window; the window manager must be asked to
        // apply them.
        getWindowManager().updateViewLayout(decorView, wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtil.addActivity(this);
        setContentView(R.layout.activity_guide_tip);
        this.confirmButton = findViewById(R.id.btn_setting);
        this.confirmButton.setOnClickListener(new GuideSettingClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate so the list does not keep this activity after it is
        // destroyed.
        CoreUtil.removeActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key; other keys are reported as unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
