/*
 * Handles the buttons and full-screen tap of the incoming-call notification that
 * CallNotificationService posts. onReceive stores the context and the NotificationData parsed from
 * the intent's JSON extra in fields that every later step reads, then dispatches on the
 * ACTION_TYPE extra. RECEIVE_CALL and DIALOG_CALL open VideoCall with that data. Any other
 * non-empty type sends a rejection to the server, stops the ringing service and closes system
 * dialogs. denyVideoCallRequest and getJwt call each other from asynchronous callbacks, which run
 * after onReceive has returned.
 */
package com.soldatra.absolutetoken;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI;
import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor;
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse;
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider;
import com.soldatra.absolutetoken.utils.Constants;
import com.soldatra.absolutetoken.utils.NotificationData;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallNotificationActionReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive; the permission checks and both API calls, including their callbacks,
     * read it.
     */
    Context mContext;
    /**
     * Filled per broadcast; the VideoCall intents reserialize it, and the rejection reads its
     * user, transaction and app IDs.
     */
    NotificationData notificationData=null;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext=context;
        if (intent != null && intent.getExtras() != null) {
            String actionType = intent.getStringExtra("ACTION_TYPE");
            Gson gson = new Gson();
            Bundle bundle = intent.getExtras();
            String data = bundle.getString(context.getString(R.string.key_notification_details));
            // Gson returns null for a null string, so a missing extra leaves this null, and toJson
            // later writes the literal null into the VideoCall intents.
            notificationData = gson.fromJson(data, NotificationData.class);

            // A missing or empty ACTION_TYPE does nothing beyond the parse above.
            if (actionType != null && !actionType.equalsIgnoreCase("")) {
                performClickAction(context,actionType);
            }
        }
    }

    /**
     * Matching ignores case, and any type other than RECEIVE_CALL or DIALOG_CALL counts as a
     * rejection, including CANCEL_CALL from the Reject button.
     */
    private void performClickAction(Context context,String type) {
        if (type.equalsIgnoreCase("RECEIVE_CALL")) {
            // The two branches differ only in the isDirect extra, which VideoCall gets only when
            // camera and microphone are both already granted.
            if(checkAppPermissions()){
                Intent videoIntent = new Intent(context, VideoCall.class);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
                // clears anything above an existing VideoCall in its task.
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoIntent.putExtra("isDirect", true);
                videoIntent.putExtra(context.getString(R.string.key_notification_details), new Gson().toJson(notificationData));
                mContext.startActivity(videoIntent);
            }else{
                Intent videoIntent = new Intent(context, VideoCall.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                videoIntent.putExtra(context.getString(R.string.key_notification_details), new Gson().toJson(notificationData));
                mContext.startActivity(videoIntent);
            }


        } else if (type.equalsIgnoreCase("DIALOG_CALL")) {

            Intent videoIntent = new Intent(context, VideoCall.class);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            videoIntent.putExtra(context.getString(R.string.key_notification_details), new Gson().toJson(notificationData));
            mContext.startActivity(videoIntent);

        }else {
            ///its not me call api request
            denyVideoCallRequest();
            // Stopping the service runs its onDestroy, which ends the ringtone and vibration and
            // takes down its foreground notification.
            Intent intent = new Intent(context, CallNotificationService.class);
            context.stopService(intent);
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);

        }
    }

    /**
     * True only when both are granted; audio is checked only after camera passes.
     */
    private Boolean checkAppPermissions() {
        if(hasCameraPermissions() && hasAudioPermissions()){
            return true;
        }
        return false;
    }

    private boolean hasAudioPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean hasCameraPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
    /**
     * Only a body whose result code equals Constants.RESULT_CODE_SUCCESS stores the token and
     * resends the rejection; a failure, null body or other code ends the exchange with nothing
     * stored.
     */
    public void getJwt(String userId) {
        final PreferenceProvider preferenceProvider = new PreferenceProvider(mContext);
        AbsoluteTokenAPI api = AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mContext),preferenceProvider);
        Call<AbsoluteResponse> call = api.getJWTTokenCall(userId);
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {
                if (response.body() != null && response.body().getResultCode() == Constants.RESULT_CODE_SUCCESS) {
                    String jwt = response.body().getResultData();
                    // Must come before the resend, because denyVideoCallRequest reads the token
                    // back from preferences, not from this local.
                    preferenceProvider.saveJWTToken(jwt);
                    denyVideoCallRequest();
                }
            }
            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
            }
        });
    }
    /**
     * Sends the stored JWT, this device's ANDROID_ID and the user, transaction and app IDs from
     * notificationData; it needs notificationData set by onReceive first.
     */
    private void denyVideoCallRequest() {
        final PreferenceProvider preferenceProvider = new PreferenceProvider(mContext);
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String JWTToken=preferenceProvider.getJWTToken();
        AbsoluteTokenAPI api = AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(mContext),preferenceProvider);
        Call<AbsoluteResponse> call = api.itsNotMeCall(JWTToken, notificationData.getMUserId(),notificationData.getMTransactionId(),androidId,notificationData.getMAppId());
        call.enqueue(new Callback<AbsoluteResponse>() {
            @Override
            public void onResponse(Call<AbsoluteResponse> call, Response<AbsoluteResponse> response) {
                // With no parsed body the HTTP status, such as 401, is used; HTTP statuses are
                // never negative, so only a body can yield -21.
                int resultCode = response.body() == null ? response.code() : response.body().getResultCode();
                // -21 triggers getJwt, which fetches and stores a new JWT and then sends this
                // request again. Other codes, and error statuses, end here.
                if (resultCode==-21) {
                    getJwt(notificationData.getMUserId());
                }
            }
            @Override
            public void onFailure(Call<AbsoluteResponse> call, Throwable t) {
                //do nothing
            }
        });
    }
}
