/*
 * Fetches the users one device is shared with by wrapping its ID in a one-element list and sending
 * the same shared-user list request used for several devices. Each returned user becomes a Bundle
 * on the worker thread. onPostExecute on the main thread passes the collected Bundles to
 * onComplete, or the error to onError. shareUsers is written only in doInBackground and read only
 * afterwards in onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

public final class GetDeviceShareListTask extends AsyncTask {
    final MSmartUserDeviceManagerImpl userDeviceManager;
    final String deviceId;
    final MSmartDataCallback callback;
    /**
     * Starts empty and grows only on a successful response, so success with no users delivers an
     * empty list.
     */
    List<Bundle> shareUsers;
    MSmartErrorMessage errorMessage;

    public GetDeviceShareListTask(MSmartUserDeviceManagerImpl userDeviceManager, String deviceId, MSmartDataCallback callback) {
        this.errorMessage = null;
        this.userDeviceManager = userDeviceManager;
        this.deviceId = deviceId;
        this.callback = callback;
        this.shareUsers = new ArrayList<Bundle>();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List<String> deviceIds = new ArrayList<String>();
        // The request takes a list of IDs, so the single ID becomes a list of one, e.g. "d1"
        // becomes ["d1"].
        deviceIds.add(this.deviceId);
        HttpSession<DeviceShareUserListResult> session = MSmartUserDeviceManagerImpl.getDeviceRequest(this.userDeviceManager).getDevSharedUserListReqContext(deviceIds).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), "get device share list success! ");
            DeviceShareUserListResult result = (DeviceShareUserListResult)session.getResponse().getResult();
            List<DeviceShareUserListResult.User> users = result.list;
            // A null or empty user list is treated as success with nothing to add.
            if (users != null && !users.isEmpty()) {
                for (DeviceShareUserListResult.User user : users) {
                    this.shareUsers.add(ConvertUtils.convertShareUserToBundle(user));
                }
            }
        } else {
            // Only this branch sets errorMessage, which doInBackground then returns to
            // onPostExecute.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("get device share list failed! errorCode =").append(this.errorMessage.getErrorCode()).append("message = ").append(this.errorMessage.getErrorMessage()).toString());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MSmartErrorMessage message = (MSmartErrorMessage)o;
        super.onPostExecute(message);
        // A null message means success, and the caller then receives shareUsers.
        if (message == null)
            this.callback.onComplete(this.shareUsers);
        else
            this.callback.onError(message);
    }
}
