package lvbu.wang.francemobile.xmode;

/**
 * CRC-16/XMODEM (polynomial 0x1021, start 0, no reflection): the check of XMODEM-1K firmware
 * blocks and of the motor's command frames.
 */
public class CRC16 {

    private static final int POLYNOMIAL = 0x1021;

    /**
     * @return the 16-bit check of all of data
     */
    public long calcCRC(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ POLYNOMIAL;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }

    /**
     * @return the number of check bytes, 2
     */
    public int getCRCLength() {
        return 2;
    }
}
