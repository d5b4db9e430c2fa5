/*
 * Picks brand-specific values by mapping the installed package name to a brand number in
 * version(). Every brand-dependent method calls version() again on each use, so App.getInstance()
 * must be ready before any of them runs. codeName, bikeName, icon, bugly and language switch on
 * that number. languageCode instead reads the saved language name from shared preferences and
 * turns it into a short code, and sign builds a time-based signature. No state is kept between
 * calls.
 */
package lvbu.wang.francemobile;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lvbu.wang.francemobile.core.App;
import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.EmptyUtil;

public class Quick {

    // Brand variant derived from the installed package name; 0 for the default brand
    public static int version() {
        // Only an exact match counts, so any package name not listed falls through to brand 0.
        String packageName = App.getInstance().getPackageName();
        if (packageName.equals("lvbu.wang.francemobile")) {
            return 1;
        } else if (packageName.equals("lvbu.wang.spain.lvbuforeignmobile")) {
            return 2;
        } else if (packageName.equals("lvbu.wang.india.smartbike")) {
            return 3;
        } else if (packageName.equals("lvbu.wang.tw.smartbike")) {
            return 4;
        }
        return 0;
    }

    /**
     * A lowercase identifier for each brand, e.g. brand 0 gives "wepower", while bikeName gives
     * the display form "WePower".
     */
    public static String codeName() {
        switch (version()) {
            case 1:
                return "teebike";
            case 2:
                return "geroad";
            case 3:
                return "egreen";
            case 4:
                return "dsbike";
            default:
                return "wepower";
        }
    }

    public static String languageCode(Context context) {
        // Falls back to "Chinese" when nothing is saved, which maps to "zh".
        String currentLg = (String) SharedPreferenceUtil.get(context, "currentLg", "Chinese");
        // Two names map to "es" because brands 2 and 3 list "Elespañol" in language(0) while the
        // default list uses "Spanish". Any unmatched name also yields "zh".
        switch (currentLg) {
            case "Chinese":
                return "zh";
            case "English":
                return "en";
            case "French":
                return "fr";
            case "Elespañol":
                return "es";
            case "Spanish":
                return "es";
        }
        return "zh";
    }

    public static String bikeName() {
        switch (version()) {
            case 1:
                return "TEEbike";
            case 2:
                return "Geroad";
            case 3:
                return "EGreen";
            case 4:
                return "DSbike";
            default:
                return "WePower";
        }
    }

    /**
     * The three arrays for a brand line up by index: state 0 gives the names languageCode
     * recognises, state 1 the display labels, and any other state the short codes. For example,
     * brand 1 at index 2 gives "French", "Français" and "fr".
     */
    public static String[] language(int state) {
        switch (version()) {
            case 1:
                if (state == 0) {
                    return new String[]{"Chinese", "English", "French"};
                } else if (state == 1) {
                    return new String[]{"简体中文", "English", "Français"};
                }
                return new String[]{"zh", "en", "fr"};
            case 2:
                if (state == 0) {
                    return new String[]{"English", "Elespañol"};
                } else if (state == 1) {
                    return new String[]{"English", "Elespañol"};
                }
                return new String[]{"en", "es"};
            case 3:
                if (state == 0) {
                    return new String[]{"English", "Elespañol"};
                } else if (state == 1) {
                    return new String[]{"English", "Elespañol"};
                }
                return new String[]{"en", "es"};
            // Brand 4 has no lists of its own and shares the default ones.
            case 4:
            default:
                if (state == 0) {
                    return new String[]{"Chinese", "English", "Spanish"};
                } else if (state == 1) {
                    return new String[]{"简体中文", "English", "Elespañol"};
                }
                return new String[]{"zh", "en", "es"};
        }
    }

    /**
     * Each brand gets its own launcher image from the mipmap resources, and brand 0 takes the _zh
     * variant.
     */
    public static int icon() {
        switch (version()) {
            case 1:
                return R.mipmap.ic_launcher;
            case 2:
                return R.mipmap.ic_launcher_spain;
            case 3:
                return R.mipmap.ic_launcher_india;
            case 4:
                return R.mipmap.tw_logo;
            default:
                return R.mipmap.ic_launcher_zh;
        }
    }

    public static String bugly() {
        switch (version()) {
            case 1:
                return "YOUR_BUGLY_APP_ID_1";
            case 2:
                return "YOUR_BUGLY_APP_ID_2";
            case 3:
                return "YOUR_BUGLY_APP_ID_3";
            case 4:
                return "YOUR_BUGLY_APP_ID_4";
            default:
                return "YOUR_BUGLY_APP_ID_DEFAULT";
        }
    }

    // UTC timestamp followed by the lowercase MD5 of the timestamp plus the salt
    public static String sign() {
        // The pattern gives a 14-digit timestamp. Formatting in UTC makes the result independent
        // of the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = sdf.format(new Date());
        String MD5 = CommonUtil.MD5(format + "YOUR_SIGN_SALT");
        // When the digest is judged empty, only the timestamp is returned, with no hash suffix.
        return format + (EmptyUtil.isEmpty(MD5) ? "" : MD5.toLowerCase());
    }

}
