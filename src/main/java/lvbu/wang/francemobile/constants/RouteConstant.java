package lvbu.wang.francemobile.constants;

/**
 * Server routes, relative to ServerConfig.getWsServerRoot().
 */
public class RouteConstant {
    /**
     * Newest app release of a kind (device, kind, verCodeCurrent, language, sign).
     */
    public static final String API_APP_GET_UPDATE_APP = "api/app/get_update_app";
    /**
     * Newest firmware of a hardware version (hardwareVersion, language, sign).
     */
    public static final String API_FIRMWARE_GET_NEWEST = "api/firmware/get_newest";
}
