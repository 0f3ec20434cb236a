/*
 * Puts an account service and a device SDK behind the ISmartLock interface so the app can log in,
 * bind and list lock devices, configure their Wi-Fi and send door commands. startDoorService must
 * run first, because it fills the account helper and SDK manager fields that the other methods
 * use. Account calls report through listeners built around the caller's listener. Device calls
 * first resolve the device by ID through getDevice and then run their work in a Callback. A login,
 * bind or unbind sets a flag that makes the next device-list fetch also connect every listed
 * device to the gateway with the saved token.
 */
package io.dcloud.SmartLock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.util.util.TraceUtil;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.UacDevice;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKSmartLinkCallback;
import com.galdarix.uhome.usdk.api.uSDKArgument;
import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.cyvevio.client.MyApplication;
import com.cyvevio.client.utils.JSONObjectPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each instance holds its own token and bind flag, so calls that depend on them must go through
 * the same instance.
 */
public class SmartLock implements ISmartLock {

    private final String TAG = "SmartLock";
    /**
     * Context used for the account calls and for the telephony, Wi-Fi and package metadata
     * lookups.
     */
    private Context mContext;
    private uAccount accountHelper;
    private uSDKDeviceManager uSDKDeviceMgr;
    private uSDKManager uSDKMgr;
    /**
     * Access token read from the account helper after a successful login or registAndLogin; it is
     * passed to connectToGateway and tested by isLogin.
     */
    private String token;

    /**
     * Joins location and name into one device nickname of the form location$name; findDeviceList
     * splits the stored name back at the first occurrence.
     */
    private final String SEPARATOR = "$";

    /**
     * Host and port handed to connectToGateway when devices are connected after a login or bind.
     */
    private final String	devDomain = "developer.haier.net";
    private final int		devPort   = 56821;

    private final String 	rlsDomain = "gw.haier.net";
    private final int 		rlsPort	  = 56811;
    /**
     * Suffix appended to every command and attribute name below, so "Tmpopendoorpwd" is sent as
     * "Tmpopendoorpwd1".
     */
    private final String 	smartLocation ="1";

    /**
     * Index 0 is the operation name and index 1 the password-length attribute; indexes 2 to 5 take
     * the four 4-character chunks of the padded password.
     */
    private final String[]	grpCmdRemoteOpenDoor		={"Remoteopendoorpwd","haier_remotepwdlength","haier_remotepwd1234","haier_remotepwd5678","haier_remotepwd9101112","haier_remotepwd13141516"};
    /**
     * Same layout as the remote group, except that index 5 carries the packed password type and
     * use count instead of a fourth password chunk.
     */
    private final String[]	grpCmdTmpOpenDoor			={"Tmpopendoorpwd","haier_temppwdlength",			"haier_temppwd1234", 							"haier_temppwd5678", 								"haier_temppwd9101112","haier_temppwd13141516"};
    /**
     * Set by login, bindDevice and unbindDevice and cleared by the next findDeviceList, which is
     * the only path that makes the gateway connection.
     */
    private boolean isLoginBind=false;

    public SmartLock(Context context) {
        this.mContext = context;
    }

    /**
     * Fetches the three singletons and registers a device-manager listener that only logs added
     * and removed devices. It then initialises the SDK with the application instance, turns on
     * debug logging and starts the SDK. The caller's listener is handed only to the start call, so
     * its result reflects startSDK.
     */
    @Override
    public void startDoorService(final onResultListener<Void> listener) {

        accountHelper = uAccount.getSingleInstance();
        uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        uSDKMgr = uSDKManager.getSingleInstance();
        //设备管理监听
        uSDKDeviceMgr.setDeviceManagerListener(new IuSDKDeviceManagerListener(){
            @Override
            public void onDeviceUnBind(String s) {
            }

            @Override
            public void onDeviceBind(String s) {

            }
            @Override
            public void onDevicesAdd(List<uSDKDevice> devicesChanged) {
                TraceUtil.e("DeviceManagerListener","smart device added....");                            //成功添加设备后被调用
            }
            @Override
            public void onDevicesRemove(List<uSDKDevice> devicesChanged) {
                TraceUtil.e("DeviceManagerListener","smart device has been invalid....");                   //设备被删除调用
            }
            @Override
            public void onCloudConnectionStateChange(uSDKCloudConnectionState uSDKCloudConnectionState) {

            }
        });

        //初始化
        uSDKMgr.init(MyApplication.getInstance());
        //日志初始化
        uSDKMgr.initLog(uSDKLogLevelConst.USDK_LOG_DEBUG, true, new SDKCallbackImpl());
        //初始化完成启动sdk
        uSDKMgr.startSDK(new SDKCallbackImpl(listener));
    }

    /**
     * Logs out with a listener that is not tied to the caller, then stops the SDK; only the stop
     * result reaches the caller's listener. Both fields are set in startDoorService, which must
     * therefore run first.
     */
    @Override
    public void stopDoorService(final onResultListener<Void> listener) {

        //退出登录
        accountHelper.logout(mContext, new AccountListenerImpl<>());
        //中止sdk
        uSDKMgr.stopSDK(new SDKCallbackImpl(listener));
    }

    /**
     * On success the response's retInfo text goes to the listener; other outcomes are left to the
     * AccountListenerImpl built around the same listener.
     */
    @Override
    public void getRegCode(String phoneNumber, final onResultListener<String> listener) {

        //获取注册码
        accountHelper.applyActivationCode(mContext, phoneNumber, new AccountListenerImpl<RespCommonModel>(listener){
            @Override
            public void onResponseSuccess(RespCommonModel data) {
                TraceUtil.e(TAG, "ok");
                String msg = data.getRetInfo();
                listener.onSuccess(msg);
            }
        });
    }

    @Override
    public void registAndLogin(String password, String regCode, final onResultListener<String> listener) {

        //注册并登录
        accountHelper.registerAndlogin(mContext, password, regCode, new AccountListenerImpl<String>(listener) {
            @Override
            public void onResponseSuccess(String data) {
                TraceUtil.e(TAG, "ok");
                // Saving the token here lets isLogin and the later gateway connection work after a
                // registration.
                token = accountHelper.getAccessToken();
                listener.onSuccess(data);
            }
        });
    }

    @Override
    public void login(final String phoneNumber, final String password, final onResultListener<String> listener) {

        // The login request is issued from a new background thread, so the listener may be called
        // on a thread other than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //正常登陆用户登陆
                accountHelper.login(mContext, phoneNumber, password, new AccountListenerImpl<String>(listener) {
                    @Override
                    public void onResponseSuccess(String data) {
                        TraceUtil.e(TAG, "ok");
                        token = accountHelper.getAccessToken();
                        // Marks that the next findDeviceList should also connect the account's
                        // devices to the gateway.
                        setLoginBind();
                        listener.onSuccess(data);
                    }
                });
            }
        }).start();
    }

    @Override
    public String findPasswordURL() {
        //忘记密码找回网址
        return accountHelper.findPassword(mContext);
    }

    /**
     * Works only for devices the SDK already knows. The nickname sent is location$name, so
     * location "hall" and name "lock" give "hall$lock", and the device's uplusId is sent along
     * with its ID.
     */
    @Override
    public void bindDevice(String deviceId, final String name, final String location, final onResultListener<String[]> listener) {

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                //绑定设备
                String device_nick = location + SEPARATOR + name;
                accountHelper.bindDevices(mContext, uDevice.getDeviceId(), device_nick, uDevice.getUplusId(), new AccountListenerImpl<String[]>(listener) {
                    @Override
                    public void onResponseSuccess(String[] data) {
                        TraceUtil.e(TAG, "ok");
                        // A bind changes the account's device list, so the next findDeviceList
                        // connects the gateway with the new list.
                        setLoginBind();
                        listener.onSuccess(data);
                    }
                });
            }
        });
    }

    @Override
    public void unbindDevice(String deviceId, final onResultListener<String> listener) {

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                //解绑设备
                accountHelper.unbindDevices(mContext, uDevice.getDeviceId(), new AccountListenerImpl<RespCommonModel>(listener) {
                    @Override
                    public void onResponseSuccess(RespCommonModel data) {
                        TraceUtil.e(TAG, "ok");
                        // Unbinding also sets the flag, so the next device-list fetch connects the
                        // devices that remain.
                        setLoginBind();
                        listener.onSuccess(data.getRetInfo());
                    }
                });

            }
        });
    }

    /**
     * Fetches the account's devices with no filters. It first hands the raw array to
     * connect2RemoteServerWhenLoginBind, then turns each entry into a CustDevice.
     */
    @Override
    public void findDeviceList(final onResultListener<List<CustDevice>> listener) {

        //获取设备列表
        accountHelper.getDeviceList(mContext, null, null, new AccountListenerImpl<UacDevice[]>(listener) {
            @Override
            public void onResponseSuccess(UacDevice[] data) {
                connect2RemoteServerWhenLoginBind(data);
                List<CustDevice> list = new ArrayList<>();
                CustDevice custDevice;
                for (UacDevice device : data) {
                    String full_name = device.getName();
                    // Splits at the first $: "hall$lock" gives type "hall" and name "lock".
                    // Without a $ the index is -1, so type is empty and substring(0) keeps the
                    // whole name. "a$b$c" gives type "a" and name "b$c".
                    int index = full_name.indexOf(SEPARATOR);
                    String type = index == -1 ? "" : full_name.substring(0, index);
                    String name = full_name.substring(index+1, full_name.length());
                    custDevice = new CustDevice(device.getId(), device.getTypeInfo().getTypeId(), name, type);
                    list.add(custDevice);
                }

                TraceUtil.e("findDeviceList", list.toString());
                listener.onSuccess(list);
            }
        });
    }

    @Override
    public void updateDeviceName(String deviceId, final String name, final String location, final onResultListener<String> listener) {

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {

                // Uses the same location$name form as bindDevice so that findDeviceList can split
                // it again.
                String device_nick = location + SEPARATOR + name;
                //更新设备昵称
                accountHelper.updateNickname(mContext, uDevice.getDeviceId(), device_nick, new AccountListenerImpl<RespCommonModel>(listener) {
                    @Override
                    public void onResponseSuccess(RespCommonModel data) {
                        TraceUtil.e(TAG, "ok");
                        listener.onSuccess(data.getRetInfo());
                    }
                });
            }
        });
    }

    /**
     * Passes the SSID and password to SmartLink with a 60 s timeout. Success reports an empty
     * string; failure reports the SDK error ID as the code and the error constant's text as the
     * message.
     */
    @Override
    public void configWifi(String ssid, String password, final onResultListener<String> listener) {
        //配置设备smartLink
        uSDKDeviceMgr.configDeviceBySmartLink(ssid, password, null, 60, false, new IuSDKSmartLinkCallback(){
            //配网超时时间60s
            @Override
            public void onSmartLinkCallback(uSDKDevice device, uSDKErrorConst result) {

                if(result == uSDKErrorConst.RET_USDK_OK) {
                    //smartLink 成功
                    TraceUtil.e(TAG, "ok");
                    String msg = "";
                    listener.onSuccess(msg);
                } else {
                    //smartLink 失败
                    String errCode = String.valueOf(result.getErrorId());
                    String errMsg = result.toString();
                    TraceUtil.e(TAG, "errCode=" + errCode + "， errMsg=" + errMsg);
                    listener.onFailure(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Reads the SDK's local device list synchronously, with no account call. Name and type are
     * therefore left empty, and the second field holds the device's uplusId rather than a type ID.
     */
    @Override
    public List<CustDevice> findOfflineDeviceList() {

        List<uSDKDevice> list = uSDKDeviceMgr.getDeviceList();
        List<CustDevice> demoDeviceList = new ArrayList<>();
        CustDevice device;

        for (uSDKDevice uDevice: list) {
            device = new CustDevice(uDevice.getDeviceId(), uDevice.getUplusId(), "", "");
            demoDeviceList.add(device);
        }

        TraceUtil.e("findOfflineDeviceList", demoDeviceList.toString());
        return demoDeviceList;
    }

    @Override
    public void connectDevice(String deviceId, final onResultListener<String> listener) {
        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {

                // The listener is installed before connect is requested. It only logs alarms,
                // attribute snapshots and online-status changes.
                uDevice.setDeviceListener(new IuSDKDeviceListener() {
                    @Override
                    public void onDeviceAlarm(uSDKDevice uSDKDevice, List<uSDKDeviceAlarm> list) {
                        for(uSDKDeviceAlarm alam : list){
                            TraceUtil.e("event", "alarm ----> " + alam.toString());
                        }
                    }

                    @Override
                    public void onDeviceAttributeChange(uSDKDevice uSDKDevice, List<uSDKDeviceAttribute> list) {
                        // Logs the device's whole attribute map, not just the changed entries
                        // passed in list.
                        List<String> prop = getDevicePropertiesValues(uSDKDevice);
                        TraceUtil.e("event", "prop ----> " + prop);
                    }

                    @Override
                    public void onDeviceOnlineStatusChange(uSDKDevice uSDKDevice, uSDKDeviceStatusConst uSDKDeviceStatusConst, int i) {
                        TraceUtil.e("event", "status ----> " + uSDKDeviceStatusConst.getValue() + ", " + uSDKDeviceStatusConst.toString() + ", " + i);
                    }

                    @Override
                    public void onDeviceBaseInfoChange(uSDKDevice uSDKDevice) {

                    }

                    @Override
                    public void onSubDeviceListChange(uSDKDevice uSDKDevice, ArrayList<uSDKDevice> devices) {

                    }
                });
                uDevice.connect(new SDKCallbackImpl<>(listener));
            }
        });
    }

    @Override
    public void disconnectDevice(String deviceId, final onResultListener<String> listener) {

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                uDevice.disconnect(new SDKCallbackImpl<>(listener));
            }
        });
    }

    /**
     * Synchronous check: the result is true only when the SDK knows the device and its status is
     * STATUS_CONNECTED. An unknown ID is logged and gives false.
     */
    @Override
    public boolean getDeviceStatus(String deviceId) {

        boolean connected = false;
        //根据设备ID在sdk内查找设备
        uSDKDevice uDevice = uSDKDeviceMgr.getDevice(deviceId);
        if (uDevice != null) {
            //获取设备连接状态
            uSDKDeviceStatusConst st = uDevice.getStatus();
            connected = (st == uSDKDeviceStatusConst.STATUS_CONNECTED) ? true : false;
        } else {
            TraceUtil.e("getDeviceStatus", "没有找到对应的设备");
        }

        return connected;
    }

    @Override
    public void openDoorByPassword(String deviceId, final String password, final onResultListener<String> listener) {

        // The arguments are built before the device lookup, so a malformed password throws even
        // when the device ID is unknown.
        String[] cmd    = grpCmdRemoteOpenDoor;

        List<uSDKArgument> mAttrs = new ArrayList<uSDKArgument>();

        // Right-pads with '0' to 16 characters. A longer password is not cut, but only its first
        // 16 characters are sent, while the length attribute still reports the full length.
        StringBuilder pwdBuilder = new StringBuilder(password);
        while(pwdBuilder.length()<16)        //补足16位
            pwdBuilder.append('0');
        final String queryCmd   = cmd[0] + smartLocation;
        // Sends the unpadded length, for example 4 for "1234", while the four chunks always cover
        // 16 characters.
        mAttrs.add(new uSDKArgument(cmd[1] + smartLocation, String.valueOf(password.length())));
        // Each 4-character chunk is parsed as hexadecimal and sent as a decimal string: "1234"
        // pads to "1234000000000000", giving 4660, 0, 0 and 0. Any character outside 0-9, a-f or
        // A-F makes parseInt throw NumberFormatException.
        mAttrs.add(new uSDKArgument(cmd[2] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(0, 4), 16))));
        mAttrs.add(new uSDKArgument(cmd[3] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(4, 8), 16))));
        mAttrs.add(new uSDKArgument(cmd[4] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(8, 12), 16))));
        mAttrs.add(new uSDKArgument(cmd[5] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(12, 16), 16))));

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                uDevice.execOperation(queryCmd, mAttrs, 10, new SDKCallbackImpl(listener));
            }
        });
    }

    @Override
    public void setTempPassword(String deviceId, String password, String passwordTypes, String count, final onResultListener<String> listener) {

        String[] cmd    = grpCmdTmpOpenDoor;
        int     tmp2, tmp3 = 0;
        List<uSDKArgument> mAttrs = new ArrayList<uSDKArgument>();

        // An empty type or count counts as 0; a non-numeric value makes parseInt throw.
        tmp2 =  TextUtils.isEmpty(passwordTypes)? 0:Integer.parseInt(passwordTypes); //密码类型
        tmp3 =	TextUtils.isEmpty(count)?			0:Integer.parseInt(count); 		 //临时密码次数

        // Packs the type into the high byte and the count into the low byte: type "1" and count
        // "3" give 1*256+3 = 259. A count of 256 or more spills into the type part.
        tmp3 =		(tmp2*256)+tmp3;

        // Padding to 12 characters yields three hex chunks: "123456" becomes "123456000000" and is
        // sent as 4660, 22016 and 0. The fourth slot carries the packed value instead.
        StringBuilder pwdBuilder = new StringBuilder(password);
        while(pwdBuilder.length()<12)
            pwdBuilder.append('0');

        final String queryCmd   = cmd[0] + smartLocation;
        mAttrs.add(new uSDKArgument(cmd[1] + smartLocation, String.valueOf(password.length())));//临时密码长度
        mAttrs.add(new uSDKArgument(cmd[2] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(0, 4), 16))));
        mAttrs.add(new uSDKArgument(cmd[3] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(4, 8), 16))));
        mAttrs.add(new uSDKArgument(cmd[4] + smartLocation, String.valueOf(Integer.parseInt(pwdBuilder.substring(8, 12), 16))));
        mAttrs.add(new uSDKArgument(cmd[5] + smartLocation, String.valueOf(tmp3)));

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                uDevice.execOperation(queryCmd, mAttrs, 10, new SDKCallbackImpl(listener));
            }
        });
    }

    @Override
    public void clearTempPassword(String deviceId, final onResultListener<String> listener) {

        getDevice(deviceId, listener, new Callback() {
            @Override
            public void call(uSDKDevice uDevice) {
                // Clears by writing "0" to a single attribute rather than running an operation, so
                // no password arguments are built.
                String clearCmd = "haier_clearpwd1";
                uDevice.writeAttribute(clearCmd, "0", 10, new SDKCallbackImpl(listener));
            }
        });
    }

    @Override
    public JSONObject getPhoneInfo() {

        // Combines the clientId with the APP_ID and APP_KEY entries read from the manifest
        // meta-data.
        JSONObject jo = new JSONObjectPack()
                .putValue("clientId", getClientId())
                .putValue("appId", getMetaData(mContext, "APP_ID"))
                .putValue("appKey", getMetaData(mContext, "APP_KEY"))
                .getJSONObject();
        return jo;
    }

    @Override
    public void setDoorEvent() {

    }


    /**
     * 根据设备ID获取设备对象
     */
    private void getDevice(String deviceId, onResultListener listener, Callback callback) {

        // Central lookup for all device operations. The callback runs synchronously only when the
        // SDK returns a device. Otherwise a non-null listener gets onFailure with code "-1"; with
        // a null listener a missing device produces no report at all.
        uSDKDevice uDevice = uSDKDeviceMgr.getDevice(deviceId);
        if (uDevice != null) {
            callback.call(uDevice);
        } else {
            if (listener != null) {
                TraceUtil.e("getDevice", "没有找到对应的设备");
                listener.onFailure("-1", "没有找到对应的设备");
            }
        }
    }

    private void setLoginBind() {
        isLoginBind = true;
    }

    /**
     * Does nothing unless a login, bind or unbind has happened since the last call. The flag is
     * cleared before connecting, so only the first device-list fetch after such an event connects.
     * Every listed device is marked to connect at once, and all of them go to one connectToGateway
     * call with the saved token.
     */
    private void connect2RemoteServerWhenLoginBind(UacDevice[] list) {
        if (isLoginBind) {
            isLoginBind = false;
            List<uSDKDeviceInfo> devices = new ArrayList<uSDKDeviceInfo>();
            for (UacDevice uacDevice : list) {
                //设备的ID
                String did = uacDevice.getId();
                //设备的code
                String dtid = uacDevice.getTypeInfo().getTypeId();
                //标记是否立即连接
                boolean toConnect = true;
                uSDKDeviceInfo info = new uSDKDeviceInfo(did, dtid, toConnect);
                devices.add(info);
            }

            TraceUtil.e("connect2RemoteServer", "-------->");
            //多个设备以list的方式传入connectToGateway接口
            uSDKDeviceMgr.connectToGateway(this.token, devDomain, devPort, devices, new SDKCallbackImpl<>());

        }
    }


    /**
     * 判断用户是否在线
     */
    private boolean isLogin() {
        // A user counts as logged in only once a non-empty token has been saved by login or
        // registAndLogin.
        return !TextUtils.isEmpty(token);
    }

    /**
     * 获取设备的属性ArrayList<属性名:属性值>
     */
    private ArrayList<String> getDevicePropertiesValues(uSDKDevice device) {

        // Builds "name : value" strings, so an attribute x with value 1 gives "x : 1". The order
        // follows HashMap iteration and is not fixed.
        ArrayList<String> ret = new ArrayList<String>();

        HashMap<String,uSDKDeviceAttribute> attributes =  device.getAttributeMap();
        Set<Map.Entry<String, uSDKDeviceAttribute>> entries = attributes.entrySet();
        Iterator<Map.Entry<String, uSDKDeviceAttribute>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, uSDKDeviceAttribute> entry = iterator.next();
            uSDKDeviceAttribute attr = entry.getValue();
            String str = attr.getAttrName() + " : " + attr.getAttrValue();
            ret.add(str);
        }
        return ret;
    }

    /**
     * Lets device methods hand getDevice the work that needs a resolved uSDKDevice.
     */
    interface Callback {
        void call(uSDKDevice uDevice);
    }

    /**
     * Joins the device ID and the colon-free MAC with "-". If either is null or empty the result
     * is "", never a partial ID.
     */
    private String getClientId() {

        String deviceId = getDeviceId(mContext);          // 设备唯一标识
        String macAddress = getMacAddress(mContext, false);

        String clientId = "";
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(macAddress)) {
            clientId = deviceId + "-" + macAddress;
        }
        return clientId;
    }

    private String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        // deviceId: IMEI和CDMA设备的MEID
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }

    private String getMacAddress(Context context, boolean separator) {
        if (context == null) {
            return null;
        }

        String macAddress = getMacAddress(context);
        // With separator false, colons are removed: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        if (!separator && !TextUtils.isEmpty(macAddress) && macAddress.contains(":")) {
            macAddress = macAddress.replace(":", "");
        }
        return macAddress;
    }

    @SuppressLint("DefaultLocale")
    private String getMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        // 在wifi网络下取值
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiMac = null;
        if (wifiInfo != null) {
            wifiMac = wifiInfo.getMacAddress();
        }
        if (!TextUtils.isEmpty(wifiMac)) {
            // Upper-casing happens here, before getMacAddress(Context, boolean) strips colons, so
            // a reading of "aa:bb" ends as "AABB".
            wifiMac = wifiMac.toUpperCase();
        }
        return wifiMac;
    }

    /**
     * Reads a string entry from the application's manifest meta-data. The result is "" when there
     * is no meta-data bundle and null when the bundle lacks the key.
     */
    private String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String result = "";
        if (appInfo.metaData != null) {
            result = appInfo.metaData.getString(key);
        }
        return result;
    }


}
