package lvbu.wang.francemobile.ping.utils;

/**
 * Hex text of bytes, as the motor frames are written on the app side ("7E05...").
 */
public class StringUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex text of the bytes, two characters a byte; null or empty gives "".
     */
    public static String hex2String(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Same as hex2String.
     */
    public static String bytesToHexString(byte[] bytes) {
        return hex2String(bytes);
    }

    /**
     * The bytes of a hex text, two characters a byte, either case.
     */
    public static byte[] string2Hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
