/*
 * Toggle icon that switches the motor's manual lock over Bluetooth. The selected state of
 * connStateIv holds the current lock state; a click flips it by sending the opposite value from
 * lockCommand on a new background thread while the loading GIF and a progress dialog show. The
 * result updates the icon through conn, and every view change is posted with
 * HandlerUtil.runOnUiThread so it can be called from that thread.
 */
package lvbu.wang.francemobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.ToastUtil;
import lvbu.wang.francemobile.ping.widgets.CustomProgress;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.HandlerUtil;

public class CustomManualLockIcon extends RelativeLayout {
    /****************************** View **************************************/
    private ImageView connStateIv;
    private GifView loadingV;

    public CustomManualLockIcon(Context context) {
        this(context, null);
    }

    public CustomManualLockIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomManualLockIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.custom_manual_lock_icon, this);

        connStateIv = findViewById(R.id.conn_state_iv);
        loadingV = findViewById(R.id.loading_v);
        loadingV.setGifImage(R.mipmap.ic_main_loading_circle);

        // Starts unselected, in the unlocked image, until a caller reports otherwise.
        conn(false);
        setOnClickListener(v -> {
            // State 2 is treated as connected; any other value just hides the spinner and shows a
            // toast.
            if (BaseActivity.getMotorDefault_bluetooth_connect_state(getContext()) != 2) {
                hideConnIng();
                ToastUtil.showShortToast(getContext(), getContext().getString(R.string.toast_comm_bleIsNotConnect));
                return;
            }

            connIng();
            showProcess();
            // After a 200 ms delay on the UI thread, the blocking Bluetooth send is moved off it
            // onto a fresh thread.
            HandlerUtil.runOnUiThreadDelay(() -> {
                new Thread(() -> {
                    // Reads the current selected state and requests its opposite.
                    lockCommand(!connStateIv.isSelected());
                }).start();
            }, 200);

        });
    }

    public void connIng() {
        HandlerUtil.runOnUiThread(() -> {
            loadingV.setVisibility(VISIBLE);
        });
    }

    public void hideConnIng() {
        HandlerUtil.runOnUiThread(() -> {
            loadingV.setVisibility(GONE);
        });
    }

    public void conn(Boolean isConn) {
        HandlerUtil.runOnUiThread(() -> {
            connStateIv.setSelected(isConn);
            if (isConn) {
                connStateIv.setImageResource(R.mipmap.manual_conn);
                loadingV.setVisibility(GONE);
            } else {
                connStateIv.setImageResource(R.mipmap.manual_un_conn);
                loadingV.setVisibility(GONE);
            }
        });
    }

    private void lockCommand(Boolean isConnect) {
        // Command key "0B"+"A0" with payload "01" to lock or "00" to release, built by
        // CommandUtils.getSetCommand.
        SendCommandResult scr = BluetoothLEService.sendCommandByBluetooth("0B" + "A0",
                CommandUtils.getSetCommand("A0", isConnect ? "01" : "00"));
        L.e("mainNewProtocol", "lock command scr = " + scr.toString());

        // On success the icon takes the requested state; on failure it keeps its old state and
        // only the spinner is hidden.
        if (scr.isResult()) {
            conn(isConnect);
        } else {
            hideConnIng();
        }
        // The progress dialog is closed on both outcomes.
        hideProcess();
    }

    public void showProcess() {
        HandlerUtil.runOnUiThread(() -> {
            CustomProgress.show(getContext(), getContext().getString(R.string.modify_lock_state), false, null);
        });
    }

    public void hideProcess() {
        HandlerUtil.runOnUiThread(() -> {
            CustomProgress.dissMiss();
        });
    }

}
