package com.solvetia.axiom.mobiletrust.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldatra.axiom.mobiletrust.app.helper.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncriptionAndDecryption {

	private static  String AES_ALGO = "AES/CBC/PKCS5Padding";
	private static byte [] iv=			{0,0,0,0,0,0,0,0,
			0,0,0,0,0,0,0,0};


	private static byte[] encryptAESInner(byte[] key,byte[] input) {
		byte[] output = null;
		Cipher cipher=null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance(AES_ALGO );
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivspec);
			byte[] out1 = cipher.update(input);
			byte[] out2 = cipher.doFinal();

			output = new byte[out1.length + out2.length];

			System.arraycopy(out1, 0, output, 0, out1.length);
			System.arraycopy(out2, 0, output, out1.length, out2.length);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	private static byte[] decryptAESInner(byte[] key,byte[] input) {
		byte[] output = null;
		Cipher cipher=null;	

		try {
			SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance(AES_ALGO);
			IvParameterSpec ivspec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivspec);
			byte[] out1 = cipher.update(input);
			byte[] out2 = cipher.doFinal();

			output = new byte[out1.length + out2.length];
			System.arraycopy(out1, 0, output, 0, out1.length);
			System.arraycopy(out2, 0, output, out1.length, out2.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return output;
	}

	private byte[] generateKeyAESInner(byte[] key,int iKeyLength) {
		byte[] raw = null;
		KeyGenerator kgen=null;
		SecureRandom sr = null;
		try {
			kgen = KeyGenerator.getInstance("AES");
			sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(key);
			kgen.init(iKeyLength,sr);
			SecretKey skey = kgen.generateKey();
			raw = skey.getEncoded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return raw;
	}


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
			byte[]o = Base64.encode(ready);
			returnStr = new String(o);
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnStr;
	}
}
