package lvbu.wang.francemobile.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lvbu.wang.francemobile.ping.utils.L;

/**
 * Reads whole files.
 */
public class FileUtil {

    /**
     * The bytes of the file name in dir; an empty array when it cannot be read.
     */
    public static byte[] getFileToByte(File dir, String name) {
        try {
            return Files.readAllBytes(new File(dir, name).toPath());
        } catch (IOException e) {
            L.e("FileUtil", "read " + name + " failed: " + e);
            return new byte[0];
        }
    }
}
