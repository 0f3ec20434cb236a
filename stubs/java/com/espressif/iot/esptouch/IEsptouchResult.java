// Stand-in for Espressif's EspTouch library (not served): a device that took the Wi-Fi credentials.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** The device's address on the Wi-Fi. */
    InetAddress getInetAddress();

    /** The device's MAC, as 12 hex digits. */
    String getBssid();
}
