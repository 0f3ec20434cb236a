/*
 * Integer event codes in two hexadecimal ranges: 0x1001 to 0x100A (4097 to 4106) for local events
 * and 0x6001 to 0x6021 for events named as pushes. Every value in the class is distinct, so each
 * code names one event.
 */
package com.branoro.msmartsdk.access;

public class EventCode {
    public static final int EVENT_CODE_LOGIN_SUCCESS                        = 0x1001;//登录成功
    public static final int EVENT_CODE_LOGOUT_SUCCESS                       = 0x1002;//退出登录成功
    public static final int EVENT_CODE_DEVICE_STATUS_REPORT                 = 0x1003;//设备状态变化
    public static final int EVENT_CODE_ADD_DEVICE                           = 0x1004;//添加设备
    public static final int EVENT_CODE_BIND_DEVICE                          = 0x1005;//绑定设备
    public static final int EVENT_CODE_DEVICE_ID_UPDATE                     = 0x1006;//设备id更新，同一个设备id发生变化
    public static final int EVENT_CODE_DEVICE_STATUS_ON                     = 0x1007;//设备上线
    public static final int EVENT_CODE_DEVICE_STATUS_OFF                    = 0x1008;//设备离线
    public static final int EVENT_CODE_PORT_BIND_FAILED                     = 0x1009;//端口绑定失败
    /**
     * 0x100A is 4106, the last code of the first range.
     */
    public static final int EVENT_CODE_UDP_PORT                             = 0x100A;//udp端口

    /**
     * The push range starts here at 0x6001, which is 24577.
     */
    public static final int EVENT_CODE_PUSH_DEVICE_ACTIVE                   = 0x6001;//设备激活
    public static final int EVENT_CODE_PUSH_DEVICE_ADD                      = 0x6002;//设备添加
    public static final int EVENT_CODE_PUSH_DEVICE_DELETE                   = 0x6003;//设备删除
    public static final int EVENT_CODE_PUSH_DEVICE_STATUS_ON                = 0x6004;//设备上线
    public static final int EVENT_CODE_PUSH_DEVICE_STATUS_OFF               = 0x6005;//设备离线
    public static final int EVENT_CODE_PUSH_DEVICE_STATUS_REPORT            = 0x6006;//设备状态上报
    public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST         = 0x6007;//设备用户提出请求
    public static final int EVENT_CODE_PUSH_DEVICE_USER_ASK_RESPONSE        = 0x6008;//设备用户回应请求
    public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL        = 0x6009;//取消设备共享
    /**
     * Codes are hexadecimal, so 0x6010 (24592) follows 0x6009 (24585) with a gap of seven; range
     * checks must use the hex values rather than assume decimal steps.
     */
    public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST       = 0x6010;//设备共享请求
    public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE      = 0x6011;//设备共享回应
    public static final int EVENT_CODE_PUSH_HOME_DELETE                     = 0x6012;//删除家庭
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_ADD_REQUEST         = 0x6013;//提出家庭添加请求
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_ADD_RESPONSE        = 0x6014;//回应家庭添加请求
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_DELETE              = 0x6015;//删除家庭成员
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_REQUEST        = 0x6016;//提出加入家庭请求
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_RESPONSE       = 0x6017;//回应加入家庭请求
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_QUIT                = 0x6018;//从家庭中推送
    public static final int EVENT_CODE_PUSH_PRO2BASE                        = 0x6019;//over pro to base
    /**
     * 0x6021 is declared before 0x6020, so declaration order differs from value order.
     */
    public static final int EVENT_CODE_PUSH_DEVICE_OWNER_DELETE             = 0x6021;//从设备所有者发出的删除请求
    public static final int EVENT_CODE_PUSH_USER_LOGIN                      = 0x6020;//新用户登录（其他用户）
}
