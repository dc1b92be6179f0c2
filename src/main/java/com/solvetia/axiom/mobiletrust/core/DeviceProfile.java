/*
 * A mutable holder of six public string fields about a device, and toString prints each of them,
 * with a null field shown as the text "null".
 */
package com.solvetia.axiom.mobiletrust.core;

public class DeviceProfile {

    public String imei;
    public String sim;
    public String did;
    public String macaddress;
    public String ip;
    public String osfingerprint;

    @Override
    public String toString() {
        return "DeviceProfile [imei=" + imei + ", sim=" + sim + ", did=" + did + ", macaddress=" + macaddress + ", ip=" + ip + ", osfingerprint=" + osfingerprint + "]";
    }

}
