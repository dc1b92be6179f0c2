package com.soldatra.axiom.mobiletrust.app.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.util.encoders.Base64Encoder;

/**
 * Utility class for converting to and from base64 encoded String's.
 */
public class Base64
{
    /**
     * One shared encoder serves every method; each method below only delegates to it.
     */
    private static final Base64Encoder encoder = new Base64Encoder();

    /**
     * Convert binary data to base64 encoded bytes.
     * @param data array of bytes to be converted.
     * @return a base64 representation of the data passed in.
     */
    public static byte[] encode(
        byte[] data)
    {
        // A null array throws NullPointerException when its length is read.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try
        {
            // Base64 maps each 3 input bytes to 4 characters, e.g. "abc" becomes "YWJj".
            encoder.encode(data, 0, data.length, bOut);
        }
        catch (IOException e)
        {
            // The checked IOException is wrapped so callers of the array form need not handle it.
            throw new RuntimeException("exception encoding base64 string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * Encode binary data, writing the base64 representation to the given output stream.
     * @param data array of bytes to be converted.
     * @return the number of bytes produced.
     */
    public static int encode(
        byte[]          data,
        OutputStream    out)
        throws IOException
    {
        return encoder.encode(data, 0, data.length, out);
    }

    /**
     * Encode binary data, writing the base64 representation to the given output stream.
     * @param data array containing data to be converted.
     * @param off start of the data to be converted.
     * @param length number of bytes of data to be converted.
     * @return the number of bytes produced.
     */
    public static int encode(
        byte[]          data,
        int             off,
        int             length,
        OutputStream    out)
        throws IOException
    {
        return encoder.encode(data, off, length, out);
    }

    /**
     * decode the base 64 encoded byte data - whitespace will be ignored.
     *
     * @return a byte array representing the decoded data.
     */
    public static byte[] decode(
        byte[] data)
    {
        // As with encoding, any IOException from the decoder is rethrown unchecked.
        ByteArrayOutputStream    bOut = new ByteArrayOutputStream();

        try
        {
            encoder.decode(data, 0, data.length, bOut);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * decode the base 64 encoded String data - whitespace will be ignored.
     *
     * @return a byte array representing the decoded data.
     */
    public static byte[] decode(
        String    data)
    {
        ByteArrayOutputStream    bOut = new ByteArrayOutputStream();

        try
        {
            encoder.decode(data, bOut);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * decode the base 64 encoded String data writing it to the given output stream,
     * whitespace characters will be ignored.
     *
     * @return the number of bytes produced.
     */
    public static int decode(
        String          data,
        OutputStream    out)
        throws IOException
    {
        return encoder.decode(data, out);
    }
}
