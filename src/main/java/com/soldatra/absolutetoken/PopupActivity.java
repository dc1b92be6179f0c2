/*
 * Shows a prompt decoded from JSON in the launching intent, lets the user answer it, and sends
 * that answer to the server. An answer is an OK tap, a tap on one of several generated option
 * buttons, or typed text. Each click stores the answer in mResponse and starts MyAsync, which
 * loads the user's stored license into the vault off the UI thread and produces an OTP and
 * OTP-plus. submit then posts the answer with that pair and the stored JWT; a -21 result goes
 * through getJwt, which saves a new token and calls submit again. When preferences ask for local
 * authentication, a device lock check runs at creation and a failed check ends the process.
 */
package com.soldatra.absolutetoken;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI;
import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor;
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse;
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider;
import com.soldatra.absolutetoken.utils.Constants;
import com.soldatra.absolutetoken.utils.GlideApp;
import com.soldatra.absolutetoken.utils.NotificationData;
import com.soldatra.absolutetoken.views.SuccessFailedActivity;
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

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupActivity extends AppCompatActivity {

    /**
     * Context handed to the network interceptor in getJwt; it is the same object as this activity.
     */
    Activity mAcivity;
    ImageView imgApproveTrans;
    TextView txtApproveTransChallengeCode, txtApproveTransUserId, textView34, txtApproveTransMessage;
    EditText etUserInput;
    Button btnOk;
    LinearLayout llCustom;
    ProgressBar progressBar;
    PreferenceProvider preferenceProvider;
    NotificationData notificationData;
    /**
     * mResponse holds the user's answer. A click must set it before MyAsync starts, because submit
     * reads it only at send time, possibly after a JWT refresh.
     */
    String deviceId, mResponse = "";

    /**
     * Must match the check in onActivityResult so the confirm-credential result is recognised.
     */
    private int REQUEST_CODE_LOCALL_AUTH = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        mAcivity = PopupActivity.this;

        imgApproveTrans = findViewById(R.id.imgApproveTrans);
        txtApproveTransChallengeCode = findViewById(R.id.txtApproveTransChallengeCode);
        txtApproveTransUserId = findViewById(R.id.txtApproveTransUserId);
        textView34 = findViewById(R.id.textView34);
        txtApproveTransMessage = findViewById(R.id.txtApproveTransMessage);
        etUserInput = findViewById(R.id.etInput);
        btnOk = findViewById(R.id.btnOk);
        llCustom = findViewById(R.id.llLayout);
        progressBar = findViewById(R.id.progressBar);

        preferenceProvider = new PreferenceProvider(this);
        // Every later step reads notificationData, so the activity relies on this JSON extra being
        // present in the launching intent.
        notificationData = (new Gson()).fromJson(getIntent().getExtras().getString(getString(R.string.key_notification_details)), NotificationData.class);


        GlideApp.with(this)
                .load(notificationData.getMAppUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true) // always fetch the app logo fresh, bypassing both caches
                        .placeholder(R.drawable.img_app_logo))
                .into(imgApproveTrans);

        txtApproveTransUserId.setText(notificationData.getMUserId());

        // The expiry value is taken as epoch milliseconds; if formatting fails, getDate returns an
        // empty string and the label reads just "Expired On ".
        txtApproveTransChallengeCode.setText("Expired On " + getDate(notificationData.getMExpTimeVC(), "dd/MMM/yyyy hh:mm:ss aa"));

        textView34.setText(notificationData.getMTitle());

        txtApproveTransMessage.setText(notificationData.getMMsg());


        // ANDROID_ID is sent with every answer in submit; "NA" stands in when the platform returns
        // null.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "NA";
        }

        // The notification type picks the answer mode: 1 shows OK to dismiss, 2 builds one button
        // per option, and 3 relabels the OK button SUBMIT so its click takes the typed-input
        // branch.
        if (notificationData.getMType() == 1) {//oK
            btnOk.setVisibility(View.VISIBLE);
        } else if (notificationData.getMType() == 2) {
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ll.setLayoutParams(layoutParams); // Set Layout Params
            ll.setOrientation(LinearLayout.VERTICAL); // Set Linear Layout Vertical


            // Each entry of the options JSON array becomes a full-width, 120px-high button. A
            // JSONException on one entry skips only that option, and the loop goes on.
            for (int i = 0; i < notificationData.getMOptions().length(); i++) {
                try {
                    String d = notificationData.getMOptions().get(i) + "";

                    final Button btnOptions = new Button(this); // Create btn in width = MATCH_PARENT and height = 120px
                    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
                    btnParam.setMargins(0, 16, 0, 16);
                    btnOptions.setLayoutParams(btnParam); // Set Layout Params
                    btnOptions.setText(d + ""); // Set option text
                    btnOptions.setTextSize(16f); // Set Size Text 16sp

                    // The fallback loads the same drawable through ContextCompat if setting it as
                    // a resource throws.
                    try {
                        btnOptions.setBackgroundResource(R.drawable.border_primary_button);
                    } catch (Exception ex) {
                        btnOptions.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.border_primary_button));
                    }

                    btnOptions.setId(i + 1); // Set Id to i + 1 so first Button id is 1
                    btnOptions.setGravity(Gravity.CENTER); // Set gravity center
                    btnOptions.setTextColor(Color.parseColor("#ffffff")); // Set Color Text white
                    btnOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option's visible text is what gets submitted as the answer.
                            mResponse = btnOptions.getText().toString();
                            new MyAsync(notificationData.getMUserId(), notificationData.getMAppId()).execute();

                        }
                    });
                    ll.addView(btnOptions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The column of option buttons is attached once, after all options are built.
            llCustom.addView(ll);
        } else if (notificationData.getMType() == 3) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setText("SUBMIT");
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label decides the action. A label reading "ok" in any case only closes the
                // popup and sends nothing; any other label, such as SUBMIT for type 3, submits the
                // typed input.
                if (btnOk.getText().toString().toLowerCase().equals("ok")) {
                    finish();
                } else {

                    // Blank or whitespace-only input is refused with a toast. Otherwise the
                    // untrimmed text becomes the answer.
                    if (etUserInput.getText().toString().trim().equals("")) {
                        runOnUiThread(() -> Toast.makeText(PopupActivity.this, "Please enter input first", Toast.LENGTH_LONG).show());
                    } else {
                        mResponse = etUserInput.getText().toString();
                        new MyAsync(notificationData.getMUserId(), notificationData.getMAppId()).execute();
                    }

                }
            }
        });

        // This local variable shadows the field. It is used only for this check; everything else
        // keeps using the field.
        PreferenceProvider preferenceProvider = new PreferenceProvider(this);
        // The check runs after the UI is built and the listeners are set, so the prompt appears
        // over a ready screen.
        if (preferenceProvider.hasLocalAuthentication()) {
            localAuthentication();
        }
    }

    /**
     * Runs only when the device has a secure lock screen; without one, no check happens. API 29
     * and above use BiometricPrompt, which also accepts the device PIN, pattern or password. Older
     * versions launch the confirm-credential screen, and onActivityResult handles its result.
     */
    private void localAuthentication() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this)
                        .setTitle(getString(R.string.do_authentication))
                        .setDescription(getString(R.string.do_authentication_message))
                        .setDeviceCredentialAllowed(true)
                        .build();

                // authenticate requires a CancellationSignal; its listener does nothing, and
                // nothing in this class calls cancel on it.
                CancellationSignal cancellationSignal = new CancellationSignal();
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });

                biometricPrompt.authenticate(cancellationSignal, getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        // Any error, including the user dismissing the prompt, closes the popup
                        // and exits the process, so no answer can be given without passing the
                        // check.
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
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        // Success adds nothing: the already-built popup simply becomes usable.
                        super.onAuthenticationSucceeded(result);
                    }
                });
            } else {
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.do_authentication), getString(R.string.do_authentication_message));
                // With a null intent no check runs and the popup stays usable.
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_CODE_LOCALL_AUTH);
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOCALL_AUTH) {
            // Any result other than RESULT_OK, such as backing out of the credential screen,
            // closes the popup and exits the process.
            if (resultCode != Activity.RESULT_OK) {
                finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the shared result screen in failure mode with the message. It does not finish this
     * activity, so the popup is still there when the user returns and can be answered again.
     */
    private void showMTFailedScreen(String err) {
        Intent i = new Intent(this, SuccessFailedActivity.class);
        i.putExtra(getString(R.string.view_type), "flagFailed");
        i.putExtra(getString(R.string.error_message), err);
        startActivity(i);
    }

    /**
     * The argument is ignored; only the view-type extra tells SuccessFailedActivity what to show.
     * This popup is finished after the result screen is started.
     */
    private void showMTSuccessScreen(String err) {
        Intent i = new Intent(this, SuccessFailedActivity.class);
        i.putExtra(getString(R.string.view_type), "poDENY");
        startActivity(i);
        finish();
    }

    /**
     * getJwt is called from submit when the server returns -21. On success it stores the new token
     * with saveJWTToken and calls submit again with the same OTP pair. A null body or a
     * non-success code goes to the failure screen instead.
     */
    public void getJwt(String userid, String otp, String otpplus) {
        AbsoluteTokenAPI api = AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mAcivity), preferenceProvider);
        Call<AbsoluteResponse> req = api.getJWTTokenCall(userid);
        req.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {

                if (response.body() == null) {
                    showMTFailedScreen("Error Code: " + response.code());
                } else if (response.body().getResultCode() == Constants.RESULT_CODE_SUCCESS) {
                    String jwt = response.body().getResultData();
                    preferenceProvider.saveJWTToken(jwt);
                    // submit reads the token back from preferences, so saving it first is what
                    // makes the retry carry the new JWT.
                    submit(otp, otpplus);

                } else {
                    showMTFailedScreen("" + response.body().getResultMessage());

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
     * Posts the answer in mResponse together with the OTP pair, the stored JWT, the user,
     * transaction, app and device ids. The result code picks the outcome: -21 refreshes the token
     * and retries, success opens the result screen, and any other code shows the server message.
     */
    private void submit(String otp, String oPlus) {

        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
        });

        String jwtToken = preferenceProvider.getJWTToken();

        AbsoluteTokenAPI api = AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(PopupActivity.this), preferenceProvider);

        // The JWT is read from preferences at call time rather than kept in a field, so a token
        // saved by getJwt is picked up on the retry.
        Call<AbsoluteResponse> req = api.updateMessageResponse(jwtToken, notificationData.getMUserId(), notificationData.getMTransactionId(), deviceId, notificationData.getMAppId(), otp, oPlus, mResponse);
        req.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {
                // An error status has no body. -21: JWT expired, refresh it and resubmit
                if (response.body() == null) {
                    showMTFailedScreen("Error Code: " + response.code());
                } else if (response.body().getResultCode() == -21) {
                    getJwt(notificationData.getMUserId(), otp, oPlus);

                } else if (response.body().getResultCode() == Constants.RESULT_CODE_SUCCESS) {
                    showMTSuccessScreen("Response submitted successfully");
                    finish();
                } else {
                    showMTFailedScreen("" + response.body().getResultMessage());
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
     * Formats epoch milliseconds with the given pattern in the device's default time zone and
     * locale. For example, 0 in a UTC zone with an English locale and the pattern used above gives
     * "01/Jan/1970 12:00:00 AM". Any exception, such as an invalid pattern, yields an empty
     * string.
     */
    public static String getDate(long milliSeconds, String dateFormat) {

        try {
            // Create a DateFormatter object for displaying date in specified format.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            // Create a calendar object that will convert the date and time value in milliseconds to date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliSeconds);
            return formatter.format(calendar.getTime());
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Produces the OTP pair for submit away from the UI thread. License, public key and PIN are
     * all looked up under the key userId + "_" + appId; for example, user "u1" and app "a2" use
     * "u1_a2".
     */
    private class MyAsync extends AsyncTask<Void, Integer, String[]> {

        String userId, appId;

        MyAsync(String mUserId, String mAppId) {
            userId = mUserId;
            appId = mAppId;
        }

        @Override
        protected void onPreExecute() {
            runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
        }

        @Override
        protected String[] doInBackground(Void... values) {

            String license = preferenceProvider.getMTLicense(userId + "_" + appId);
            String publickey = preferenceProvider.getMTPublicKey(userId + "_" + appId);

            // An empty user id or a missing or empty license stops the task before the vault is
            // touched, and both cases report the same user_name_is_empty message.
            if (userId.isEmpty() || license == null || license.isEmpty()) {
                return new String[]{getString(R.string.user_name_is_empty)};
            }

            try {
                MobilityTrustVaultImpl MobilityTrustVaultImpl = new MobilityTrustVaultImpl();
                UtilityImpl utilityImpl = new UtilityImpl();
                utilityImpl.SetContext(getApplicationContext());

                //Load user license
                int iStatus = MobilityTrustVaultImpl.load(getApplicationContext(), license, userId, preferenceProvider.getMTPin(userId + "_" + appId), publickey);
                // Only a load status of 0 counts as loaded; any other status reports
                // mt_load_fails.
                if (iStatus == 0) {
                    MobilityTrustVaultImpl.systemTimeforOtp = new Date().getTime();
                    AxiomOTPResponse resultOtp = MobilityTrustVaultImpl.GetOTPPlus(null);
                    // A null response or an empty OTP is treated as failure, so submit never runs
                    // without an OTP.
                    if (resultOtp != null && !resultOtp.otp.isEmpty()) {
                        return new String[]{resultOtp.otp, resultOtp.otpplus};
                    } else {
                        return new String[]{getString(R.string.otp_sending_fails)};
                    }
                } else {
                    return new String[]{getString(R.string.mt_load_fails)};
                }
            } catch (AxiomException axiomException) {
                // Exceptions become one-element arrays, so onPostExecute shows them on the failure
                // screen instead of the task crashing.
                return new String[]{axiomException.toString()};
            } catch (Exception ex) {
                return new String[]{ex.toString()};
            }
        }

        @Override
        protected void onPostExecute(String[] otps) {
            // onPostExecute already runs on the UI thread, so this hides the progress bar at once.
            // submit then shows it again for the network call.
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));

            // One entry is an error message, two entries are the OTP and OTP-plus
            if (otps.length == 1) {
                showMTFailedScreen(otps[0]);
            } else if (otps.length == 2) {
                // doInBackground returns only one- or two-element arrays, so these two branches
                // cover every result it can produce.
                submit(otps[0], otps[1]);
            }
        }
    }

}
