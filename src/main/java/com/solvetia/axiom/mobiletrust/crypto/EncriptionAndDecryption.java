/*
 * Encrypts and decrypts strings with AES in CBC mode under a key built from the device's
 * ANDROID_ID plus a salt from the caller. EncryptData forms that key string and has
 * generateKeyAESInner derive a key from it with length argument 128. It then encrypts through
 * encryptAESInner and encodes the IV-prefixed result with Base64. DecryptData repeats the same key
 * steps, decodes the text and passes the bytes to decryptAESInner. Each method catches its own
 * exceptions, prints them and returns null instead of throwing.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldatra.axiom.mobiletrust.app.helper.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncriptionAndDecryption {

	/**
	 * PKCS5 padding always adds 1 to 16 bytes, so the ciphertext is a multiple of 16 and longer
	 * than the plaintext.
	 */
	private static  String AES_ALGO = "AES/CBC/PKCS5Padding";


	/**
	 * The output is laid out as a 16-byte IV followed by the ciphertext. For example, a 5-byte
	 * input pads to one 16-byte block, which gives 32 bytes in all. Any failure, such as a key
	 * that is not 16, 24 or 32 bytes long, returns null.
	 */
	private static byte[] encryptAESInner(byte[] key,byte[] input) {
		byte[] output = null;
		Cipher cipher=null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance(AES_ALGO );
			// a fresh IV for each message, sent ahead of the ciphertext
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
			byte[] out1 = cipher.update(input);
			byte[] out2 = cipher.doFinal();

			output = new byte[iv.length + out1.length + out2.length];

			System.arraycopy(iv, 0, output, 0, iv.length);
			System.arraycopy(out1, 0, output, iv.length, out1.length);
			System.arraycopy(out2, 0, output, iv.length + out1.length, out2.length);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	/**
	 * The input must be IV then ciphertext, as encryptAESInner produces it. Input shorter than 16
	 * bytes, a wrong key or bad padding throws inside the try, so the method returns null.
	 */
	private static byte[] decryptAESInner(byte[] key,byte[] input) {
		byte[] output = null;
		Cipher cipher=null;	

		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance(AES_ALGO);
			IvParameterSpec ivspec = new IvParameterSpec(input, 0, 16);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
			byte[] out1 = cipher.update(input, 16, input.length - 16);
			byte[] out2 = cipher.doFinal();

			output = new byte[out1.length + out2.length];
			System.arraycopy(out1, 0, output, 0, out1.length);
			System.arraycopy(out2, 0, output, out1.length, out2.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * The key bytes become chars through the platform default charset before derivation. Null is
	 * returned when derivation throws.
	 */
	private byte[] generateKeyAESInner(byte[] key,int iKeyLength) {
		byte[] raw = null;
		try {
			// a SHA1PRNG seeded with the key gives another key each call on Android; PBKDF2 gives one
			raw = new CryptoManager().generateKeyAESForAndroid(new String(key).toCharArray(), iKeyLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return raw;
	}


	/**
	 * DecryptData can recover the text only when it is given the same strSalt on a device that
	 * reports the same ANDROID_ID. The text is converted with the platform default charset.
	 */
	public String EncryptData(Context context,String text,String strSalt){
		byte[]nonReadable = null;
		String returnStr = null;
		try{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			String strkeyfornce = android_id+strSalt;
			byte[] kek = generateKeyAESInner(strkeyfornce.getBytes(), 128);
			nonReadable  = encryptAESInner(kek,text.getBytes());
			nonReadable = Base64.encode(nonReadable);
			returnStr = new String(nonReadable);
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * When decryption fails, new String(null) throws a NullPointerException, which is caught here,
	 * so the caller receives null rather than an exception.
	 */
	public String DecryptData(Context context,String arg_oNonReadable,String strSalt){

		byte[] ready = null;
		String returnStr = null;
		byte[]nonReadable = null;
		try{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
			String strkeyfornce = android_id+strSalt;
			byte[] kek = generateKeyAESInner(strkeyfornce.getBytes(), 128);       
			nonReadable = new byte[arg_oNonReadable.length()];
			nonReadable = arg_oNonReadable.getBytes();
			nonReadable = Base64.decode(nonReadable);
			ready  = decryptAESInner(kek, nonReadable);
			returnStr = new String(ready);
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}
}
