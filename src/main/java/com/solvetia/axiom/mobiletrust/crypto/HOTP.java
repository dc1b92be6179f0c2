/*
 * Computes HMAC-SHA1 one-time passwords from a secret and a counter. generateOTP writes the
 * counter as eight big-endian bytes, hashes them with hmac_sha1 and takes four bytes of the hash,
 * either at an offset the caller gives or at one read from the hash itself. It reduces that 31-bit
 * value modulo a power of ten, can append a calcChecksum digit, and pads the result on the left
 * with zeros. The class holds no state and cannot be instantiated.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HOTP {
    // Digit sum of each digit after doubling, used by the checksum

    private static final int[] doubleDigits =
    {
        0, 2, 4, 6, 8, 1, 3, 5, 7, 9, 10
    };
    /**
     * The array is indexed by digit count, so codeDigits must be between 0 and 10, or
     * generateOTPInner throws ArrayIndexOutOfBoundsException.
     */
    private static final long[] DIGITS_POWER =
    {
        1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L,
        100000000L, 1000000000L, 10000000000L
    };


    private HOTP() {
    }

    public static int calcChecksum(long num, int digits) {
        return calcChecksumInner(num, digits);
    }
   
    
    /**
     * The method works from the rightmost digit and doubles every second digit, starting with the
     * first one. Example: num=12, digits=2 gives 2 doubled to 4, then 1 kept as 1, a total of 5
     * and a result of 10-5=5. A total that is a multiple of 10 gives 0.
     */
    private static int calcChecksumInner(long num, int digits) {
        boolean doubleDigit = true;
        int total = 0;

        while (0 < digits--) {
            int digit = (int) (num % 10);
            num /= 10;
            if (doubleDigit) {
                digit = doubleDigits[digit];
            }
            total += digit;
            doubleDigit = !doubleDigit;
        }

        int result = total % 10;
        if (result > 0) {
            result = 10 - result;
        }

        return result;
    }

    public static byte[] hmac_sha1(byte[] keyBytes, byte[] text) throws BadParameterException, SystemErrorException {
        return hmac_sha1Inner(keyBytes, text);
    }

    /**
     * Any failure, including a null or empty key, is rethrown as SystemErrorException that carries
     * the original message.
     */
    private static byte[] hmac_sha1Inner(byte[] keyBytes, byte[] text) throws BadParameterException, SystemErrorException {


        try {
            Mac hmacSha1;
            hmacSha1 = Mac.getInstance("HmacSHA1");

            SecretKeySpec hmacKey;

            hmacKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, "RAW");

            hmacSha1.init(hmacKey);
            hmacSha1.update(text, 0, text.length);
            return hmacSha1.doFinal();


        } catch (Exception ex) {
            throw new SystemErrorException(ex.getMessage());
        }

    }

    public static String generateOTP(
            byte[] secret,
            long movingFactor,
            int codeDigits,
            boolean addChecksum,
            int truncationOffset)
            throws BadParameterException, SystemErrorException {

        return generateOTPInner(secret, movingFactor, codeDigits,
                addChecksum, truncationOffset);
    }

    private static String generateOTPInner(
            byte[] secret,
            long movingFactor,
            int codeDigits,
            boolean addChecksum,
            int truncationOffset)
            throws BadParameterException, SystemErrorException {

        // The digit count includes the checksum digit, so that zero padding fills the full code
        // length.
        int digits = addChecksum ? (codeDigits + 1) : codeDigits;
        // put movingFactor value into text byte array
        byte[] text = new byte[8];
        for (int i = text.length - 1; i >= 0; i--) {
            text[i] = (byte) (movingFactor & 0xff);
            movingFactor >>= 8;
        }

        // compute hmac hash
        byte[] hash = hmac_sha1(secret, text);
        // put selected bytes into result int
        int offset = hash[hash.length - 1] & 0xf;

        // For a 20-byte SHA-1 hash, an override is used only for offsets 0 to 15, so that offset+3
        // stays inside the hash. A negative value keeps the offset read from the hash.
        if ((0 <= truncationOffset)
                && (truncationOffset < (hash.length - 4))) {
            offset = truncationOffset;
        }

        // Masking the top bit keeps the result non-negative, so the modulo below never produces a
        // negative code.
        int binary =
                ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);

        // Example: binary=123456789 with codeDigits=6 gives 456789.
        long otp = binary % DIGITS_POWER[codeDigits];

        if (addChecksum) {
            otp = (otp * 10) + calcChecksum(otp, codeDigits);
        }
        String result = Long.toString(otp);
        // Example: an otp of 42 with 6 digits becomes "000042".
        while (result.length() < digits) {
            result = "0" + result;
        }
        return result;
    }
}
