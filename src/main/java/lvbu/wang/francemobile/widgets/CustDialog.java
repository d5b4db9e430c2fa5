/*
 * Wraps a caller-supplied view in a title-less dialog with a transparent window background, so
 * only the view's own drawing shows. The private constructor leaves Builder.create as the only way
 * to get one, and create returns the dialog unshown, so the caller must call show.
 */
package lvbu.wang.francemobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import lvbu.wang.francemobile.R;

/**
 * Dialog that shows a given view alone; a view with id btn_cancel in it closes the dialog.
 */
public class CustDialog extends Dialog {

    private CustDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final View contentView;

        public Builder(Context context, View contentView) {
            this.context = context;
            this.contentView = contentView;
        }

        /**
         * Use once per Builder: the view becomes a child of this dialog's window, and Android
         * refuses to add a view that already has a parent.
         */
        public Dialog create() {
            final CustDialog dialog = new CustDialog(context);
            // Must come before setContentView, because Android throws if a window feature is
            // requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View cancel = contentView.findViewById(R.id.btn_cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return dialog;
        }
    }
}
