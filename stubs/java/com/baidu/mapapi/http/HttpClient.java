// Stand-in for the Baidu Map SDK's HTTP client base (not served): the auth token that the SDK's
// permission check obtained (null until the map service issued one: here the loopback search
// server stand-in issues it), the phone info appended to each request, the failure kinds and the
// callback of a request.
package com.baidu.mapapi.http;

import android.os.Build;

public class HttpClient {
    private static volatile String authToken;

    public enum HttpStateError {
        NETWORK_ERROR, SERVER_ERROR
    }

    public abstract static class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }

    public static String getAuthToken() {
        return authToken;
    }

    /** The map service issued a token (or took it back, with null). */
    public static void setAuthToken(String token) {
        authToken = token;
    }

    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT;
    }
}
