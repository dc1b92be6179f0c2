package com.solvetia.axiom.mobiletrust.face;

import android.content.Context;

/**
 * This interface provides a means of communicating with data vault and allows the user to do SKD activation and Pin Unlock
 */
public interface MobilityTrustKickStart {

    /**
     * Library Initialization. This has to be the very first method to be called
     * @param ctx Context of an application
     */
    public void loadDelgate(Context ctx);
    
    /**
     * Enable/Disable Debugging message. This helps a developer test and diagnose an problem that might occurs.The default value is set to false and it is advisable to change its
     * state to true only during testing of any integrated applications. It shall be returned to false before handing over to a 
     * production environment. 
     * @param state true/false i.e. true will enable and false will disable
     * @return true/false i.e. updated state of the debugging mode
     */
    public boolean enableORDisableDebug(boolean state);

    /**
     * Returns the logs of the application
     * @param ctx Context of an application
     * @return Logs
     */    
    public String getLogs(Context ctx);
    
    /**
     * This method helps initiate the communication between this device and server. 
     * This requires a user to enter the server details and activation code. 
     * Calling this commit the user to use this device as an access gateway to 
     * this server. So it is advisable to setup an internal mechanism for affirmation 
     * before invoking this method. This is the first standard process to be called 
     * for activation or registration of SDK
     * 
     * @param ctx Context of an application
     * @param serverUrl URL of the server where the backend operation will occur and also specify the protocol.For Example: http://address:port/MobotpService
     * @param activationpin Activation pin provided by the out of band channel e.g. sms,smtp,fax etc.
     * @param deviceInfo Handset Information sent to a server
     * @param userName Identity of a user
     * @param state Bitwise value of security feature to be used 
     * @return Response contains token serial and receipt
     * @throws AxiomException exception occur if server url passed with null value or not supplied.
     */
    public String initialize(Context ctx, String serverUrl, String activationpin, String userName, String deviceInfo,String state) throws AxiomException;
    
    /**
     * This is another suite of initialization method apart from the normal one i.e. initialize // This method 
     * makes communication between mobile device and server transparent and it requires the below 
     * credential. This method eliminates all the interface involve in normal setup.This method should be 
     * implemented when the token of a user exists on the server. 
    * *
     * @param ctx Context of an application
     * @param serverUrl URL of the server where the backend operation will occur. format should be specify along with the address. e.g. http://address:port/MobotpService
     * @param operatorName name of an operator
     * @param operatorPassword password of the operator
     * @param userName Identity of a user
     * @param deviceInfo Handset Information sent to a say server
     * @param state Bitwise value of security feature to be used
     * @return Response contains information like token serial and receipt
     * @throws AxiomException exception occur if Server is not reachable
     */
    public int SilentIntialize(Context ctx,String serverUrl,String operatorName,String operatorPassword,String userName, String deviceInfo,String state[]) throws AxiomException;
       
    /**
     * This returns the failure patterns or orders to reach on a particular stated value.
     * Its is invoked when a code confirmation has been entered successfully. The second parameter stands for confirmation code.
     * @param serialNumber Token Serial number 
     * @return Confirmation result along with 
     * @throws AxiomException exception occur when token is not reachable.
     */
    public int confirm(Context ctx,String serialNumber,String serverUrl,String puk,String pin,String confirmationCode) throws AxiomException;
     
    /**
     * This unlock a token when user forgets his password/pin i.e. a successful response indicates that token is hard reset. 
     * @param serialNumber Token Serial number 
     * @return Token Update result
     * @throws AxiomException when token is not reachable.
     */
    public int Update(Context ctx,String serialNumber,String sdkServerURL, String orgProfile) throws AxiomException;
    
    /**
     * This checks the current state of the token i.e. whether confirmation or normal or activation
     * @param serialNumber Token Serial Number 
     * @return If 3 represents it confirmation, 2 represents normal use and 1 represents initialization 
     * @throws AxiomException exception occur when token is not reachable.
     */
    public int CheckStatus(Context ctx,String serialNumber) throws AxiomException;
    
    /**
     * This is a self Destruct method which allows a user to close all his or her token's activity. This is inherently an irreversible process and should be done with caution. 
     * It is advisable to check the status before calling the method and caller of this method should know that it produces a soft reset.
     * @param serialNumber Token Serial Number
     * @return If 1 represents initialization and 1 represents confirmation
     * @throws AxiomException exception occurs when nothing to destroy or token does not exist on this device.
     */
    public int selfDestroy(Context ctx,String serialNumber,String mpin)  throws AxiomException;

 }
