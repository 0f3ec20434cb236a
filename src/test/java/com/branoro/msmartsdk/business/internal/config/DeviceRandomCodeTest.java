/*
 * Checks the code that DeviceRandomCodeManager gives for a BSSID and a password: 16 ints whose
 * last 14 are the first 14 MD5 bytes of the BSSID's six bytes followed by the password's UTF-8
 * bytes. It also checks the code's string form and when it needs refreshing.
 */
package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/** The random code the phone gives a device (Elian payload, configuration): 2 random bytes, then MD5 of BSSID and password. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRandomCodeTest {

    @Test
    public void randomCodeIsTwoRandomBytesThenMd5OfBssidAndPassword() throws Exception {
        DeviceRandomCodeManager codes = DeviceRandomCodeManager.getInstance();
        int[] code = codes.getRandomCode("02:00:00:00:00:01", "loopback-pass");
        // The expected MD5 input: 02:00:00:00:00:01 as the six bytes 2,0,0,0,0,1, then the 13
        // bytes of the password.
        byte[] source = new byte[6 + 13];
        source[0] = 2;
        source[5] = 1;
        System.arraycopy("loopback-pass".getBytes(StandardCharsets.UTF_8), 0, source, 6, 13);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(source);
        int[] expected = new int[14];
        // Entries 0 and 1 are random, so only entries 2 to 15 are compared, each as an unsigned
        // value from 0 to 255.
        for (int i = 0; i < 14; i++) {
            expected[i] = md5[i] & 0xff;
        }
        assertEquals(16, code.length);
        assertArrayEquals(expected, Arrays.copyOfRange(code, 2, 16));
        // The string form is 32 characters for 16 entries, two per entry.
        assertEquals(32, codes.convertRandomArrayToString(code).length());
        assertFalse(codes.isNeedToRefresh(code));
        assertTrue(codes.isNeedToRefresh(null));

        // another password, another code; no BSSID, all zero
        assertFalse(Arrays.equals(Arrays.copyOfRange(code, 2, 16),
                Arrays.copyOfRange(codes.getRandomCode("02:00:00:00:00:01", "other-pass"), 2, 16)));
        // With no BSSID every entry is zero, the random ones included.
        assertArrayEquals(new int[16], codes.getRandomCode(null, "loopback-pass"));
    }
}
