/*
 * String constants that TCPClient and UDPClient pass as the code argument of their onFailure
 * callbacks, so callers learn why a connect, send or connection failed. Each value is the same
 * text as its constant name, so a code can be logged as it is or compared by content.
 */
package com.cysatro.tcpip;

/**
 * SOCKET_SENDMESSAGE_OVERTIME covers more than timeouts. TCPClient reports it both when a write
 * fails and when the channel is not active at send time. UDPClient reports it when a write fails.
 */
public class SocketCode {

    /**
     * Socket 连接成功
     */
    public static final String SOCKET_CONNECT_SUCCESS = "SOCKET_CONNECT_SUCCESS";

    /**
     * Socket 连接失败
     */
    public static final String SOCKET_CONNECT_FAIL = "SOCKET_CONNECT_FAIL";

    /**
     * Socket 相同连接已存在 请不要重复操作
     */
    public static final String SOCKET_CONNECT_FAIL_EXIST = "SOCKET_CONNECT_FAIL_EXIST";

    /**
     * Socket 关闭失败 相关连接不存在
     */
    public static final String SOCKET_CLOSE_FAIL_NOT_EXIST = "SOCKET_CLOSE_FAIL_NOT_EXIST";

    /**
     * Socket 关闭失败 还未建立连接
     */
    public static final String SOCKET_CLOSE_FAIL = "SOCKET_CLOSE_FAIL";


    /**
     * Socket 发送消息超时
     */
    public static final String SOCKET_SENDMESSAGE_OVERTIME = "SOCKET_SENDMESSAGE_OVERTIME";

    /**
     * Socket 发送消息 uid不存在
     */
    public static final String SOCKET_SEMDMESSAGE_NOT_EXIST = "SOCKET_SEMDMESSAGE_NOT_EXIST";

    /**
     * Socket 接收消息超时
     */
    public static final String SOCKET_GETMESSAGE_OVERTIME = "SOCKET_GETMESSAGE_OVERTIME";

    /**
     * Socket 接收消息失败，其他因素
     */
    public static final String SOCKET_GETMESSAGE_FAIL_OTHER = "SOCKET_GETMESSAGE_FAIL_OTHER";

    /**
     * Socket 以掉线的形式断开
     */
    public static final String SOCKET_DISCONNECT = "SOCKET_DISCONNECT";

    /**
     * Socket 主动断开
     */
    public static final String SOCKET_DISCONNECT_ACTIVE = "SOCKET_DISCONNECT_ACTIVE";

    /**
     * 无wifi连接
     */
    public static final String WIFI_NO_CONNECT = "WIFI_NO_CONNECT";

    /**
     * wifi失败，其他因素
     */
    public static final String WIFI_FAIL_OTHER = "WIFI_FAIL_OTHER";

    /**
     * 无wifi权限
     */
    public static final String WIFI_NO_AUTHORITY = "WIFI_NO_AUTHORITY";

    /**
     * 无wifi启动
     */
    public static final String WIFI_NOT_START = "WIFI_NOT_START";

    /**
     * 参数出错
     */
    public static final String INVALID_PARAMETER = "INVALID_PARAMETER";


}
