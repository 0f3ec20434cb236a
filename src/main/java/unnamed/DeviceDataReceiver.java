/*
 * Passes data received from a device adapter on to a DeviceVM send callback. Non-null byte arrays
 * go to onComplete and errors go to onError. If the callback is null, both kinds of result are
 * dropped.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class DeviceDataReceiver implements DeviceSLKAdapter.OnDataReceiveListener {

    final DeviceVM deviceVM;
    final DeviceVM.OnSendDataCallBack sendDataCallBack;

    public DeviceDataReceiver(DeviceVM deviceVM, DeviceVM.OnSendDataCallBack sendDataCallBack) {
        this.deviceVM = deviceVM;
        this.sendDataCallBack = sendDataCallBack;
    }

    @Override
    public void onComplete(byte[] bytes) {

        // A null array is only logged, so the caller's callback gets neither onComplete nor
        // onError.
        if (null == bytes) {
            LogUtils.e(DeviceVM.getTag(), "receive data array is null!!");
        } else {
            if (null != sendDataCallBack) {
                sendDataCallBack.onComplete(bytes);
            }
        }

    }

    @Override
    public void onError(Error error) {

        if (null != sendDataCallBack) {
            sendDataCallBack.onError(error);
        }

    }
}
