package lvbu.wang.francemobile.utils;

import java.util.HashMap;

import lvbu.wang.francemobile.ping.utils.StringUtil;
import lvbu.wang.francemobile.xmode.CRC16;

/**
 * Builds and reads the motor's frames (upper-case hex text): 7E, LL = byte count of BODY and
 * check, BODY, CRC-16/XMODEM of BODY high byte first.
 */
public class CommandUtils {

    /**
     * Set request: BODY 0B RR value (value may be empty).
     */
    public static String getSetCommand(String register, String value) {
        return frame("0B" + register + value);
    }

    /**
     * Inquire request: BODY 0C RR1 RR2 ...
     */
    public static String getInquireCommand(String[] registers) {
        StringBuilder body = new StringBuilder("0C");
        for (String register : registers) {
            body.append(register);
        }
        return frame(body.toString());
    }

    /**
     * Reads an inquire answer (7E LL 0C SS (RR NN value)... CCCC) into register -> value hex.
     */
    public static HashMap<String, String> getInquireMap(String answer) {
        HashMap<String, String> map = new HashMap<>();
        String items = StringHelper.subString(answer, 8, answer.length() - 4);
        int i = 0;
        while (i + 4 <= items.length()) {
            String register = items.substring(i, i + 2);
            int count = Integer.parseInt(items.substring(i + 2, i + 4), 16);
            map.put(register, StringHelper.subString(items, i + 4, i + 4 + count * 2));
            i = i + 4 + count * 2;
        }
        return map;
    }

    /**
     * The answer key of a frame: its head and first register, e.g. 0CBD.
     */
    public static String getCommandKey(String frame) {
        return StringHelper.subString(frame, 4, 6) + StringHelper.subString(frame, 8, 10);
    }

    private static String frame(String body) {
        body = body.toUpperCase();
        long crc = new CRC16().calcCRC(StringUtil.string2Hex(body));
        return String.format("7E%02X%s%04X", body.length() / 2 + 2, body, crc);
    }
}
