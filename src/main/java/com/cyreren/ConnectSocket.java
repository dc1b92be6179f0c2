/*
 * Keeps one static socket.io client and forwards its events to a single subscriber found by
 * reflection. initSocket must run first to build the socket, and connectSocket then opens it and
 * attaches the listeners. Each listener wraps its event as a JSON string with "Type" and "Data"
 * keys and passes it to invokeDrawMethods. That method calls whatever object and method
 * registerSubscriberInner stored last. Events that arrive before any subscriber is registered are
 * logged and dropped.
 */
package com.cyreren;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

class ConnectSocket {

    private static String TAG = "ConnectSocket";
    private static ConnectSocket instance = null;
    private static Socket socket;
    /**
     * Written by registerSubscriberInner and read by invokeDrawMethods, together with mObject;
     * both stay null until a subscriber registers.
     */
    private static Method listenerMethod;
    private static Object mObject;
    private static String serverUrl;


    /**
     * Builds the socket only once. A later call with another URL updates serverUrl but keeps the
     * existing socket. A null or empty URL still returns true without creating a socket, so only a
     * URISyntaxException gives false.
     */
    public static boolean initSocket(String url) {

        serverUrl = url;
        try {
            if (socket == null) {
                if (serverUrl != null && !serverUrl.isEmpty()) {
                    Log.d("initSocket", "initSocket");

                    // Timeouts of 0 disable OkHttp's connect/read/write timeouts
                    IO.Options options = new IO.Options();
                    options.callFactory = new OkHttpClient.Builder()
                            .connectTimeout(0, TimeUnit.MILLISECONDS).
                                    readTimeout(0, TimeUnit.MILLISECONDS).
                                    writeTimeout(0, TimeUnit.MILLISECONDS).
                            build();

                    // Creates the client without connecting; connectSocket opens it.
                    socket = IO.socket(serverUrl, options);
                }
            }
            return true;
        } catch (URISyntaxException exception) {
            Log.e(TAG, "URISyntaxException:", exception);
            return false;
        }
    }

    /**
     * Does nothing if initSocket created no socket or the socket is already connected. The
     * presence of the "validate_user" handler tells it whether setUpListeners has already run.
     */
    public static void connectSocket() {

        if (socket != null && !socket.connected()) {
            socket.connect();
            // The listeners stay on the kept socket, so a reconnect does not add them again.
            if (!socket.hasListeners("validate_user")) {
                setUpListeners();
            }
        }
    }

    public static boolean isConnected() {
        if (socket != null) {
            return socket.connected();
        } else {
            return false;
        }
    }

    public static void disConnectSocket() {

        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * If no socket exists, the event is dropped with no error.
     */
    public static void emitData(String eventType, JSONObject json) {
        Log.d(TAG, "emitData");
        if (socket != null) {
            socket.emit(eventType, json);
        }
    }


    /**
     * Needs a non-null socket, or the calls to socket.on throw. For example, validate_user with
     * the argument {"ok":1} is forwarded as {"Type":"onValidateUser","Data":"{\"ok\":1}"}, with
     * Data as an escaped string rather than nested JSON. The validate_user, disconnect and error
     * listeners ignore events that carry no arguments.
     */
    public static void setUpListeners() {

        Emitter.Listener validateuserListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (args.length > 0) {
                        String data = String.valueOf(args[0]);
                        Log.d(TAG, "onValidateUser: " + data);
                        JSONObject jso = new JSONObject();
                        jso.put("Type", "onValidateUser");
                        jso.put("Data", data);
                        invokeDrawMethods(jso.toString());
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception " + ex.getMessage());
                }
            }
        };

        Emitter.Listener onConnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // socket.io fires the connect event without arguments.
                    String data = args.length > 0 ? String.valueOf(args[0]) : "";
                    Log.d(TAG, "onConnect" + data);
                    JSONObject jso = new JSONObject();
                    jso.put("Type", "onConnect");
                    jso.put("Data", data);
                    invokeDrawMethods(jso.toString());
                } catch (Exception ex) {
                    Log.e(TAG, "Exception " + ex.getMessage());
                }
            }
        };

        Emitter.Listener onDisconnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (args.length > 0) {
                        String data = String.valueOf(args[0]);
                        Log.d(TAG, "onDisconnect" + data);
                        JSONObject jso = new JSONObject();
                        jso.put("Type", "onDisconnect");
                        jso.put("Data", data);
                        invokeDrawMethods(jso.toString());
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception " + ex.getMessage());
                }
            }
        };

        Emitter.Listener onConnectError = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (args.length > 0) {
                        String data = String.valueOf(args[0]);
                        Log.d(TAG, "onError" + data);
                        JSONObject jso = new JSONObject();
                        jso.put("Type", "onError");
                        jso.put("Data", data);
                        invokeDrawMethods(jso.toString());
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception " + ex.getMessage());
                }
            }
        };


        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on("validate_user", validateuserListener);

    }

    /**
     * Calls the stored method with the message as its single argument. With no subscriber
     * registered, the null method throws; the exception is caught and logged, and the message is
     * lost.
     */
    public static void invokeDrawMethods(String message) {
        Log.d(TAG, "invokeDrawMethods");
        try {

            listenerMethod.invoke(mObject, message);

        } catch (Exception ex) {
            Log.e(TAG, "Exception" + ex.getMessage());
        }


    }

    /**
     * Replaces any earlier subscriber, so only one receives events. The method must accept a
     * single String argument and be callable on the given object, or each invocation fails and is
     * only logged.
     */
    public static void registerSubscriberInner(Object object, Method method) {
        Log.d(TAG, "registerSubscriberInner");
        mObject = object;
        listenerMethod = method;

    }
}
