/*
 * Registers itself as a static singleton when the app is created, starts crash reporting and
 * applies the stored or system language to the app's resources. It also lazily loads a serialized
 * MotorInfo from a file named motor in the app's files directory and caches it. saveMotor replaces
 * that cache and queues a task to persist it. getInstance returns null until onCreate has run.
 */
package lvbu.wang.lvbuforeignmobile.core;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Locale;

import lvbu.wang.library.util.LogUtils;
import lvbu.wang.library.util.SpUtils;
import lvbu.wang.lvbuforeignmobile.constant.AppConstants;
import lvbu.wang.lvbuforeignmobile.bean.MotorInfo;
import lvbu.wang.lvbuforeignmobile.task.TaskManager;

public class BaseApplication extends Application {
    private static BaseApplication instance = null;
    private MotorInfo motorInfo = null;
    /**
     * Short code ("zh", "en" or "es") that initLanguage sets; it stays "en" until that runs.
     */
    public static String language = "en";

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * If the file is missing, it is created empty and a fresh MotorInfo is returned without being
     * cached. On the next call the empty file makes ObjectInputStream throw, the exception is
     * caught, and a default MotorInfo is cached at the null check below.
     */
    public MotorInfo getMotorInfo() {
        if (motorInfo == null) {
            File file = new File(getFilesDir().getAbsolutePath(), "motor");
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                if(!file.exists()) {
                    if(!file.createNewFile()) {
                        LogUtils.e("mainBaseApp", "create file fail");
                    }
                    return new MotorInfo();
                }
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                // Any read failure, such as a corrupt stream, end of file or unknown class, is
                // only printed, and control falls through to the default below.
                motorInfo = (MotorInfo)ois.readObject();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Makes sure callers never get null once a read has been attempted.
            if (motorInfo == null) {
                motorInfo = new MotorInfo();
            }
            return motorInfo;
        } else {
            return motorInfo;
        }
    }

    private void persistMotor(final MotorInfo motorInfo) {
        // Saving is queued with TaskManager as a task instead of being written here.
        TaskManager.getInstance().addTask(new PersistMotorTask(this, motorInfo));
    }

    public void saveMotor(MotorInfo motorInfo) {
        // The cache is set first, so getMotorInfo returns the new value no matter when the queued
        // task runs.
        this.motorInfo = motorInfo;
        persistMotor(motorInfo);
    }


    /**
     * With no stored choice, the system language decides: "zh" gives Chinese and anything else
     * gives English, and that choice is stored. For example, a system "fr" becomes English, and
     * LANGUAGES[1] is saved. A stored value is mapped by its index in LANGUAGES: 0 is Chinese, 1
     * is English, 2 is Spanish, and anything else is English.
     */
    public void initLanguage (){
        String currentLanguage = SpUtils.get(this, "currentLg", "UN_KNOW").toString();
        LogUtils.e("mainLanguage", "currentLanguage = " + currentLanguage + " DEFAULT_LANGUAGE = UN_KNOW");
        Resources resources = getResources();// 获得res资源对象
        Configuration config = resources.getConfiguration();// 获得设置对象

        if("UN_KNOW".equals(currentLanguage)) {
            String languageS = getResources().getConfiguration().locale.getLanguage();
            LogUtils.e("mainLanguage", "languageS = " + languageS);
            if ("zh".equals(languageS)) {
                language = "zh";
                config.locale = Locale.CHINA;// 简体中文
                SpUtils.put(this, "currentLg", AppConstants.LANGUAGES[0]);
            } else if ("en".equals(languageS)) {
                language = "en";
                config.locale = Locale.US;// 英语
                SpUtils.put(this, "currentLg", AppConstants.LANGUAGES[1]);
            } else {
                language = "en";
                config.locale = Locale.US;// 英语
                SpUtils.put(this, "currentLg", AppConstants.LANGUAGES[1]);
            }
        } else {
            if (AppConstants.LANGUAGES[0].equals(currentLanguage)) {
                language = "zh";
                config.locale = Locale.CHINA;// 简体中文
            } else if (AppConstants.LANGUAGES[1].equals(currentLanguage)) {
                language = "en";
                config.locale = Locale.US;// 英语
            } else if (AppConstants.LANGUAGES[2].equals(currentLanguage)){
                language = "es";
                config.locale = new Locale("es", "ES");//西班牙语
            } else {
                language = "en";
                config.locale = Locale.US;// 英语
            }
        }

        // The preference is read again only for this log line.
        String nowLanguage = SpUtils.get(this, "currentLg", "UN_KNOW").toString();
        LogUtils.e("LANGUAGEHHHH", "nowLanguage = " + nowLanguage);

        // Applies the chosen locale to this application's Resources, so later resource lookups use
        // it.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance is usable during the setup below.
        instance = this;
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        initLanguage();
    }
}
