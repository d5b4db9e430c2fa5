package lvbu.wang.francemobile.ping.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * ProgressDialog with one button whose click does not close the dialog by itself; the listener
 * decides.
 */
public class CustomProgressDialog extends ProgressDialog {
    private View.OnClickListener buttonListener;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public void setButtonClick(String text, View.OnClickListener listener) {
        buttonListener = listener;
        setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button exists once the dialog is created; its own listener would dismiss it.
        if (buttonListener != null) {
            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(buttonListener);
        }
    }
}
