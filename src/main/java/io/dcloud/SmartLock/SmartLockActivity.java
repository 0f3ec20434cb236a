/*
 * Manual test screen for the smart-lock API. It builds one ISmartLock when created and starts its
 * door service, then stops that service when destroyed, so every button action in between runs
 * against a started service. Each button id in onClick maps to one ISmartLock call, filled from
 * the text fields or from fixed sample values. Most results go to listeners that discard them, so
 * only the trace log and the status text can be observed. The device-list actions store the first
 * device's id in deviceId, and the per-device actions then reuse it.
 */
package io.dcloud.SmartLock;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.util.util.TraceUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.cyvevio.client.R;

import java.util.List;

public class SmartLockActivity extends Activity {
    /**
     * Login and registration fields are prefilled in onCreate; name and loc supply the values for
     * the rename action.
     */
    EditText tel, pwd, regTel, regPwd, regCode, name, loc;
    TextView status;
    private ISmartLock mSmartLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlock);
        tel = (EditText) findViewById(R.id.tel);
        pwd = (EditText) findViewById(R.id.pwd);
        regTel = (EditText) findViewById(R.id.tel_register);
        regPwd = (EditText) findViewById(R.id.pwd_register);
        regCode = (EditText) findViewById(R.id.code_register);
        name = (EditText) findViewById(R.id.name);
        loc = (EditText) findViewById(R.id.loc);
        status = (TextView) findViewById(R.id.status);
        tel.setText("13800000000");
        pwd.setText("password");
        regTel.setText("13800000000");
        // The device manager is used only to look up a device object by deviceId, for the
        // get-by-id, bind and unbind actions.
        uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        mSmartLock = new SmartLock(this);
        mSmartLock.startDoorService(new ResultListenerImpl<>());
        TraceUtil.e("phoneinfo", mSmartLock.getPhoneInfo().toString());
    }

    /**
     * Listener that drops both success data and failure codes, so actions that pass it show
     * nothing on this screen.
     */
    public class ResultListenerImpl<E> implements ISmartLock.onResultListener<E> {
        @Override
        public void onSuccess(E data) {
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCode:
                mSmartLock.getRegCode(regTel.getText().toString(), new ResultListenerImpl<>());
                break;
            case R.id.register:
                mSmartLock.registAndLogin(regPwd.getText().toString(), regCode.getText().toString(), new ResultListenerImpl<>());
                break;
            case R.id.login:
                Log.e("login", "login");
                mSmartLock.login(tel.getText().toString(), pwd.getText().toString(), new ResultListenerImpl<>());
                break;
            case R.id.getOfflineDevices:
                // This lookup returns its list directly instead of through a listener, so the id
                // is stored as soon as the call returns.
                List<CustDevice> data = mSmartLock.findOfflineDeviceList();
                if (data.size() > 0) {
                    // Only the first entry's id is kept, so later actions always target that
                    // device; an empty list leaves deviceId unchanged.
                    deviceId = data.get(0).getId();
                    TraceUtil.e("getOfflineDevices", "size = " + data.size() + ", deviceId = " + deviceId);
                } else {
                    TraceUtil.e("getOfflineDevices", "size = 0");
                }
                break;
            case R.id.getDevices:
                // This listener subclass overrides only onSuccess, so a failure falls to the
                // inherited empty onFailure and is silently ignored.
                mSmartLock.findDeviceList(new ResultListenerImpl<List<CustDevice>>() {
                    @Override
                    public void onSuccess(List<CustDevice> data) {
                        if (data.size() > 0) {
                            deviceId = data.get(0).getId();
                            TraceUtil.e("getOfflineDevices", "size = " + data.size() + ", deviceId = " + deviceId);
                        } else {
                            TraceUtil.e("getOfflineDevices", "size = 0");
                        }
                    }
                });
                break;
            case R.id.getDeviceById:
                // deviceId is null until one of the list actions has stored an id.
                uSDKDevice uDevice = uSDKDeviceMgr.getDevice(deviceId);
                if (uDevice != null) {
                    TraceUtil.e("getDeviceById", "deviceId = " + uDevice.getDeviceId());
                } else {
                    TraceUtil.e("getDeviceById", "null");
                }
                break;
            case R.id.bind:
                uSDKDevice mDevice = uSDKDeviceMgr.getDevice(deviceId);
                if (mDevice != null) {
                    // Binding happens only when the manager knows the device; otherwise the click
                    // does nothing. The name and location are fixed sample strings.
                    mSmartLock.bindDevice(mDevice.getDeviceId(), "门锁海尔","1楼", new ResultListenerImpl<>());
                }
                break;
            case R.id.unBind:
                uSDKDevice unDevice = uSDKDeviceMgr.getDevice(deviceId);
                if (unDevice != null) {
                    mSmartLock.unbindDevice(unDevice.getDeviceId(), new ResultListenerImpl<>());
                }
                break;
            case R.id.configWifi:
                mSmartLock.configWifi("60_2", "60+60+60+", new ResultListenerImpl<>());
                break;
            case R.id.connect:
                mSmartLock.connectDevice(deviceId, new ResultListenerImpl<>());
                break;
            case R.id.disconnect:
                mSmartLock.disconnectDevice(deviceId, new ResultListenerImpl<>());
                break;
            case R.id.getStatus:
                // getDeviceStatus yields a boolean, so the concatenation shows the text true or
                // false.
                status.setText("" + mSmartLock.getDeviceStatus(deviceId));
                break;
            case R.id.remotePwd:
                mSmartLock.openDoorByPassword(deviceId, "910923", new ResultListenerImpl<>());
                break;
            case R.id.temPwd1:
                // The two temporary-password actions differ in which of the last two arguments is
                // filled: this one sets the third and leaves the fourth empty, and the next one
                // does the reverse.
                mSmartLock.setTempPassword(deviceId, "444555", "230", "", new ResultListenerImpl<>());
                break;
            case R.id.temPwd2:
                mSmartLock.setTempPassword(deviceId, "666777", "", "202", new ResultListenerImpl<>());
                break;
            case R.id.clearTemp:
                mSmartLock.clearTempPassword(deviceId, new ResultListenerImpl<>());
                break;
            case R.id.updateName:
                mSmartLock.updateDeviceName(deviceId, name.getText().toString(), loc.getText().toString(), new ResultListenerImpl<>());
                break;
        }
    }

    private uSDKDeviceManager uSDKDeviceMgr;
    private String deviceId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in onCreate, tying its lifetime to this screen.
        mSmartLock.stopDoorService(new ResultListenerImpl<>());
    }
}
