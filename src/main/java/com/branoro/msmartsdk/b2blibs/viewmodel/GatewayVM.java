/*
 * GatewayVM is one shared object that gateway screens call for login, session upkeep, gateway and
 * sub-device setup, and server queries about families, domains, devices and scenes. initialize
 * must run first, because it builds the two adapters and the main-thread handler that almost every
 * other method uses. Login runs as login(uid), which marks LOGGING, tells the login listeners and
 * asks the gateway adapter for a session; loginDone later sets the final state, notifies again
 * and, on success, queues a session-update message for ten minutes later. Most queries wrap their
 * arguments, this instance and the caller's callback into a task object and start it; those tasks
 * reach private state through the static accessors near the end. The login credentials are kept
 * under four keys of the "login_info" preferences and read back by updateSession and
 * updateScanSession.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.SubDevice;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.b2blibs.common.ThreadCache;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkMonitor;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.b2blibs.data.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyNewBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceStatus;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.WifiDeviceScanListener;
import unnamed.SessionUpdateHandler;
import unnamed.DomainListTask;
import unnamed.GetDomainDeviceListTask;
import unnamed.GetFamilyListTask;
import unnamed.GetDeviceInfoTask;
import unnamed.GetFamilyListNewTask;
import unnamed.GetDeviceListTask;
import unnamed.SessionLoginCallback;
import unnamed.QRCodeLoginTask;
import unnamed.GatewayLoginCallback;
import unnamed.ConfigListenerForwarder;
import unnamed.UpdateSessionTask;
import unnamed.SessionRefreshStateCallback;
import unnamed.DeviceStateRefreshCallback;
import unnamed.GetSceneListTask;
import unnamed.DeviceListCallback;
import unnamed.GetSubDeviceListTask;
import unnamed.GetSubDeviceTask;
import unnamed.SetSubDeviceControlTask;
import unnamed.QuitShareHomeTask;
import unnamed.SubDeviceControlTask;

/**
 * Description：网关业务处理类
 *
 */
public class GatewayVM {

    /**
     * Six field names joined by commas with no spaces, kept as one ready-made string.
     */
    public static final String ALL_FILEDS = "devName,domain,house,master,devProps,devStats";

    //智能开关 一孔
    public static final String MODEL_ID_SWITCH_ONE = "jiayun.switch.001";
    //智能开关 两孔
    public static final String MODEL_ID_SWITCH_TWO = "jiayun.switch.002";
    //智能开关 三孔
    public static final String MODEL_ID_SWITCH_THREE = "jiayun.switch.003";
    //智能开关 四孔
    public static final String MODEL_ID_SWITCH_FOUR = "jiayun.switch.004";
    //智能开关 场景
    public static final String MODEL_ID_SWITCH_SCENE = "jiayun.switch.005";
    //智能窗帘 单控
    public static final String MODEL_ID_CURTAIN_ONE = "jiayun.curtain.001";
    //智能窗帘
    public static final String MODEL_ID_CURTAIN_TWO = "jiayun.curtain.002";
    //智能家居灯一代
    public static final String MODEL_ID_LIGHT_ONE = "jiayun.light.001";
    //智能家居灯二代
    public static final String MODEL_ID_LIGHT_TWO = "jiayun.light.002";
    /*************** static ***************/
    private static final String logTag = GatewayVM.class.getSimpleName();

    /*************** instance ***************/
    private static final GatewayVM instance = new GatewayVM() ;

    /**
     * The instance exists from class load, but it is unusable until initialize has run, since the
     * adapters, context and handler stay null until then.
     */
    public static GatewayVM getInstance() {
        return instance;
    }

    /**
     * Holds the one gateway Wi-Fi configuration in progress; gatewayConfig tears the previous one
     * down before it replaces this reference.
     */
    private ElianConfig elianConfig = null;

    /*************** 管理 ***************/
    private Context context;
    /**
     * The device adapter is created in initialize; getDeviceList and the device-state queries go
     * through it.
     */
    private DeviceSLKAdapter deviceAdapter;
    /**
     * The gateway adapter is created in initialize and carries sessions, login, logout, scenes,
     * defence and sub-device status.
     */
    private GatewaySLKAdapter gatewayAdapter;
    /**
     * Only one sub-device configuration runs at a time: subDeviceConfig and stopSubDeviceConfig
     * both stop the current one and drop it.
     */
    private GatewaySubDeviceConfig subDeviceConfig;

	/* Callbacks */

    private volatile OnLoginCallBack loginCallBack;
    /**
     * Only the most recent setDefenceEnabled callback is kept, so a second call before the first
     * reply replaces the first caller's callback; helpers read it through getEnabledCallBack.
     */
    private volatile OnSetGatewayEnabledCallBack enabledCallBack;

    /*************** variables ***************/
    /**
     * login state
     */
    private volatile int loginState = LoginState.LOGOUT;

    /**
     * Filled lazily from NetworkUtil.getLocalMac by requestQRCodeLogin and updateScanSession
     * whenever it is empty, and sent with the session request in login(uid).
     */
    private String mac;
    /**
     * Passed as-is to the session request in login(uid); the otherId parameter of
     * updateScanSession shadows this field and goes to the login callback instead of being stored
     * here.
     */
    private String otherId;

    //tab 01 获取实体用户家庭列表数据
    private final List<GWFamilyBean> familyList = new ArrayList<GWFamilyBean>();
    //tab 02 获取实体用户家庭列表数据
    private final List<GWFamilyNewBean> familyListNew = new ArrayList<GWFamilyNewBean>();

    //listeners
    private volatile SparseArray<OnLoginListener> loginListeners = new SparseArray<OnLoginListener>();
    /**
     * Both listener maps are keyed by hashCode, so a second listener whose hashCode equals one
     * already stored is silently not added.
     */
    private volatile SparseArray<OnLogoutListener> logoutListeners = new SparseArray<OnLogoutListener>();

    //handler 动态更新SessionId
    private Handler handler;

    /**
     * Set to true by a successful loginDone and to false by logout.
     */
    private boolean autoUpdateEnabled;
    /********************************* public *********************************/

    public void initialize(Context context) {
        // Kept for gatewayConfig, which passes it to each new ElianConfig.
        this.context = context;
        // the stored login (syncid, session, user, token) lives in these preferences
        SharedPreferencesUtils.getInstance().initialize(context);
        // Preferences come first because every load and save method below reads the same
        // SharedPreferencesUtils instance.
        NetworkMonitor.getInstance().startMonitoring(context);
        // Calling initialize again replaces both adapters and the handler, so messages queued on
        // the old handler are no longer cleared by logout.
        deviceAdapter = new DeviceSLKAdapter();
        gatewayAdapter = new GatewaySLKAdapter();
        PushManager.getInstance().init();
        DeviceVM.getInstance().initialize(context);
        // Bound to the main looper, so the timed session message queued by loginDone is handled on
        // the UI thread.
        handler = new SessionUpdateHandler(this, context.getMainLooper());
    }

    /**
     * 从SharePreference取出保存的登录信息，并登录到服务器。
     */
    public boolean autoLogin() {
        // autoLogin never changes loginState itself; it only refuses while a login is running and
        // otherwise hands over to updateSession.
        boolean result;
        if (loginState == LoginState.LOGGING) {
            LogUtils.e(logTag, "logging,could not call login()");
            result = false;
        } else {
            // The result is whatever updateSession reports, so false also means a stored
            // credential was missing.
            result = updateSession();
        }
        return result;
    }

    /**
     * 自动更新session
     */
    public boolean updateSession() {
        // True only means the request reached the gateway adapter, not that the session was
        // renewed; the outcome arrives through the adapter.
        boolean result = true;
        LogUtils.d(logTag, "update session");
        String syncId = loadSyncId();
        String sessionId = loadSessionId();
        String token = loadAccessToken();
        String userId = loadUserId();

        // All four stored values must be non-empty; if any one is null or "" the adapter is not
        // called and the method returns false.
        if (!TextUtils.isEmpty(syncId) && !TextUtils.isEmpty(sessionId)
                && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
            gatewayAdapter.updateSession(syncId, sessionId,userId, token);
        } else {
            LogUtils.e(logTag, "update session failed : syncId,userId , sessionId or accessToken is null");
            result = false;
        }
        return result;
    }

    public String getUserID() {
        return SDKContext.getInstance().getUserID();
    }

    public void addOnLoginListener(OnLoginListener listener) {
        LogUtils.d(logTag, String.format("add listener: %s", listener));
        if (null != listener) {
            // Adding the same listener twice is a no-op, because the key is its hashCode.
            if (loginListeners.get(listener.hashCode()) == null) {
                loginListeners.put(listener.hashCode(), listener);
            }
        }
    }

    public void removeOnLoginListener(OnLoginListener listener) {
        LogUtils.i(logTag, String.format("remove listener: %s", listener));
        if (null != listener) {
            if (loginListeners.get(listener.hashCode()) != null) {
                // Removal also goes by hashCode, so it removes whichever listener is stored under
                // that hash, even if it is a different object.
                loginListeners.remove(listener.hashCode());
            }
        }
    }

    public void subDeviceConfig(String ssid, String pwd, OnSubConfigListener listener) {
        // Stopping and dropping the running configuration first keeps at most one active, and the
        // new listener replaces the old one.
        if (subDeviceConfig != null) {
            subDeviceConfig.stopConfig();
            subDeviceConfig = null;
        }
        subDeviceConfig = new GatewaySubDeviceConfig(ssid, pwd, listener);
        subDeviceConfig.startConfig();
    }

    public void stopSubDeviceConfig() {
        if (subDeviceConfig != null) {
            subDeviceConfig.stopConfig();
            subDeviceConfig = null;
        }
    }

    public void gatewayConfig(String pwd, OnConfigListener listener) {
        // Teardown order: clear the running flag, drop queued timer messages, unregister the LAN
        // scan listener, then stop the Elian broadcast, so nothing from the old run reaches the
        // new one.
        if (elianConfig != null) {
            elianConfig.configuring = false;
            elianConfig.handler.removeCallbacksAndMessages(null);
            elianConfig.deviceManager.removeDeviceScanListener(elianConfig.scanListener);
            elianConfig.elianManager.stopElian();
        }
        elianConfig = null;
        // The caller's listener is wrapped in a ConfigListenerForwarder bound to this instance,
        // and the wrapped listener receives the onStep calls below.
        elianConfig = new ElianConfig(context, pwd,new ConfigListenerForwarder(this, listener));
        ElianConfig config = elianConfig;
        // Step 1 is reported before any network work starts.
        config.listener.onStep(1);
        config.configuring = true;
        // The port the broadcast manager picked for device scanning is handed to MSmartSDK before
        // the Elian broadcast starts.
        int port = DeviceBroadcastManager.getInstance().startScanDevice();
        MSmartSDK.getInstance().setPort(port);
        config.elianManager.initWifiInfo();
        config.elianManager.startElian();
        // startTime is taken right after startElian, so later elapsed-time checks count from the
        // broadcast start.
        config.startTime = System.currentTimeMillis();
        // Two delayed messages go to the config's own handler: what 3 is queued for fires after
        // 120000 ms (two minutes), and what 1 is queued for fires after 2000 ms; the teardown
        // above removes both if configuration restarts.
        config.handler.sendEmptyMessageDelayed(3, 120000L);
        config.handler.sendEmptyMessageDelayed(1, 2000L);
        LogUtils.i("----registerScanDeviceListener ");
        // 监听局域网内扫描到的设备
        config.scanListener = new WifiDeviceScanListener(config);
        config.deviceManager.registerDeviceScanListener(config.scanListener);
        config.deviceManager.startScanLanDevice();
        config.listener.onStep(2);
        // found and configFinished are reset only after step 2 is reported.
        config.found = false;
        config.configFinished = false;
    }


    public void addOnLogoutListener(OnLogoutListener listener) {
        LogUtils.d(logTag, String.format("add listener: %s", listener));
        if (null != listener) {
            if (logoutListeners.get(listener.hashCode()) == null) {
                logoutListeners.put(listener.hashCode(), listener);
            }
        }
    }

    public void removeOnLogoutListener(OnLogoutListener listener) {
        LogUtils.i(logTag, String.format("remove listener: %s", listener));
        if (null != listener) {
            if (logoutListeners.get(listener.hashCode()) != null) {
                logoutListeners.remove(listener.hashCode());
            }
        }
    }

    /**
     * The three state checks exclude each other, because loginState holds exactly one of the
     * LoginState constants.
     */
    public boolean isLogin() {
        return loginState == LoginState.LOGIN;
    }

    public boolean isLogging() {
        return loginState == LoginState.LOGGING;
    }

    public boolean isLogout() {
        return loginState == LoginState.LOGOUT;
    }

    public void getSceneList(final String gatewayId, final OnGetSceneListCallBack callBack) {
        // The task receives this instance, the callback and an empty list that it fills as the
        // result.
        GetSceneListTask task = new GetSceneListTask(this,callBack,new ArrayList<>(),gatewayId);
        task.execute();
    }

    public void getDeviceList(String familyId, final OnGetDeviceListCallBack callBack) {
        LogUtils.d(logTag, String.format("get device list from server. callBack =%s", callBack));
        // The callback is wrapped in a DeviceListCallback bound to this instance before going to
        // the device adapter.
        deviceAdapter.getDeviceListB2B(familyId, new DeviceListCallback(this,callBack));
    }

    public void getSubDeviceList(final String gatewayId, final OnGetSubDeviceListCallBack callBack) {
        GetSubDeviceListTask task = new GetSubDeviceListTask(this,callBack,new ArrayList<>(),gatewayId);
        task.execute();
    }

    public void getSubDeviceStatus(final String gatewayId, final String subId, final String modelId, final OnGetSubDeviceCallBack callBack) {
        GetSubDeviceTask task = new GetSubDeviceTask(this,callBack,gatewayId,subId,modelId);
        task.execute();
    }

    @Deprecated
    public void executeSubDeviceControl(final String gatewayId, final String subId, final String modelId, final int endPoint, final int cmd, final int value, final OnCallBack callBack) {
        // Uses SetSubDeviceControlTask, while the non-deprecated overload below uses
        // SubDeviceControlTask with the same gateway, sub-device, endpoint, command and value
        // arguments.
        SetSubDeviceControlTask task = new SetSubDeviceControlTask(this,callBack,gatewayId,subId,endPoint,cmd,value);
        task.execute();
    }

    public void quitShareHome(final String deviceId, final OnCallBack callBack){
        QuitShareHomeTask task = new QuitShareHomeTask(this,callBack,deviceId );
        task.execute();
    }

    public void executeSubDeviceControl(final String gatewayId, final String subId, final int endPoint, final int cmd, final int value, final OnCallBack callBack) {
        SubDeviceControlTask task = new SubDeviceControlTask(this,callBack,gatewayId,subId,endPoint,cmd,value);
        task.execute();
    }

	/*
     * fetch subDevice status synchronously, null on failure
	 */
    private GWSubDeviceBean fetchSubDevice(final String gatewayId, final String subId, final String modelId) {
        // Blocking call: it waits for the adapter's reply, so it belongs off the main thread; any
        // exception is printed and turned into a null result.
        try {
            GatewaySLKAdapter.PostResult response = gatewayAdapter.getSubDeviceStatus(gatewayId, subId, modelId);
            // A failed response logs the adapter's error and falls through to return null.
            if (response.isSuccess()) {
                // The raw response body is parsed into a SubDeviceStatus before any bean field is
                // set.
                JsonResolverB2B<SubDeviceStatus> jsonResolver = new JsonResolverB2B<SubDeviceStatus>(SubDeviceStatus.class);
                SubDeviceStatus subDeviceStatus = jsonResolver.resolverHttpRespData(response.getRawData());
                // The bean is keyed by the gatewayId that was asked for; model, node, guard and
                // status are copied from the parsed reply.
                GWSubDeviceBean gwSubDeviceBean = new GWSubDeviceBean(gatewayId);
                gwSubDeviceBean.setModelId(subDeviceStatus.getModelId());
                gwSubDeviceBean.setNodeId(subDeviceStatus.getNodeId());
                gwSubDeviceBean.setGuard(subDeviceStatus.getGuard());
                gwSubDeviceBean.setStatus(subDeviceStatus.getStatus());
                List<SubDeviceStatus.endlist> endLists = subDeviceStatus.getEndlist();
                // The endpoint list is only set when the reply has at least one entry, so a null
                // or empty list leaves the bean's own default in place.
                if (endLists != null && endLists.size() > 0) {
                    List<GWSubDeviceBean.EndList> endsList = new ArrayList<GWSubDeviceBean.EndList>();
                    for (SubDeviceStatus.endlist list : endLists) {
                        // Each endpoint entry takes its endpoint number plus the onOff and
                        // zoneStatus values from that entry's event.
                        endsList.add(new GWSubDeviceBean.EndList(list.getEndpoint(), list.getEvent().getOnOff(), list.getEvent().getZoneStatus()));
                    }
                    gwSubDeviceBean.setEndList(endsList);
                }
                return gwSubDeviceBean;
            }
            LogUtils.e(logTag, String.format("getSubDeviceStatusSync failed:%s", response.getError()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getDomainList(final String houseId, final OnGetDomainListCallBack callBack) {
        // The empty list created here is the holder the task fills and hands to the callback.
        final List<GWDomainBean> gwDomainBeans = new ArrayList<GWDomainBean>();
        DomainListTask task = new DomainListTask(this,gwDomainBeans,houseId,callBack);
        task.execute();
    }


    public void getDomainDeviceList(final String houseId, final String domainId, final OnGetDomainDeviceListCallBack callBack) {
        final List<GWDomainBean.GWDomainDevice> gwDomainDevices = new ArrayList<GWDomainBean.GWDomainDevice>();
        GetDomainDeviceListTask task = new GetDomainDeviceListTask(this,houseId,domainId,gwDomainDevices,callBack);
        task.execute();
    }

    /**
     * 获取实体用户家庭列表数据 tab 01
     * <p>
     * {@link #getFamilyListFromLocal()}
     */
    public void getFamilyListFromServer(final OnGetFamilyListCallBack callBack) {
        // The task gets this instance, which is how it can reach the cached family list through
        // getFamilyList.
        GetFamilyListTask task = new GetFamilyListTask(this,callBack);
        task.execute();
    }

    /**
     * 获取实体设备详情列表数据 tab 01
     */
    public void getDeviceInfo(final String devId, final String idType, final String masterId, final String fields, final OnGetDeviceNewCallBack callBack) {
        // The four request arguments are logged before the task runs.
        LogUtils.d("devId:" + devId + " idType:" + idType + " masterId:" + masterId + " fields:" + fields);
        GetDeviceInfoTask task = new GetDeviceInfoTask(this,devId,idType,masterId,fields,callBack);
        task.execute();
    }

    /**
     * 获取实体用户家庭列表数据 tab 02
     * <p>
     * {@link #getFamilyListNewFromLoacl()}
     */
    public void getFamilyListNewFromServer(final OnGetFamilyListNewCallBack callBack) {
        // The task gets this instance, which is how it can reach the cached list read by
        // getFamilyListNewFromLoacl through getFamilyListNew.
        GetFamilyListNewTask task = new GetFamilyListNewTask(this,callBack);
        task.execute();
    }


    /**
     * 获取实体设备详情列表数据 tab 02
     */
    public void getDeviceListNewFromServer(final String houseId, final String domainId, final String order, final String way, final OnGetDeviceListNewCallBack callBack) {
        GetDeviceListTask task = new GetDeviceListTask(this,houseId,domainId,order,way,callBack);
        task.execute();
    }
    public GatewaySLKAdapter.PostResult getDeviceList(String deviceId, String type, String order, String way) {
        return null;
    }

    /**
     * Returns the live internal list, not a copy, so a caller that changes it changes the cache
     * itself.
     */
    public List<GWFamilyNewBean> getFamilyListNewFromLoacl() {
        return familyListNew;
    }

    /**
     * 获取实体用户家庭列表数据 tab 01
     * @return 实体用户家庭列表数据
     *
     * {@link #getFamilyListFromServer(OnGetFamilyListCallBack)}
     *
     */
    public List<GWFamilyBean> getFamilyListFromLocal() {

        // Returns the live internal list, not a copy; its contents are whatever has been stored
        // there, empty before any fill.
        return familyList;
    }

    public void executeScene(int sceneId, String gatewayId, OnExecuteSceneCallBack callBack) {
        LogUtils.i(logTag, String.format("start execute scene : sceneId = %s | gatewayId = %s", sceneId, gatewayId));
        // The caller's callback goes straight to the gateway adapter with no wrapper, so this
        // instance sees neither the result nor the error.
        gatewayAdapter.executeScene(sceneId, gatewayId, callBack);
    }


    public interface OnLoginCallBack {
        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnLogoutListener {
        void onLogout(boolean isForce2Offline);
    }

    public interface OnLoginListener {
        void onLogging();
        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
        void onLogin();
    }

    public interface OnGetDeviceListCallBack {
        void onComplete(List<SLKDeviceBean> deviceList);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }
    //tab 1 获取实体用户家庭列表数据
    public interface OnGetFamilyListCallBack {

        void onComplete(List<GWFamilyBean> families);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }

    //tab 1  获取实体设备详情列表数据
    public interface OnGetDeviceNewCallBack {

        void onComplete(DeviceNew device);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }
    //tab 2 获取实体用户家庭列表数据
    public interface OnGetFamilyListNewCallBack {

        void onComplete(List<GWFamilyNewBean> families);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }

    //tab 2 获取实体设备详情列表数据
    public interface OnGetDeviceListNewCallBack {

        void onComplete(List<DeviceNew> devicesNew);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

    }

    public interface OnGetDomainListCallBack {

        void onComplete(List<GWDomainBean> gwDomainBeans);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }


    public interface OnGetDomainDeviceListCallBack {

        void onComplete(List<GWDomainBean.GWDomainDevice> gwDomainDevices);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnGetSubDeviceListCallBack {

        void onComplete(List<GWSubDeviceBean> gwSubDeviceBeans);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnGetSubDeviceCallBack {

        void onComplete(GWSubDeviceBean gwSubDeviceBean);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnGetSceneListCallBack {

        void onComplete(List<GWSceneBean> gwSceneBeans);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnQRCodeGetCallBack {
        void onQRCodeGet(String url);

        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnGetSyncIDCallBack {
        void onComplete(String syncID);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnExecuteSceneCallBack {
        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnSetGatewayEnabledCallBack {
        void onComplete();

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }

    public interface OnCallBack {
        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);

        void onComplete();
    }

    public interface OnConfigListener {
        void onError(MSmartErrorMessage error);

        void onSuccess(Device device);
    }

    public interface OnSubConfigListener {
        void onError(MSmartErrorMessage status);

        void onSuccess(SubDevice device);
    }

    final static class LoginState {

        /**
         * Three distinct int states; loginState starts at LOGOUT, login(uid) moves it to LOGGING,
         * and loginDone moves it to LOGIN or back to LOGOUT.
         */
        public static final int LOGOUT = 1, LOGGING = 2, LOGIN = 3;
        private static final int[] STATES = {LOGOUT, LOGGING, LOGIN};

        /**
         * Holds constants only; its instances are never used.
         */
        protected LoginState() {
        }
    }
    public String getMsgID() {
        // Delegates to the gateway adapter, so it needs initialize to have run.
        return gatewayAdapter.getMsgID();
    }

    /*************** accessors ***************/


    public static OnSetGatewayEnabledCallBack getEnabledCallBack(GatewayVM vm) {
        // The static accessors below take the instance as an argument so helper classes can read
        // private fields and call private methods.
        return vm.enabledCallBack;
    }

    public static Handler getHandler(GatewayVM vm) {
        return vm.handler;
    }

    public static GWSubDeviceBean fetchSubDeviceSync(GatewayVM vm, String gatewayId, String subId, String modelId) {
        // Blocking like fetchSubDevice, and null on any failure.
        return vm.fetchSubDevice(gatewayId, subId, modelId);
    }

    public static String getLogTag() {
        return logTag;
    }

    public static GatewaySLKAdapter getGatewayAdapter(GatewayVM vm) {
        return vm.gatewayAdapter;
    }

    public static String readSessionId() {
        // The three readers expose the private preference loaders and return null or empty when
        // nothing has been saved.
        return loadSessionId();
    }

    public static String readUserId() {
        return loadUserId();
    }

    public static String readAccessToken() {
        return loadAccessToken();
    }

    public static List getFamilyList(GatewayVM vm) {
        // Raw List types: callers get the same live lists as the getters above, with no element
        // type check.
        return vm.familyList;
    }

    public static List getFamilyListNew(GatewayVM vm) {
        return vm.familyListNew;
    }

    public static String getMac(GatewayVM vm) {
        return vm.mac;
    }

    public static String getOtherId(GatewayVM vm) {
        return vm.otherId;
    }


    private static String loadSyncId() {
        // Each credential is one key of the "login_info" preference group; the stored value is
        // cast to String.
        String syncId = (String) SharedPreferencesUtils.getInstance().getValue("login_info", "syncid");
        return syncId;
    }

    public static void saveSyncId(String syncId) {
        // Writing does not change loginState; updateSession and updateScanSession read these
        // values on their next call.
        SharedPreferencesUtils.getInstance().setValue("login_info", "syncid", syncId);
    }

    public static boolean isReloginCode(int errorCode) {
        // True for exactly two codes, 3106 and 3126; for example 3106 gives true and 3107 gives
        // false.
        if (errorCode == 3106) {
            return true;
        } else if (errorCode == 3126) {
            return true;
        }
        return false;
    }

    private static String loadSessionId() {
        String sessionId = (String) SharedPreferencesUtils.getInstance().getValue("login_info", "sessionId");
        return sessionId;
    }

    public static void saveSessionId(String sessionId) {
        SharedPreferencesUtils.getInstance().setValue("login_info", "sessionId", sessionId);
    }

    private static String loadUserId() {
        String userId = (String) SharedPreferencesUtils.getInstance().getValue("login_info", "userid");
        return userId;
    }

    public static void saveUserId(String userId) {
        SharedPreferencesUtils.getInstance().setValue("login_info", "userid", userId);
    }

    private static String loadAccessToken() {
        String accessToken = (String) SharedPreferencesUtils.getInstance().getValue("login_info", "accessToken");
        return accessToken;
    }

    public static void saveAccessToken(String accessToken) {
        SharedPreferencesUtils.getInstance().setValue("login_info", "accessToken", accessToken);
    }

    //获取syncID
    public void getSyncId(String homeId,String uid,OnGetSyncIDCallBack callBack) {
    }


    public void requestQRCodeLogin(String deviceName,OnQRCodeGetCallBack callBack) {
        SessionLoginCallback loginCallback = new SessionLoginCallback(this,callBack, deviceName);
        // The MAC is looked up only once and then reused; an empty value triggers another lookup
        // next time.
        if (TextUtils.isEmpty(mac)) {
            this.mac = NetworkUtil.getLocalMac();
        }
        if( TextUtils.isEmpty(otherId) ){
            // An empty otherId is only logged, and the request goes ahead anyway.
            LogUtils.w(logTag,String.format("otherId is null,create :%s" ,otherId));
        }
        LogUtils.i(logTag,String.format("init gateway vm success : mac = %s | otherId = %s" ,mac ,otherId));
        // Runs on the shared cached thread pool instead of the task's default executor, so several
        // requests can run at once.
        new QRCodeLoginTask(this,loginCallback).executeOnExecutor(ThreadCache.getCacheThreadPool());
    }


    /**
     * 扫码后,刷新
     */
    public void updateScanSession(String otherId, MSmartCallback callback) {
        // The callback carries the otherId given here, not the field of the same name.
        GatewayLoginCallback callback1 = new GatewayLoginCallback(this,otherId, callback);
        String syncId = loadSyncId();
        String sessionId = loadSessionId();
        String userId = loadUserId();
        // Unlike updateSession, empty or null stored values are not checked here; they go to the
        // task as read.
        String accessToken = loadAccessToken();
        if (TextUtils.isEmpty(mac)) {
            this.mac = NetworkUtil.getLocalMac();
        }
        LogUtils.i("updateScanSession sync:" + syncId + " userId:" + userId);
        new UpdateSessionTask(this,callback1, syncId, sessionId, userId, accessToken).execute();
    }

    public void login() {

    }

    public void login(String uid, OnLoginCallBack callBack) {
        // A second call while LOGGING is only logged, and neither the new callback nor the new uid
        // is used.
        if (loginState == LoginState.LOGGING) {
            LogUtils.e(logTag, "logging,could not call login()");
        } else {
            loginState = LoginState.LOGGING;
            // Listeners hear onLogging before the request is sent, so they see the LOGGING state.
            int size = loginListeners.size();
            for (int i = 0; i < size; i++) {
                OnLoginListener listener = loginListeners.valueAt(i);
                listener.onLogging();
            }
            // The callback is kept so loginDone can report to it; a later login replaces it.
            this.loginCallBack = callBack;
            gatewayAdapter.getSession(uid,otherId,mac);
        }
    }

    /**
     * How login(uid) ended (null: logged in): the state, the login listeners and the login's
     * callback are told; a login starts the timed session update.
     */
    public void loginDone(com.branoro.msmartsdk.b2blibs.common.Error error) {
        // A null error means success and sets LOGIN; any error sets LOGOUT, so another login can
        // start afterwards.
        loginState = error == null ? LoginState.LOGIN : LoginState.LOGOUT;
        // Listeners are told first, then the login's own callback.
        for (int i = 0; i < loginListeners.size(); i++) {
            if (error == null) {
                loginListeners.valueAt(i).onLogin();
            } else {
                loginListeners.valueAt(i).onError(error);
            }
        }
        if (error == null) {
            autoUpdateEnabled = true;
            // 10 * 60 * 1000 = 600000 ms, so message 0 reaches the session handler ten minutes
            // after a successful login.
            handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
            loginCallBack.onComplete();
        } else {
            loginCallBack.onError(error);
        }
    }

    public void logout(boolean needClearLoginInfo) {
        LogUtils.d(logTag, String.format("logout,needClearLoginInfo = %s", needClearLoginInfo));
        // Only clearing "login_info" erases the saved credentials; without it a later autoLogin
        // can still reuse them.
        if (needClearLoginInfo) {
            LogUtils.d(logTag, "clean info");
            SharedPreferencesUtils.getInstance().clear("login_info");
        }
        autoUpdateEnabled = false;
        LogUtils.v(logTag, "stop update session by timer");
        // Removing every message on the handler cancels the pending timed session update.
        handler.removeCallbacksAndMessages(null);
        // The adapter's logout runs before loginState is set to LOGOUT and before the listeners
        // hear of it.
        gatewayAdapter.logout(false);
        loginState = LoginState.LOGOUT;
        for (int i = 0; i < logoutListeners.size(); i++) {
            // Every logout listener gets false, since this path is always a logout the app asked
            // for.
            logoutListeners.valueAt(i).onLogout(false);
        }
    }


    public void setDefenceEnabled(String gatewayId, boolean enabled, OnSetGatewayEnabledCallBack callBack) {
        // The callback is stored rather than passed on, and the gateway adapter's reply is routed
        // back to whatever is stored here at the time.
        this.enabledCallBack = callBack;
        gatewayAdapter.setDefenceEnabled(gatewayId, enabled);
    }

    /**
     * 根据设备ID查询设备状态
     */
    public void queryDeviceStateByDeviceID(String deviceId, final DeviceSLKAdapter.OnGetDeviceStateCallBack callBack) {
        LogUtils.i(logTag, String.format("start query device state by id =%s  | callback = %s", deviceId, callBack));
        // The callback is wrapped in a SessionRefreshStateCallback bound to this instance before
        // it reaches the device adapter.
        deviceAdapter.queryDeviceStateByDeviceID(deviceId, new SessionRefreshStateCallback(this,callBack));
    }

    public Map queryDeviceStateByDeviceID(String deviceId) {
        LogUtils.i(logTag, String.format("start query device state by id =%s" , deviceId));
        // The synchronous variant returns the adapter's Map directly and blocks until the adapter
        // answers.
        return deviceAdapter.queryDeviceStateByDeviceID(deviceId);
    }

    public void updateDeviceStateByDeviceID(String deviceId, final Map deviceStateMap, final DeviceSLKAdapter.OnGetDeviceStateCallBack callBack) {
        LogUtils.i(logTag, String.format("start update device state by id =%s  | callback = %s" ,deviceId ,callBack));
        // The update goes through a DeviceStateRefreshCallback bound to this instance, not the
        // caller's callback directly.
        deviceAdapter.updateDeviceStateByDeviceID(deviceId, deviceStateMap, new DeviceStateRefreshCallback(this,callBack));
    }

    /**
     * 直接通过session登陆。
     */
    public void loginWithSession(String syncId, String otherId,String qrCode, MSmartCallback callback) {
        // Passed straight to the gateway adapter; loginState and the login listeners are left
        // untouched here.
        gatewayAdapter.loginWithSession(syncId, otherId,qrCode, callback);
    }

}
