/*
 * Splash screen: picks a background image by Quick.version() and starts the Bluetooth LE and
 * location services. After two seconds it opens MainActivity and finishes itself.
 */
package lvbu.wang.francemobile.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.concurrent.TimeUnit;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.activity.ui.MainActivity;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.services.PreLoadLocationService;

public class WelcomeActivity extends BaseActivity {
    private static final int WHAT_LAUNCH_INIT = 1;
    private static long delayMillis = TimeUnit.SECONDS.toMillis(2);

    /**
     * The launch message opens MainActivity and finishes the splash, so Back from the main screen
     * does not return here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LAUNCH_INIT:
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is already running and the launcher icon is tapped again, Android can start
        // this activity on top of the existing task. Finishing at once returns the user to the
        // screen they were on.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_welcome);
        toolbar.setVisibility(View.GONE);
        // Exactly one background view is made visible; any value other than 1–4 falls back to
        // zh_bg.
        switch (Quick.version()) {
            case 1:
                findViewById(R.id.fr_bg).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.spain_bg).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.india_bg).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.tw_bg).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.zh_bg).setVisibility(View.VISIBLE);
                break;
        }

        // From API 26 the service is started as a foreground service, which obliges it to call
        // startForeground within a few seconds or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, BluetoothLEService.class));
        } else {
            startService(new Intent(this, BluetoothLEService.class));
        }
        startService(new Intent(this, PreLoadLocationService.class));
    }


    @Override
    protected void init() {
        launch();
    }

    /**
     * The delay runs on the main-thread Handler, so the switch to MainActivity happens on the UI
     * thread and can be cancelled in onDestroy.
     */
    private void launch() {
        Message msg = new Message();
        msg.what = WHAT_LAUNCH_INIT;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay (Back): the main screen is not opened after all.
        mHandler.removeMessages(WHAT_LAUNCH_INIT);
    }
}
