package lvbu.wang.francemobile.utils;

/**
 * Number formats of the motor: tyre size names of a wheel circumference, and hex register values
 * with decimals.
 */
public class FormatUtil {
    /**
     * Tyre size names ("700" is the 700C wheel, the others inches) and, at the same index, the
     * wheel circumference in mm that the motor is given for that size.
     */
    public static final String[] TIRE_SIZES = {"12", "14", "16", "18", "20", "22", "24", "26", "700", "27.5", "29"};
    public static final int[] TIRE_CIRCUMFERENCES = {935, 1077, 1272, 1394, 1515, 1715, 1890, 2023, 2105, 2148, 2288};

    /**
     * The tyre size name whose circumference is nearest to the given one in mm.
     */
    public static String mtoInch(int circumferenceMm) {
        int nearest = 0;
        for (int i = 1; i < TIRE_CIRCUMFERENCES.length; i++) {
            if (Math.abs(TIRE_CIRCUMFERENCES[i] - circumferenceMm) < Math.abs(TIRE_CIRCUMFERENCES[nearest] - circumferenceMm)) {
                nearest = i;
            }
        }
        return TIRE_SIZES[nearest];
    }

    /**
     * Unsigned value of the hex text divided by 10^decimals; null when the text is not hex.
     */
    public static Float str2Float(String hex, int decimals) {
        try {
            return (float) (Long.parseLong(hex, 16) / Math.pow(10, decimals));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Signed value of the hex text, two's complement over its byte count (e.g. "FF38" is -200),
     * divided by 10^decimals.
     */
    public static float str2FloatWithSign(String hex, int decimals) {
        long value = Long.parseLong(hex, 16);
        int bits = hex.length() / 2 * 8;
        if (bits < 64 && value >= 1L << (bits - 1)) {
            value -= 1L << bits;
        }
        return (float) (value / Math.pow(10, decimals));
    }
}
