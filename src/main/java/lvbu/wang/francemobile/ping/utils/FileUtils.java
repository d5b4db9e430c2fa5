package lvbu.wang.francemobile.ping.utils;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded files.
 */
public class FileUtils {

    /**
     * The app's external cache folder, or its internal cache folder when there is no external
     * storage; created if missing.
     */
    public static String getSDCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
