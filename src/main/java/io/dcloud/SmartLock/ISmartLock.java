/*
 * Declares the smart-lock operations offered to callers: phone registration and login, Wi-Fi
 * setup, device binding and listing, the door service, connections and temporary passwords. Most
 * operations report through an onResultListener instead of a return value. getPhoneInfo,
 * findPasswordURL, getDeviceStatus and findOfflineDeviceList return directly. setDoorEvent takes
 * no listener.
 */
package io.dcloud.SmartLock;

import java.util.List;

import org.json.JSONObject;

public interface ISmartLock {

    /**
     * onSuccess carries the typed result, and onFailure carries a string code and message.
     * AccountListenerImpl and SDKCallbackImpl map account responses and SDK status codes onto this
     * pair.
     */
    public interface onResultListener<T> {
        void onSuccess(T result);

        void onFailure(String code, String msg);
    }


    JSONObject getPhoneInfo();

    /**
     * 手机号码注册登录
     *
     * @param phone    手机号码
     * @param regcode  验证码
     * @param listener
     */
    void registAndLogin(String phone, String regcode, onResultListener<String> listener);

    void login(String phone, String pwd, onResultListener<String> listener);

    void getRegCode(String phone, onResultListener<String> listener);

    /**
     * 用户如忘记密码可使用
     *
     * @return 密码找回页面网址
     */
    String findPasswordURL();

    void configWifi(String SSID, String Pwd, onResultListener<String> listener);

    /**
     * Unlike connectDevice, this returns its answer synchronously as a boolean.
     */
    boolean getDeviceStatus(String deviceName);

    void bindDevice(String deviceId, String productId, String deviceType, onResultListener<String[]> listener);

    void unbindDevice(String deviceId, onResultListener<String> listener);

    void updateDeviceName(String deviceId, String deviceName, String roomId, onResultListener<String> listener);

    void findDeviceList(onResultListener<List<CustDevice>> listener);

    /**
     * 取得离线门锁列表
     * @return 设备列表
     */
    List<CustDevice> findOfflineDeviceList();

    /**
     * 设置门锁事件上报全局回调
     */
    void setDoorEvent();

    /**
     * Listeners typed Void receive onSuccess(null), which is what SDKCallbackImpl passes on
     * success.
     */
    void startDoorService(onResultListener<Void> listener);

    void stopDoorService(onResultListener<Void> listener);

    void connectDevice(String deviceId, onResultListener<String> listener);

    void disconnectDevice(String deviceId, onResultListener<String> listener);

    /**
     * 临时密码开锁
     *
     * @param deviceId 设备Id
     * @param password 密码
     * @param listener
     */
    void openDoorByPassword(String deviceId, String password, onResultListener<String> listener);

    void setTempPassword(String deviceId, String password, String startTime, String timeOut, onResultListener<String> listener);

    void clearTempPassword(String deviceId, onResultListener<String> listener);
}
