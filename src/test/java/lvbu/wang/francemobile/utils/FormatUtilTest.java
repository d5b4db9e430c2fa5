/*
 * Checks FormatUtil's conversion of hex strings to numbers and its mapping from wheel
 * circumference to tyre size.
 */
package lvbu.wang.francemobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FormatUtilTest {

    @Test
    public void signedValueIsTwosComplementOverItsBytes() {
        // The second argument is the number of decimals. FF38 is -200 in 16-bit two's complement,
        // which divided by 100 gives -2.0. FFFFFFF6 is -10 over four bytes, which divided by 10
        // gives -1.0.
        assertEquals(-2.0f, FormatUtil.str2FloatWithSign("FF38", 2), 0);
        assertEquals(-327.68f, FormatUtil.str2FloatWithSign("8000", 2), 0.001);
        assertEquals(327.67f, FormatUtil.str2FloatWithSign("7FFF", 2), 0.001);
        assertEquals(-1.0f, FormatUtil.str2FloatWithSign("FFFFFFF6", 1), 0);
        // str2Float reads the value unsigned: FFFF is 65535, giving 6553.5 with one decimal. An
        // empty string gives null.
        assertEquals(6553.5f, FormatUtil.str2Float("FFFF", 1), 0.001);
        assertNull(FormatUtil.str2Float("", 1));
    }

    @Test
    public void tyreSizeOfCircumference() {
        // Both 2105 and 2100 map to 700, so a circumference near a listed one still finds its
        // size.
        assertEquals("700", FormatUtil.mtoInch(2105));
        assertEquals("700", FormatUtil.mtoInch(2100));
        // Each TIRE_CIRCUMFERENCES entry must map to the TIRE_SIZES entry at the same index, which
        // keeps the two arrays in step.
        for (int i = 0; i < FormatUtil.TIRE_SIZES.length; i++) {
            assertEquals(FormatUtil.TIRE_SIZES[i], FormatUtil.mtoInch(FormatUtil.TIRE_CIRCUMFERENCES[i]));
        }
    }
}
