/*
 * A mutable holder of two boolean flags and three strings, with no behavior.
 */
package com.solvetia.axiom.mobiletrust.core;

public class MobileTrsutResponsePacket {

    public boolean bResult;
    public boolean bSecureIt;
    public String url;
    public String returnData;
    public String method;
}
