/*
 * Implements the passive-auth API on top of a mobile-trust kick-start object and a PassiveAuthImpl
 * helper. loadSDK stores the context, both licenses and the public key and creates the helpers,
 * and later calls read that stored state. Each public method forwards to a private Inner method.
 * Guarded methods need a non-null context, non-empty licenses and both helpers; otherwise they
 * return result code -1 with "Please load SDK first". createUser, activateUser, login and
 * getJsonData first call loadSDK on the helper with the UBA license, and continue only on result
 * code 0. unLoadSDK clears this state. The static methods set up lifecycle and socket subscribers
 * apart from any instance.
 */
package com.cyreren;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.mobiletrust.face.action.MobilityTrustKickStartImpl;
import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;

import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * All load state lives in instance fields, so each Connector is loaded and unloaded on its own;
 * only the static subscriber methods act outside that state.
 */
public class Connector implements ConnectorInterface {

    /**
     * Log tag, used only when subscribeUniversalListener catches an exception.
     */
    private static String TAG = "Connector";
    /**
     * The constructor creates this. unLoadSDK sets it to null, and the next loadSDK creates it
     * again.
     */
    private PassiveAuthImpl passiveAuthImpl = null;
    /**
     * Set by loadSDK and passed to mKickStart.initialize and confirm in activateUser. The guard
     * requires it non-empty, so a loadSDK call with an empty value still reports success, but
     * later guarded calls answer "Please load SDK first".
     */
    private String mtLicense = null;
    /**
     * Passed to passiveAuthImpl.loadSDK at the start of createUser, activateUser, login and
     * getJsonData; it is also part of the non-empty guard.
     */
    private String ubaLicense = null;
    /**
     * Given to initialize and confirm in activateUser. loadSDK accepts null here, and unLoadSDK
     * leaves it in place until the next loadSDK overwrites it.
     */
    private String mPublicKey = null;
    /**
     * Created by loadSDK only when absent, so repeated loads reuse one instance; its presence is
     * part of the guard.
     */
    private MobilityTrustKickStartImpl mKickStart = null;
    private UtilityImpl mUtility = null;
    /**
     * Context stored by loadSDK for the calls that take none; createUser checks and uses its own
     * context argument instead.
     */
    private Context context = null;

    /**
     * This request is used to initialized the passiveAuth object
     *
     * @param context
     */
    public Connector(Context context) {
        // Only the helper is built here; the guard fields stay null, so guarded calls return -1
        // until loadSDK runs.
        passiveAuthImpl = new PassiveAuthImpl(context);
    }

    /**
     * This request is used to load passive auth SDK
     *
     * @param context
     * @param mtLicense
     * @param ubaLicense
     * @param publicKey
     * @return PassiveAuthResponse
     */
    @Override
    public PassiveAuthResponse loadSDK(Context context, String mtLicense, String ubaLicense, String publicKey) throws PassiveException {
        return loadSDKInner(context, mtLicense, ubaLicense, publicKey);
    }

    /**
     * Only presence is checked: a null context or license throws, but empty strings and a null
     * public key pass. The success reply is built locally; the UBA license is first handed to the
     * helper when a user operation calls passiveAuthImpl.loadSDK. For example, loadSDK(ctx, "",
     * "x", null) returns code 0, yet createUser then returns -1 "Please load SDK first".
     */
    private PassiveAuthResponse loadSDKInner(Context context, String mtLicense, String ubaLicense, String publicKey) throws PassiveException {
        if (context == null || mtLicense == null || ubaLicense == null) {
            throw new PassiveException("Please provide all arguments");
        }
        // Fields are assigned only after the argument check, so a throwing call leaves the earlier
        // state as it was.
        this.context = context;
        this.mtLicense = mtLicense;
        mPublicKey = publicKey;
        this.ubaLicense = ubaLicense;
        if (mKickStart == null) {
            mKickStart = new MobilityTrustKickStartImpl();
        }
        if (mUtility == null) {
            mUtility = new UtilityImpl();
        }
        if (passiveAuthImpl == null) {
            passiveAuthImpl = new PassiveAuthImpl(context);
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResult("Load SDK Successfully");
        passiveAuthResponse.setResultCode(0);
        return passiveAuthResponse;
    }

    /**
     * This request is used to create a user
     *
     * @param context
     * @param userId
     * @param password
     * @param email
     * @return PassiveAuthResponse
     * @throws PassiveException, JSONException
     */
    @Override
    public PassiveAuthResponse createUser(Context context, String userId, String password, String email) throws PassiveException, JSONException {
        return createUserInner(context, userId, password, email);
    }

    /**
     * Arguments are checked before the guard, so blank input throws PassiveException even when
     * nothing is loaded. The guard here tests the context argument, not the stored field.
     */
    private PassiveAuthResponse createUserInner(Context context, String userId, String password, String email) throws PassiveException, JSONException {
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty() || email == null || email.isEmpty()) {
            throw new PassiveException("Please provide all arguments");
        }
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            try {
                // The helper is reloaded with the UBA license on every call; a null reply or a
                // code other than 0 is returned as is, and the user is not created.
                PassiveAuthResponse passiveAuthResponse = passiveAuthImpl.loadSDK(context, ubaLicense);
                if (passiveAuthResponse != null && passiveAuthResponse.getResultCode() == 0) {
                    // userId, password and email are passed by position into the helper's second,
                    // third and fourth parameters.
                    PassiveAuthResponse ppAuthResponse = passiveAuthImpl.createUser(context, userId, password, email);
                    // A null reply becomes a local -1 response, so this branch never returns null.
                    if (ppAuthResponse == null) {
                        ppAuthResponse = new PassiveAuthResponse();
                        ppAuthResponse.setResultCode(-1);
                        ppAuthResponse.setResult("Unable to get response");
                    }
                    return ppAuthResponse;
                }
                return passiveAuthResponse;
            } catch (JSONException ex) {
                ex.printStackTrace();
                // After printing the stack trace, each catch throws a new exception of the same
                // type whose message is the caught exception's toString text; the same pattern
                // repeats in the methods below.
                throw new JSONException(ex.toString());
            } catch (PassiveException ex) {
                ex.printStackTrace();
                throw new PassiveException(ex.toString());
            }
        }
        // Reached when the guard fails, for example after unLoadSDK or when a license was empty.
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to activate your device against unique audit token
     *
     * @param userId
     * @param password
     * @param email
     * @return PassiveAuthResponse
     * @throws AxiomException
     * @throws RequestPermissionException
     * @throws PassiveException
     */
    @Override
    public PassiveAuthResponse activateUser(String userId, String password, String email) throws AxiomException, RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return activateUserInner(userId, password, email);
    }

    private PassiveAuthResponse activateUserInner(String userId, String password, String email) throws AxiomException, JSONException,
            PassiveException, RequestPermissionException, GPSDisableException {
        // Blank arguments throw before the guard is checked, as in createUser.
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty() || email == null || email.isEmpty()) {
            throw new PassiveException("Please provide all arguments");
        }
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            try {
                // The first step is mobile trust; a null or empty result string ends the call with
                // -1 "Initialize mobile trust failed".
                String result = mKickStart.initialize(context, mtLicense, userId, "1234567", password, mPublicKey);
                if (result != null && !result.isEmpty()) {
                    PassiveAuthResponse passiveAuthResponse = passiveAuthImpl.loadSDK(context, ubaLicense);
                    if (passiveAuthResponse != null) {
                        if (passiveAuthResponse.getResultCode() == 0) {
                            // The string returned by initialize goes into the token position of
                            // registerUser.
                            passiveAuthResponse = passiveAuthImpl.registerUser(context, userId, password, result, email);
                            // confirm runs only when registration returns code 0 with non-empty
                            // data; otherwise the registerUser reply is returned unchanged, so
                            // code 0 with empty data comes back without confirming.
                            if (passiveAuthResponse.getResultCode() == 0 && passiveAuthResponse.getData() != null && !passiveAuthResponse.getData().isEmpty()) {
                                // confirm returns an int: 0 gives "User Registered successfully".
                                // Any other value replaces the reply with -1 "Confirm Failed",
                                // which reaches the return below.
                                if (mKickStart.confirm(context, mtLicense, userId, password, passiveAuthResponse.getData(), mPublicKey) == 0) {
                                    passiveAuthResponse = new PassiveAuthResponse();
                                    passiveAuthResponse.setResultCode(0);
                                    passiveAuthResponse.setResult("User Registered successfully");
                                    return passiveAuthResponse;
                                } else {
                                    passiveAuthResponse = new PassiveAuthResponse();
                                    passiveAuthResponse.setResultCode(-1);
                                    passiveAuthResponse.setResult("Confirm Failed");
                                }
                            }
                        }
                        return passiveAuthResponse;
                    } else {
                        // A null reply from loadSDK becomes -1 "Unable to load passive auth".
                        passiveAuthResponse = new PassiveAuthResponse();
                        passiveAuthResponse.setResultCode(-1);
                        passiveAuthResponse.setResult("Unable to load passive auth ");
                        return passiveAuthResponse;
                    }
                } else {
                    PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
                    passiveAuthResponse.setResultCode(-1);
                    passiveAuthResponse.setResult("Initialize mobile trust failed ");
                    return passiveAuthResponse;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                throw new JSONException(ex.toString());
            } catch (RequestPermissionException ex) {
                ex.printStackTrace();
                throw new RequestPermissionException(ex.toString());
            } catch (GPSDisableException ex) {
                ex.printStackTrace();
                throw new GPSDisableException(ex.toString());
            } catch (AxiomException ex) {
                ex.printStackTrace();
                throw new AxiomException(ex.toString());
            } catch (PassiveException ex) {
                ex.printStackTrace();
                throw new PassiveException(ex.toString());
            }
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to verify the user against recorded behaviour
     *
     * @param userId
     * @param password
     * @return PassiveAuthResponse
     * @throws RequestPermissionException
     * @throws GPSDisableException
     * @throws PassiveException
     */
    @Override
    public PassiveAuthResponse login(String userId, String password) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return loginInner(userId, password);
    }

    private PassiveAuthResponse loginInner(String userId, String password) throws JSONException, PassiveException, RequestPermissionException, GPSDisableException {
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
            throw new PassiveException("Please provide all arguments");
        }
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            try {
                // This follows the same reload-then-call shape as createUser, but uses the stored
                // context and verifyAgainstBehaviour.
                PassiveAuthResponse passiveAuthResponse = passiveAuthImpl.loadSDK(context, ubaLicense);
                if (passiveAuthResponse != null && passiveAuthResponse.getResultCode() == 0) {
                    PassiveAuthResponse ppAuthResponse = passiveAuthImpl.verifyAgainstBehaviour(context, userId, password);
                    if (ppAuthResponse == null) {
                        ppAuthResponse = new PassiveAuthResponse();
                        ppAuthResponse.setResultCode(-1);
                        ppAuthResponse.setResult("Unable to get response");
                    }
                    return ppAuthResponse;
                }
                return passiveAuthResponse;
            } catch (JSONException ex) {
                ex.printStackTrace();
                throw new JSONException(ex.toString());
            } catch (RequestPermissionException ex) {
                ex.printStackTrace();
                throw new RequestPermissionException(ex.toString());
            } catch (GPSDisableException ex) {
                ex.printStackTrace();
                throw new GPSDisableException(ex.toString());
            } catch (PassiveException ex) {
                ex.printStackTrace();
                throw new PassiveException(ex.toString());
            }
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to get json data
     *
     * @param userId
     * @param password
     * @return PassiveAuthResponse
     * @throws RequestPermissionException
     * @throws GPSDisableException
     * @throws PassiveException
     * @throws JSONException
     */
    @Override
    public PassiveAuthResponse getJsonData(String userId, String password) throws RequestPermissionException, GPSDisableException,
            PassiveException, JSONException {
        return getJsonDataInner(userId, password);
    }

    private PassiveAuthResponse getJsonDataInner(String userId, String password) throws JSONException, PassiveException, RequestPermissionException, GPSDisableException {
        if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
            throw new PassiveException("Please provide all arguments");
        }
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            try {
                PassiveAuthResponse passiveAuthResponse = passiveAuthImpl.loadSDK(context, ubaLicense);
                if (passiveAuthResponse != null && passiveAuthResponse.getResultCode() == 0) {
                    // This follows the same shape as login; the helper's getJsonData reply is
                    // returned, or -1 "Unable to get response" if it is null.
                    PassiveAuthResponse ppAuthResponse = passiveAuthImpl.getJsonData(context, userId, password);
                    if (ppAuthResponse == null) {
                        ppAuthResponse = new PassiveAuthResponse();
                        ppAuthResponse.setResultCode(-1);
                        ppAuthResponse.setResult("Unable to get response");
                    }
                    return ppAuthResponse;
                }
                return passiveAuthResponse;
            } catch (JSONException ex) {
                ex.printStackTrace();
                throw new JSONException(ex.toString());
            } catch (RequestPermissionException ex) {
                ex.printStackTrace();
                throw new RequestPermissionException(ex.toString());
            } catch (GPSDisableException ex) {
                ex.printStackTrace();
                throw new GPSDisableException(ex.toString());
            } catch (PassiveException ex) {
                ex.printStackTrace();
                throw new PassiveException(ex.toString());
            }
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to enable logging
     *
     * @param logging
     */
    @Override
    public void enableLogging(boolean logging) {
        enableLoggingInner(logging);
    }

    private void enableLoggingInner(boolean logging) {
        // There is no guard, so logging can be switched on right after construction, before
        // loadSDK.
        passiveAuthImpl.enableLogging(logging);
    }

    /**
     * This request is used to get logs
     *
     * @return PassiveAuthResponse
     * @throws PassiveException
     */
    @Override
    public PassiveAuthResponse getLogs() throws PassiveException {
        return getLogsInner();
    }

    private PassiveAuthResponse getLogsInner() throws PassiveException {
        // Unlike the user operations, this does not reload the helper first. The rethrow keeps
        // only getMessage, not toString as elsewhere.
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            try {
                return passiveAuthImpl.getLogs(context);
            } catch (PassiveException ex) {
                ex.printStackTrace();
                throw new PassiveException(ex.getMessage());
            }
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to send logs
     *
     * @param logs
     * @return PassiveAuthResponse
     * @throws PassiveException
     * @throws JSONException
     */
    @Override
    public PassiveAuthResponse sendLogs(String logs) throws PassiveException, JSONException {
        return sendLogsInner(logs);
    }

    private PassiveAuthResponse sendLogsInner(String logs) throws JSONException, PassiveException {
        // The guard is checked before the argument: when nothing is loaded, sendLogs("") returns
        // -1 "Please load SDK first" instead of throwing.
        if (context != null && mtLicense != null && !mtLicense.isEmpty() &&
                ubaLicense != null && !ubaLicense.isEmpty() && mKickStart != null && passiveAuthImpl != null) {
            if (logs == null || logs.isEmpty()) {
                throw new PassiveException("Please provide all arguments");
            }
            return passiveAuthImpl.sendLogs(context, logs);
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(-1);
        passiveAuthResponse.setResult("Please load SDK first");
        return passiveAuthResponse;
    }

    /**
     * This request is used to get license
     *
     * @param context
     * @param licenseKey
     * @return PassiveAuthResponse
     * @throws PassiveException
     * @throws JSONException
     */
    @Override
    public PassiveAuthResponse getLicense(Context context, String licenseKey) throws PassiveException, JSONException {
        // Builds a fresh PassiveAuthImpl from the given context, so it works without loadSDK and
        // after unLoadSDK, and unloads it after, releasing what it registered on the context.
        PassiveAuthImpl licenseImpl = new PassiveAuthImpl(context);
        try {
            return licenseImpl.getLicense(context, licenseKey);
        } finally {
            licenseImpl.unload();
        }
    }

    /**
     * This request is used to get SDK version
     *
     * @return PassiveAuthResponse
     */
    @Override
    public PassiveAuthResponse getSDKVersion() {
        // The reply is built locally, so it needs no load and always carries code 0 and "Version
        // name: 1".
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(0);
        passiveAuthResponse.setResult("Version name: " + "1");
        return passiveAuthResponse;
    }

    /**
     * This request is used to unload SDK
     *
     * @return PassiveAuthResponse
     */
    @Override
    public PassiveAuthResponse unLoadSDK() {
        // A second unLoadSDK finds the helper null, skips unload and still reports success.
        if (passiveAuthImpl != null) {
            passiveAuthImpl.unload();
        }
        // Guarded operations answer "Please load SDK first" until the next loadSDK.
        passiveAuthImpl = null;
        mUtility = null;
        mKickStart = null;
        context = null;
        mtLicense = null;
        ubaLicense = null;
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(0);
        passiveAuthResponse.setResult("Unload SDK Successfully");
        return passiveAuthResponse;
    }

    /**
     * Static, so it needs no loaded instance. It registers an ActivityLifecycleHandler on the
     * application, then looks up SubscriberHandler.bindUI(String) by reflection and registers a
     * new handler with it. Any exception from the lookup or registration is only logged, and the
     * reply is still code 0 "Subscribed"; only a null application gives -1.
     */
    public static PassiveAuthResponse subscribeUniversalListener(Application context) {
        if (context != null) {
            context.registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(context));
            try {
                Method bindUIMethod = SubscriberHandler.class.getMethod("bindUI", new Class[]{String.class});
                registerSubscriber(new SubscriberHandler(), bindUIMethod);
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.getMessage());
            }
            PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
            passiveAuthResponse.setResultCode(0);
            passiveAuthResponse.setResult("Subscribed");
            return passiveAuthResponse;
        } else {
            PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Application class is null");
            return passiveAuthResponse;
        }
    }

    /**
     * Hands the target object and method to ConnectSocket; subscribeUniversalListener passes a
     * SubscriberHandler with its bindUI method.
     */
    public static void registerSubscriber(Object obj, Method subscriberMethod) {
        ConnectSocket.registerSubscriberInner(obj, subscriberMethod);
    }

    /**
     * Disconnects through ConnectSocket without touching any Connector instance state.
     */
    public static void deRegisterSubscriber() {
        ConnectSocket.disConnectSocket();
    }


}
