package com.solvetia.axiom.mobiletrust.face;

/**
 * Holds the result of a signing call: the signature and an optional masked form. Its LOGIN,
 * TRANSACTION, AUTHENTICATE and AUTHORIZE values (2, 3, 2, 3) match those in AxiomOTPResponse.
 */
public class AxiomPKIResponse {


    /**
     * Numeric outcome of the signing call, read together with resultMessage.
     */
    public int resultCode;

    /**
     * Short Explanation of the operation performed
     */
    public String resultMessage;

    /**
     * Signature text(Hex Binary comprising of DataHash and SignatureTextValue)
     */
    public String signature;

    /**
     * Masked Signature text based on signature parameter (Optional, could be not be present)
     */
    public String singatureplus;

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
}
