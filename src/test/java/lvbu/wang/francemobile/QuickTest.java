/*
 * Runs under Robolectric so stored preferences and resources work. Checks the build's brand values
 * and that its language lists line up, that either stored spelling of Spanish yields es, and that
 * the sign is a 14-digit stamp followed by the MD5 of that stamp plus the salt text.
 */
package lvbu.wang.francemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lvbu.wang.francemobile.ping.utils.SharedPreferenceUtil;

/** The brand of this build and the server signature. */
@RunWith(RobolectricTestRunner.class)
public class QuickTest {

    @Test
    public void thisBuildIsTheDefaultBrandWithListsThatLineUp() {
        assertEquals(0, Quick.version());
        assertEquals("wepower", Quick.codeName());
        assertEquals(R.mipmap.ic_launcher_zh, Quick.icon());
        String[] names = Quick.language(0);
        String[] labels = Quick.language(1);
        String[] codes = Quick.language(2);
        assertEquals(names.length, labels.length);
        assertEquals(names.length, codes.length);
        assertEquals("Spanish", names[2]);
        assertEquals("es", codes[2]);
    }

    @Test
    public void storedSpanishAsksForSpanish() {
        // The stored value doubles as the assertion message, so a failure names which spelling
        // broke.
        for (String stored : new String[]{"Spanish", "Elespa\u00f1ol"}) {
            SharedPreferenceUtil.put(RuntimeEnvironment.getApplication(), "currentLg", stored);
            assertEquals(stored, "es", Quick.languageCode(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void signIsUtcTimestampThenLowerCaseMd5OfItWithTheSalt() throws Exception {
        String sign = Quick.sign();
        assertTrue(sign, sign.matches("\\d{14}[0-9a-f]{32}"));
        String stamp = sign.substring(0, 14);
        byte[] digest = MessageDigest.getInstance("MD5").digest((stamp + "YOUR_SIGN_SALT").getBytes(StandardCharsets.UTF_8));
        // %032x pads with the leading zeros that BigInteger drops, so a digest starting with a
        // zero byte still compares as 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), sign.substring(14));
    }
}
