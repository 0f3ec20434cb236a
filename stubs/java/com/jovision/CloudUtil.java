// Stand-in for the Jovision CloudSEE SDK (not served): helpers over the stream commands and the
// LAN search server.
package com.jovision;

public class CloudUtil {
    /** 4 when the picture is turned over (bit 0x04 of nEffectFlag), else 0. */
    public static int getVideoDirection(int effectFlag) {
        return (effectFlag & 0x04) != 0 ? 4 : 0;
    }

    public static void sendCancelUpdateCmd(int window) {
        StandInCamera.firmware(window, 3);
    }

    public static void startLanSearchServer(String localIp) {
        StandInCamera.startLanServer(localIp);
    }

    public static void stopLanSearchServer() {
        StandInCamera.stopLanServer();
    }
}
