/*
 * Application entry point that, on process start, stores itself for getInstance, starts crash
 * reporting with the key from Quick.bugly(), applies the UI language and initialises Hawk.
 * initLanguage turns a stored language name, or on first run the device locale, into a Locale on
 * the app's Resources and a two-letter code in the static language field; BaseActivity re-runs it
 * on every getResources call. The single MotorInfo is cached in memory, written by Java
 * serialization to the file "motor" in the internal files directory on a ThreadPool task, and read
 * back lazily on the first getMotorInfo.
 */
package lvbu.wang.francemobile.core;

import android.app.Application;
import android.content.res.Configuration;

import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import lvbu.wang.francemobile.Quick;
import lvbu.wang.francemobile.bean.MotorInfo;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;

import static lvbu.wang.francemobile.constants.ConstantsValue.DEFAULT_LANGUAGE;
import static lvbu.wang.francemobile.constants.ConstantsValue.SHARE_PREFERENCE_CURRENT_LG;


public class App extends Application {
    private static final String SAVE_MOTORINFO_FILENAME = "motor";
    /**
     * Set in onCreate; before that, getInstance returns null and getBluetoothAddress fails with a
     * NullPointerException.
     */
    private static App mInstance;
    private  MotorInfo motorInfo;

    /**
     * Holds "zh", "es", "fr" or "en" once initLanguage has run; it starts as "en".
     */
    public static String language = "en";


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        CrashReport.initCrashReport(this, Quick.bugly(), false);
        initLanguage();
        Hawk.init(this).build();
    }
    /**
     * Only the first-run branch writes to preferences; later runs just map the stored name back to
     * a locale. Example: with nothing stored and a device locale of "fr", this sets language "fr",
     * Locale.FRANCE and a saved "French", and the next call takes the "French" branch without
     * writing.
     */
    public void initLanguage() {//初始化语言
        String currentLanguage = SharedPreferenceUtil.get(this, SHARE_PREFERENCE_CURRENT_LG, DEFAULT_LANGUAGE).toString();
        L.e("mainLanguage", "currentLanguage = " + currentLanguage+ " DEFAULT_LANGUAGE = " + DEFAULT_LANGUAGE);


        Configuration config = getResources().getConfiguration();

        if (DEFAULT_LANGUAGE.equals(currentLanguage)) {//第一次
            String languageS = getResources().getConfiguration().locale.getLanguage();
            L.e("mainLanguage", "languageS = " + languageS);
            // Chinese is picked only when Quick.version() is 0, 1 or 4; a "zh" device on any other
            // version falls through to English.
            if ("zh".equals(languageS)&&(Quick.version() == 0||Quick.version() == 1||Quick.version() == 4)) {
                language = "zh";
                config.locale = Locale.CHINA;
                SharedPreferenceUtil.put(this, SHARE_PREFERENCE_CURRENT_LG, "Chinese");
            } else if ("es".equals(languageS)) {
                language = "es";
                config.locale = new Locale("es", "ES");
                // The saved name depends on Quick.version(): "Spanish" for 0, otherwise
                // "Elespañol"; both are read back as Spanish below.
                SharedPreferenceUtil.put(this, SHARE_PREFERENCE_CURRENT_LG, (Quick.version() == 0) ? "Spanish" : "Elespa\u00f1ol");
            } else if ("fr".equals(languageS)) {
                language = "fr";
                config.locale = Locale.FRANCE;
                SharedPreferenceUtil.put(this, SHARE_PREFERENCE_CURRENT_LG, "French");
            } else {
                language = "en";
                config.locale = Locale.US;
                SharedPreferenceUtil.put(this, SHARE_PREFERENCE_CURRENT_LG, "English");
            }
        } else if ("Chinese".equals(currentLanguage)) {
            language = "zh";
            config.locale = Locale.CHINA;
        } else if ("French".equals(currentLanguage)) {
            language = "fr";
            config.locale = Locale.FRANCE;
        } else if ("Spanish".equals(currentLanguage) || "Elespa\u00f1ol".equals(currentLanguage)) {
            language = "es";
            config.locale = new Locale("es", "ES");
        } else {
            language = "en";
            config.locale = Locale.US;
        }
        L.e("LANGUAGEHHHH", "nowLanguage = " + SharedPreferenceUtil.get(this, SHARE_PREFERENCE_CURRENT_LG, DEFAULT_LANGUAGE).toString());


        // Applies the chosen locale to the Application's Resources so that strings load in that
        // language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());


    }


    public static App getInstance(){
        return mInstance;
    }

    public static String getBluetoothAddress(){
        // Goes through getMotorInfo, so the first call may read the file on the calling thread.
        return getInstance().getMotorInfo().getBluetoothAddress();
    }


    /**
     * 保存
     * @param motorInfo
     */
    public  void saveMotor(MotorInfo motorInfo) {
        // The field is replaced at once, so getMotorInfo returns the new object right away even
        // though the file write happens later on the pool.
        this.motorInfo=motorInfo;
        saveMotorInfoToFile(motorInfo);
    }


    /**
     * 更新数据到本地文件
     *
     * @param motorInfo 汽车模型数据
     */
    private void saveMotorInfoToFile(final MotorInfo motorInfo) {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

                File file = new File(getFilesDir().getAbsolutePath(), SAVE_MOTORINFO_FILENAME);
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // A failed createNewFile is only logged; FileOutputStream below still tries to
                    // create the file.
                    if (!file.exists()) {
                        if (!file.createNewFile()){
                            L.e("mainBaseApp","create file fail");
                        }
                    }
                    fos = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fos);
                    // writeObject needs MotorInfo to be Serializable; any exception here is
                    // printed, and the file may be left empty or partial.
                    oos.writeObject(motorInfo);
                    // Flushing here pushes the object bytes through to the file stream before the
                    // finally block closes it.
                    oos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }


    /**
     * @return 从本地文件中取出 MotorInfo
     */
    public  MotorInfo getMotorInfo() {
        // Reads the file only while the cache is empty; once it is set, every call returns the
        // same object.
        if (motorInfo == null) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            File file = new File(getFilesDir().getAbsolutePath(), SAVE_MOTORINFO_FILENAME);
            try {
                if (!file.exists()) {
                    // On the very first call an empty file is created and a fresh MotorInfo is
                    // cached and returned.
                    if (!file.createNewFile())
                        L.e("mainBaseApp", "create file fail");
                    motorInfo = new MotorInfo();
                    return motorInfo;
                }
                // A file that exists but was never written, such as the empty one created on first
                // call, makes the ObjectInputStream constructor throw; the catch prints it and the
                // fallback below supplies a new MotorInfo.
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                motorInfo = (MotorInfo) ois.readObject();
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
            // Covers a failed or null read, so the method does not return null.
            if (motorInfo == null) {
                motorInfo = new MotorInfo();
            }
        }
        return motorInfo;

    }
}
