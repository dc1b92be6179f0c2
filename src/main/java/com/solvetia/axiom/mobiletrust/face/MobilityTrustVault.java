package com.solvetia.axiom.mobiletrust.face;

import android.content.Context;

import com.solvetia.axiom.mobiletrust.core.AxiomLocation;

/**
 * This interface provides a means of communicating with data vault and allows the user to unlock, reset and change the pin. It is vital to note that 
 * the device's lockout/reset features is transparent to these interfaces
 */
public interface MobilityTrustVault {
            
    /**
     * Enable/Disable Debugging message. This helps a developer test and diagnose an problem that might occurs.
     * The default value is set to false and it is advisable to change its
     * state to true only during testing of any integrated applications. 
     * It shall be returned to false before handing over to a production environment.
     * 
     * @param state true/false i.e. true will enable and false will disable
     * @return true/false i.e. updated state of the debugging mode
     */    
    public boolean enableORDisableDebug(boolean state);
            
    /**
     * ResetPin interface allows a user to regain the access over the device by setting a new pin. This happens when the user forgets the pin. 
     * It is vital to know here that when PIN lock happens on the device it is optimized to property locked as soon as the incorrect pin provided exceeds 
     *  pin failure 
     *
     * @param ctx Context of an application
     * @param host URL of the server and format should be specify along with the address. e.g. http://address:port/MobotpService
     * @param orgProfile organization profile
     * @param puk Pin unlock Key
     * @param userName Identity of a user
     * @param action . invrite(1):update(2):enroll(3)\n
     * @param newPin New Pin provided by trusted user
     * @return Confirmation result along with 
     * @throws AxiomException exception occur when token is not reachable.
     */
    public String ResetPin(Context ctx, String host, String orgProfile, String puk,String userName, String action, String newPin) throws AxiomException;
    
    /**
     * ChangePin that helps one to do a secure logout i.e. if a user is not going to 
     * use a device for a long period of time then it is imperative to change the pin. 
     * This helps in decoupling the trust relationship between a device token and the 
     * server. For re-acquisition of service a user or administrator has to re-enroll 
     * the device. 
     * 
     *
     * @param serial Valid serial number generated during validate call
     * @param oldPin Old pin
     * @param newPin New pin
     * @return Returns a document id if the passed parameter evaluates to true else throws an exception
     * @throws AxiomException exceptions on both case.
     */
    public String ChangePin(String serial, String oldPin, String newPin) throws AxiomException;
    
    /**
     * This returns the failure patterns or orders to reach on a particular stated value. 
     * Its is invoked when a code confirmation has been entered successfully. The second parameter stands for confirmation code.
     *
     * @param code Confirmation code
     * @return True if requirement is met successfully
     * @throws AxiomException exceptions on both case.
     */
    public boolean ConfirmResetOrChangePin(String code) throws AxiomException;
    
    /**
     * This allows a developer to load information that might be needed for normal enterprise operation
     *
     * @param name key
     * @param value value in bytes format
     * @return debug state
     * @throws AxiomException exceptions on this case.s
     */
    public int setSecureAttribute(String name, byte[] value) throws AxiomException;
    
    /**
     * This allows a developer to retrieve the saved information on the secure store.
     *
     * @param key key
     * @return Return secure attribute of a particular key
     * @throws AxiomException exceptions on this case.
     */
    public byte[] getSecureAttribute(String key) throws AxiomException;
    
    /**
     * This removes the secure attributes based on the key which has been loaded previously i.e. if nothing is loaded then this do return anything useful.
     *
     * @param key key
     * @return return value
     * @throws AxiomException exceptions on this case
     */
    public int removeSecureAttribute(String key) throws AxiomException;
    
    /**
     * This clears up all the secure attribute that has been loaded onto the device. It is an irreversible action and also clears or free-up 
     * the vaulting mechanism and keychain of a device.
     *
     * @return returns a numeric value
     * @throws AxiomException exceptions on this case
     */
    public int removeAllSecureAttribute() throws AxiomException;

    /**
     * This method provides a list of all the loaded and stored keys on the device.
     *
     * @return returns an array of keys
     * @throws AxiomException exceptions on this case.
     */
    public String[] getAllKeys() throws AxiomException;
    
    /**
     * This library checks a version as given to a library. It is made up of:
     * date/month/year:: activation date
     * major version of an application :: code name + sequence number
     * major version of an vault:: code name + version number
     * minor version of an vault:: version number
     * IncrementalVer:: Version of a patch if any
     * counter Rollover:: increment by one whenever pin is locked out count until 7th times else reset the counter. This hints on the failure allowed. 
     * @return returns a string of a version along a pass pattern.
     */
    public String checkVersion();   
    
        
    /**
     * This method returns the decrypted data from a token, based on a securityPin. 
     * There is no restriction on the time taken for an enforcement to fetch the data. 
     * So a caller is advised to see that it does not block the main thread and it is 
     * ideal it to be called from UI thread or render thread 
     *
     * @param password  password of a user
     * @return returns the data
     * @throws AxiomException exceptions when token is not reachable.
     */
       public String EnforceSecurity(String password) throws AxiomException;

    /**
     * This is similar to enforce() method but retrieves data only once. It ensures that attacker will only 
     * get a chance to get at the data because it erases the data from the vault on successful retrieval 
     * @param password password of a user
     * @return returns the data
     * @throws AxiomException exceptions when token is not reachable.
    */
       public String ConsumeSecurity(String password) throws AxiomException;
           
    /**
     * It is simply a sign off API for a user which destroys the super secure information stored from view. 
     * It is advised that a developer calls this function before the user leaves any sensitive screen. 
     * @param serialNumber user serial number
     * @return response message
     * @throws AxiomException exceptions when token is not reachable.
     */
    public int unLoad(String serialNumber) throws AxiomException;

    /**
     * Takes the same server URL, organisation profile, user id and password as unlockToken, but
     * returns an int rather than a String. Callers must therefore check both the returned number
     * and a thrown AxiomException. It also takes a Context, which unLoad does not, although unLoad
     * takes a serial number instead.
     */
    public int load(Context ctx, String serverUrl, String orgProfile, String userId, String password) throws AxiomException;

     /**
     * @param ctx Context of an application
     * @return response message
     * @throws AxiomException exceptions when token is not reachable.
     */    
    public String getDeviceDetails(Context ctx) throws AxiomException;
     
    /**
     * It fetches the geo-location details but to achieve highest accuracy TPE requires to be in a 
     * high precision mode i.e. GPS, Wi-Fi and mobile network (step1). If location's movement happens 
     * more than 50km/hr or 5 times more than the mean value of the last three steps then automatically
     * GPS is invoked and a higher accuracy location is obtained else it hangs on to network location. 
     * @return response message
     * @throws AxiomException exceptions when token is not reachable.
     */
    public String getGeoLocation() throws AxiomException;
    
     /**
     * It fetches the ip address information and its always an ipv4 address. Its is advisable to 
     * call this method in a separate thread so that exception of http exception can be captured 
     * properly 
     *
     * @return Return IP Address
     */
    public String getIPAddress() throws AxiomException;
    
        
    /**
     * It fetches the location information for the given coordinates. Its is advisable to 
     * call this method in a separate thread so that exception of http exception can be captured 
     * properly 
     *
     * @param latitude
     * @param longitude
     * @return Return response Message
     */
    public String getLocationByCoordinate(String latitude,String longitude);
    
    /**
     * It fetches the ip address information and get country details. Its is advisable to 
     * call this method in a separate thread so that exception of http exception can be captured 
     * properly 
     *
     * @param ipaddress
     * @return Return response Message
     */
    public String getLocationByIPAddress(String ipaddress);

    
    /**
     * It allows the user to change the device location by passing its latitude and longitude at runtime defaults value are -1 and 
     * -1
     *
     * @param latitude
     * @param longitude
     */
    public void SetGPSCoordinates(String latitude,String longitude);
    
    /**
     * Once the function is called it assumes that user has been provided with GPS coordinates values e.g. lat and long for x and y axis
     *
     * @return Return response message
     */
    public AxiomLocation GetGPSCoordinates();
    
    /**
     * Show OTP
     *
     * @return Return response message
     */
    public AxiomOTPResponse ShowOTP() throws AxiomException;
    
    /**
     * Show GetOTPPlus
     *
     * @param key String
     * @return Return response message
     */    
    public AxiomOTPResponse GetOTPPlus(String key) throws AxiomException;
    
    /**
     * Shaw ShowSOTP
     *
     * @param otpParams String
     * @return Return response message
     */
    public AxiomOTPResponse ShowSOTP(String[] otpParams) throws AxiomException;
    
    /**
     * ShowSOTP
     *
     * @param key String
     * @param otpParams String
     * @return Return response message
     */    
    public AxiomOTPResponse GetSOTPPlus(String key, String[] otpParams) throws AxiomException;
    
    /**
     * ShowSOTP
     *
     * @param key String
     * @param data String
     * @return Return response message
     */    
    public AxiomPKIResponse GetSignPlus(String key, String data) throws AxiomException;
    
          
    /**
     * ShowSOTP
     *
     * @param key String
     * @param internalIntent String
     * @return Return response message
     */    
    public AxiomPKIResponse GetSignFilePlus(String key, String internalIntent) throws AxiomException;
    
     /**
     * This returns the failure patterns or orders to reach on a particular stated value.
     * Its is invoked when a code confirmation has been entered successfully. The second parameter stands for confirmation code.
     * @param ctx
     * @param serverUrl
     * @param orgProfile
     * @param userId
     * @param password
     * @return Confirmation result along with 
     * @throws AxiomException exception occur when token is not reachable.
     */
    public String unlockToken(Context ctx,String serverUrl, String orgProfile,String userId,String password) throws AxiomException;
    }
