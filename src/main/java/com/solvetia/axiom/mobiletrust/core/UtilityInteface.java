/*
 * Declares one contract for a group of services: Properties files and their JSON form, signing and
 * verifying, encrypting and decrypting, sending data to a URL, one-time password generation, and
 * device and location lookups. Keys come in as plain Object, so each implementation chooses the
 * concrete key type it accepts. The Android Context reaches an implementation through SetContext
 * rather than through each call. Status results such as write, destroy and verify come back as int
 * codes.
 */
package com.solvetia.axiom.mobiletrust.core;

import android.content.Context;

import java.util.Properties;

import org.json.JSONObject;

public interface UtilityInteface {

    public JSONObject GenerateJSON(Properties p);

    public int WriteFile(String strFilename, Properties p);

    public Properties LoadFile(String strFilename);

    public int DestroyFile(String strFilename);

    public byte[] SignData(byte[] keyData, Object rsaPrivateKey);

    public int VerifyData(byte[] keyData, byte[] sig, Object rsaPublicKey);

    public byte[] EncryptData(int algo, Object key, byte[] srckeyDBData);

    public byte[] DecryptData(int algo, Object key, byte[] srckeyDBData);

    public String[] SendData(String url, String[][] headers, String data[][], boolean secureIt);

    public void SetContext(Context ct);

    public String GenerateOTP(int iSeed, String seedKey, int movingFactor);

    public String GenerateSOTP(int iSeed, String strAuthentiacationKey, String[] imgArr, int iCheckSum);

    public DeviceProfile getDeviceProfile();

    public AxiomLocation getGPSLocationDetails();
}
