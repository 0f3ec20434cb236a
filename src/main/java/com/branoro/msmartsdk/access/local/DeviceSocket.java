/*
 * Keeps one encrypted TCP link to a device at a fixed host and port over SstSocket and passes
 * incoming bytes to a listener. connect makes up to three attempts through connectSocket, which
 * discards the previous socket on each try; on success it sets connected and starts a ReadLoop
 * thread. The volatile connected flag is shared between caller threads and that reader. disconnect
 * clears it and closes the socket so the loop ends, while the loop clears it itself when the
 * stream ends or an IO error occurs and then reports onDisconnected. sendData writes only while
 * connected is set.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Locale;

/**
 * 管理与设备的 Socket 连接
 *
 */
public class DeviceSocket {

    /**
     * Read by the ReadLoop thread for every received chunk and set to null by disconnect, so
     * setListener must be called again before a later connect if callbacks are still wanted.
     */
    private volatile DeviceChannelDataListener listener = null;
    /**
     * Replaced on every connection attempt and set to null by disconnect.
     */
    private SstSocket socket = null;

    /**
     * Total attempts one connect call makes, counting the first.
     */
    public final int SOCKET_CONNECT_COUNT = 3;

    /**
     * 通用错误
     */
    public static final int ERROR_CODE_COMMON = -1;

    /**
     * IO异常
     */
    public static final int ERROR_CODE_IO_EXCEPTION = -2;

    public static final int SUCCESS_CODE = 0;

    private final String logTag = "DeviceSocket";

    private final String host;

    private final int port;

    /**
     * Set only after a successful connect; cleared by disconnect or by the reader when the link
     * ends, which also stops the read loop.
     */
    private volatile boolean connected;

    /**
     * True only while connect is running its attempts, so a second connect call in that window is
     * refused.
     */
    private volatile boolean connecting;

    public interface DeviceChannelDataListener {

        void onDisconnected(DeviceSocket channel);

        void onReceiveData(DeviceSocket channel, byte[] data);

    }

    /**
     * 创建一个新的 Channel
     *
     * @param host host
     * @param port port
     */
    public DeviceSocket(String host, int port) {
        this.host = host;
        this.port = port;
        if (TextUtils.isEmpty(host) || port <= 0) {
            return;
        }
        connected = false;
        connecting = false;
    }

    /**
     * 连接
     */
    public int connect(int timeout) {
        // A second connect is refused while attempts are running or the link is up, so callers
        // must disconnect first.
        if (connecting || connected) {
            LogUtils.i(logTag, "Has connected or connecting!");
            return ERROR_CODE_COMMON;
        } else {
            connecting = true;
            int count = SOCKET_CONNECT_COUNT;
            int isSuccess;
            // Example: with SOCKET_CONNECT_COUNT 3, count drops to 2, 1 and then 0 before each
            // attempt, so at most three attempts run, and the loop stops at the first
            // SUCCESS_CODE.
            do {
                count--;
                isSuccess = connectSocket(host, port, timeout);
            } while (isSuccess != SUCCESS_CODE && count > 0);
            LogUtils.i(logTag, String.format(Locale.getDefault(), "Connect %s:%d isSuccess:" + isSuccess,
                    host, port));
            connecting = false;

            //  如果连接成功，则启动读取的线程
            if (isSuccess == SUCCESS_CODE) {
                // connected must be true before the reader starts, because ReadLoop exits at once
                // when it is false.
                connected = true;
                new Thread(new ReadLoop()).start();
            } else {
                connected = false;
            }
            // Returns the last attempt's code: SUCCESS_CODE, ERROR_CODE_COMMON when sstConnect
            // returned false, or ERROR_CODE_IO_EXCEPTION.
            return isSuccess;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        //  优先设置状态以供读写的循环能够快速结束
        LogUtils.d(logTag, String.format(Locale.getDefault(), "Disconnect %s:%d ",
                host, port));
        connecting = false;
        connected = false;
        if (socket != null) {
            try {
                // If the reader then fails with an IOException, it skips onDisconnected because
                // connected is already false.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        socket = null;
        listener = null;
    }

    /**
     * 向连接中发送数据
     *
     * @param data byte[]
     */
    public boolean sendData(byte[] data) {
        boolean isSuccess = false;
        // Returns false without sending when not connected. Any exception from send is logged with
        // the data in hex and also gives false, and it leaves the connection state unchanged.
        if (connected) {
            try {
                socket.send(data);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.i(logTag, String.format(Locale.getDefault(), "Send data %s failed, %s",
                        Util.bytesToHexString(data), e.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(logTag, String.format(Locale.getDefault(), "Send data %s failed, %s",
                        Util.bytesToHexString(data), e.toString()));
            }
        }
        return isSuccess;
    }

    public void setListener(DeviceChannelDataListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Makes one attempt. After a successful sstConnect it turns on keep-alive and sets a read
     * timeout of 15000, so the reader's receive does not wait forever on a quiet link.
     */
    private int connectSocket(String host, int port, int timeout) {
        int isSuccess = SUCCESS_CODE;
        try {
            // Every attempt closes the previous attempt's socket and builds a new SstSocket.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = new SstSocket();
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            if (socket.sstConnect(socketAddress, timeout)) {
                socket.setKeepAlive(true);
                socket.setSoTimeout(15000);
                LogUtils.i(logTag, String.format(Locale.getDefault(), "Connect %s:%d success",
                        host, port));
            } else {
                isSuccess = ERROR_CODE_COMMON;
                LogUtils.i(logTag, String.format(Locale.getDefault(), "Connect %s:%d failed",
                        host, port));
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(logTag, String.format(Locale.getDefault(), "Connect %s:%d failed,%s",
                    host, port, e.toString()));
            isSuccess = ERROR_CODE_IO_EXCEPTION;
        }
        return isSuccess;
    }

    /**
     * Runs on its own thread, one per successful connect, and loops until connected is false.
     */
    final class ReadLoop implements Runnable {

        @Override
        public final void run() {
            while (connected) {
                try {
                    // A fresh 1024-byte buffer is used on each pass and only the count bytes read
                    // are copied out, so a callback gets at most 1024 bytes and a count of 0
                    // delivers an empty array.
                    byte[] buff = new byte[1024];
                    int count = socket.receive(buff);
                    if (count >= 0) {
                        byte[] buffer = Arrays.copyOfRange(buff, 0, count);
                        if (listener != null)
                            listener.onReceiveData(DeviceSocket.this, buffer);
                    } else {
                        // A negative count is taken as the peer closing the stream.
                        LogUtils.i("ReadData: -1 -> " + toString());
                        connected = false;
                        if (listener != null)
                            listener.onDisconnected(DeviceSocket.this);
                    }
                } catch (SocketTimeoutException e) {
                    // A read timeout keeps the link up; the loop checks connected again and reads
                    // once more.
                    LogUtils.i("ReadData: SocketTimeoutException -> " + e.getMessage());
                } catch (IOException e) {
                    // Other IO errors are logged and end the connection.
                    LogUtils.i("ReadData: IOException -> " + e.getMessage());
                    // The connected check prevents a second onDisconnected when disconnect has
                    // already closed the socket.
                    if (connected) {
                        connected = false;
                        if (listener != null)
                            listener.onDisconnected(DeviceSocket.this);
                    }
                }
            }
        }

    }


}
