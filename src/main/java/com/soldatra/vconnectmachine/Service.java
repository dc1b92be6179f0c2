/*
 * Wraps one static OkHttpClient shared by every instance, so all requests reuse one connection
 * pool. post and get build a request and add an Authorization header when a token is given. send
 * then enqueues the request off the main thread, and each outcome is posted back through the
 * activity's runOnUiThread.
 */
package com.soldatra.vconnectmachine;

import android.app.Activity;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON requests to the meeting service. Answers come on the main thread: a JSON body to
 * onFetchComplete (an error status adds "statusCode" when the body has none), anything else to
 * onFetchFailure.
 */
public class Service {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private final Activity mActivity;

    public Service(Activity activity) {
        mActivity = activity;
    }

    public void post(String url, JSONObject body, ServiceCallback callback) {
        post(url, body, null, false, callback);
    }

    /** With bearer true the token goes as "Bearer token", else as it is. */
    public void post(String url, JSONObject body, String token, boolean bearer, ServiceCallback callback) {
        // A null body still sends a POST, with an empty JSON-typed body.
        RequestBody requestBody = RequestBody.create(JSON, body == null ? "" : body.toString());
        send(request(url, token, bearer).post(requestBody).build(), callback);
    }

    /** The params become the query of the url. */
    public void get(String url, JSONObject params, String token, boolean bearer, ServiceCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // This failure is reported at once on the calling thread, not posted to the main
            // thread like the other outcomes.
            callback.onFetchFailure("Invalid url " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into text, so a nested object is sent as its JSON
                // text.
                builder.addQueryParameter(key, params.optString(key));
            }
        }
        send(request(builder.build().toString(), token, bearer).get().build(), callback);
    }

    private Request.Builder request(String url, String token, boolean bearer) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) builder.header("Authorization", bearer ? "Bearer " + token : token);
        return builder;
    }

    private void send(Request request, ServiceCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(() -> callback.onFetchFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject result;
                try {
                    result = new JSONObject(text);
                    // Example: a 404 whose body is {"error":"x"} reaches onFetchComplete as
                    // {"error":"x","statusCode":404}. A body that already has a statusCode key is
                    // left as it is.
                    if (!response.isSuccessful() && !result.has("statusCode")) {
                        result.put("statusCode", response.code());
                    }
                } catch (JSONException e) {
                    // A success that is not JSON, including an empty body, is reported as a
                    // failure. An error status still completes: a 502 with an HTML page becomes
                    // {"statusCode":502,"message":"<that page>"}.
                    if (response.isSuccessful()) {
                        mActivity.runOnUiThread(() -> callback.onFetchFailure(e.getMessage()));
                        return;
                    }
                    result = new JSONObject();
                    try {
                        result.put("statusCode", response.code()).put("message", text);
                    } catch (JSONException ignored) {
                    }
                }
                // The lambda needs an effectively final variable, and result is assigned in two
                // branches.
                JSONObject answer = result;
                mActivity.runOnUiThread(() -> callback.onFetchComplete(answer));
            }
        });
    }
}
