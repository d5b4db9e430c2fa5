package lvbu.wang.francemobile.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import lvbu.wang.francemobile.ping.utils.L;

/**
 * Reads whole files.
 */
public class FileUtil {

    /**
     * The bytes of the file name in dir; an empty array when it cannot be read.
     */
    public static byte[] getFileToByte(File dir, String name) {
        try (InputStream in = new FileInputStream(new File(dir, name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            L.e("FileUtil", "read " + name + " failed: " + e);
            return new byte[0];
        }
    }
}
