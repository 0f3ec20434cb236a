package com.cysatro.tcpip;

import java.net.InetSocketAddress;

/**
 * Each connection is named by a uid the caller chooses. Results come back through the listeners
 * rather than return values, and can arrive on a network thread.
 */
public interface ITCPClient {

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
     * @param address
     * @param isBase64
     */
    void connect(String uid, InetSocketAddress address, boolean isBase64, CallbackListener callbackListener, RecvListener recvListener);

    /**
     * 发送
     * @param uid
     * @param data
     */
    void send(String uid, String data, CallbackListener listener);

    /**
     * 关闭
     * @param uid
     */
    boolean close(String uid);

    /**
     * 判断是否连接正常
     * @param uid
     * @return
     */
    boolean getStatus(String uid);

    /**
     * 获取远程地址
     * @param uid
     * @return
     */
    InetSocketAddress getSocketAddress(String uid);


    /**
     * 注册发送回调监听
     * uid 是否唯一标识
     * Code 具体参考SocketCode
     */
    interface CallbackListener {

        void onSuccess(String uid);

        /**
         * code is one of the SocketCode string constants.
         */
        void onFailure(String uid, String code);

    }

    /**
     * 接收消息
     */
    interface RecvListener {

        /**
         * data is Base64 text if the connection was opened with isBase64, otherwise the received
         * bytes as a string.
         */
        void recv(String uid, String data);
    }
}
