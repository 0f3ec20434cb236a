/*
 * Static helpers for the client. They cover protocol constants for LAN discovery and the remote
 * server, MD5 of three strings, time strings, a device identifier, network state checks, the LAN
 * broadcast address and the IMEI. Several methods reach system services through the MyApplication
 * singleton instead of a passed Context, so they need that instance set up first. The connectivity
 * checks differ. isWifi and isMobile count CONNECTING as connected, isWifiConnected needs a full
 * connection, and isConnected asks whether the active network is available.
 */
package com.cyvevio.client.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvevio.client.MyApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    // android server ip  类型
    public static final int TYPE_FIND_GATEWAY   = 0 ;

    // 手机注册到服务器网关  类型
    public static final int TYPE_REGISTER_PHONE = 1 ;

    // android server端口
    public static final int LAN_PORT = 1153 ;

    // 广播 端口
    public static int BROADCAST_PORT = 1152 ;

    // 广播   识别客户端
    public static final int MSG_TYPE = 0x7E7E7E7E ;
    public static final String S_Token = "YOUR_S_TOKEN";

    // 外网服务器
    public static final String WAN_ADDRESS = "service.example";
    public static final int WAN_PORT = 19882 ;

    /**
     * 获取 md5
     * @param T
     * @param F
     * @param Mac
     */
    public static String md5key(String T , String F , String Mac){
        // T, F and Mac are joined with no separator, so ("ab","c",m) and ("a","bc",m) hash alike.
        // A null argument is appended as the text "null". The result is 32 lowercase hex
        // characters.
        StringBuilder sb = new StringBuilder();
        sb.append(T).append(F).append(Mac);
        String result;
        byte[] digest ;
        try {
            digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this only turns the checked
            // exceptions into an unchecked one.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(digest.length*2);

        for(byte b: digest){
            // Integer.toHexString drops leading zeros, so byte 0x0A would give "a". Padding makes
            // it "0a", keeping two characters per byte.
            if((b&0x0FF)<0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b & 0x0FF));
        }
        result = hexString.toString() ;

        return result;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getTime(){
        Calendar mCal = Calendar.getInstance();
        Date date = mCal.getTime() ;

        // Uses the device's default time zone and a 24-hour clock, with no milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        return dateString ;
    }

    public static String getCurrentTime(){
        long time  = System.currentTimeMillis() ;
        // Epoch milliseconds as a decimal string.
        return time + "";
    }

    /**
     * 获取UUID
     * */
    public static String getUID(){
        String uuid;
        // Tries ANDROID_ID first, then the telephony device id, then the model name. The chosen
        // value is lowercased and prefixed with "A". The last fallback is the same on every device
        // of that model.
        final String androidId = Settings.Secure.getString( MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null != androidId) {
            uuid = "A" + androidId.toLowerCase() ;
        } else {
            final String dvid = ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (null != dvid) {
                uuid = "A" + dvid.toLowerCase() ;
            } else {
                uuid = "A" + Build.MODEL.toLowerCase();
            }
        }
        return uuid ;
    }

    /**
     * wifi 是否已经连接
     * */
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(MyApplication.getInstance().CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // CONNECTING counts as connected here, unlike isWifiConnected.
        if( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     *判断WiFi有没有打开
     * @param context
     * @return
     */
    public static boolean isWifiOpen(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 判断wifi是否已经连接。
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo may return null, for example on a device without that network type, which
        // is treated as not connected.
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }

        return false;
    }

    /**
     * 是否有可用的网络，WiFi或者是数据连接
     */
    public static boolean isConnected(Context ctx) {
        if (ctx != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // isAvailable, not isConnected, so a usable network that is not yet connected
                // still returns true.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取连接的WiFi ssid
     * @param context
     * @return
     */
    public static String getWifiSSID(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }

        // getSSID wraps names it can decode in double quotes, and splitting on the quote takes the
        // middle piece. For example, "\"Home\"" splits to ["", "Home"], which gives Home. Unquoted
        // values are returned as they are.
        if(!TextUtils.isEmpty(ssid) && ssid.charAt(0) == '\"'){
            ssid = ssid.split("\"")[1];
        }

        return ssid;
    }

    /**
     * 是否是移动网络
     * */
    public static boolean isMobile() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(MyApplication.getInstance().CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo == null) {
            return false;
        }
        NetworkInfo.State mobile = mobileInfo.getState();
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;
    }

    /**
     * 获取局域网广播地址
     * @return
     */
    public static InetAddress getBroadcastAddress() {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext
                ().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // DhcpInfo stores the address with its first octet in the lowest byte, so k=0 takes
            // the lowest byte as the first octet.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }

        InetAddress address = null ;
        try {
            // Four bytes is a valid IPv4 length, so the catch is not expected to run.
            address = InetAddress.getByAddress(quads);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * 获取手机IMEI
     * @param context
     * @return
     */
    public static String getPhoneUUID(Context context){
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = TelephonyMgr.getDeviceId();
        // A missing device id becomes "", so callers never receive null.
        if(szImei == null){
            szImei = "";
        }
        return szImei;
    }

}
