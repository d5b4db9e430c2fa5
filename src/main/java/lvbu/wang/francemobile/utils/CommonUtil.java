package lvbu.wang.francemobile.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Locale;

import lvbu.wang.francemobile.Quick;

/**
 * Small shared helpers: the MD5 of the sign, the server's language code, the motor's model text,
 * and the record values (the motor counts metres, seconds and joules) as shown on screen.
 */
public class CommonUtil {
    private static final float JOULES_PER_KCAL = 4184f;

    /**
     * Upper-case hex MD5 of the UTF-8 text; "" if the digest is not available.
     */
    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Model text of the motor series (hex of register C2): the brand's bike name and the series,
     * or "-" while the series is unknown.
     */
    public static String showHubModel(String series) {
        if (EmptyUtil.isEmpty(series)) {
            return "-";
        }
        return Quick.bikeName() + " " + series;
    }

    /**
     * The language code the server expects, from the chosen app language.
     */
    public static String getLanguageType(Context context) {
        return Quick.languageCode(context);
    }

    /**
     * The number in the text in the given radix, or 0 when the text is not one.
     */
    public static long parseLongErrorWithZero(String text, int radix) {
        try {
            return Long.parseLong(text, radix);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Average speed in km/h of a distance in metres over a time in seconds; 0 when the time is 0.
     */
    public static float getAverageSpeed(long metres, long seconds) {
        if (seconds == 0) {
            return 0;
        }
        return metres * 3.6f / seconds;
    }

    /**
     * Speed in km/h with one decimal, e.g. "25.3 km/h".
     */
    public static String showSpeed(float speed) {
        return String.format(Locale.US, "%.1f km/h", speed);
    }

    /**
     * Distance in metres as km with two decimals, e.g. "12.35 km".
     */
    public static String showTripDist(long metres) {
        return String.format(Locale.US, "%.2f km", metres / 1000f);
    }

    /**
     * Time in seconds as h:mm:ss, e.g. "1:02:03".
     */
    public static String showTripTime(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Energy in joules as kcal with one decimal, e.g. "12.5 kcal".
     */
    public static String showCalorie(long joules) {
        return String.format(Locale.US, "%.1f kcal", joules / JOULES_PER_KCAL);
    }
}
