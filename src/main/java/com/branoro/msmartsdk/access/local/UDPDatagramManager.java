/*
 * Manages UDP traffic through one shared instance. It keeps a send socket on a system-assigned
 * port, created lazily, plus receive sockets indexed by local port. Each socket is served by a
 * ReceiveLoop running on a shared cached thread pool. A ReceiveLoop blocks on its socket and
 * passes each received packet to every UDPDataReceiver in its set. The send socket can get its own
 * loop through registerSendPortDataReceiver so that replies to sent packets are delivered too.
 * Removing a port's last receiver, or closing the send port, stops that loop and closes its
 * socket.
 */
package com.branoro.msmartsdk.access.local;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.access.security.secsmarts.SstDatagramSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * <p>UDP数据报的发送与接收管理</p>
 */
public class UDPDatagramManager {
    /**
     * Cached pool, so each running ReceiveLoop holds its own thread until it is stopped.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Eagerly built singleton; every field below is shared by all callers of getInstance.
     */
    private static final UDPDatagramManager instance = new UDPDatagramManager();

    /**
     * <p>getInstance(...)</p>
     * @return the UDPDatagramManager instance
     */
    public static UDPDatagramManager getInstance() {
        return instance;
    }

    /** <p>接收UDP数据的接收器与对应的接收端口</p> **/
    private Map<Integer, ReceiveLoop> receiveLoops = new HashMap<Integer, ReceiveLoop>();

    /**
     * Created with port 0, so the system picks the port; getSendPort reports it and
     * closeSendUDPPort resets it to null.
     */
    private DatagramSocket sendSocket;

    /**
     * Loop reading replies that arrive on the send socket; stays null until
     * registerSendPortDataReceiver runs.
     */
    private ReceiveLoop sendReceiveLoop;

    private UDPDatagramManager() {
    }

    /**
     * <p>函数接收UDP数据包接口</p>
     */
    public interface UDPDataReceiver {
        void onReceiveUDPData(DatagramPacket datagramPacket);
    }

    /**
     * <p>函数名：sendDatagram(...)</p>
     * <p>目的：发送UDP数据报文，需要网络权限：android.permission.INTERNET</p>
     * @param datagramPacket 待发送的UDP数据报文
     * @param needEncrypt 首次创建发送端口时是否加密
     * @return boolean 发送成功返回true
     */
    public boolean sendDatagram(DatagramPacket datagramPacket, boolean needEncrypt) {
        // Double-checked creation: the unlocked read skips the lock once a socket exists, and the
        // re-check under the lock keeps two concurrent first sends from creating two sockets.
        boolean result = true;
        try {
            DatagramSocket socket = sendSocket;
            if (socket == null) {
                synchronized (this) {
                    if (sendSocket == null) {
                        // needEncrypt only matters on the call that creates the socket; later
                        // calls reuse the mode set then.
                        sendSocket = createSocket(0);
                        ((SstDatagramSocket) sendSocket).setNeedEncrypt(needEncrypt);
                        // A send-port loop that has no socket yet is given this one, indexed by
                        // its port and started here.
                        if (sendReceiveLoop != null) {
                            sendReceiveLoop.socket = sendSocket;
                            receiveLoops.put(sendSocket.getLocalPort(), sendReceiveLoop);
                            threadPool.execute(sendReceiveLoop);
                        }
                    }
                    // Copy the field under the lock so the send below uses the socket seen there.
                    socket = sendSocket;
                }
            }
            // Socket creation and send failures both arrive as IOException and turn into false.
            socket.send(datagramPacket);
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the send socket (unencrypted) and its loop if missing, starts the loop once, then
     * adds the receiver; later calls only add receivers, and the method returns true in every
     * case.
     */
    public boolean registerSendPortDataReceiver(UDPDataReceiver receiver) {
        boolean result = true;
        synchronized (this) {
            if (sendReceiveLoop == null) {
                if (sendSocket == null) {
                    synchronized (this) {
                        if (sendSocket == null) {
                            try {
                                sendSocket = createSocket(0);
                                ((SstDatagramSocket) sendSocket).setNeedEncrypt(false);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                sendReceiveLoop = new ReceiveLoop(sendSocket);
                if (sendSocket != null) {
                    receiveLoops.put(sendSocket.getLocalPort(), sendReceiveLoop);
                }
                threadPool.execute(sendReceiveLoop);
            }
            // Receivers are kept in a set, so registering the same receiver twice has no extra
            // effect.
            sendReceiveLoop.addReceiver(receiver);
        }
        return result;
    }

    /**
     * Returns 0 until a send socket has been created, and again after closeSendUDPPort.
     */
    public int getSendPort() {
        if (sendSocket != null) {
            return sendSocket.getLocalPort();
        }
        return 0;
    }

    /**
     * Stops the loop before closing the socket and clears both fields, so the next send or
     * registration creates a new socket on a new system port.
     */
    public synchronized boolean closeSendUDPPort() {
        boolean result = true;
        if (sendReceiveLoop != null) {
            sendReceiveLoop.stop();
            sendReceiveLoop = null;
        }
        if (sendSocket != null) {
            receiveLoops.remove(sendSocket.getLocalPort());
            sendSocket.close();
            sendSocket = null;
        }
        return result;
    }

    /**
     * <p>注册UDP数据接收器</p>
     * <p>在使用完成后一定要【释放】注册的【接收器】并关闭该【端口】</p>
     * @param port {@link DatagramSocket#getLocalPort()}
     * @param receiver {@link UDPDataReceiver}
     * @return boolean
     */
    public synchronized boolean registerUDPDataReceiver(int port, UDPDataReceiver receiver) {
        // An existing loop for the port just gains the receiver; otherwise a socket is bound to
        // the port and a new loop is started. The map key is always the port passed in.
        boolean result = true;
        ReceiveLoop loop;
        if (receiveLoops.containsKey(port)) {
            loop = receiveLoops.get(port);
            // A port that maps to null returns false.
            if (loop != null) {
                loop.addReceiver(receiver);
            } else {
                result = false;
            }
        } else {
            try {
                DatagramSocket socket = createSocket(port);
                loop = new ReceiveLoop(socket);
                loop.addReceiver(receiver);
                // Stored only after the bind succeeds, so a failed bind leaves no entry and
                // returns false.
                receiveLoops.put(port, loop);
                threadPool.execute(loop);
            } catch (SocketException e) {
                result = false;
                e.printStackTrace();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * <p>{@linkplain #registerUDPDataReceiver(int, com.branoro.msmartsdk.access.local.UDPDatagramManager.UDPDataReceiver) 注册的接收器}使用完成后
     * {@linkplain #removeUDPDataReceiver(int, com.branoro.msmartsdk.access.local.UDPDatagramManager.UDPDataReceiver) 请移除}接收器，端口上没有接收器时关闭接收线程</p>
     * @param port {@link DatagramSocket#getLocalPort()}
     * @param receiver {@link UDPDataReceiver}
     * @return boolean
     */
    public synchronized boolean removeUDPDataReceiver(int port, UDPDataReceiver receiver) {
        // Returns true whenever the port has a loop, even if the receiver was not registered;
        // emptying the set stops the loop and drops the entry.
        boolean result = false;
        ReceiveLoop loop;
        if (receiveLoops.containsKey(port)) {
            loop = receiveLoops.get(port);
            if (loop != null) {
                result = true;
                loop.receivers.remove(receiver);
                if (loop.receivers.size() <= 0) {
                    // stop closes the socket, which makes the blocked receive in run throw so the
                    // thread ends.
                    loop.stop();
                    receiveLoops.remove(port);
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * <p>函数创建UDP发送与接收端口号</p>
     * <p>端口号小于等于0时由系统分配端口</p>
     *
     * @param port 发送端口
     * @return DatagramSocket {@link DatagramSocket}
     * @throws SocketException {@link SocketException}
     */
    private static DatagramSocket createSocket(int port) throws SocketException {
        DatagramSocket socket;
        // Port 0 or below lets the system choose a free port; a positive port must be free or
        // SocketException is thrown.
        if (port <= 0) {
            socket = new SstDatagramSocket();
        } else {
            socket = new SstDatagramSocket(port);
        }
        return socket;
    }

    /**
     * <p>获取广播地址</p>
     * @param context Context
     * @return InetAddress {@link InetAddress}
     * @throws UnknownHostException {@link UnknownHostException}
     */
    public static InetAddress getBroadcastAddress(Context context)
            throws UnknownHostException {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Without DHCP info, fall back to the limited broadcast address.
        DhcpInfo dhcp = wifi.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        InetAddress broadcastAddress = InetAddress.getByAddress(quads);
        if (broadcastAddress.getHostAddress().equals("0.0.0.0")) {
            broadcastAddress = InetAddress.getByName("255.255.255.255");
        }
        return broadcastAddress;
    }

    /**
     * create a UDP datagram
     *
     * @param data
     * @param inetAddress
     * @param port
     * @return DatagramPacket {@link DatagramPacket}
     */
    public static DatagramPacket createDatagramPacket(byte[] data, InetAddress inetAddress, int port) {
        // Sends the whole array; data must not be null.
        return new DatagramPacket(data, data.length, inetAddress, port);
    }

    /**
     * Runnable owning one socket and its receivers; its run method loops until stop sets the flag.
     */
    final class ReceiveLoop implements Runnable {
        /**
         * Copy-on-write, so receivers can be added or removed on other threads while run iterates
         * over them.
         */
        public final Set<UDPDataReceiver> receivers = new CopyOnWriteArraySet<UDPDataReceiver>();

        public DatagramSocket socket;

        /**
         * volatile so a stop called on another thread is seen by the loop.
         */
        private volatile boolean stopped;

        private ReceiveLoop(DatagramSocket datagramSocket) {
            this.socket = datagramSocket;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void run() {
            DatagramPacket datagramPacket;
            while (!stopped) {

                try {
                    // A new 1024-byte buffer per packet keeps packets already handed to receivers
                    // from being overwritten; longer datagrams are cut to 1024 bytes.
                    datagramPacket = new DatagramPacket(new byte[1024], 1024);
                    socket.receive(datagramPacket);
                    // Callbacks run on the loop thread, so a slow receiver delays later packets on
                    // this port.
                    for (UDPDataReceiver receiver : receivers) {
                        receiver.onReceiveUDPData(datagramPacket);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Once stopped, the exception comes from the closed socket and the loop exits
                    // without pausing; other errors pause one second before the next receive.
                    if (!stopped) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000); //当网络断开时，若轮询则会导致该线程极度的霸占cpu资源
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // Closing a DatagramSocket that is already closed does nothing, so this is harmless
            // after stop.
            if (socket != null) {
                socket.close();
            }
        }

        public final boolean addReceiver(UDPDataReceiver receiver) {
            return receivers.add(receiver);
        }

        public final void stop() {
            // Only the first call acts; repeated stops do nothing.
            if (!stopped) {
                stopped = true;
                if (socket != null) {
                    socket.close();
                }
            }
        }

    }

}
