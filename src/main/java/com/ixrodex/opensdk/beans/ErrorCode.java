package com.ixrodex.opensdk.beans;

/**
 * Error code of operation
 * 操作错误码
 */
public class ErrorCode {
    /**
     * if operation success, return value is {@code SUCCESS}.
     * 操作成功编号
     */
    public static int SUCCESS = 1;

    /**
     * If robot is introducing, laser hitting the wall will disable, so some operations need to fail.
     * 操作失败原因：当机器人正在介绍时，激光触壁功能失效，此时需要对部分操作做出失败
     */
    public static int FAIL_IS_INTRODUCE = -10001;

    /**
     * If robot is charging, some operations need to fail.
     * 操作失败原因：在充电时，需要对部分操作做出失败
     */
    public static int FAIL_IS_CHARGE = -10002;

    /**
     * Creating motion task need to check permission and apply motion permission. If motion has locked, robot will return fail.
     * 创建运动任务需要审核权限并申请运动权限。如果运动模块已经被锁定，说明已经有运动任务在执行，应用再请求运动权限会被预先拒绝，不执行审核流程，以免影响当前运动。
     */
    public static int FAIL_MOTION_LOCKED = -10003;

    /**
     * Requesting operation but do not have permission.
     * 执行操作（请求机器人服务）时没有权限（应用未申请请求机器人服务的权限）
     */
    public static int FAIL_NO_PERMISSION = -10004;

    /**
     * The app is locked, so creating operation will fail.
     * 操作的应用被LOCK时启动其他应用，将返回此错误码
     */
    public static int FAIL_APP_HAS_LOCKED = -10005;

    /**
     * Operation error because of remote service error.
     * 操作错误原因：在启动或调用其他应用时，获取其他应用的远程服务报错
     */
    public static int FAIL_REMOTE_ERROR = -102;

    /**
     * Operating without connectiing robot service. For example: operation returned before connecting robot service,
     * or unbind service while executing operatio.
     * 操作错误原因：在没有连接机器人服务时执行操作（例如启动其他应用前未获取机器人服务的连接而直接启动应用）
     */
    public static int FAIL_NOT_CONNECT_MAINSERVICE = -101;
}
