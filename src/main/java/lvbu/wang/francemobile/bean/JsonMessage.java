/*
 * Gathers shared string constants used to match or build JSON replies and error tags.
 * SuccessString and FailString include their own double quotes, so they match a quoted JSON string
 * literal.
 */
package lvbu.wang.francemobile.bean;

/**
 * 返回的json 数据
 */

public class JsonMessage {
    public static String SuccessString = "\"success\"";
    public static String FailString = "\"fail\"";
    public static String True = "true";
    public static String False = "false";
    public static String Null = "null";
    public static String Empty = "[]";
    public static String MalfError = "malfError";
    public static String ProtocolError = "protocolError";
    public static String IOError = "ioError";
    public static String Error = "error";
    public static String ResponseWrong = "responseWrong";
    public static String HttpNotFound = "httpNotFoundError";

}
