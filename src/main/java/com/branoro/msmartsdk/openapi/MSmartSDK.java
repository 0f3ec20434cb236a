/*
 * Provides the SDK's single entry point: initSDKWithAppID sets up the SDK context, database, push
 * handler, network monitoring and the B2B view models, and fills a name-keyed cache with user,
 * family and device manager objects. Callers must initialize before asking getSDKManager for a
 * manager, which otherwise throws. The cache holds user and device managers, plus a family manager
 * only when the build flag selects the family model. Event listener registration is forwarded to
 * the shared event center, and incoming push payloads go to the handler created during init.
 */
package com.branoro.msmartsdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.MSmartPushMsgHandler;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import java.util.HashMap;
import java.util.Map;

public final class MSmartSDK {
    private static final String TAG = "MSmartSDK";


    /**
     * 家庭管理
     */
    public static final String FAMILY_MANAGER_NAME = "family_manager";

    /**
     * 设备管理
     */
    public static final String DEVICE_MANAGER_NAME = "device_manager";

    /**
     * 用户管理
     */
    public static final String USER_MANAGER_NAME = "user_manager";



    /**
     * SDK单例
     */
    private final static MSmartSDK INSTANCE = new MSmartSDK();
    /**
     * Volatile because getSDKManager reads it without the lock that guards initialization; it is
     * set only after every manager is cached.
     */
    private volatile boolean mInitialized;
    private MSmartPushMsgHandler mPushMsgHandler;
    /**
     * Keyed by the three name constants and written only during initialization; a non-family build
     * never stores FAMILY_MANAGER_NAME.
     */
    private final Map<String, Object> mManagerCache;
    /**
     * Stays 0 until setPort is called; nothing else in this class reads or changes it.
     */
    private int mPort = 0;

    private MSmartSDK() {
        mManagerCache = new HashMap<>();

    }

    /**
     * 获取SDK单例
     *
     * @return SDK单例
     */
    public static MSmartSDK getInstance() {
        return INSTANCE;
    }


    /**
     * 初始化SDK
     *
     * @param context  应用上下文
     * @param appID    appID
     * @param clientId appKey
     * @param apiKey   appSrc
     */
    public final synchronized void initSDKWithAppID(Context context, String appID, String clientId, String apiKey) {

        // A second call after success does nothing and ignores its arguments; if a step throws
        // partway, the flag stays false and a later call repeats every step.
        if (!mInitialized) {

            // Validation runs before any state changes, so a rejected call leaves the SDK
            // untouched.
            if (context == null || TextUtils.isEmpty(appID) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("Initializing SDK failed,params should not be null!");
            }

            /* context */
            Context ctx = context.getApplicationContext();

            /*SDK上下文 */
            SDKContext.getInstance().initSDKContext(context.getApplicationContext(),
                    appID, clientId, apiKey, "1");
            //设置默认账号体系类型
            SDKContext.getInstance().setFamilyType(BuildConfig.IS_FAMILY_TYPE);

            /* 数据库 */
            DBManager.getInstance().initDatabase(ctx, "MSMART_SDK3", 1);

            /* 推送事件处理 */
            mPushMsgHandler = new MSmartPushMsgHandler();

            /* 用户管理 */
            mManagerCache.put(USER_MANAGER_NAME, new MSmartUserManagerProxy());

            // The build-time flag picks the device manager implementation and whether a family
            // manager exists at all.
            if (BuildConfig.IS_FAMILY_TYPE) {

                /* 家庭管理 */
                mManagerCache.put(FAMILY_MANAGER_NAME, new MSmartFamilyManagerProxy());

                /* 设备管理 */
                mManagerCache.put(DEVICE_MANAGER_NAME, new MSmartFamilyDeviceManagerProxy(ctx));

            } else {

                /* 设备管理 */
                mManagerCache.put(DEVICE_MANAGER_NAME, new MSmartUserDeviceManagerProxy(ctx));

            }

            /* 监听网络变化 */
            NetworkMonitor.getInstance().startMonitoring(ctx);

            /* 修改标示 */
            mInitialized = true;
            LogUtils.v(TAG, String.format("Initializing SDK success:{appID:%s,mAppSrc:%s}", appID, apiKey));

            /* b2b 初始化 */
            AccountVM.getInstance().initialize(context);
            // The B2B view models get the context as passed rather than the application context,
            // and run after the flag is already true.
            GatewayVM.getInstance().initialize(context);

        }
    }


    /**
     * 开启日志打印
     *
     * @param enable 是否开启
     */
    public final void enableLog(boolean enable) {
        LogUtils.enableLog(enable);
    }


    /**
     * 监听Sdk事件
     *
     * @param sdkEventListener sdk事件
     */
    public final void registerSDKEvent(MSmartEventListener sdkEventListener) {
        // A null listener is ignored rather than registered.
        if (sdkEventListener != null) {
            MSmartEventCenter.getInstance().registerSDKEvent(sdkEventListener);
        }
    }

    /**
     * 删除事件监听器
     * <p>
     * {@link #registerSDKEvent(MSmartEventListener)}
     *
     * @param sdkEventListener 监听器
     */
    public final void removeSDKEvent(MSmartEventListener sdkEventListener) {
        if (sdkEventListener != null) {
            MSmartEventCenter.getInstance().unRegisterSDKEvent(sdkEventListener);
        }
    }



    /**
     * 获取SDK管理类
     * @param managerTag [FAMILY_MANAGER_NAME,DEVICE_MANAGER_NAME,USER_MANAGER_NAME]
     * @return 管理实例
     */
    public final Object getSDKManager(String managerTag) {

        // The state check comes first, so an uninitialized SDK throws IllegalStateException
        // whatever tag is passed.
        if (!mInitialized) {
            throw new IllegalStateException("MSmartSDk was not initialized");
        }

        if (TextUtils.isEmpty(managerTag)) {
            throw new IllegalArgumentException("Manager name Illegal!");
        }

        // The tag is lowercased first, so "DEVICE_MANAGER" finds the "device_manager" entry; the
        // caller must cast the returned Object.
        Object manager = mManagerCache.get(managerTag.toLowerCase());

        // An unknown tag and a missing family manager in a non-family build both end in the same
        // IllegalArgumentException.
        if (manager == null) {
            throw new IllegalArgumentException("Manager name Illegal!");
        } else {
            return manager;
        }
    }

    /**
     * 处理推送透传消息
     * @param data 推送内容
     */
    public final void handlePushMessage(String data){
        // Before initialization the handler is null, so push payloads are dropped without error.
        if (mPushMsgHandler != null){
            mPushMsgHandler.handlePushMsg(data);
        }
    }

    public final void setPort(int port){
        mPort = port;
    }

    public final int getPort(){
        return mPort;
    }
}
