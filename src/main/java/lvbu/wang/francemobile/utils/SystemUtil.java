package lvbu.wang.francemobile.utils;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the phone, sent with a sighting of a lost bike.
 */
public class SystemUtil {

    /**
     * @return maker, model and Android version of the phone
     */
    public static String getDeviceInfo() {
        return "brand=" + Build.BRAND + ", model=" + Build.MODEL + ", android=" + Build.VERSION.RELEASE + ", sdk=" + Build.VERSION.SDK_INT;
    }

    /**
     * @param useIPv4 the caller asks for IPv4 (true); only IPv4 addresses are looked at
     * @return the phone's first IPv4 address that is not a loopback one, or "" when it has none
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
}
