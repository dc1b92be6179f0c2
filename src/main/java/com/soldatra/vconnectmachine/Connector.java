/*
 * Entry point of a video-meeting SDK bound to one Activity. loadSdk checks a service URL, the
 * network and runtime permissions, then stores the URL in private shared preferences; joinMeeting
 * reads it back and throws "Please Load sdk first" if none was stored. Joining chains two requests
 * through Service: a GET of /turn yields TURN, STUN and socket URLs, then actualJoinMeeting posts
 * device ID and GPS position to /meetings/join and starts CallActivity with the room details.
 * Input problems are thrown at once, while network and parse failures reach the
 * WebrtcSdkResponseCallback with code -1.
 */
package com.soldatra.vconnectmachine;

import static com.soldatra.vconnectmachine.Constants.PREFERENCE_NAME;
import static com.soldatra.vconnectmachine.Constants.PREP_SERVICE_URL;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connector implements ConnectorInterface {

    private Activity mActivity=null;
    private SharedPreferences sharedPreferences =null;
    public Connector(Activity activity){
        mActivity = activity;
        // The preferences file outlives this object, so a URL stored by loadSdk is still found by
        // later Connector instances.
        sharedPreferences = mActivity.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }

    private boolean isValidUrl(String url){

        try{
            URI uri = new URL(url).toURI();
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * True as soon as any network reports CONNECTED; a missing service or network list counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info == null) return false;
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * All five permissions must be granted; the first one missing returns false.
     */
    private boolean hasPermission(){
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of color names; any
     * other string throws and yields false.
     */
    public boolean isColor(String colorCode){
        try{

            Color.parseColor(colorCode);
            return true;

        }catch (IllegalArgumentException e){
            return false;
        }
    }

    @Override
    public boolean loadSdk( String serviceUrl) throws Exception {
        return loadSdkInner(serviceUrl);
    }

    @Override
    public void joinMeeting(String meetingToken, String logoUrl,WebrtcSdkResponseCallback callback) throws Exception {
         joinMeetingInner(meetingToken, logoUrl,callback);
    }

    /**
     * Checks run in order from cheap to costly, and each failure throws with a message meant for
     * the caller. apply writes to disk in the background, but the value is visible at once to
     * later getString calls.
     */
    private boolean loadSdkInner( String serviceUrl) throws Exception {

        if(serviceUrl==null || serviceUrl.isEmpty()){
            throw new Exception("Please provide service url");
        }
        if(!isValidUrl(serviceUrl)){
            throw new Exception("service url is not valid");
        }
        if(!isNetworkAvailable()){
            throw new Exception("Internet unavailable, Please check your internet connection");
        }
        if(!hasPermission()){
            throw new Exception("Location, camera, record audio and access network state permission required");
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREP_SERVICE_URL, serviceUrl);
        editor.apply();
        return true;
    }

    /**
     * roomType must be exactly "one2one" or "many2many". The reply must contain responseCode,
     * responseMessage and responseData; a missing key becomes a -1 callback carrying the JSON
     * error text.
     */
    private void createRoomInner(String appId,String roomName,String roomType,WebrtcSdkResponseCallback callback) throws Exception{
        String serviceUrl = sharedPreferences.getString(PREP_SERVICE_URL,null);
        if(serviceUrl==null || serviceUrl.isEmpty()){
            throw new Exception("Please Load sdk first");
        }

        if(appId==null || appId.isEmpty()){
            throw new Exception("Please provide appId");
        }

        if(roomName==null || roomName.isEmpty()){
            throw new Exception("Please provide roomName");
        }

        if(roomType==null || roomType.isEmpty()){
            throw new Exception("Please provide roomType");
        }
        if(!roomType.equals("one2one") && !roomType.equals("many2many")){
            throw new Exception("Please provide valid roomType");
        }
        Service service = new Service(mActivity);
        // No separator is added, so the stored URL must end in "/" to yield .../wrcall/createRoom.
        String url = serviceUrl+"wrcall/createRoom";
        // Values are form-encoded, e.g. roomName "My Room" is sent as My+Room.
        String params = "appId="+getEncoded(appId)+"&roomName="+getEncoded(roomName)+"&roomType="+getEncoded(roomType);

         service.post(url+"?"+params, null, new ServiceCallback() {
             @Override
             public void onFetchComplete(JSONObject result) {


                 try{
                     callback.response(result.getInt("responseCode"), result.getString("responseMessage"),result.getJSONObject("responseData"));
                 }catch (JSONException e){
                     callback.response(-1,e.getMessage(),null);
                 }



             }

             @Override
             public void onFetchFailure(String msg) {
                 callback.response(-1,msg,null);
             }
         });
    }
    /**
     * Runs inside the /turn callback, so serviceUrl was already checked by joinMeetingInner.
     */
    private void actualJoinMeeting(String turn,String stun,String socket_url,String meetingToken,WebrtcSdkResponseCallback callback,String logoUrl) {
        String serviceUrl = sharedPreferences.getString(PREP_SERVICE_URL,null);
        // Becomes false only when reading the device ID or GPS throws; the error is then reported
        // and no join request is sent.
        boolean flag = true;
        JSONObject jsonObject = new JSONObject();
        try {
            @SuppressLint("HardwareIds")
            String deviceId = Settings.Secure.getString(mActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
            GPSTracker gps = new GPSTracker(mActivity);
            // With GPS tracking off, the settings prompt is shown but flag stays true, so the
            // request below still goes out with an empty JSON body.
            if(gps.getIsGPSTrackingEnabled())
            {

                jsonObject.put("deviceId",deviceId);
                jsonObject.put("longitude",gps.longitude);
                jsonObject.put("latitude",gps.latitude);
                jsonObject.put("platform","android");
            }
            else {
                gps.showSettingsAlert();
            }
        }catch (Exception e){
            flag=false;
            callback.response(-1,e.getMessage(),null);

        }
        if(flag) {
            Service service = new Service(mActivity);
            String url = serviceUrl + "/meetings/join";

            service.post(url,jsonObject, meetingToken,true,new ServiceCallback() {
                @Override
                public void onFetchComplete(JSONObject result) {
                    // A statusCode key marks an error reply, and the whole reply text is handed
                    // back as the message.
                    if (result.has("statusCode")) {
                        callback.response(-1, result.toString(), null);
                    } else {
                        try {
                            Intent intent = new Intent(mActivity, CallActivity.class);
                            // Each getString or getBoolean throws if its key is missing, which
                            // sends a -1 callback and leaves CallActivity unstarted; userName and
                            // userId both come from userId.
                            intent.putExtra("roomId", "" + result.getString("roomId"));
                            intent.putExtra("roomName", "" + result.getString("roomName"));
                            intent.putExtra("userName", "" + result.getString("userId"));
                            intent.putExtra("userId", "" + result.getString("userId"));
                            intent.putExtra("userRole", "" + result.getString("role"));
                            intent.putExtra("recording",result.getBoolean("recording"));
                            intent.putExtra("audio",result.getBoolean("audio"));
                            intent.putExtra("video",result.getBoolean("video"));
                            intent.putExtra("socketUrl",socket_url);
                            intent.putExtra("turn",turn);
                            intent.putExtra("stun",stun);
                            intent.putExtra("logoUrl",logoUrl);
                            mActivity.startActivity(intent);

                            // Finishing the host right after starting CallActivity removes it from
                            // the back stack.
                            mActivity.finish();
                        } catch (Exception e) {
                            callback.response(-1, e.getMessage(), null);
                        }

                    }

                }

                @Override
                public void onFetchFailure(String msg) {
                    callback.response(-1, msg, null);
                }
            });
        }

    }

    /**
     * Only the stored URL and the token are checked before the request; logoUrl may be null and is
     * passed through as an extra.
     */
    private void joinMeetingInner(String meetingToken,String logoUrl,WebrtcSdkResponseCallback callback) throws Exception {
        String serviceUrl = sharedPreferences.getString(PREP_SERVICE_URL,null);
        if(serviceUrl==null || serviceUrl.isEmpty()){
            throw new Exception("Please Load sdk first");
        }

        if(meetingToken==null || meetingToken.isEmpty()){
            throw new Exception("Please provide token");
        }


        // get Turn and Stun IP's
            Service service = new Service(mActivity);
            service.get(serviceUrl + "/turn", null, null, true, new ServiceCallback() {
                @Override
                public void onFetchComplete(JSONObject result) {
                    if (result.has("statusCode")) {
                        callback.response(-1, result.toString(), null);
                    } else {
                        try {

                            // Building a JSONArray from toString works whether "turn" holds an
                            // array or a string containing one; only its first entry is read.
                            String turn = new JSONArray(result.get("turn").toString()).getJSONObject(0).getString("urls");
                            // Although only the urls value is passed on, a missing credential or
                            // username still throws here and fails the join with -1.
                            String turn_password = new JSONArray(result.get("turn").toString()).getJSONObject(0).getString("credential");
                            String turn_username = new JSONArray(result.get("turn").toString()).getJSONObject(0).getString("username");
                            String stun = result.getString("stun");
                            String socketUrl = result.getString("socket_url");
                            actualJoinMeeting(turn,stun,socketUrl,meetingToken,callback,logoUrl);
                        } catch (Exception e) {
                            callback.response(-1, e.getMessage(), null);
                        }

                    }

                }

                @Override
                public void onFetchFailure(String msg) {
                    callback.response(-1, msg, null);
                }
            });

    }

    private String getEncoded(String str){
        try{
            // Characters outside Latin-1 are first replaced by '?', so they arrive as %3F.
            return URLEncoder.encode(str, "ISO-8859-1");
        }catch (Exception e){
            return null;
        }

    }
}
