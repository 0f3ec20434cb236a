/*
 * Answers connectivity questions for an Android context by reading ConnectivityManager,
 * TelephonyManager and WifiManager, and maps their integer types onto the enums declared here. The
 * connectivity checks share one pattern: fetch the manager, then test either the active network or
 * the first entry of each type in the full network list. Helpers for Wi-Fi provisioning turn the
 * quoted SSID into a plain one, match access-point names, test 5 GHz frequencies, bucket RSSI into
 * four levels and check password length and charset per security type. The local MAC lookup
 * depends on getLocalIpAddress, and the hex text of the address comes from byte2hex.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressWarnings("unused")
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();
    /**
     * Holds whatever array initialize last received; it starts empty, so it is never null before
     * the first call.
     */
    private static String[] configValues = {};

    /**
     * Ordered so that each constant's ordinal equals the 0..3 bucket that getSignalLevel receives
     * from WifiManager.
     */
    public enum SignalLevel {
        LEVEL_ONE, LEVEL_TWO, LEVEL_THREE, LEVEL_FOUR
    }

    public enum NetWorkType {
        /**
         * Each constant carries a fixed int, and only UnKnown is negative.
         */
        UnKnown(-1), Wifi(1), Net2G(2), Net3G(3), Net4G(4);
        public int value;

        NetWorkType(int val) {
            value = val;
        }
    }

    public enum NetType {
        /**
         * The values are distinct powers of two: 1, 2, 4 and 8.
         */
        None(1), Mobile(2), Wifi(4), Other(8);
        public int value;

        NetType(int val) {
            value = val;
        }
    }


    public static void initialize(String... values) {
        // Stores the varargs array itself and replaces any earlier configuration.
        configValues = values;
    }

    /**
     * get connectivity manager
     *
     * @param context context
     * @return connectivity manager
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    /**
     * get telephony manager
     *
     * @param context context
     * @return telephony manager
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }


    /**
     * get wifi manager
     *
     * @param context context
     * @return wifi manager
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * check if network is connected
     *
     * @param context context
     * @return the mobile network is connected or wifi is connected
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * check if network is connected
     *
     * @param context context
     * @return the mobile network is connected or connecting, or wifi is connected or connecting
     */
    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo[] activeNetworks = connectivityManager.getAllNetworkInfo();
        if (activeNetworks != null) {
            // Unlike isConnected, this scans every network the manager reports, not just the
            // active one, so a background network that is still connecting also counts.
            for (NetworkInfo activeNetwork : activeNetworks) {
                if (activeNetwork.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get connection type
     *
     * @param context context
     * @return the type of the current network connection type
     */
    public static NetType getConnectedType(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Stays None when there is no active network; any active type other than Wi-Fi or mobile,
        // such as ethernet, becomes Other.
        NetType netType = NetType.None;
        if (activeNetwork != null) {
            int type = activeNetwork.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = NetType.Wifi;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    netType = NetType.Mobile;
                    break;
                default:
                    netType = NetType.Other;
                    break;
            }
        }
        return netType;
    }

    /**
     * check if wifi is connected
     *
     * @param context context
     * @return wifi is connected
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected();
    }

    /**
     * check if mobile network is connected
     *
     * @param context context
     * @return mobile network is connected
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected();
    }

    /**
     * check if the mobile network or wifi is available
     *
     * @param context context
     * @return the mobile network is available or wifi is available
     */
    public static boolean isAvailable(Context context) {
        boolean isWifiAvailable = isWifiAvailable(context);

        // && binds tighter than ||, so this reads as Wi-Fi available, or else mobile available and
        // data enabled; the mobile checks run only when Wi-Fi is unavailable.
        return isWifiAvailable || isMobileAvailable(context) && isMobileEnabled(context);
    }

    /**
     * check if wifi is available
     *
     * @param context context
     * @return wifi is available
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo[] networksInfo = connectivityManager.getAllNetworkInfo();
        if (networksInfo != null) {
            // Returns the availability of the first Wi-Fi entry found and ignores any later Wi-Fi
            // entries.
            for (NetworkInfo networkInfo : networksInfo) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return networkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * check if mobile network is available
     *
     * @param context context
     * @return mobile network is available
     */
    public static boolean isMobileAvailable(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo[] networksInfo = connectivityManager.getAllNetworkInfo();
        if (networksInfo != null) {
            for (NetworkInfo networkInfo : networksInfo) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return networkInfo.isAvailable();
                }
            }
        }
        return false;
    }

    /**
     * check if mobile network enabled
     *
     * @param context context
     * @return mobile network enabled
     */
    public static boolean isMobileEnabled(Context context) {
        // Defaults to true, so if the reflective call fails (the method is missing, access is
        // denied or invoke throws), mobile data is reported as enabled.
        boolean mobileEnabled = true;
        try {
            // getMobileDataEnabled is not public API, so it is looked up by name and made
            // accessible before it is invoked.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);

            mobileEnabled = (Boolean) getMobileDataEnabledMethod.invoke(getConnectivityManager(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileEnabled;
    }

    public static boolean printNetworkInfo(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();

            LogUtils.i(TAG, "-------------$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$-------------");
            LogUtils.i(TAG, "getActiveNetworkInfo: " + netWorkInfo);

            NetworkInfo[] networkInfoAll = connectivityManager.getAllNetworkInfo();
            if (networkInfoAll != null) {
                for (int i = 0; i < networkInfoAll.length; i++) {
                    LogUtils.i(TAG, "NetworkInfo[" + i + "]" + "isAvailable : " +
                            networkInfoAll[i].isAvailable());
                    LogUtils.i(TAG, "NetworkInfo[" + i + "]" + "isConnected : " +
                            networkInfoAll[i].isConnected());
                    LogUtils.i(TAG, "NetworkInfo[" + i + "]" + "isConnectedOrConnecting : " +
                            networkInfoAll[i].isConnectedOrConnecting());
                    LogUtils.i(TAG, "NetworkInfo[" + i + "]: " + networkInfoAll[i]);
                }
                LogUtils.i(TAG, "\n");
            } else {
                LogUtils.i(TAG, "getAllNetworkInfo is null");
            }
        }

        return false;
    }


    public static int getConnectedTypeINT(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // -1 is returned when there is no active network; otherwise the raw
        // ConnectivityManager.TYPE_* value is returned.
        int type = -1;
        if (activeNetwork != null) {
            LogUtils.i(TAG, "NetworkInfo: " + activeNetwork.toString());
            type = activeNetwork.getType();
        }
        return type;
    }

    public static int getTelNetworkTypeINT(Context context) {
        TelephonyManager telManager = getTelephonyManager(context);
        int networkType = telManager.getNetworkType();
        return networkType;
    }

    public static NetWorkType getNetworkType(Context context) {
        NetWorkType netType = NetWorkType.UnKnown;
        // getConnectedTypeINT returns -1 with no active network, which matches no case, so the
        // result stays UnKnown; non-mobile types such as ethernet also stay UnKnown.
        switch (getConnectedTypeINT(context)) {
            case ConnectivityManager.TYPE_WIFI:
                netType = NetWorkType.Wifi;
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                // For any of the mobile connection types, the generation comes from the telephony
                // radio type; for example NETWORK_TYPE_HSPAP maps to Net3G and NETWORK_TYPE_EDGE
                // to Net2G, and any unlisted radio type gives UnKnown.
                switch (getTelephonyManager(context).getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetWorkType.Net4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = NetWorkType.Net3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetWorkType.Net2G;
                        break;
                    default:
                        netType = NetWorkType.UnKnown;
                }
        }
        return netType;
    }

    public static String getSSIDFromWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return "";
        }
        String SSID = wifiInfo.getSSID();
        // From API 17 getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes Home; an
        // unquoted value, or any value below API 17, is returned unchanged.
        if (Build.VERSION.SDK_INT >= 17) {
            if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                SSID = SSID.substring(1, SSID.length() - 1);
            }
        }
        return SSID;
    }


    public static boolean isDeviceAP(String ssid) {
        // The lowercased SSID must match the whole pattern: a fixed prefix, two characters from
        // the listed class, an underscore and exactly four more characters of any kind. An empty
        // or null SSID fails before the regex runs.
        return !TextUtils.isEmpty(ssid) && ssid.toLowerCase().matches("midea_[0,1,2,3,4,5,6,7,8,9,a,b,c,d,e,f]{2}_.{4}");
    }

    public static boolean is5GHz(int freq) {
        // The frequency is in MHz and both bounds are exclusive, so 5180 is true and 2412 is
        // false.
        return freq > 4900 && freq < 5900;
    }

    public static SignalLevel getSignalLevel(int rssi) {
        // Asks for as many buckets as SignalLevel has constants (four), so the result is 0..3; the
        // default branch falls back to the weakest level.
        int signalLevel = WifiManager.calculateSignalLevel(rssi, SignalLevel.values().length);
        switch (signalLevel) {
            case 0:
                return SignalLevel.LEVEL_ONE;
            case 1:
                return SignalLevel.LEVEL_TWO;
            case 2:
                return SignalLevel.LEVEL_THREE;
            case 3:
                return SignalLevel.LEVEL_FOUR;
            default:
                return SignalLevel.LEVEL_ONE;
        }
    }

    // 检测密码是否合法。
    public static boolean isPasswordCompatiable(WifiMonitor.SecurityType type, String password) {
        boolean ret = true;
        switch (type) {
            case SECURITY_TYPE_WEP:
                //10位，26位使用的是十六进制&0-9&a-f&a-z,5位，13位使用的是ASCII
                if (password.matches("^[0-9a-zA-Z]+$") && (password.length() == 5 || password.length() == 13)
                        || password.matches("^[0-9A-Fa-f]+$") && (password.length() == 10 || password.length() == 26)) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;

            case SECURITY_TYPE_EAP:
            case SECURITY_TYPE_PSK:
                // PSK and EAP only need at least 8 characters, with no charset check and no upper
                // limit.
                if (TextUtils.isEmpty(password) || password.length() < 8) {
                    ret = false;
                }
                break;

            case SECURITY_TYPE_NONE:
                // An open network accepts only an empty or null password; any text makes the check
                // fail.
                ret = TextUtils.isEmpty(password) ? true : false;
                break;
            default:
                LogUtils.w(TAG, "should not be here");
                ret = false;
                break;
        }
        return ret;
    }


    public static String getLocalMac() {
        String strMac = "";
        try {
            // Resolves the first non-loopback address that getLocalIpAddress finds and reads the
            // hardware address of the interface that owns it; any exception along the way leaves
            // the result as the empty string.
            InetAddress localHost = InetAddress.getByName(getLocalIpAddress());
            NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(localHost);
            byte[] mac = byInetAddress.getHardwareAddress();
            strMac = byte2hex(mac);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMac;
    }

    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = null;
        for (int n = 0; n < b.length; n++) {
            // 整数转成十六进制表示
            tmp = Integer.toHexString(b[n] & 0XFF);
            if (tmp.length() == 1) {
                sb = sb.append("0").append(tmp);
            } else {
                sb = sb.append(tmp);
            }
        }
        return String.valueOf(sb);
    }


    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in interface enumeration order, which
                    // may be IPv4 or IPv6; null means none was found or the enumeration threw
                    // SocketException.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

}
