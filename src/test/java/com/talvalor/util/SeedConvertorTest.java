package com.talvalor.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SeedConvertorTest {

    private static String base32ToHex(String base32) {
        return SeedConvertor.ConvertFromBA(SeedConvertor.ConvertFromEncodingToBA(base32, 1), 0);
    }

    @Test
    public void base32SeedBecomesHex() {
        // The RFC 6238 secret "12345678901234567890" as a server would send it.
        assertEquals("3132333435363738393031323334353637383930", base32ToHex("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"));
        // RFC 4648 vectors, with padding, without it and in lower case.
        assertEquals("666f6f626172", base32ToHex("MZXW6YTBOI======"));
        assertEquals("666f6f626172", base32ToHex("mzxw6ytboi"));
        assertEquals("66", base32ToHex("MY======"));
        assertEquals("", base32ToHex(""));
    }

    @Test
    public void invalidInputThrows() {
        String[][] bad = {{"GEZDGNB1", "1"}, {"GEZ", "1"}, {"ABC", "0"}, {"zz", "0"}};
        for (String[] b : bad) {
            try {
                SeedConvertor.ConvertFromEncodingToBA(b[0], Integer.parseInt(b[1]));
                fail(b[0] + " in encoding " + b[1] + " was accepted");
            } catch (IllegalArgumentException expected) {
                // the callers' catch blocks show their error
            }
        }
    }
}
