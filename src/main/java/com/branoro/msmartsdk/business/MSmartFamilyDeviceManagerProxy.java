/*
 * Puts argument checks, a login gate and main-thread dispatch in front of a device-management
 * implementation, then forwards the call to it. Most callback methods run the same sequence. First
 * they reject bad arguments with IllegalArgumentException. Then checkLogin reports a not-logged-in
 * error to the callback and the method returns. Otherwise the method calls the delegate directly
 * when already on the main thread, or posts a task built from this proxy and its arguments to
 * mainHandler. Posted tasks reach the private implementation through the static getDelegate
 * accessor. Synchronous query methods skip the dispatch and return null or -1 when no user is
 * logged in.
 */
package com.branoro.msmartsdk.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;

import unnamed.GetAllDeviceListRunnable;
import unnamed.StartScanLanDeviceRunnable;
import unnamed.StartConfigureDeviceTask;
import unnamed.StartConfigureDeviceExTask;
import unnamed.ResumeConfigureDeviceTask;
import unnamed.StopConfigureDeviceTask;
import unnamed.GetDeviceTypeNameTask;
import unnamed.QueryDeviceCurrentVersionTask;
import unnamed.StartOtaUpdateTask;
import unnamed.UpdateDeviceStateByIdTask;
import unnamed.QueryDeviceStateByIdTask;
import unnamed.GetFamilyDeviceListTask;
import unnamed.SendDeviceDataTask;
import unnamed.ModifyDeviceInfoTask;
import unnamed.NotLoggedInErrorTask;
import unnamed.GetDeviceByIdTask;
import unnamed.ActivateDeviceTask;
import unnamed.Add2gDeviceByQrCodeTask;
import unnamed.AddDeviceTask;
import unnamed.StopAddDeviceTask;
import unnamed.DeleteDeviceTask;
import unnamed.GetDeviceBindInfoTask;

/**
 * 设备管理接口代理类
 *
 */
public class MSmartFamilyDeviceManagerProxy implements MSmartEventDispatcher, MSmartFamilyDeviceManager {

    /**
     * Implementation that every forwarded call ends up on. It is assigned once in the constructor
     * and, being final, is never replaced for the life of the proxy.
     */
    private final MSmartFamilyDeviceManager delegate;

    /**
     * Handler bound to the main looper. Posting a task to it queues that task to run later on the
     * main thread. This is how requests made on other threads, and not-logged-in errors raised on
     * them, are moved onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 供投递到主线程的任务访问具体实现类
     */
    public static MSmartFamilyDeviceManager getDelegate(MSmartFamilyDeviceManagerProxy proxy) {
        // Static and public so that task classes outside this class, which hold only a reference
        // to the proxy, can read the private delegate field.
        return proxy.delegate;
    }


    /**
     * 构造方法
     */
    public MSmartFamilyDeviceManagerProxy(Context context) {
        // Checked before the implementation is built, so a null context fails at once and no
        // delegate is created.
        if (context == null) {
            throw new IllegalArgumentException( "Context should not be null");
        }
        // Each proxy builds and owns its own implementation instance from the given context.
        this.delegate = new MSmartFamilyDeviceManagerImpl(context);
    }

    /**
     * 获取所有设备列表
     *
     * @param callback
     *              回调{@code MSmartDataCallback<List<Bundle>>}
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        // Argument checks run before the login check, so a null callback throws even when no user
        // is logged in.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // A false result means checkLogin has already routed the error to the callback, so all
        // that is left is to return without touching the delegate.
        if (!checkLogin(callback)){
            return;
        }
        // On the main thread the delegate runs inside this call. From any other thread the request
        // is wrapped in a task and queued, and this method returns as soon as the task is posted.
        if (Utils.isMainThread()) {
            delegate.getAllDeviceList(callback);
        } else {
            mainHandler.post(new GetAllDeviceListRunnable(this, callback));
        }
    }


    /**
     * 从本地获取所有设备列表
     *
     * @return 所有设备{@link Bundle}列表
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        // With a null callback no error is reported anywhere, so a logged-out caller simply
        // receives null.
        if (!checkLogin(null)) {
            return null;
        }
        // Runs on the calling thread with no main-thread dispatch, unlike the callback-based
        // methods.
        return delegate.getAllDeviceListFromLocal();
    }


    /**
     * 获取当前用户家庭的设备列表
     *
     * @param familyId
     *                      家庭id
     * @param callback
     *                      回调{@code MSmartDataCallback<List<Bundle>>}
     */
    @Override
    public void getFamilyDeviceList(final String familyId,
                                          final MSmartDataCallback<List<Bundle>> callback) {
        // TextUtils.isEmpty treats both null and "" as empty, so either form of familyId throws,
        // as does a null callback.
        if (TextUtils.isEmpty(familyId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getFamilyDeviceList(familyId, callback);
        } else {
            mainHandler.post(new GetFamilyDeviceListTask(this, familyId, callback));
        }
    }


    /**
     * 获取指定设备信息
     *
     * @param deviceId
     *                      设备id
     * @param callback
     *                      回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceByID(deviceId, callback);
        } else {
            mainHandler.post(new GetDeviceByIdTask(this, deviceId, callback));
        }
    }


    /**
     * 激活设备
     *
     * @param deviceId
     *                      设备id
     * @param activationCode
     *                      激活码
     * @param callback
     *                      回调{@code MSmartCallback}
     */
    @Override
    public void activeDevice(final String deviceId, String activationCode, final MSmartCallback callback) {
        // activationCode is required as well as deviceId, and an empty value for either one
        // throws.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(activationCode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.activeDevice(deviceId, activationCode, callback);
        } else {
            mainHandler.post(new ActivateDeviceTask(this, deviceId, activationCode, callback));
        }
    }

    /**
     * 扫描二维码添加2g设备
     * @param qrCode
     *              二维码
     * @param wifiPwd
     *              wifi密码
     * @param callback
     *              回调{@code MSmartDataCallback<Bundle>}
     */
    @Override
    public void add2GDeviceByQRCode(final String qrCode, String wifiPwd,
                                    final MSmartDataCallback<Bundle> callback) {
        // An empty wifiPwd is rejected here together with an empty qrCode, before any login check.
        if (TextUtils.isEmpty(qrCode) || TextUtils.isEmpty(wifiPwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.add2GDeviceByQRCode(qrCode, wifiPwd, callback);
        } else {
            mainHandler.post(new Add2gDeviceByQrCodeTask(this, qrCode, wifiPwd, callback));
        }
    }


    /**
     * 添加一个新设备
     *
     * @param familyId
     *                  家庭id
     * @param cloudDeviceId
     *                  设备云端id
     * @param deviceName
     *                  设备名称
     * @param callback
     *                  回调{@code MSmartStepDataCallback<Bundle>}
     */
    @Override
    public void addDevice(final String familyId, final String cloudDeviceId, final String deviceName,
                          final MSmartStepDataCallback<Bundle> callback) {
        // cloudDeviceId is the only argument left unchecked, so it may reach the delegate as null
        // or empty.
        if (TextUtils.isEmpty(familyId) || TextUtils.isEmpty(deviceName) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.addDevice(familyId, cloudDeviceId, deviceName, callback);
        } else {
            mainHandler.post(new AddDeviceTask(this, familyId, cloudDeviceId, deviceName, callback));
        }
    }


    /**
     * 停止正在添加的设备
     */
    @Override
    public void stopAddDevice() {
        // This method has no callback, so when no user is logged in the call is dropped silently.
        if (!checkLogin(null)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.stopAddDevice();
        } else {
            // The task carries only the proxy because there are no arguments to forward.
            mainHandler.post(new StopAddDeviceTask(this));
        }
    }


    /**
     * 删除指定的设备
     *
     * @param deviceId
     *                  设备id
     * @param callback
     *                  回调{@code MSmartCallback}
     */
    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.deleteDevice(deviceId, callback);
        } else {
            mainHandler.post(new DeleteDeviceTask(this, deviceId, callback));
        }
    }


    /**
     * 获取设备绑定信息
     *
     * @param deviceId
     *                  设备id
     * @param callback
     *                  回调{@code MSmartDataCallback}
     */
    @Override
    public void getDeviceBindInfo(final String deviceId, final MSmartDataCallback callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceBindInfo(deviceId, callback);
        } else {
            mainHandler.post(new GetDeviceBindInfoTask(this, deviceId, callback));
        }
    }


    /**
     * 扫描局域网的设备
     */
    @Override
    public void startScanLanDevice() {
        // As with stopAddDevice, a logged-out call returns here with nothing reported.
        if (!checkLogin(null)){
            return;
        }

        if (Utils.isMainThread()) {
            delegate.startScanLanDevice();
        } else {
            mainHandler.post(new StartScanLanDeviceRunnable(this));
        }
    }


    /**
     * 注册设备扫描监听
     *
     * @param listener
     *                  {@code DeviceScanListener}设备扫描监听器
     */
    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // A null listener, or a call made while logged out, is ignored without any error.
        // Registration runs on the calling thread, with no main-thread dispatch.
        if (listener != null && SDKContext.getInstance().isLogined()) {
            delegate.registerDeviceScanListener(listener);
        }
    }


    /**
     * 移除设备扫描监听
     *
     * @param listener
     *                  {@code DeviceScanListener}设备扫描监听器
     */
    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Removal skips the login check, so a listener can still be removed after logout.
        if (listener != null) {
            delegate.removeDeviceScanListener(listener);
        }
    }

    /**
     * 配置设备
     *
     * @param scanResult
     *                  扫描结果
     * @param routerSsid
     *                  要连接的路由器ssid
     * @param configureType
     *                  配置类型
     * @param routerPwd
     *                  路由器密码
     * @param callback
     *                  回调{@code MSmartStepDataCallback<Bundle>}
     */
    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String routerSsid,
                                           final int configureType, final String routerPwd, final MSmartStepDataCallback<Bundle> callback) {
        // In this overload routerPwd must be non-empty whatever the configure type, while
        // routerSsid is passed through unchecked.
        if (scanResult == null || TextUtils.isEmpty(routerPwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(scanResult, routerSsid, configureType, routerPwd, callback);
        } else {
            mainHandler.post(new StartConfigureDeviceTask(this, scanResult, routerSsid, configureType, routerPwd, callback));
        }
    }


    /**
     * B2B配置设备, 此处为空实现
     */
    @Override
    public void startConfigureDeviceB2B(final String userName, final String ssid, final String bssid,
                                              final int connectType, final String password, final String cloudDeviceId,
                                              final MSmartStepDataCallback<Bundle> callback) {

    }


    /**
     * 配置设备
     *
     * @param ssid
     *                       设备wifi ssid
     * @param bssid
     *                       设备wifi bssid
     * @param cloudDeviceId
     *              设备云端id
     * @param configureType
     *              配置类型
     * @param routerPwd
     *              路由器密码
     * @param callback
     *              回调{@code MSmartStepDataCallback<Bundle>}
     */
    @Override
    public void startConfigureDevice(final String ssid, final String bssid,
                                     final String cloudDeviceId, final int configureType, final String routerPwd,
                                     final MSmartStepDataCallback<Bundle> callback) {
        // Only ssid and callback are checked unconditionally; bssid and cloudDeviceId are
        // forwarded as given.
        if (TextUtils.isEmpty(ssid) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // configure type 6102 is the only one allowed without a router password
        if (configureType != 6102 && TextUtils.isEmpty(routerPwd) ) {
            // For example, configureType 6102 with routerPwd "" passes this check, while
            // configureType 1 with "" or null throws.
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }

        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(ssid, bssid, cloudDeviceId, configureType, routerPwd, callback);
        } else {
            // This overload uses its own task class because its argument list differs from the
            // ScanResult-based overload.
            mainHandler.post(new StartConfigureDeviceExTask(this, ssid, bssid, cloudDeviceId, configureType, routerPwd, callback));
        }
    }


    /**
     * 恢复配置设备
     */
    @Override
    public void resumeConfigureDevice() {
        // Like stopConfigureDevice and startScanLanDevice, this returns silently when no user is
        // logged in.
        if (!checkLogin(null)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.resumeConfigureDevice();
        } else {
            mainHandler.post(new ResumeConfigureDeviceTask(this));
        }
    }


    /**
     * 停止配置设备
     */
    @Override
    public void stopConfigureDevice() {
        if (!checkLogin(null)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.stopConfigureDevice();
        } else {
            mainHandler.post(new StopConfigureDeviceTask(this));
        }
    }

    /**
     * An empty qrCode throws before the login check. A logged-out call returns -1 with no error
     * report; otherwise the delegate's result is returned on the calling thread.
     */
    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if ( TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(null)){
            return -1;
        }
        return delegate.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * 根据设备id获取设备类型和名称
     *
     * @param deviceId
     *              设备id
     * @param callback
     *              回调{@code MSmartDataCallback<List<Bundle>>}
     */
    @Override
    public void getDeviceTypeName(final String deviceId,
                                  final MSmartDataCallback<List<Bundle>> callback) {
        // Both deviceId and callback are required before the login check runs.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }

        if (Utils.isMainThread()) {
            delegate.getDeviceTypeName(deviceId, callback);
        } else {
            mainHandler.post(new GetDeviceTypeNameTask(this, deviceId, callback));
        }
    }


    /**
     * 查询设备当前版本
     *
     * @param deviceId
     *              设备id
     * @param autoUpdate
     *              是否自动更新
     * @param callback
     *              回调 {@code MSmartStepDataCallback<Bundle>}
     */
    @Override
    public void queryDeviceCurrentVer(final String deviceId, final boolean autoUpdate,
                                      final MSmartStepDataCallback<Bundle> callback) {
        // autoUpdate is a primitive and needs no check; the proxy forwards it without acting on
        // it.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }

        if (Utils.isMainThread()) {
            delegate.queryDeviceCurrentVer(deviceId, autoUpdate, callback);
        } else {
            mainHandler.post(new QueryDeviceCurrentVersionTask(this, deviceId, autoUpdate, callback));
        }
    }


    /**
     * 升级设备到指定版本
     *
     * @param deviceId
     *              设备id
     * @param newVer
     *              指定升级的版本, 不能为空
     * @param notifyDevice
     *              是否通知设备
     * @param tcp
     *              是否使用TCP升级
     * @param callback
     *              回调 {@code MSmartStepDataCallback<Bundle>}
     */
    @Override
    public void startOTAUpdate(final String deviceId, final String newVer,
                               final boolean notifyDevice, final boolean tcp, final MSmartStepDataCallback<Bundle> callback) {
        // newVer must be non-empty as well as deviceId. notifyDevice and tcp are forwarded
        // unchanged.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(newVer) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startOTAUpdate(deviceId, newVer, notifyDevice, tcp, callback);
        } else {
            mainHandler.post(new StartOtaUpdateTask(this, deviceId, newVer, notifyDevice, tcp, callback));
        }
    }

    /**
     * 根据设备id更新设备状态
     *
     * @param deviceId
     *                设备id
     * @param state
     *                要更新的状态集合
     * @param callback
     *                回调{@code MSmartDataCallback}
     */
    @Override
    public void updateDeviceStateByDeviceID(final String deviceId, final Map state, final MSmartDataCallback<Map> callback) {
        // state is not checked, so it may reach the delegate as null or as an empty map.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.updateDeviceStateByDeviceID(deviceId, state, callback);
        } else {
            mainHandler.post(new UpdateDeviceStateByIdTask(this, deviceId, state, callback));
        }
    }

    /**
     * 查询设备缓存状态
     *
     * @param deviceId
     *                  设备id
     * @return 返回缓存数据
     */
    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceId) {
        // An empty deviceId throws. A logged-out call returns null without reporting an error, and
        // the lookup runs on the calling thread.
        if (TextUtils.isEmpty(deviceId) ) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(null)){
            return null;
        }

        return delegate.queryCacheDeviceStateByDeviceID(deviceId);
    }

    /**
     * 根据设备id查询设备当前状态
     *
     * @param deviceId
     *                 设备id
     * @param fromCache
     *                是否查询缓存的设备状态数据
     * @param callback
     *                回调{@code MSmartDataCallback}
     */
    @Override
    public void queryDeviceStateByDeviceID(final String deviceId, final boolean fromCache, final MSmartDataCallback<Map> callback) {
        // fromCache is forwarded as is; this proxy does not choose between the cache and a fresh
        // query.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }

        if (Utils.isMainThread()) {
            delegate.queryDeviceStateByDeviceID(deviceId, fromCache, callback);
        } else {
            mainHandler.post(new QueryDeviceStateByIdTask(this, deviceId, fromCache, callback));
        }
    }


    /**
     * 发送数据到指定设备
     *
     * @param deviceId
     *                设备id
     * @param data
     *              数据
     * @param callback
     *              回调{@code MSmartDataCallback<byte[]>}
     */
    @Override
    public void sendDeviceData(final String deviceId, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        // Only deviceId is validated; data is forwarded as given, including null or empty arrays.
        if (TextUtils.isEmpty(deviceId) ) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.sendDeviceData(deviceId, data, callback);
        } else {
            mainHandler.post(new SendDeviceDataTask(this, deviceId, data, callback));
        }

    }


    /**
     * 根据设备id修改设备名字和备注
     *
     * @param deviceId
     *                 设备的id
     * @param name
     *                 新设备名字
     * @param remark
     *                新设备备注
     * @param callback
     *                回调{@code MSmartCallback}
     */
    @Override
    public void modifyDeviceInfo(final String deviceId, String name, String remark, final MSmartCallback callback) {
        // name and remark are not checked, so either may be null or empty when forwarded.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLogin(callback)){
            return;
        }
        if (Utils.isMainThread()) {
            delegate.modifyDeviceInfo(deviceId, name, remark, callback);
        } else {
            mainHandler.post(new ModifyDeviceInfoTask(this, deviceId, name, remark, callback));
        }
    }

    /**
     * SDK 事件分发入口
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Event dispatch is neither login-gated nor moved to the main thread. The delegate is cast
        // to MSmartDeviceManagerImpl and called on the current thread, and its error message is
        // returned.
        return ((MSmartDeviceManagerImpl)delegate).dispatchSDKEvent(event);
    }

    /**
     * Reads the login flag once and returns it. When the flag is false and a callback is given, it
     * sends an error with code 5889 and a fixed message. It does so directly on the main thread,
     * or by posting a NotLoggedInErrorTask otherwise, so error delivery follows the same thread
     * rule as the forwarded calls.
     */
    private boolean checkLogin(MSmartErrorCallback callback) {
        boolean logged = SDKContext.getInstance().isLogined();
        if (!logged) {
            if (callback != null) {
                if (Utils.isMainThread()) {
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    mainHandler.post(new NotLoggedInErrorTask(this, callback));
                }
            }
        }
        // The flag is returned whether or not a callback was notified, so every caller must stop
        // on false itself.
        return logged;
    }

}
