/*
 * Text view that loads the cai978.TTF asset in each constructor and applies it as its typeface.
 */
package lvbu.wang.francemobile.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontCAI extends AppCompatTextView {

    private Typeface typeFace;
    private Context context;


    public FontCAI(Context context) {
        super(context);
        this.context = context;
        setFonts();
    }

    public FontCAI(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFonts();
    }

    public FontCAI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFonts();
    }

    /**
     * Each instance loads the font from assets anew; Typeface.createFromAsset throws if the asset
     * is missing, so construction fails.
     */
    private void setFonts() {
        typeFace = Typeface.createFromAsset(context.getAssets(), "cai978.TTF");
        this.setTypeface(typeFace);
    }
}
