/*
 * Base activity that, when isTemplate is true, wraps each screen in the core_template layout.
 * onCreate installs the template and sets its Toolbar as the action bar, and every later
 * setContentView call with another layout is inflated into the template's mainBody container and
 * followed by init(). Subclasses call setContentView with their own layout and do their view setup
 * in init(), which runs after their views exist. Each activity is registered with CoreUtil on
 * create and removed on destroy.
 */
package lvbu.wang.francemobile.core;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.ping.core.CoreUtil;

/**
 * Activity framework
 *
 */

public abstract class AbstractActivity extends AppCompatActivity {
    /**
     * Read only in onCreate, so a subclass that wants no template must set it false before
     * super.onCreate runs; mainBody then stays null and setContentView falls through to the plain
     * framework behaviour.
     */
    protected boolean isTemplate = true;//是否需要标题头和底部
    public LinearLayout mainBody;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtil.addActivity(this);
        if (isTemplate) {
            setContentView(R.layout.core_template);
            initWidget();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtil.removeActivity(this);
    }

    /**
     * content view
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The template itself goes straight to the framework and does not trigger init(), so
        // init() runs for the screen layout, not for the template.
        if (layoutResID == R.layout.core_template) {//如果是基础模版
            super.setContentView(layoutResID);
        } else {
            if (mainBody != null) {
                // Clearing first means a second setContentView replaces the screen body rather
                // than adding a second layout under the first.
                mainBody.removeAllViews();
                mainBody.addView(getLayoutInflater().inflate(layoutResID, null), new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            } else {
                super.setContentView(layoutResID);
            }
            // Called after every non-template setContentView in both branches, so a subclass that
            // calls setContentView twice gets init() twice.
            init();
        }
    }

    private void initWidget() {
        mainBody = findViewById(R.id.view_mainBody);
        toolbar = findView(R.id.id_toolbar);

        //ActionBar替换Toolbar，用于提示搜索栏之类的
        toolbar.setTitle(""); //一定要先设置"空"在进行setSupportActionBar
        setSupportActionBar(toolbar);
    }

    /**
     * findView in current Activity
     *
     * @param id viewId
     * @return view corresponding to the viewID can not find send null
     */
    protected <T extends View> T findView(@NonNull View parentView, @IdRes int id) {
        // The generic type is taken from the assignment target, so a mismatched view type fails
        // with ClassCastException where the result is assigned; an id not found gives null.
        return parentView.findViewById(id);
    }

    /**
     * findView in current Activity
     *
     * @param id viewId
     * @return view corresponding to the viewID can not find send null
     */
    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    /**
     * Called by setContentView once the layout is in place; this is where subclasses look up their
     * views.
     */
    protected abstract void init();
}
