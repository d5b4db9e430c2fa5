/*
 * Linear layout that reports raw press and release to an optional OnLongPress listener.
 * onTouchEvent maps ACTION_DOWN to pressDown and both ACTION_UP and ACTION_CANCEL to pressUp, so a
 * press is closed by pressUp even when the gesture is cancelled. Timing a long press is left to
 * the listener.
 */
package lvbu.wang.francemobile.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LongPressLinearLayout extends LinearLayout {

    /**
     * Passing null stops callbacks, but touches are still consumed.
     */
    public void setOnLongPress(LongPressLinearLayout.OnLongPress onLongPress) {
        mOnLongPress = onLongPress;
    }

    public interface OnLongPress {
        void pressDown();

        void pressUp();
    }


    private OnLongPress mOnLongPress;

    /**
     * No single-argument constructor is declared, so the layout must be built with an
     * AttributeSet, as when inflated from XML.
     */
    public LongPressLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LongPressLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // 按下的时候
            case MotionEvent.ACTION_DOWN:
                Log.e("mainHHH", "key down down");
                if (mOnLongPress != null) {
                    mOnLongPress.pressDown();
                }
                break;

            // 释放的时候
            case MotionEvent.ACTION_UP:
                Log.e("mainHHH", "key up up");
                if (mOnLongPress != null) {
                    mOnLongPress.pressUp();
                }
                break;

            // 取消的时候
            case MotionEvent.ACTION_CANCEL:
                Log.e("mainHHH", "key cancel cancel");
                if (mOnLongPress != null) {
                    // A cancelled gesture, such as when a parent takes over the touch, is reported
                    // as a release so the listener never stays pressed.
                    mOnLongPress.pressUp();
                }
                break;
        }
            // Returning true for every event, including unhandled ones, consumes the gesture so
            // this view keeps receiving the later MOVE, UP and CANCEL events after DOWN.
            return true;
    }
}
