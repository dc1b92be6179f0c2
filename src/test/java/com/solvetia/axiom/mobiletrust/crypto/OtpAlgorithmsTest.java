/*
 * Checks the SDK's HOTP, TOTP and OCRA generators against fixed expected codes from RFC 4226, 6238
 * and 6287. Keys are hex strings built from one shared 20-byte prefix and extended to 32 and 64
 * bytes for the SHA-256 and SHA-512 cases. Two helpers turn OCRA questions into hex, one for
 * numeric and one for alphanumeric challenges.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/** The SDK's OTP algorithms against the test vectors of their RFCs. */
public class OtpAlgorithmsTest {

    private static final String KEY20 = "3132333435363738393031323334353637383930";
    private static final String KEY32 = KEY20 + "313233343536373839303132";
    /**
     * Three copies of the 20-byte prefix plus 4 more bytes make 64 bytes.
     */
    private static final String KEY64 = KEY20 + KEY20 + KEY20 + "31323334";

    @Test
    public void hotpMatchesRfc4226() throws Exception {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        for (int counter = 0; counter < expected.length; counter++) {
            // HOTP takes the seed as raw bytes rather than hex; counters 0 to 9 pair with the ten
            // expected codes by index.
            assertEquals(expected[counter], HOTP.generateOTP("12345678901234567890".getBytes(), counter, 6, false, -1));
        }
    }

    @Test
    public void totpMatchesRfc6238() {
        // Times are in seconds, and with the 30-second step 59 falls in step 1 while 20000000000
        // falls in step 666666666.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] expected = {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"};
        for (int i = 0; i < times.length; i++) {
            // the realm argument carries the digit count
            assertEquals(expected[i], TOTP.GetOTP(KEY32, times[i], "8", 0, 30, 8));
        }
        // a seed whose first bytes are zero keeps them in the key
        assertEquals("21722629", TOTP.GetOTP("0000" + KEY32.substring(4), 59L, "8", 0, 30, 8));
    }

    @Test
    public void ocraMatchesRfc6287() throws Exception {
        OCRA ocra = new OCRA();
        String pin = "7110eda4d09e062aa5e4a390b0a572ac0d2c0220"; // SHA-1 of "1234"
        // A numeric challenge goes in as the hex of its decimal value; the counter is "" wherever
        // the suite names no C.
        assertEquals("237653", ocra.generateOCRA("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "", numeric("00000000"), "", "", ""));
        assertEquals("243178", ocra.generateOCRA("OCRA-1:HOTP-SHA1-6:QN08", KEY20, "", numeric("11111111"), "", "", ""));
        // Suites that name C and PSHA1 take the counter "1" and the hashed PIN.
        assertEquals("86775851", ocra.generateOCRA("OCRA-1:HOTP-SHA256-8:C-QN08-PSHA1", KEY32, "1", numeric("12345678"), pin, "", ""));
        assertEquals("01501458", ocra.generateOCRA("OCRA-1:HOTP-SHA256-8:QN08-PSHA1", KEY32, "", numeric("11111111"), pin, "", ""));
        assertEquals("63947962", ocra.generateOCRA("OCRA-1:HOTP-SHA512-8:C-QN08", KEY64, "1", numeric("11111111"), "", "", ""));
        // T1M suites take the time last, as a hex count of minutes.
        assertEquals("95209754", ocra.generateOCRA("OCRA-1:HOTP-SHA512-8:QN08-T1M", KEY64, "", numeric("00000000"), "", "", "132d0b6"));
        // alphanumeric challenges, the form the SDK's signature OTP uses
        assertEquals("28247970", ocra.generateOCRA("OCRA-1:HOTP-SHA256-8:QA08", KEY32, "", text("CLI22220SRV11110"), "", "", ""));
        // Suites with QA challenges take the challenge text as hex bytes instead of a number.
        assertEquals("77537423", ocra.generateOCRA("OCRA-1:HOTP-SHA512-8:QA10-T1M", KEY64, "", text("SIG1000000"), "", "", "132d0b6"));
    }

    private static String numeric(String question) {
        // BigInteger drops leading zeros: "00000000" becomes "0", and "11111111" becomes "a98ac7".
        return new BigInteger(question).toString(16);
    }

    private static String text(String question) {
        // Hex of the text's bytes in the platform default charset, through the SDK's own hex
        // conversion.
        return new CryptoManager().bytesToHex(question.getBytes());
    }
}
