/*
 * Maps each SDK-level ErrorConst onto a constant of the same name and resolves numeric error ids
 * back to those constants. A static table keyed by error id is filled once while the enum
 * initializes, after all constants exist. getErrorConstById reads that table and falls back to
 * ERR_INTERNAL for ids it lacks. getInstance works differently: it indexes ErrorConst itself by
 * declaration position and returns ErrorConst, not this enum. The second error id lives on the
 * wrapped ErrorConst and is read and written through it.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.uhome.base.api.ErrorConst;

import java.util.HashMap;

public enum uSDKErrorConst {
    RET_USDK_OK (ErrorConst.RET_USDK_OK),                                              // 返回成功

    ERR_USDK_INVALID_PARAM ( ErrorConst.ERR_USDK_INVALID_PARAM ),                     // 参数错误
    ERR_USDK_UNSTARTED ( ErrorConst.ERR_USDK_UNSTARTED ),                             // SDK没有启动
    ERR_USDK_TIMEOUT ( ErrorConst.ERR_USDK_TIMEOUT ),                                 // 超时错误
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD ( ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD ), // 耗时操作在主线程中
    ERR_USDK_NOT_CALL_INIT ( ErrorConst.ERR_USDK_NOT_CALL_INIT ),                      // 没有调用初始化
    ERR_UNKNOWN ( ErrorConst.ERR_UNKNOWN ),                                           // 未知错误
    ERR_INTERNAL ( ErrorConst.ERR_INTERNAL ),                                         // 库内部错误
    ERR_USDK_ALREADY_STOPPED ( ErrorConst.ERR_USDK_ALREADY_STOPPED ),                 // 库已经停止
    ERR_USDK_SEND_DATA_TO_SERVER( ErrorConst.ERR_USDK_SEND_DATA_TO_SERVER ),   // 向服务器发数据时出错
    ERR_USDK_DEVICE_IS_BUSY( ErrorConst.ERR_USDK_DEVICE_IS_BUSY ),   // 设备忙
    ERR_USDK_START_FAILED( ErrorConst.ERR_USDK_START_FAILED ),   // 启动SDK失败
    ERR_USDK_STARTING( ErrorConst.ERR_USDK_STARTING ),   // SDK正在启动中
    ERR_USDK_NO_PERMISSION( ErrorConst.ERR_USDK_NO_PERMISSION ),   // 无权限
    ERR_USDK_LOAD_SERVER_FILE_FAILED( ErrorConst.ERR_USDK_LOAD_SERVER_FILE_FAILED ),   // 加载服务文件失败
    ERR_USDK_SERVER_EXIT( ErrorConst.ERR_USDK_SERVER_EXIT ),   // 服务退出


    ERR_USDK_REMOTE_DEVICE_DUPLICATE ( ErrorConst.ERR_USDK_REMOTE_DEVICE_DUPLICATE ), // 重复添加远程设备
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST ( ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST ), // 远程设备不存在

    ERR_USDK_WIFI_NOT_ENABLE( ErrorConst.ERR_USDK_WIFI_NOT_ENABLE ),//wifi未开启
    ERR_USDK_DEVICE_SCANNING( ErrorConst.ERR_USDK_DEVICE_SCANNING ), //正在扫描中
    ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST( ErrorConst.ERR_USDK_DEVICE_SCANNER_LISTENER_NOT_REGIST ), //设备扫描listener未注册
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS( ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS ), //设备配置正在进行中
    ERR_USDK_SMARTCONFIG_BE_CANCELED( ErrorConst.ERR_USDK_SMARTCONFIG_BE_CANCELED ), //设备配置被取消了
    ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE( ErrorConst.ERR_USDK_RECV_ACK_BUT_NOT_FIND_DEVICE ), //收到回复，但在usdk设备列表里没找到设备


    ERR_USDK_DEVICE_ALREADY_CONNECTED ( ErrorConst.ERR_USDK_DEVICE_ALREADY_CONNECTED ), // 该设备已连接
    ERR_USDK_DEVICE_READ_ATTR ( ErrorConst.ERR_USDK_DEVICE_READ_ATTR ),                 // 读取设备属性
    ERR_USDK_DEVICE_NOT_CONNECT ( ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT ),             // 设备无法连接
    ERR_USDK_DEVICE_NOT_CONNECTED ( ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED ),         // 设备未连接
    ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT ( ErrorConst.ERR_USDK_SUBDEVICE_DO_NOT_NEED_CONNECT ), // 子设备不需要做连接
    ERR_USDK_NOT_SUPPORT ( ErrorConst.ERR_USDK_NOT_SUPPORT ), // 不支持的功能
    ERR_USDK_DEVICE_NOT_LOCAL ( ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL ), // 不是本地设备
    ERR_USDK_DEVICE_IS_NOT_READY_TO_BIND ( ErrorConst.ERR_USDK_DEVICE_IS_NOT_READY_TO_BIND ), // 设备不是ready，不能做绑定操作
    ERR_USDK_CLOUD_IS_CONNECTED( ErrorConst.ERR_USDK_CLOUD_IS_CONNECTED ), // 已经连接上云


    ;

    /**
     * Set once by the constructor; getErrorId and the second-id accessors all delegate to it.
     */
    private ErrorConst errorConst;

    /**
     * Filled only in the static block below; if two constants share an error id, put keeps the one
     * declared later.
     */
    private static HashMap<Integer,uSDKErrorConst> mMap = new HashMap<>();
    static {
        // Enum constants are created before this block runs, so values() already holds every
        // constant here.
        for ( uSDKErrorConst usdkErr : values () ) {
            mMap.put( usdkErr.errorConst.getErrorId () , usdkErr );
        }
    }

    private uSDKErrorConst ( ErrorConst ec ) {
        errorConst = ec;
    }

    public int getErrorId () {
        return errorConst.getErrorId ();
    }

    /**
     * Each constant is a single shared instance, so a second id set here is seen by every caller
     * holding this constant until it is set again.
     */
    public void setSecondErrorId (int id) { errorConst.setSecondErrorId ( id ); }

    public int getSecondErrorId () { return errorConst.getSecondErrorId (); }

    public static ErrorConst getInstance( int id ) {
        ErrorConst error;

        try {
            // Indexes by position in ErrorConst's declaration, not by error id; a negative or too
            // large index is caught and gives ERR_UNKNOWN.
            error = ErrorConst.values ()[id];
        } catch ( Exception e ) {
            error = ErrorConst.ERR_UNKNOWN;
        }

        return error;
    }

    /**
     * Looks up by error id: for example, the id of ErrorConst.ERR_USDK_TIMEOUT returns
     * ERR_USDK_TIMEOUT, while an id absent from the table is logged and ERR_INTERNAL is returned.
     */
    public static uSDKErrorConst getErrorConstById( int id ){
        uSDKErrorConst error = uSDKErrorConst.ERR_INTERNAL;

        if ( mMap.get ( id ) == null ) {
            LogUtil.error ( "internal uSDK error id :" + id );
        } else {
            error = mMap.get( id );
        }

        return error;
    }
}
