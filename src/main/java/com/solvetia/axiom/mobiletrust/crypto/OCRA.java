/*
 * Builds the data input from the suite bytes and a zero byte, followed by whichever counter,
 * question, password, session and timestamp fields the inputs part names, always in that order. It
 * then computes an HMAC over this input with the suite's hash and truncates the result to the
 * suite's digit count.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OCRA, the challenge-response algorithm of RFC 6287. A suite such as "OCRA-1:HOTP-SHA1-6:QN08"
 * names the hash, the digit count and the inputs; every value is given in hex.
 */
public class OCRA {

    public String generateOCRA(String ocraSuite, String key, String counter, String question,
                               String password, String sessionInformation, String timeStamp) throws Exception {
        String[] parts = ocraSuite.split(":");
        // For "OCRA-1:HOTP-SHA1-6:QN08", function is "hotp-sha1-6", which gives SHA1 and 6 digits,
        // and inputs is "qn08".
        String function = parts[1].toLowerCase();
        String inputs = parts[2].toLowerCase();
        String hash = function.contains("sha512") ? "SHA512" : function.contains("sha256") ? "SHA256" : "SHA1";
        int digits = Integer.parseInt(function.substring(function.lastIndexOf('-') + 1));

        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(ocraSuite.getBytes("US-ASCII"));
        message.write(0);
        if (inputs.startsWith("c")) {
            message.write(hexToBytes(counter, 8, true));
        }
        if (inputs.contains("q")) {
            message.write(hexToBytes(question, 128, false));
        }
        int p = inputs.indexOf("psha");
        if (p >= 0) {
            String passwordHash = inputs.substring(p + 1, inputs.indexOf('-', p) < 0 ? inputs.length() : inputs.indexOf('-', p));
            int length = passwordHash.equals("sha512") ? 64 : passwordHash.equals("sha256") ? 32 : 20;
            message.write(hexToBytes(password, length, true));
        }
        int s = inputs.indexOf("-s");
        if (s >= 0) {
            // The three digits after "-s" give the field's length in bytes; for example, "s064"
            // gives 64.
            message.write(hexToBytes(sessionInformation, Integer.parseInt(inputs.substring(s + 2, s + 5)), true));
        }
        if (inputs.contains("-t")) {
            message.write(hexToBytes(timeStamp, 8, true));
        }

        Mac mac = Mac.getInstance("Hmac" + hash);
        mac.init(new SecretKeySpec(hexToBytes(key, 0, true), "RAW"));
        byte[] h = mac.doFinal(message.toByteArray());
        // The low four bits of the last byte choose where four bytes are read, and 0x7f drops the
        // sign bit so binary is never negative.
        int offset = h[h.length - 1] & 0xf;
        int binary = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16)
                | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
        StringBuilder otp = new StringBuilder(Long.toString(binary % (long) Math.pow(10, digits)));
        // For example, with 6 digits a binary of 1000042 gives 42, which is padded to "000042".
        while (otp.length() < digits) {
            otp.insert(0, '0');
        }
        return otp.toString();
    }

    /**
     * Hex to a field of the given byte length (0: as long as the hex), padded with zeros on the left
     * for numbers or on the right for the question.
     */
    private static byte[] hexToBytes(String hex, int length, boolean padLeft) {
        if (length == 0) {
            length = (hex.length() + 1) / 2;
        }
        StringBuilder field = new StringBuilder(hex);
        while (field.length() < length * 2) {
            if (padLeft) {
                field.insert(0, '0');
            } else {
                field.append('0');
            }
        }
        // The "10" prefix keeps leading zero bytes that BigInteger would drop, and because 0x10 is
        // positive no sign byte is added; removing the first byte leaves exactly the field. For
        // example, "01" becomes 0x10 0x01 and then 0x01.
        byte[] raw = new BigInteger("10" + field, 16).toByteArray();
        return Arrays.copyOfRange(raw, 1, raw.length);
    }
}
