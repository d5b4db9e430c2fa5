package lvbu.wang.francemobile.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Turns each message of BluetoothLEService.sendActionMessage (its obj is an action name) into a
 * broadcast of that action, sent from the main thread.
 */
class ActionMessageHandler extends Handler {

    ActionMessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (BluetoothLEService.context != null) {
            BluetoothLEService.context.sendBroadcast(new Intent((String) msg.obj));
        }
    }
}
