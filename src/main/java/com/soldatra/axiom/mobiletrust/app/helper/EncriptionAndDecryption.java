/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key built from
 * the device's ANDROID_ID followed by a caller-supplied passphrase. EncryptData and DecryptData
 * each build that string, cut or pad its bytes to a 16-byte key in generateKeyAESInner, then run
 * the matching static cipher helper, with Base64 text as the outside form. Every method catches
 * all exceptions, prints the stack trace and returns null. Text only decrypts on a device with the
 * same ANDROID_ID and with the same passphrase used to encrypt it.
 */
package com.soldatra.axiom.mobiletrust.app.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncriptionAndDecryption {

  /**
   * Transformation shared by both inner helpers, so ciphertext from one is always readable by the
   * other.
   */
  private static String AES_ALGO = "AES/CBC/PKCS5Padding";
  public static final String PASS = "<PASS>";
  /**
   * Both helpers build their IvParameterSpec from this one array, and a round trip needs identical
   * IV bytes on each side.
   */
  private static byte[] iv = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * The key must be 16, 24 or 32 bytes or init throws and null is returned; generateKeyAESInner
   * always supplies 16.
   */
  private static byte[] encryptAESInner(byte[] key, byte[] data) {
    byte[] result = null;
    try {
      Key secretKey = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance(AES_ALGO);
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
      // update may return null when the input is shorter than one block, and doFinal emits the
      // padded last block; e.g. 20 input bytes give 16 from update plus 16 from doFinal, so 32
      // bytes total.
      byte[] cipherText = cipher.update(data);
      byte[] finalCipherText = cipher.doFinal();
      if (cipherText == null) {
        cipherText = new byte[0];
      }
      if (finalCipherText == null) {
        finalCipherText = new byte[0];
      }
      result = new byte[cipherText.length + finalCipherText.length];
      System.arraycopy(cipherText, 0, result, 0, cipherText.length);
      System.arraycopy(finalCipherText, 0, result, cipherText.length, finalCipherText.length);
    } catch (Exception ex) {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }


  // Function to decrypt data using AES encrption
  private static byte[] decryptAESInner(byte[] key, byte[] data) {
    byte[] result = null;
    try {
      Key secretKey = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance(AES_ALGO);
      IvParameterSpec ivSpec = new IvParameterSpec(iv);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
      // Decryption holds back the last block until doFinal so padding can be stripped; a wrong key
      // or corrupted data usually fails there with a padding error, and the method returns null.
      byte[] cipherText = cipher.update(data);
      byte[] finalCipherText = cipher.doFinal();

      if (cipherText == null) {
        cipherText = new byte[0];
      }
      if (finalCipherText == null) {
        finalCipherText = new byte[0];
      }
      result = new byte[cipherText.length + finalCipherText.length];
      System.arraycopy(cipherText, 0, result, 0, cipherText.length);
      System.arraycopy(finalCipherText, 0, result, cipherText.length, finalCipherText.length);
    } catch (Exception ex) {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }


  // Function to get the Key for data encryption or decryption
  private byte[] generateKeyAESInner(byte[] byteKey, int keySize) {
    byte[] key = null;
    try {
      // Copies at most the first 16 input bytes and zero-fills the rest, e.g. 10 input bytes
      // become those 10 plus 6 zeros, while 40 bytes keep only the first 16.
      key = new byte[16];
      int lByteKLen = byteKey.length;
      int i = 0;
      for (; i < lByteKLen; i++) {
        if (i >= 16) {
          break;
        }
        key[i] = byteKey[i];
      }
      for (; i < 16; i++) {
        key[i] = 0;
      }
      // getEncoded returns the raw bytes the spec was built with, so the result is the same
      // 16-byte array.
      Key secretKey = new SecretKeySpec(key, AES_ALGO);
      key = secretKey.getEncoded();
    } catch (Exception ex) {
      ex.printStackTrace();
      key = null;
    }
    return key;
  }

  public String EncryptData(Context context, String data, String PASS) {
    String returnString = null;
    try {
      TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      String uuid =
              Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // PASS here is the method parameter, which hides the class constant of the same name, so the
      // caller's value enters the key.
      uuid += PASS;


      byte[] byteKey = uuid.getBytes();

      byte[] key = generateKeyAESInner(byteKey, 128);
      byte[] encryptContent = encryptAESInner(key, data.getBytes());

      returnString = new String(Base64.encode(encryptContent));
    } catch (Exception ex) {
      ex.printStackTrace();
      returnString = null;
    }
    return returnString;
  }

  public String DecryptData(Context context, String data, String PASS) {
    String returnString = null;
    try {

      TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      String uuid =
              Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      uuid += PASS;

      // Reverses the Base64 step of EncryptData before the AES step.
      byte[] encData = Base64.decode(data.getBytes());

      byte[] byteKey = uuid.getBytes();
      byte[] key = generateKeyAESInner(byteKey, 128);

      byte[] decryptContent = decryptAESInner(key, encData);
      // If decryption returned null, new String throws NullPointerException, which the catch turns
      // into a null result.
      returnString = new String(decryptContent);
    } catch (Exception ex) {
      ex.printStackTrace();
      returnString = null;
    }
    return returnString;
  }
}
