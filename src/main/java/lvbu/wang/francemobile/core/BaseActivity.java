/*
 * Abstract activity layered on AbstractActivity that locks screens to portrait and offers helpers
 * for the template toolbar. The styles show the left icon, right icon or right text and set the
 * centre title's text and colour, and other helpers attach click listeners to the left and right
 * areas. These helpers need the template, since they dereference the toolbar field. Static and
 * instance wrappers read and write preference values through SharedPreferenceUtil with the keys
 * from ConstantsValue, mostly falling back to defaults when a stored value has the wrong type.
 * getResources is overridden so each call resets the configuration and re-applies the stored
 * language through App.initLanguage.
 */
package lvbu.wang.francemobile.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.ping.core.CoreUtil;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;
import lvbu.wang.francemobile.ping.utils.ToastUtil;

import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_APP_START_INIT;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_APP_STATUS;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_BLUETOOTH_CONNECT_STATE;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_BLUETOOTH_SELECTED_ADDRESS;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_USER_HAVE_SEE_TIPS;

/**
 * base activity callBacks
 *
 */
public abstract class BaseActivity extends AbstractActivity {
    protected String Label = "baseAC";
    /**
     * The no-argument getters below pass this field as the context to their static versions, so it
     * must be assigned before they are called.
     */
    protected Context mContext;

    /**
     * AbstractActivity.onCreate runs first, installing the template and toolbar, before the
     * orientation is locked.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes no saved state, so the framework restores no saved view or fragment state.
        super.onCreate(null);
        CoreUtil.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//手机锁定屏幕，只支持竖屏
    }

    /**
     * @param leftRes  左边资源
     * @param rightRes 右边资源
     * @param msg      中间资源
     */
    protected void setToolbarStyle1(@DrawableRes int leftRes, @DrawableRes int rightRes, String msg) {
        // Shows both the left and right containers and icons, sets a white centre title and hides
        // the img_default icon. Like every toolbar helper here, it needs the template toolbar, or
        // the first lookup fails with a NullPointerException.
        View left = toolbar.findViewById(R.id.ll_toolbarLeft);
        left.setVisibility(View.VISIBLE);
        ImageView leftImg = findView(toolbar, R.id.img_toolbarLeft);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(leftRes);
        View right = toolbar.findViewById(R.id.ll_toolbarRight);
        right.setVisibility(View.VISIBLE);
        ImageView rightImg = findView(toolbar, R.id.img_toolbarRight);
        rightImg.setVisibility(View.VISIBLE);
        rightImg.setImageResource(rightRes);
        TextView title = findView(toolbar, R.id.tv_toolbarCenter);
        title.setText(msg);
        title.setTextColor(Color.parseColor("#ffffff"));
        ImageView default_ic = findView(toolbar, R.id.img_default);
        default_ic.setVisibility(View.GONE);
    }


    /**
     * With a String argument this overload is chosen over Activity.setTitle(CharSequence), so it
     * writes the template's centre TextView, not the action bar title. It resets the text to white
     * and hides the icon that setTitleWithFault shows.
     */
    protected void setTitle(String msg) {
        TextView title = findView(toolbar, R.id.tv_toolbarCenter);
        title.setText(msg);
        title.setTextColor(Color.parseColor("#ffffff"));
        ImageView default_ic = findView(toolbar, R.id.img_default);
        default_ic.setVisibility(View.GONE);
    }

    /**
     * Counterpart of setTitle: it gives amber text and shows the given drawable in img_default.
     */
    protected void setTitleWithFault(String msg,@DrawableRes int res) {
        TextView title = findView(toolbar, R.id.tv_toolbarCenter);
        title.setText(msg);
        title.setTextColor(Color.parseColor("#de9d00"));
        ImageView default_ic = findView(toolbar, R.id.img_default);
        default_ic.setImageResource(res);
        default_ic.setVisibility(View.VISIBLE);
    }


    /**
     * Changes only the text, keeping whatever colour and icon an earlier call set.
     */
    protected void setTitleById(@StringRes int strResId) {
        TextView title = findView(toolbar, R.id.tv_toolbarCenter);
        title.setText(getString(strResId));
    }

    protected String getTitleText(){
        TextView title =findView(toolbar, R.id.tv_toolbarCenter);
        return title.getText().toString();
    }

    protected void clickTitle(View.OnClickListener listener){
        TextView title =findView(toolbar, R.id.tv_toolbarCenter);
        title.setOnClickListener(listener);
    }

    /**
     * @param leftRes  左边资源
     * @param strTitle 中间资源
     */
    protected void setToolbarStyle2(@DrawableRes int leftRes,@NonNull String strTitle) {
        View left = toolbar.findViewById(R.id.ll_toolbarLeft);
        left.setVisibility(View.VISIBLE);
        ImageView leftImg = findView(toolbar, R.id.img_toolbarLeft);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(leftRes);

        TextView title = findView(toolbar, R.id.tv_toolbarCenter);
        title.setText(strTitle);
    }

    /**
     * @param drawableRes         左边图片
     * @param strTitle            中间标题
     * @param centerTextColorRes  中间标题字体颜色
     * @param backgroundColorRes  整个toolbar背景
     */
    protected void setToolbarStyle3(@DrawableRes int drawableRes, @NonNull String strTitle,@ColorRes int centerTextColorRes,@ColorRes int backgroundColorRes){
        View left = toolbar.findViewById(R.id.ll_toolbarLeft);
        left.setVisibility(View.VISIBLE);
        ImageView leftImg = findView(toolbar, R.id.img_toolbarLeft);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(drawableRes);

        TextView titleTextView= findView(toolbar, R.id.tv_toolbarCenter);
        titleTextView.setText(strTitle);
        // These getColor calls go through the getResources override below, so each one also
        // re-runs App.initLanguage.
        titleTextView.setTextColor(getResources().getColor(centerTextColorRes));

        toolbar.setBackgroundColor(getResources().getColor(backgroundColorRes));
    }


    /**
     * @param drawableRes         左边图片
     * @param title            中间标题
     * @param strRight          右边文字
     */
    protected void setToolbarStyle4(@DrawableRes int drawableRes, @NonNull String title,@NonNull String strRight) {
        // Shows the right container with its text in white; the right image is left as it was.
        View right = toolbar.findViewById(R.id.ll_toolbarRight);
        right.setVisibility(View.VISIBLE);

        findView(toolbar, R.id.ll_toolbarLeft).setVisibility(View.VISIBLE);
        ImageView leftImg = findView(toolbar, R.id.img_toolbarLeft);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(drawableRes);
        TextView titleTv = findView(toolbar, R.id.tv_toolbarCenter);

        TextView rightTv = findView(toolbar, R.id.tv_toolbarRight);
        titleTv.setText(title);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(strRight);
        rightTv.setTextColor(getResources().getColor(R.color.white));
    }

    /**
    * 只设置左击事件 --> finish();
    */
    protected void setLeftReturn() {
        // The listener sits on the left image, while setLeftClickListener sets one on the
        // ll_toolbarLeft container; a tap on the image is handled by the image's own listener.
        ImageView leftImage = findView(toolbar, R.id.img_toolbarLeft);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setLeftClickListener(View.OnClickListener clickListener) {
        View left = findView(toolbar, R.id.ll_toolbarLeft);
        left.setOnClickListener(clickListener);
    }

    protected void setRightClickListener(View.OnClickListener clickListener) {
        View rightView = findView(toolbar, R.id.ll_toolbarRight);
        rightView.setOnClickListener(clickListener);
    }

    //让线程暂停
    public static void sleep(long time) {
        // Blocks the calling thread for time milliseconds. An interrupt ends the wait early and is
        // only printed, leaving the thread's interrupted flag cleared.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void showToastMsg(final String str) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so this can be called from worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(BaseActivity.this, str);
            }
        });
    }





    public static void setMotorDefault_bluetooth_connect_state(Context context, int state) {
        SharedPreferenceUtil.put(context, SHARE_BLUETOOTH_CONNECT_STATE, state);
    }
    public static int getMotorDefault_bluetooth_connect_state(Context context) {
        int state = 0;
        try {
            // If the stored value is not an Integer, the cast throws and the catch returns 0; a
            // missing key also gives 0 through the default.
            state = (int) SharedPreferenceUtil.get(context, SHARE_BLUETOOTH_CONNECT_STATE, 0);
        } catch (Exception e) {
            return state;
        }
        return state;
    }

    public int getMotorDefault_bluetooth_connect_state() {
        return getMotorDefault_bluetooth_connect_state(mContext);
    }

    public static void setSelectBluetoothAddress(Context context, String address) {
        SharedPreferenceUtil.put(context, SHARE_BLUETOOTH_SELECTED_ADDRESS, address);
    }

    public static String getSelectedBluetoothAddress(Context context) {
        // Unlike the getters around it, this has no catch, so a stored non-String value throws
        // ClassCastException to the caller; a missing key gives the default.
        return (String) SharedPreferenceUtil.get(context, SHARE_BLUETOOTH_SELECTED_ADDRESS, "");
    }

    public static String getAppStatus(Context context) {
        String appStatus = "No";
        try {
            // Gives "No" both when the key is unset and when the stored value is not a String.
            appStatus = (String) SharedPreferenceUtil.get(context, SHARE_APP_STATUS, "No");
        } catch (Exception e) {
            return appStatus;
        }
        return appStatus;

    }

    public String getAppStatus() {
        return getAppStatus(mContext);
    }

    public static void setAppStatus(Context context, String status) {
        SharedPreferenceUtil.put(context, SHARE_APP_STATUS, status);
    }


    public static int getIsInitStartApp(Context context) {
        int appStatus = 0;
        try {
            // Gives 0 when the key is unset or the stored value is not an Integer.
            appStatus = (int) SharedPreferenceUtil.get(context, SHARE_APP_START_INIT, 0);
        } catch (Exception e) {
            return appStatus;
        }
        return appStatus;

    }

    public void setFlagShowTips(String flag) {
        // Shares its key with the static version below; this one uses the activity itself as the
        // context.
        SharedPreferenceUtil.put(this, SHARE_USER_HAVE_SEE_TIPS, flag);
    }
    public static void setFlagShowTips(Context context,String flag) {
        SharedPreferenceUtil.put(context, SHARE_USER_HAVE_SEE_TIPS, flag);
    }

    public String getFlagShowTips() {
        // String.valueOf turns whatever is stored into text. The default here is "NO", while
        // getAppStatus defaults to "No", so string comparisons must match the case of each.
        return String.valueOf(SharedPreferenceUtil.get(this, SHARE_USER_HAVE_SEE_TIPS, "NO"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the addActivity call in onCreate.
        CoreUtil.removeActivity(this);
    }

    //获取版本号
    public static int getVersionCode(Context ctx) {
        // Stays -1 when the package lookup fails, and the exception is sent to crash reporting.
        int version = -1;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReport.postCatchedException(e);
        }
        return version;
    }

    //获取版本名称
    protected String getVersionName(Context ctx) {
        // Keeps its initial value when the lookup fails, and the exception is sent to crash
        // reporting.
        String version = "";
        try {
            PackageInfo packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashReport.postCatchedException(e);
        }
        return version;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call applies a fresh default Configuration to this activity's Resources, which
        // resets every field, including locale and font scale. App.initLanguage then re-applies
        // the stored locale to the Application's Resources. App does not override getResources, so
        // there is no recursion back here.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        App.getInstance().initLanguage();
        return res;
    }
}
