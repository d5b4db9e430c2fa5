/*
 * Builds its view in code: a centred vertical LinearLayout on a rounded, translucent black
 * background holding a ProgressBar and an optional white message, so no layout resource is needed.
 * The static sProgress remembers the dialog shown last. show closes any earlier one through
 * dissMiss before storing the new one, and dissMiss clears the field.
 */
package lvbu.wang.francemobile.ping.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small progress dialog (a spinner and an optional message). Only one is shown at a time: a new
 * show closes the one before.
 */
public class CustomProgress extends Dialog {
    /**
     * Shared by every caller, so dissMiss from anywhere closes whichever dialog show opened last.
     */
    private static CustomProgress sProgress;

    /**
     * Private, so instances come only from show, which keeps sProgress in step with what is on
     * screen.
     */
    private CustomProgress(Context context) {
        super(context);
    }

    /**
     * Shows the progress dialog; an empty message shows the spinner alone.
     */
    public static void show(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dissMiss();
        CustomProgress progress = new CustomProgress(context);
        // This must come before setContentView; asking for a window feature after content is added
        // throws.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The colour is ARGB: black at alpha 0xCC, 204 of 255, about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackground(background);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(msg)) {
            TextView message = new TextView(context);
            message.setText(msg);
            message.setTextColor(Color.WHITE);
            message.setPadding(0, dp(context, 10), 0, 0);
            layout.addView(message);
        }
        progress.setContentView(layout);
        // The window's own background is made transparent so only the rounded layout shows, not
        // the default dialog frame.
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progress.setCancelable(cancelable);
        // Touches outside never close it; when cancelable, only the back key cancels it, which
        // calls cancelListener (null is allowed).
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(cancelListener);
        progress.show();
        sProgress = progress;
    }

    /**
     * Closes the dialog shown last, if any.
     */
    public static void dissMiss() {
        if (sProgress != null) {
            // The isShowing check skips dialogs already closed; the reference is cleared either
            // way.
            if (sProgress.isShowing()) {
                sProgress.dismiss();
            }
            sProgress = null;
        }
    }

    private static int dp(Context context, int dp) {
        // Example: at density 2.0, dp(20) gives 40 px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
