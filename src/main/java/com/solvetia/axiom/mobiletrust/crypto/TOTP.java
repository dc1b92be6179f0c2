/*
 * Computes a time-based one-time password. GetOTP turns a timestamp into a zero-padded
 * 16-hex-digit counter. generateTOTP decodes that counter and a hex seed into byte arrays, signs
 * the counter with HmacSHA256 through hmac_sha, and truncates the hash to a fixed number of
 * decimal digits.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import android.util.Log;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TOTP {


	/**
	 * Indexed by digit count from 0 through 10; a longer length would index past the end.
	 */
	private static final long[] DIGITS_POWER 
	// 0 1 2 3 4 5 6 7 8 9 10
	= {1L,10L,100L,1000L,10000L,100000L,1000000L,10000000L,100000000L,1000000000L,10000000000L };

	public static String GetOTP(String serial, long CurrentTime,
			String realm, long timeBase, int intTime, int OTPLength){



		return GetOTPInner(serial, CurrentTime, realm, timeBase, intTime, OTPLength);

	}

	private static String GetOTPInner(String serial, long CurrentTime,
			String realm, long timeBase, int intTime, int OTPLength) {

		long timeSlot = (CurrentTime - timeBase);
		String otp;
		try {			
			// For example, CurrentTime 90, timeBase 0 and intTime 30 give counter 3, padded to
			// 0000000000000003. An intTime of 0 throws here, and the catch returns null.
			String time = Long.toHexString(timeSlot/intTime).toUpperCase();
			while (time.length() < 16)
				time = "0" + time;
			// The realm string is passed as the length argument and is parsed there as the digit
			// count.
			otp = generateTOTP(serial,time,realm,"HmacSHA256");
			return otp;
		}catch (Exception e){
			return null;
		}		

	}




	public static byte[] hmac_sha(String crypto, byte[] keyBytes, byte[] text) throws Exception {

		return hmac_shaInner(crypto, keyBytes, text);
	}

	public static byte[] hmac_shaInner(String crypto, byte[] keyBytes, byte[] text) throws Exception{
		try {
			Mac hmac = Mac.getInstance(crypto);
			SecretKeySpec macKey = new SecretKeySpec(keyBytes, crypto);
			hmac.init(macKey);
			return hmac.doFinal(text);
		}
		catch(Exception gse) {
			// A failure is only logged here. The null return makes the caller's hash access throw,
			// and GetOTPInner turns that into a null OTP.
			Log.e("Exception", "otp", gse);
		}


		return null;
	}


	public static String generateTOTP(String seed, String time, String length, String crypto) throws Exception
	{
		return generateTOTPInner(seed, time, length, crypto);
	}


	private static String generateTOTPInner(String seed, String time, String length, String crypto) throws Exception
	{

		int totpLength = Integer.parseInt(length);
		byte[] msg = new byte[8];
		if (time.length() > 0)
		{
			BigInteger bi = new BigInteger(time, 16);
			byte[] bytes = bi.toByteArray();
			if (bytes.length == 9)
			{
				for (int i = 0; i < 8 && i < bytes.length; i++)
				{
					msg[i + 8 - bytes.length] = bytes[i + 1];
				}
			}
			else
			{
				// Short counters are right-aligned into the 8-byte message; for example, counter
				// 30 becomes byte 0x1E at msg[7].
				for (int i = 0; i < 8 && i < bytes.length; i++)
				{
					msg[i + 8 - bytes.length] = bytes[i];
				}
			}
		}
		byte[] keyb = null;
		BigInteger bi = new BigInteger(seed, 16);
		byte[] keyBytes = bi.toByteArray();
		// drop the leading sign byte added by toByteArray
		if (keyBytes[0] == 0x00)
		{
			byte[] keyBytes2 = new byte[keyBytes.length - 1];
			for (int i = 0; i < keyBytes2.length; i++) keyBytes2[i] = keyBytes[i + 1];
			keyBytes = keyBytes2;
		}

		// The key is left-padded back to the seed's hex width. For example, seed 00FF gives
		// BigInteger 255 and bytes [0x00,0xFF], stripped to [0xFF], then copied to index 1 of a
		// 2-byte key.
		keyb = new byte[(seed.length() + 1) / 2];
		System.arraycopy(keyBytes, 0, keyb, keyb.length - keyBytes.length, keyBytes.length);


		byte[] hash = hmac_sha(crypto, keyb, msg);

		// put selected bytes into result int
		int offset = hash[hash.length - 1] & 0xf;

		int binary = ((hash[offset] & 0x7f) << 24) |
				((hash[offset + 1] & 0xff) << 16) |
				((hash[offset + 2] & 0xff) << 8) |
				(hash[offset + 3] & 0xff);

		long otp = binary % DIGITS_POWER[totpLength];


		String result = Long.toString(otp);
		while (result.length() < totpLength) result = "0" + result;
		return result;
	}	



}
