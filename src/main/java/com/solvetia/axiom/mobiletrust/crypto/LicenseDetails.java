/*
 * A mutable record of license attributes: key length, issue and expiry times as longs, a type, a
 * product version string, two URL strings and a server public key string, the last three
 * defaulting to null.
 */
package com.solvetia.axiom.mobiletrust.crypto;

public class LicenseDetails {

       public static final int BASE = 1;
       public static final int PLUS = 2;

       public int keyLength;
       public long licenseIssuedOn;
       public int licensetype;
       public String productverison;
       public long licenseExpiresOn;
       public String ipUrl = null;
       public String geoUrl = null;
       public String serverPublicKey= null;

       /**
        * serverPublicKey is the only field left out of the printed form.
        */
       @Override
       public String toString() {
              return "LicenseDetails [keyLength=" + keyLength
                           + ", licenseIssuedOn=" + licenseIssuedOn
                           + ", licensetype=" + licensetype
                           + ", productverison=" + productverison
                           + ", licenseExpiresOn=" + licenseExpiresOn + ", ipUrl="
                           + ipUrl + ", geoUrl=" + geoUrl + "]";
       }

}
