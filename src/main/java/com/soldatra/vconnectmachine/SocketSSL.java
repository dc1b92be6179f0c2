package com.soldatra.vconnectmachine;

import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import okhttp3.OkHttpClient;

/** The signalling socket's HTTP and WebSocket client: TLS with the platform's trusted certificates. */
public class SocketSSL {
    private static OkHttpClient client;

    public static synchronized void set(IO.Options options) {
        if (client == null) {
            client = new OkHttpClient.Builder().readTimeout(1, TimeUnit.MINUTES).build();
        }
        options.callFactory = client;
        options.webSocketFactory = client;
    }
}
