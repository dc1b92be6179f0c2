package com.solvetia.axiom.mobiletrust.face;

/**
 * AxiomOTPResponse holds the OTP code and other attributes
 */
public class AxiomOTPResponse {

    /**
     * Numeric outcome of the call, read together with resultMessage. LOGIN and AUTHENTICATE both
     * equal 2, and TRANSACTION and AUTHORIZE both equal 3, so a value alone cannot tell which name
     * was meant.
     */
    public int resultCode;
    
    /**
     * Short Explanation of the operation performed
     */
    public String resultMessage;

    /**
     * OTP Code
     */
    public String otp;
    
    /**
     * Masked OTP Code
     */
    public String otpplus;
    
    /**
     * Token Serial number linked to this particular data
     */
    public String serial;
    
    /**
    * One Time Password code for login or authentication
    */
    public final int LOGIN = 2; 
    
    /**
     * One Time Password code for transactions
     */
    public final int TRANSACTION = 3; 
    
        /**
    * One Time Password code for login or authentication
    */
    public final int AUTHENTICATE = 2; 
    
    /**
     * One Time Password code for transactions
     */
    public final int AUTHORIZE = 3; 
       
    
      /**
     * One Time Password code for updates
     */
    public final int UPDATE = 4;       
}
