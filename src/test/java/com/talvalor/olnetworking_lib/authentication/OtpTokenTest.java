/*
 * Checks the one-time-password tokens against fixed expected codes. The counter token is checked
 * at counts 0 to 9 with six digits. The time token, with a 30-second step, is checked at six
 * instants in both eight and six digits.
 */
package com.talvalor.olnetworking_lib.authentication;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class OtpTokenTest {

    /** "12345678901234567890" in hex, the secret of the RFC 4226 and RFC 6238 (SHA-1) vectors. */
    private static final String SEED = "3132333435363738393031323334353637383930";

    @Test
    public void hotpMatchesRfc4226Vectors() {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        OLHotpToken token = new OLHotpToken("test", "12345678", SEED, 0, 6);
        for (int count = 0; count < expected.length; count++) {
            // The event count is set before each call, so every code depends only on its own count
            // and not on earlier calls.
            token.setEventCount(count);
            assertEquals("count " + count, expected[count], token.generateOtp());
        }
    }

    @Test
    public void totpMatchesRfc6238VectorsWithEightAndSixDigits() {
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] expected = {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"};
        OLTotpToken eight = new OLTotpToken("test", "12345678", SEED, 30, 8);
        OLTotpToken six = new OLTotpToken("test", "12345678", SEED, 30, 6);
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        for (int i = 0; i < times.length; i++) {
            // Times are in seconds and the calendar is in GMT. The step counter is therefore the
            // seconds divided by 30; for 59 that is 1.
            at.setTimeInMillis(times[i] * 1000);
            assertEquals("T=" + times[i], expected[i], eight.generateOtp(at));
            // Six digits are the last six of the same truncated value, zeros kept (081804, 005924).
            assertEquals("T=" + times[i], expected[i].substring(2), six.generateOtp(at));
        }
    }
}
