package lvbu.wang.francemobile.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import lvbu.wang.francemobile.core.App;

/**
 * Facts about the installed app.
 */
public class AppUtil {

    /**
     * @return the installed version code, or -1 when the package cannot be read
     */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    /**
     * @return package name, version name and version code of the installed app
     */
    public static String getAppInfo() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "package=" + App.getInstance().getPackageName() + "; ";
        }
        return "package=" + info.packageName + ", versionName=" + info.versionName + ", versionCode=" + info.versionCode + "; ";
    }

    private static PackageInfo getPackageInfo() {
        App app = App.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
