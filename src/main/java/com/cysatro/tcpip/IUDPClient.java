package com.cysatro.tcpip;

import java.net.InetSocketAddress;

/**
 * connect binds a local port and does not reach any peer. The destination is given on each send.
 */
public interface IUDPClient {

    /**
     * 创建
     */
    void create();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 关闭所有客户端
     */
    void closeAll();

    /**
     * 连接
     * @param isBase64
     */
    void connect(String uid, boolean isBase64, ConnectCallbackListener callbackListener, RecvListener recvListener);

    /**
     * 发送
     * @param uid
     * @param data
     */
    void send(String uid, InetSocketAddress socketAddress, String data, CallbackListener listener);


    /**
     * 关闭
     * @param uid
     */
    boolean close(String uid);

    /**
     * 注册连接回调监听
     * uid 是否唯一标识
     * Code 具体参考SocketCode
     */
    interface ConnectCallbackListener {

        void onSuccess(String uid);

        void onFailure(String uid, String code);

    }

    /**
     * 注册发送回调监听
     * uid 是否唯一标识
     * Code 具体参考SocketCode
     */
    interface CallbackListener {

        void onSuccess(String uid, InetSocketAddress socketAddress);

        /**
         * socketAddress is the destination that was passed to send.
         */
        void onFailure(String uid, InetSocketAddress socketAddress, String code);

    }

    /**
     * 接收消息
     */
    interface RecvListener {

        /**
         * socketAddress is the sender of this datagram, so it can be passed back to send to reply.
         */
        void recv(String uid, InetSocketAddress socketAddress, String data);
    }

}
