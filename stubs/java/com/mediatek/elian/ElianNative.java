// Stand-in for MediaTek's Elian smart-connection JNI binding (libelianjni): hands what it would send over the air to the device side on loopback.
package com.mediatek.elian;

/**
 * Smart connection: tells a gateway that is not yet on the network the router's SSID and
 * password and a custom payload. Here the "air" is a listener the device side (a stand-in
 * gateway) attaches; without one nothing hears the broadcast.
 */
public class ElianNative {
    /** The version numbers of this stand-in's library and of the Elian protocol it speaks. */
    private static final int LIB_VERSION = 0x050000;
    private static final int PROTO_VERSION = 0x050000;

    /** What a gateway in range receives. */
    public interface AirListener {
        void onSmartConnection(String ssid, String password, byte[] custom);

        void onSmartConnectionStopped();
    }

    private static volatile AirListener airListener;
    private String authKey;
    private int protoV1;
    private int protoV4;
    private volatile boolean sending;

    public static void setAirListener(AirListener listener) {
        airListener = listener;
    }

    public static boolean LoadLib() {
        return true;
    }

    public int GetLibVersion() {
        return LIB_VERSION;
    }

    public int GetProtoVersion() {
        return PROTO_VERSION;
    }

    public int InitSmartConnection(String key, int v1, int v4) {
        authKey = key;
        protoV1 = v1;
        protoV4 = v4;
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, byte[] custom) {
        if (protoV1 == 0 && protoV4 == 0) {
            return -1;
        }
        sending = true;
        AirListener listener = airListener;
        if (listener != null) {
            listener.onSmartConnection(ssid, password, custom);
        }
        return 0;
    }

    public int StopSmartConnection() {
        if (sending) {
            sending = false;
            AirListener listener = airListener;
            if (listener != null) {
                listener.onSmartConnectionStopped();
            }
        }
        return 0;
    }
}
