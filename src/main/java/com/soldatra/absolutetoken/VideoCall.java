/*
 * Shows an incoming video-call request over the lock screen, built from a JSON notification
 * payload in the launching intent, and lets the user approve or reject it. Rejecting posts a
 * reject request to the backend, and success closes the screen. Approving loads the local vault
 * with credentials stored per user and app, makes an OTP pair and posts it to an approval
 * endpoint. After approval, the meeting SDK joins the call if camera, audio and location
 * permissions are held; otherwise they are requested first. A backend result code of -21 makes the
 * code fetch and save a new JWT, then repeat the same request.
 */
package com.soldatra.absolutetoken;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI;
import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor;
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse;
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider;
import com.soldatra.absolutetoken.utils.Constants;
import com.soldatra.absolutetoken.utils.GlideApp;
import com.soldatra.absolutetoken.utils.NotificationData;
import com.soldatra.absolutetoken.views.SuccessFailedActivity;
import com.soldatra.vconnectmachine.Connector;
import com.soldatra.vconnectmachine.WebrtcSdkResponseCallback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse;
import com.solvetia.mobiletrust.face.action.MobilityTrustVaultImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the whole approve/reject flow; notificationData, deviceId and the
 * preference-stored JWT are the state shared by every request method below.
 */
public class VideoCall extends AppCompatActivity {
    TextView txtApproveTransChallengeCode,txtApproveTransUserId,txtApproveTransMessage,textView34;
    Button txtApproveTransLeftItsNotMe,swipeForApproveTrans;
    ImageView imgApproveTrans;
    NotificationData notificationData;
    PreferenceProvider preferenceProvider;
    /**
     * Kept so anonymous listeners and Retrofit callbacks can pass this activity as a Context to
     * permission checks and the network interceptor.
     */
    Activity mAcivity;
    /**
     * Request code that ties the pre-Q device-credential screen to its result in onActivityResult.
     */
    private int REQUEST_CODE_LOCALL_AUTH = 100;

    /**
     * deviceId is read once in onCreate and sent with both the approve and the reject request;
     * roomId is filled only after a successful approval.
     */
    String roomId, deviceId;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);


        Window wind = this.getWindow();

        // These flags let the call screen appear over the keyguard, dismiss it, and turn the
        // display on and keep it on, so an incoming request is visible on a sleeping, locked
        // device.
        wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAcivity = VideoCall.this;

        imgApproveTrans=findViewById(R.id.imgApproveTrans);
        txtApproveTransChallengeCode =findViewById(R.id.txtApproveTransChallengeCode);
        txtApproveTransUserId =findViewById(R.id.txtApproveTransUserId);
        textView34 =findViewById(R.id.textView34);
        txtApproveTransMessage =findViewById(R.id.txtApproveTransMessage);

        txtApproveTransLeftItsNotMe =findViewById(R.id.txtApproveTransLeftItsNotMe);
        swipeForApproveTrans =findViewById(R.id.swipeForApproveTrans);

        progressBar = findViewById(R.id.progressBar);
        preferenceProvider=new PreferenceProvider(this);

        // The launching intent must carry the notification JSON under this key; it is parsed once
        // here, and every later step reads its user, app, transaction and meeting fields from
        // notificationData.
        String data = getIntent().getExtras().getString(getString(R.string.key_notification_details));
        notificationData=new Gson().fromJson(data,NotificationData.class);

        // Caching on disk and in memory is skipped, so the app image is fetched again on each
        // launch; the bundled logo shows until the load finishes or if it fails.
        GlideApp.with(this)
                .load(notificationData.getMAppUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.img_app_logo))
                .into(imgApproveTrans);

        txtApproveTransUserId.setText(notificationData.getMUserId());
        // The expiry time is read as milliseconds and shown as day/short month/year with a 12-hour
        // clock and AM/PM marker; if formatting throws, getDate returns an empty string and only
        // the prefix text is shown.
        txtApproveTransChallengeCode.setText("Expired On "+ getDate(notificationData.getMExpTimeVC(),"dd/MMM/yyyy hh:mm:ss aa"));
        textView34.setText(notificationData.getMTitle());
        txtApproveTransMessage.setText(notificationData.getMMsg());

        // Reject button handler.
        txtApproveTransLeftItsNotMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Closing system dialogs and stopping CallNotificationService comes first; any
                    // exception there is swallowed so the reject request below is still sent.
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    stopService(new Intent(getBaseContext(),CallNotificationService.class));
                } catch (Exception e) {
                }
                denyVideoCallRequest();
            }
        });

        // If ANDROID_ID is null, the literal "NA" is sent to the backend instead.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null)
        {
            deviceId="NA";
        }
        // Approve button handler; it does the same dialog and service cleanup as reject, then
        // starts OTP generation on the UI thread.
        swipeForApproveTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);
                    stopService(new Intent(getBaseContext(),CallNotificationService.class));
                } catch (Exception e) {
                }
                generateOTP(notificationData.getMUserId(),notificationData.getMAppId());
            }
        });



        // When the launching intent sets isDirect, approval starts without a tap; this must come
        // after both click listeners are set, or performClick would find no listener.
        boolean isDirect= getIntent().getBooleanExtra("isDirect",false);

        /**
         * Perform button click
         */
        if(isDirect)
        {
            // Called from onCreate on the main thread, runOnUiThread runs the click at once rather
            // than later.
            runOnUiThread(() -> {
                swipeForApproveTrans.performClick();
            });

        }

    }


    /**
     * Routes an OTP result by array length: one element is an error message for the failure
     * screen, and two elements are the OTP and OTP-plus values for the approval request. Any other
     * length only hides the progress bar.
     */
    private void onPostExecute(String[] data) {
        progressBar.setVisibility(View.GONE);
        if (data.length == 1) {
            showMTFailedScreen(data[0]);
        }else if (data.length == 2) {
            confirmJoinCall(data[0], data[1]);
        }
    }

    /**
     * Builds the credential key as identifier + "_" + appid (for user "u42" and app "7", the key
     * is "u42_7"). The license, public key and PIN are all looked up under this one key, so they
     * must have been saved under the same pair.
     */
    private void generateOTP(String identifier, String appid) {
        String license_key = preferenceProvider.getMTLicense(identifier+"_"+appid);
        String public_key = preferenceProvider.getMTPublicKey(identifier+"_"+appid);

        // An empty user id, or a missing or empty license, stops before the vault is touched and
        // reports the empty-user message.
        if (identifier.isEmpty() || license_key == null || license_key.isEmpty()) {
            onPostExecute(new String[]{getString(R.string.user_name_is_empty)});
            return;
        }
        try {
            MobilityTrustVaultImpl mobilityTrustVaultImpl = new MobilityTrustVaultImpl();

            UtilityImpl ui = new UtilityImpl();
            ui.SetContext(getApplicationContext());

            // A load result of 0 means the vault opened; any other value goes to the load-failure
            // message.
            int result = mobilityTrustVaultImpl.load(getApplicationContext(), license_key, identifier,
                    preferenceProvider.getMTPin(identifier+"_"+appid), public_key);

            if (result == 0) {
                // The static OTP time on the vault class is set to the current time just before
                // GetOTPPlus, so it is shared by all vault instances and is only current for this
                // call.
                MobilityTrustVaultImpl.systemTimeforOtp = new Date().getTime();
                AxiomOTPResponse otpResponse = mobilityTrustVaultImpl.GetOTPPlus(null);
                // A null response or an empty OTP is reported as an OTP failure; otherwise both
                // values are passed on.
                if (otpResponse == null || otpResponse.otp.isEmpty()) {
                    onPostExecute(new String[]{getString(R.string.otp_sending_fails)});
                } else {
                    onPostExecute(new String[]{otpResponse.otp, otpResponse.otpplus});
                }
            } else {
                onPostExecute(new String[]{getString(R.string.mt_load_fails)});
            }
        } catch (AxiomException e) {
            // Both catch branches turn the exception's toString into the failure-screen message.
            onPostExecute(new String[]{e.toString()});
        } catch (Exception e) {
            onPostExecute(new String[]{e.toString()});
        }
    }

    /**
     * Asks for the device lock or biometrics only when the keyguard is secure; with no secure lock
     * the method does nothing. From Q onward it uses BiometricPrompt with device-credential
     * fallback; on older versions it starts the confirm-credential screen, whose result is handled
     * in onActivityResult.
     */
    private void localAuthentication() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this).
                        setTitle(getString(R.string.do_authentication)).setDescription(getString(R.string.do_authentication_message))
                        .setDeviceCredentialAllowed(true)
                        .build();

                CancellationSignal cancellationSignal = new CancellationSignal();
                // The cancel listener is empty, so cancelling the signal triggers no extra work
                // here.
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                biometricPrompt.authenticate(cancellationSignal, getMainExecutor(),new BiometricPrompt.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);

                        // Any authentication error, including the user dismissing the prompt,
                        // closes the activity and then ends the whole process.
                        finish();
                        System.exit(0);

                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        super.onAuthenticationHelp(helpCode, helpString);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();

                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
                        super.onAuthenticationSucceeded(authResult);

                    }
                });


            } else {
                Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.do_authentication), getString(R.string.do_authentication_message));
                // createConfirmDeviceCredentialIntent can return null, so the screen is launched
                // only when an intent was built.
                if (authIntent != null) {
                    startActivityForResult(authIntent, REQUEST_CODE_LOCALL_AUTH);
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // For the credential request, RESULT_OK leaves the screen open and any other result closes
        // it; other request codes pass straight to super.
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            if (resultCode == RESULT_OK) {

                // authenticated, nothing to do

            } else {
                // authentication failed or cancelled
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the shared result screen in failure mode with the given text; this activity is not
     * finished, so it stays beneath the result screen.
     */
    private void showMTFailedScreen(String resultDescription) {
        Intent intent = new Intent(VideoCall.this, SuccessFailedActivity.class);
        intent.putExtra(getString(R.string.view_type), "flagFailed");
        intent.putExtra(getString(R.string.error_message),resultDescription);
        startActivity(intent);
    }

    /**
     * Opens the result screen with the "vcDENY" view type; resultDescription is not added to the
     * intent.
     */
    private void showMTSuccessScreen(String resultDescription) {

        Intent intent = new Intent(VideoCall.this, SuccessFailedActivity.class);
        intent.putExtra(getString(R.string.view_type), "vcDENY");
        startActivity(intent);
    }

    /**
     * Runs the same vault and OTP steps as generateOTP, but does the vault work in doInBackground
     * and routes the result on the UI thread, showing the progress bar while it runs.
     */
    private class MyAsync extends AsyncTask<Void, Integer, String[]> {

        String userId, appId;

        MyAsync(String userId, String appId) {
            this.userId = userId;
            this.appId = appId;
        }


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // Same userId + "_" + appId key as generateOTP, so both paths read the same stored
            // credentials.
            String license_key = preferenceProvider.getMTLicense(userId+"_"+appId);
            String public_key = preferenceProvider.getMTPublicKey(userId+"_"+appId);

            if (userId.isEmpty() || license_key.isEmpty()) {
                return new String[]{getString(R.string.user_name_is_empty)};
            }
            try {
                MobilityTrustVaultImpl mobilityTrustVaultImpl = new MobilityTrustVaultImpl();

                UtilityImpl ui = new UtilityImpl();
                ui.SetContext(getApplicationContext());
                int result = mobilityTrustVaultImpl.load(getApplicationContext(), license_key, userId,
                        preferenceProvider.getMTPin(userId+"_"+appId), public_key);

                if (result == 0) {
                    MobilityTrustVaultImpl.systemTimeforOtp = new Date().getTime();
                    AxiomOTPResponse otpResponse = mobilityTrustVaultImpl.GetOTPPlus(null);
                    if (otpResponse == null || otpResponse.otp.isEmpty()) {
                        return new String[]{getString(R.string.otp_sending_fails)};
                    } else {
                        return new String[]{otpResponse.otp, otpResponse.otpplus};
                    }
                } else {
                    return new String[]{getString(R.string.mt_load_fails)};
                }
            } catch (AxiomException e) {
                return new String[]{e.toString()};
            } catch (Exception e) {
                return new String[]{e.toString()};
            }

        }

        @Override
        protected void onPostExecute(String[] data) {
            progressBar.setVisibility(View.GONE);
            // Same length rule as the outer onPostExecute: one element is an error and two are the
            // OTP pair.
            if (data.length == 1) {
                showMTFailedScreen(data[0]);
            } else if (data.length == 2) {
                confirmJoinCall(data[0], data[1]);
            }
        }
    }

    /**
     * Sends the reject request with the stored JWT, user id, transaction id, device id and app id.
     * A success result finishes the activity, and -21 refreshes the JWT and calls this method
     * again through getJwt(String).
     */
    private void denyVideoCallRequest() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
        String auth = preferenceProvider.getJWTToken();
        AbsoluteTokenAPI absoluteTokenAPI= AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mAcivity),preferenceProvider);
        Call<AbsoluteResponse> call=absoluteTokenAPI.itsNotMeCall(auth,notificationData.getMUserId(),notificationData.getMTransactionId(),deviceId,notificationData.getMAppId());
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {

                // A missing body (for example, on an HTTP error status) shows the status code on
                // the failure screen.
                if(response.body()==null){
                    showMTFailedScreen("Error Code: "+response.code());
                }else if(response.body().getResultCode()==-21){
                    getJwt(notificationData.getMUserId());
                }else if(response.body().getResultCode()==Constants.RESULT_CODE_SUCCESS){
                    finish();
                }else {
                    showMTFailedScreen(response.body().getResultMessage()+"");
                }
                // The progress bar is hidden after every branch; on the -21 path the retry shows
                // it again when it starts.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });

            }

            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
                // Network or conversion failures show the throwable's message on the failure
                // screen.
                showMTFailedScreen(t.getMessage());
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * Joins the meeting only when the GPS provider is on; otherwise it shows a message telling the
     * user to turn it on. Connector loads the SDK from the meeting URL, then joins with the
     * notification's auth token and app URL. A non-zero callback code shows its message, and code
     * 0 needs no action here.
     */
    public void start() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showMTFailedScreen("GPS is Disabled. Please Turn On GPS and Try Again!!!");
        }else {
            try {
                Connector connector=new Connector(this);
               if(connector.loadSdk(notificationData.getMMeetUrl()))
               {
                   connector.joinMeeting(notificationData.getMAuthToken(), notificationData.getMAppUrl(), new WebrtcSdkResponseCallback() {
                       @Override
                       public void response(int rc, String message, JSONObject data) {
                           if (rc != 0) {
                               showMTFailedScreen(message);
                           }
                       }
                   });

               }else {
                   showMTFailedScreen("VConnect load sdk failed");
               }
            } catch (Exception e) {
                showMTFailedScreen(e.getMessage());
            }

        }
    }

    /**
     * Fetches a new JWT for the user and saves it to preferences, then repeats confirmJoinCall
     * with the same OTP pair. It is used when the approval call returned -21.
     */
    public void getJwt(String userName,String otp,String otpPlus){
        AbsoluteTokenAPI absoluteTokenAPI= AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mAcivity),preferenceProvider);
        Call<AbsoluteResponse> call=absoluteTokenAPI.getJWTTokenCall(userName);
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {
                if(response.body()==null){
                    showMTFailedScreen("Error Code: "+response.code());
                }else if(response.body().getResultCode()==Constants.RESULT_CODE_SUCCESS){
                    // The token is saved before the retry because confirmJoinCall reads the JWT
                    // from preferences, not from a parameter.
                    String token= response.body().getResultData();
                    preferenceProvider.saveJWTToken(token);
                    confirmJoinCall(otp,otpPlus);
                }else {
                    showMTFailedScreen(response.body().getResultMessage()+"");
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }

            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
                showMTFailedScreen(t.getMessage());
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * Same JWT refresh as the three-argument overload, but after saving the token it retries
     * denyVideoCallRequest instead of the approval.
     */
    public void getJwt(String userName){
        AbsoluteTokenAPI absoluteTokenAPI= AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mAcivity),preferenceProvider);
        Call<AbsoluteResponse> call=absoluteTokenAPI.getJWTTokenCall(userName);
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {
                if(response.body()==null){
                    showMTFailedScreen("Error Code: "+response.code());
                }else if(response.body().getResultCode()==Constants.RESULT_CODE_SUCCESS){
                    String token= response.body().getResultData();
                    preferenceProvider.saveJWTToken(token);
                    denyVideoCallRequest();
                }else {
                    showMTFailedScreen(response.body().getResultMessage()+"");
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }

            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
                showMTFailedScreen(t.getMessage());
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * Posts the approval with the stored JWT, the notification's user, transaction and app ids,
     * the device id and the OTP pair. On -21 it refreshes the JWT and retries with the same OTP
     * pair; on success it moves on to joining the call.
     */
    private void confirmJoinCall(String otp, String otpplus) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });
        String auth = preferenceProvider.getJWTToken();
        AbsoluteTokenAPI absoluteTokenAPI= AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(VideoCall.this),preferenceProvider);
        Call<AbsoluteResponse> call=absoluteTokenAPI.approvePushRequestCall(auth,notificationData.getMUserId(),notificationData.getMTransactionId(),deviceId,otp,otpplus,notificationData.getMAppId());
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {

                if(response.body()==null){
                    showMTFailedScreen("Error Code: "+response.code());
                }else if(response.body().getResultCode()==-21){
                    getJwt(notificationData.getMUserId(),otp,otpplus);
                }else if(response.body().getResultCode()==Constants.RESULT_CODE_SUCCESS){
                    roomId=notificationData.getMMeetUrl();
                    // roomId is the text after the last "/" of the meeting URL: "a/b/room7" gives
                    // "room7", and a URL with no "/" gives the whole string, because lastIndexOf
                    // returns -1.
                    roomId=roomId.substring(roomId.lastIndexOf("/")+1,roomId.length());

                    // All four permissions must already be granted to join at once. Otherwise they
                    // are requested with code 1 in the order CAMERA, RECORD_AUDIO, FINE, COARSE,
                    // and start() runs from onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(mAcivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mAcivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mAcivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(mAcivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        start();

                    } else {
                        ActivityCompat.requestPermissions(mAcivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }

                }else {
                    showMTFailedScreen(response.body().getResultMessage()+"");
                }
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);

                });

            }

            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
                showMTFailedScreen(t.getMessage());
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                });

            }
        });

    }

    /**
     * Formats a millisecond timestamp with the given SimpleDateFormat pattern, in the default
     * locale and time zone. Any exception, such as an invalid pattern, yields an empty string
     * instead of propagating.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Joins only for request code 1 with exactly four results, all granted, matching the four
        // permissions asked for in confirmJoinCall. Any denial shows a toast and leaves the screen
        // open without joining.
        if ((requestCode == 1) && (grantResults.length == 4) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[2] == PackageManager.PERMISSION_GRANTED) && (grantResults[3] == PackageManager.PERMISSION_GRANTED)) {
            start();
        } else {
            Toast.makeText(getBaseContext(), "Permissions not granted", Toast.LENGTH_LONG).show();
        }
    }
}
