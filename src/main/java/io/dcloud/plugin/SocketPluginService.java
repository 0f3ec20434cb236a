/*
 * Gives JS raw TCP and UDP sockets, each identified by a caller-chosen uid, plus queries for the
 * Wi-Fi SSID and the LAN broadcast address. Both clients are process-wide singletons fetched in
 * the constructor, so a connection stays open until it is closed by uid or by clearSocket. Connect
 * calls keep their JS callback alive and stream connection events and received data through it,
 * while send, close and status calls answer once. Errors come back as objects with the uid and a
 * code string such as INVALID_PARAMETER. TCP connect and UDP send build their socket address on
 * the application executor.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvevio.client.MyApplication;
import com.cyvevio.client.utils.JSONObjectPack;
import com.cyvevio.client.utils.Utils;
import com.cysatro.tcpip.ITCPClient;
import com.cysatro.tcpip.IUDPClient;
import com.cysatro.tcpip.TCPClient;
import com.cysatro.tcpip.UDPClient;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 套接字
 */
public class SocketPluginService extends StandardFeature {
    /**
     * Both fields point at singletons, so every instance of this plugin shares the same connection
     * tables.
     */
    private TCPClient tClient;
    private UDPClient uClient;

    public SocketPluginService(){
        tClient = TCPClient.getSingleton();
        uClient = UDPClient.getSingleton();
    }

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

    }

    /**
     * 发起TCP连接
     */
    public void connectRawTCP(final IWebview pWebview, JSONArray pJsArray) {
        // Arguments are 0 callback ID, 1 uid, 2 host, 3 port and 4 isBase64.
        final String callbackID = pJsArray.optString(0);
        final String uid = pJsArray.optString(1);
        final String host = pJsArray.optString(2);
        final String port = pJsArray.optString(3);
        final String isBase64 = pJsArray.optString(4);

        // isDigitsOnly rejects ports such as "-1" or "80a" before Integer.valueOf sees them; an
        // invalid call is answered once, without keeping the callback.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(host) || TextUtils.isEmpty(isBase64) || TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port)){
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                    .putValue("code", "INVALID_PARAMETER").getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
        }else{
            // The InetSocketAddress constructor resolves the host name, which can take a network
            // round trip, so it runs on the executor instead of the calling thread.
            MyApplication.executor.submit(new Runnable() {
                @Override
                public void run() {
                    InetSocketAddress socketAddress = new InetSocketAddress(host, Integer.valueOf(port));
                    // Boolean.valueOf is true only for "true" in any letter case; any other
                    // non-empty value, such as "1", means false.
                    tClient.connect(uid, socketAddress, Boolean.valueOf(isBase64), new ITCPClient.CallbackListener() {
                        @Override
                        public void onSuccess(String uid) {
                            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                                    .putValue("code", "SOCKET_CONNECT_SUCCESS").getJSONObject();
                            // Connection events, success and failure alike, go out on the error
                            // status with a "code" field, while received data uses the OK status
                            // with a "data" field. The kept callback lets JS tell the two apart
                            // this way.
                            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, true);
                        }

                        @Override
                        public void onFailure(String uid, String errorCode) {
                            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                                    .putValue("code", errorCode).getJSONObject();
                            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, true);
                        }
                    }, new ITCPClient.RecvListener() {
                        @Override
                        public void recv(String uid, String data) {
                            // Each received chunk reuses the same kept callback, tagged with the
                            // uid of the connection it came from.
                            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                                    .putValue("data", data).getJSONObject();
                            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, true);
                        }
                    });
                }
            });
        }
    }

    /**
     * 发送TCP数据
     */
    public void sendRawTCP(IWebview pWebview, JSONArray pJsArray) {
        // Arguments are 0 callback ID, 1 uid, 2 seq and 3 data; data is not checked and may be
        // empty.
        final String callbackID = pJsArray.optString(0);
        final String uid = pJsArray.optString(1);
        final String seq = pJsArray.optString(2);
        String data = pJsArray.optString(3);
        // seq is echoed in every reply so JS can match each answer to the send that caused it.
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(seq)){
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                    .putValue("seq", seq)    
                    .putValue("code", "INVALID_PARAMETER").getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
            return;
        }
        // No address is needed here because the destination was fixed by connectRawTCP for this
        // uid, so the send is started on the calling thread.
        tClient.send(uid, data, new ITCPClient.CallbackListener() {
            @Override
            public void onSuccess(String uid) {
                JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                        .putValue("seq", seq).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }

            @Override
            public void onFailure(String uid, String errorCode) {
                JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)    
                        .putValue("seq", seq)    
                        .putValue("code", errorCode).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
            }
        });
    }

    /**
     * 关闭TCP连接
     */
    public void closeRawTCP(IWebview pWebview, JSONArray pJsArray) {
        String callbackID = pJsArray.optString(0);
        String uid = pJsArray.optString(1);
        if(TextUtils.isEmpty(uid)){
            JSONObject jsError = new JSONObjectPack().putValue("uid", uid)
                    .putValue("code", "INVALID_PARAMETER")
                    .getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
        }else{
            // A false return is reported as SOCKET_CLOSE_FAIL_NOT_EXIST.
            boolean isClose = tClient.close(uid);
            if(isClose){
                JSONObject jsResult = JSONObjectPack.getJsonObject("uid", uid);
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }else{
                JSONObject jsError = new JSONObjectPack().putValue("uid", uid)
                        .putValue("code", "SOCKET_CLOSE_FAIL_NOT_EXIST")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
            }
        }
    }

    /**
     * 获取指定TCP连接的状态
     */
    public void getStatusRawTCP(IWebview pWebview, JSONArray pJsArray) {
        String callbackID = pJsArray.optString(0);
        String uid = pJsArray.optString(1);
        // The uid is not validated here, and the reply always uses the OK status, with the
        // connection state carried in the boolean "status" field.
        boolean isConnect = tClient.getStatus(uid);
        
        InetSocketAddress socketAddress = tClient.getSocketAddress(uid);
        String host = "";
        String port = "";
        if(null != socketAddress){
            host = socketAddress.getAddress().getHostAddress();
            port = String.valueOf(socketAddress.getPort());
        }
        if(isConnect){
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                    .putValue("status", true)   
                    .putValue("host", host)   
                    .putValue("port", port).getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
        }else{
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)    
                    .putValue("status", false)   
                    .putValue("host", host)   
                    .putValue("port", port).getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
        }
    }

    /**
     * 打开UDP隧道
     */
    public void connectRawUDP(final IWebview pWebview, JSONArray pJsArray) {
        // Arguments are 0 callback ID, 1 uid and 2 isBase64; there is no host or port, because the
        // destination of each datagram is given in sendRawUDP.
        final String callbackID = pJsArray.optString(0);
        final String uid = pJsArray.optString(1);
        final String isBase64 = pJsArray.optString(2);
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(isBase64)){
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)    
                    .putValue("code", "INVALID_PARAMETER").getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
            return;
        }
        // As with TCP, the kept callback carries connection events on the error status and
        // received datagrams on the OK status.
        uClient.connect(uid, Boolean.valueOf(isBase64), new IUDPClient.ConnectCallbackListener() {
            @Override
            public void onSuccess(String uid) {
                JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                        .putValue("code", "SOCKET_CONNECT_SUCCESS").getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, true);
            }

            @Override
            public void onFailure(String uid, String errorCode) {
                JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                        .putValue("code", errorCode).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, true);
            }
        }, new IUDPClient.RecvListener() {
            @Override
            public void recv(String uid, InetSocketAddress socketAddress, String data) {
                // Each datagram is reported with its sender's host and port; here the port is a
                // number, while the send replies echo it as the string JS passed in.
                JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                        .putValue("host", socketAddress.getAddress().getHostAddress())
                        .putValue("port", socketAddress.getPort())
                        .putValue("data", data).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, true);
            }
        });
    }

    /**
     * 发送UDP数据
     */
    public void sendRawUDP(final IWebview pWebview, JSONArray pJsArray) {
        // Arguments are 0 callback ID, 1 uid, 2 host, 3 port, 4 seq and 5 data.
        final String callbackID = pJsArray.optString(0);
        final String uid = pJsArray.optString(1);
        final String host = pJsArray.optString(2);
        final String port = pJsArray.optString(3);
        final String seq = pJsArray.optString(4);
        final String data = pJsArray.optString(5);

        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(host) || TextUtils.isEmpty(seq) || TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port)){
            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                    .putValue("code", "INVALID_PARAMETER").getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
        }else{
            // Runs on the executor because building the InetSocketAddress resolves the host.
            MyApplication.executor.submit(new Runnable() {
                @Override
                public void run() {
                    InetSocketAddress socketAddress = new InetSocketAddress(host, Integer.valueOf(port));
                    uClient.send(uid, socketAddress, data, new IUDPClient.CallbackListener() {
                        @Override
                        public void onSuccess(String uid, InetSocketAddress socketAddress) {
                            // The reply echoes the host and port strings exactly as JS sent them,
                            // not the resolved address handed to this callback.
                            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                                    .putValue("host", host)   
                                    .putValue("port", port)   
                                    .putValue("seq", seq).getJSONObject();
                            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
                        }

                        @Override
                        public void onFailure(String uid, InetSocketAddress socketAddress, String errorCode) {
                            JSONObject jsResult = new JSONObjectPack().putValue("uid", uid)
                                    .putValue("host", host)   
                                    .putValue("port", port)
                                    .putValue("seq", seq)
                                    .putValue("code", errorCode).getJSONObject();
                            JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.ERROR, false);
                        }
                    });
                }
            });
        }
    }

    /**
     * 关闭UDP隧道
     */
    public void closeRawUDP(IWebview pWebview, JSONArray pJsArray) {
        String callbackID = pJsArray.optString(0);
        String uid = pJsArray.optString(1);
        if(TextUtils.isEmpty(uid)){
            JSONObject jsError = new JSONObjectPack().putValue("uid", uid)
                    .putValue("code", "INVALID_PARAMETER")
                    .getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
        }else{
            // A false return is reported as SOCKET_CLOSE_FAIL_NOT_EXIST, as in closeRawTCP.
            boolean isClose = uClient.close(uid);
            if(isClose){
                JSONObject jsResult = JSONObjectPack.getJsonObject("uid", uid);
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }else{
                JSONObject jsError = new JSONObjectPack().putValue("uid", uid)
                        .putValue("code", "SOCKET_CLOSE_FAIL_NOT_EXIST")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
            }
        }
    }

    /**
     * 清除UDP、TCP隧道
     */
    public void clearSocket(IWebview pWebview, JSONArray pJsArray) {
        // Closes every TCP and UDP connection held by the singletons, whatever the uid, and sends
        // no callback.
        tClient.closeAll();
        uClient.closeAll();
    }

    /**
     * 获取WiFI的SSID
     */
    public void getWifiSSID(IWebview pWebview, JSONArray pJsArray) {
        // Checks run in a fixed order: Wi-Fi disabled gives WIFI_NOT_START, not connected gives
        // WIFI_NO_CONNECT, and an empty SSID gives WIFI_FAIL_OTHER. On success the SSID goes back
        // as a plain string, not an object.
        String callbackID = pJsArray.optString(0);
        Context context = MyApplication.getInstance();
        if(Utils.isWifiOpen(context)){
            if(Utils.isWifiConnected(context)){
                String ssid = Utils.getWifiSSID(context);
                if(!TextUtils.isEmpty(ssid)){
                    JSUtil.execCallback(pWebview, callbackID, ssid, JSUtil.OK, false);
                }else{
                    JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_FAIL_OTHER");
                    JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
                }
            }else{
                JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_NO_CONNECT");
                JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
            }
        }else{
            JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_NOT_START");
            JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
        }
    }

    /**
     * 获取当前局域网的广播地址
     */
    public void getBroadcastAddress(IWebview pWebview, JSONArray pJsArray) {
        String callbackID = pJsArray.optString(0);
        Context context = MyApplication.getInstance();
        if(Utils.isWifiOpen(context)){
            if(Utils.isWifiConnected(context)){
                String broadcastAddress = Utils.getBroadcastAddress().getHostAddress();
                if(!TextUtils.isEmpty(broadcastAddress)){
                    JSUtil.execCallback(pWebview, callbackID, broadcastAddress, JSUtil.OK, false);
                }else{
                    JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_FAIL_OTHER");
                    JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
                }
            }else{
                JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_NO_CONNECT");
                JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
            }
        }else{
            JSONObject jsError = JSONObjectPack.getJsonObject("code", "WIFI_NOT_START");
            JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
        }
    }
}
