/*
 * Small string helpers that check a Bluetooth address length and take substrings without throwing.
 */
package lvbu.wang.francemobile.utils;

import android.support.annotation.NonNull;

import lvbu.wang.francemobile.ping.utils.L;

public class StringHelper {


    /**
     * 校验蓝牙地址长度
     */
    public static Boolean checkBluetoothAddress(String pBluetoothAddress) {
        L.e("mainAddress", "bluetoothAddress = " + pBluetoothAddress);
        // A null address passes; only a non-null string whose length is not 17, the length of
        // "AA:BB:CC:DD:EE:FF", fails.
        if (null != pBluetoothAddress && pBluetoothAddress.length() != 17) {
            return false;
        }
        return true;
    }

    @NonNull
    public static String subString(@NonNull String str, int start, int end) {
        String result = "";
        // Out-of-range indices give "" instead of an exception, e.g. subString("abc", 1, 5)
        // returns "".
        try {
            result = str.substring(start, end);
        } catch (Exception e) {

        }
        return result;
    }

    @NonNull
    public static String subString(@NonNull String str, int start) {
        String result = "";
        // Same fallback: subString("abc", 4) returns "".
        try {
            result = str.substring(start);
        } catch (Exception e) {

        }
        return result;
    }

}
