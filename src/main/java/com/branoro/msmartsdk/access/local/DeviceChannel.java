/*
 * Maintains one socket connection to a LAN device together with the heartbeat that watches it, and
 * passes connection events and received datagrams on to registered listeners and receivers.
 * updateIpAndPort decides whether the current socket can be kept; if it cannot, it builds a new
 * DeviceSocket and starts a thread to connect it. A successful connect creates a DeviceHeartbeat
 * and fires onConnected, while a failed one closes the channel and fires onConnectFailed. Outgoing
 * data passes through send and incoming data through notifyDataReceive, and both report to the
 * heartbeat. The socket and heartbeat references are guarded by the channel's monitor, and close
 * releases both.
 */
package com.branoro.msmartsdk.access.local;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.ConnectRunnable;
import unnamed.DeviceSocketListener;
import unnamed.HeartbeatListenerAdapter;

/**
 * 局域网设备Socket 通道,提供连接,断开,数据发送等操作
 * <p>
 * <ol>
 * <li>该类的方法被调用的顺序可以如下:
 *     <ol>
 *         <li>首先调用{@link #updateIpAndPort(String, int)} 方法,初始化设备ip和端口号;
 *         <li>在调用上述方法后可以调用 {@link #send(WifiDatagram)} 方法发送数据;
 *         <li>调用 {@link #close()} 方法,清理,释放资源.
 *     </ol>
 *
 * <li>此类主要包含以下几部分功能:
 *     <ol>
 *         <li> 数据通道的连接,断开,重连;<br>
 *         <li> 设备心跳监听,以判断和控制设备是否在线;
 *         <li> 协议层心跳;
 *     </ol>
 *     
 * <li>接口回调:{@link LanDeviceChannelListener} 用于监听三个设备通道状态:
 *     <ol>
 *         <li> 连接失败 ({@link LanDeviceChannelListener#onConnectFailed} 方法的回调);
 *         <li> 连接成功;
 *         <li> 断开连接 (可能是心跳失败导致);
 *     </ol>
 *
 * <li> 此类提供 {@link #registerDeviceChannelDataReceiver} 方法,用于接收设备返回的原始数据;<br>
 *
 * <li> 此类提供{@link #getDeviceChannel()}方法,{@link DeviceSocket#sendData(byte[])} 方法支持直接发送数据.
 */
public class DeviceChannel {

    /**
     * 默认连接超时时间(毫秒)
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 3000;
    /**
     * Current socket; null before the first update and after close, and replaced whenever the
     * address changes.
     */
    private DeviceSocket socket;


    /**
     * 设备IP地址
     */
    private String deviceIP;

    /**
     * 设备端口
     */
    private int devicePort;

    /**
     * 设备SN
     */
    private final String deviceSN;
    /**
     * 设备ID
     */
    private String deviceID;
    /**
     * 设备连接监听列表
     */
    private final Set<LanDeviceChannelListener> channelListeners;

    /**
     * 设备数据接收器.
     */
    private final Set<LanDeviceChannelDataReceiver> dataReceivers;

    /**
     * 设备心跳.
     */
    private volatile DeviceHeartbeat heartbeat;

    /**
     * 连接超时时间(单位:毫秒)
     */
    private int connectTimeout;

    private final String tag = "DeviceChannel";

    /**
     * Socket 事件监听.
     */
    private DeviceSocket.DeviceChannelDataListener socketListener = new DeviceSocketListener(this);

    /**
     * 心跳监听.
     */
    private DeviceHeartbeat.DeviceHeartbeatListener heartbeatListener = new HeartbeatListenerAdapter(this);

    public static DeviceSocket getSocket(DeviceChannel channel) {
        return channel.socket;
    }

    /**
     * 连接给定的Socket,仅当它仍是当前通道的Socket时才处理连接结果.
     */
    public static void connect(DeviceChannel channel, DeviceSocket socket) {
        // Skips the attempt when the socket has been replaced or cleared, or when a connect on it
        // is already in progress.
        if (channel.socket != null && socket == channel.socket && !channel.socket.isConnecting()) {
            // Blocks for up to connectTimeout ms; 0 means connected, and any other value is an
            // error code handed to onConnectFailed.
            int result = socket.connect(channel.connectTimeout);
            // Checked again after the blocking call: if updateIpAndPort or close swapped or
            // cleared the socket in the meantime, the stale socket's outcome is dropped without
            // touching the channel.
            if (channel.socket != null && socket == channel.socket) {
                // Taking the channel monitor stops heartbeat start or close here from interleaving
                // with updateIpAndPort, close or send's read of the socket.
                synchronized (channel) {
                    if (result == 0) {
                        channel.startHeartbeat();
                    } else {
                        // Closing runs before the callbacks, so listeners already see
                        // isConnected() return false.
                        channel.close();
                        for (LanDeviceChannelListener l : channel.channelListeners) {
                            l.onConnectFailed(channel, result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes first, so each onDisconnected listener sees the socket and heartbeat already
     * released.
     */
    public static void notifyDisconnect(DeviceChannel channel) {
        LogUtils.d("notifyDisconnect");
        channel.close();
        for (LanDeviceChannelListener l : channel.channelListeners) {
            l.onDisconnected(channel);
        }
    }

    public static DeviceHeartbeat getHeartbeat(DeviceChannel channel) {
        return channel.heartbeat;
    }

    /**
     * Drops the heartbeat reference without destroying it, and always returns null.
     */
    public static DeviceHeartbeat clearHeartbeat(DeviceChannel channel) {
        channel.heartbeat = null;
        return null;
    }

    public DeviceChannel(String deviceSN, String deviceID) {
        this.deviceID = deviceID;
        this.deviceSN = deviceSN;
        channelListeners = new CopyOnWriteArraySet<>();
        dataReceivers = new CopyOnWriteArraySet<>();
        // Each channel starts with the 3000 ms default; a later setConnectTimeout applies to the
        // next connect.
        connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    }

    /**
     * 设置是否接受定时心跳包
     */
    public void setHeartBeatEnable(boolean enable) {
        LogUtils.d("mDeviceHeartbeat:" + heartbeat);
        // Before the first successful connect, or after close, there is no heartbeat, and the
        // setting is not stored anywhere.
        if (heartbeat != null) {
            heartbeat.setHeartBeatEnable(enable);
        }
    }


    /**
     * 注册局域网设备通道的监听器
     */
    public boolean registerDeviceChannelListener(LanDeviceChannelListener l) {
        // Returns false for null or for an entry already present; the copy-on-write sets let
        // callbacks add or remove entries while they are being iterated.
        return l != null && channelListeners.add(l);
    }
    /**
     * 删除局域网设备通道的监听器
     */
    public boolean removeDeviceChannelListener(LanDeviceChannelListener l) {
        return l != null && channelListeners.remove(l);
    }

    /**
     * 注册局域网设备通道的数据接收器
     */
    public boolean registerDeviceChannelDataReceiver(LanDeviceChannelDataReceiver r) {
        return r != null && dataReceivers.add(r);
    }
    /**
     * 删除局域网设备通道的数据接收器
     */
    public boolean removeDeviceChannelDataReceiver(LanDeviceChannelDataReceiver r) {
        return r != null && dataReceivers.remove(r);
    }

    /**
     * 获取底层Socket用于直接发送数据
     */
    public DeviceSocket getDeviceChannel() {
        return socket;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceIP() {
        return deviceIP;
    }
    public int getDevicePort() {
        return devicePort;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 更新保存的连接ip和端口号,
     * 同时尝试判断是否需要重新连接,如果需要则重连设备,如果不需要则重启心跳.
     * @param deviceIP
     * @param devicePort
     */
    public synchronized void updateIpAndPort(String deviceIP, int devicePort) {


        if(socket != null) {
            // A different host or port closes the old socket and heartbeat and then falls through
            // to build a new socket; for example, changing the port from 6444 to 6445 forces a
            // reconnect.
            if (!socket.getHost().equals(deviceIP) || socket.getPort() != devicePort) {
                close();
            } else {
                // Same address and already connected: only the heartbeat restarts, which fires
                // onConnected again.
                if (socket.isConnected()) {
                    startHeartbeat();
                    return;
                } else if (socket.isConnecting()) {
                    return;
                }
            }
        }

        // Reached when there is no socket, the address changed, or the same-address socket is
        // neither connected nor connecting; the connect runs on a new thread, so this synchronized
        // method does not block on it.
        this.deviceIP = deviceIP;
        this.devicePort = devicePort;
        socket = new DeviceSocket(deviceIP, devicePort);
        socket.setListener(socketListener);
        new Thread(new ConnectRunnable(this)).start();
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 发送数据
     * @param wifiDatagram
     * @return 数据包的消息ID,发送失败返回-1
     */
    public int send(WifiDatagram wifiDatagram) {
        // The socket is read under the monitor, but the write happens outside it, so a slow send
        // does not hold up close or updateIpAndPort; a concurrent close can still disconnect the
        // copy held here.
        DeviceSocket current;
        synchronized (this) {
            current = socket;
        }
        if ((current != null) && current.isConnected() && (wifiDatagram != null)) {
            byte[] data = wifiDatagram.toBytes();
            if ((data != null) && current.sendData(data)) {
                // Each successful send is reported to the heartbeat, which moves its next periodic
                // message further out.
                if (heartbeat != null) {
                    heartbeat.notifyDataSend(data);
                }
                // Returns the datagram's message ID, or -1 when the channel is not connected, the
                // datagram or its bytes are null, or sendData fails.
                return wifiDatagram.getMsgID();
            }
        }
        return -1;
    }

    /**
     * 是否连接
     */
    public synchronized boolean isConnected() {
        return (socket != null) && socket.isConnected();
    }

    /**
     * 关闭Socket,并清理资源
     */
    public synchronized void close() {
        // The heartbeat is destroyed before the socket disconnects; a second call does nothing
        // because both references are already null.
        if (heartbeat != null) {
            heartbeat.destroy();
            heartbeat = null;
        }
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    /**
     * 开启心跳
     */
    private void startHeartbeat() {
        // Runs with the channel monitor held; the old heartbeat is destroyed so its timer messages
        // are removed, and the new one is bound to the current socket.
        if (heartbeat != null) {
            heartbeat.destroy();
            heartbeat = null;
        }
        heartbeat = new DeviceHeartbeat(socket, deviceSN, deviceID);
        heartbeat.setHeartbeatListener(heartbeatListener);
        // onConnected fires on every heartbeat start, including a restart from updateIpAndPort on
        // a socket that is already connected.
        for (LanDeviceChannelListener l : channelListeners) {
            l.onConnected(this);
        }
    }

    /**
     * 接收到数据
     * @param data
     */
    public void notifyDataReceive(byte[] data) {
        // Bytes that cannot be parsed are logged and dropped before the heartbeat sees them, so
        // they do not count as traffic from the device.
        WifiDatagram wifiDatagram = WifiDatagram.parseDataBytes(data);
        if (wifiDatagram == null) {
            LogUtils.e("error,wifiDatagram == null");
            return;
        }

        // The heartbeat is told before the type filter below, so filtered packets still clear its
        // pending timeouts.
        if(heartbeat!=null){
           heartbeat.notifyDataReceive(data);
        }

        // 此类型(0x807B)的数据包不转发给数据接收器
        if (wifiDatagram.getMsgType() == -32645) {
            return;
        }

        for (DeviceChannel.LanDeviceChannelDataReceiver r : dataReceivers) {
            r.onReceiveData(this, wifiDatagram);
        }
    }


    /**
     * 局域网设备连接监听器
     */
    public interface LanDeviceChannelListener {
        /**
         * 局域网设备连接完成事件
         * @param lanDeviceChannel
         */
        void onConnected(DeviceChannel lanDeviceChannel);

        /**
         * 局域网设备断开连接事件
         * @param lanDeviceChannel
         */
        void onDisconnected(DeviceChannel lanDeviceChannel);

        /**
         * 设备无法连接
         * @param lanDeviceChannel
         * @param mSocketConnectError 连接错误码
         */
        void onConnectFailed(DeviceChannel lanDeviceChannel, int mSocketConnectError);
    }

    /**
     * 局域网设备数据接收器
     */
    public interface LanDeviceChannelDataReceiver {

        /**
         * 在此接收局域网设备数据
         */
        void onReceiveData(DeviceChannel lanDeviceChannel, WifiDatagram wifiDatagram);
    }
}
