/*
 * Fetches, in one cloud request, the users that a list of devices is shared with, converting each
 * returned user to a Bundle on a worker thread. onPostExecute then hands the Bundles or the error
 * to the caller on the main thread. shareUsers is filled by doInBackground and read in
 * onPostExecute, and AsyncTask runs those two in that order.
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

public final class GetAllDeviceShareListTask extends AsyncTask {
    final MSmartUserDeviceManagerImpl userDeviceManager;
    /**
     * Passed as is to the shared-user list request; this class never reads or changes it itself.
     */
    final List deviceIds;
    final MSmartDataCallback callback;
    /**
     * Starts empty and is appended to only on success, so a successful response with a null or
     * empty list gives the caller an empty list.
     */
    List<Bundle> shareUsers;
    MSmartErrorMessage errorMessage;

    public GetAllDeviceShareListTask(MSmartUserDeviceManagerImpl userDeviceManager, List list, MSmartDataCallback callback) {
        this.errorMessage = null;
        this.userDeviceManager = userDeviceManager;
        this.deviceIds = list;
        this.callback = callback;
        this.shareUsers = new ArrayList<Bundle>();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        HttpSession<DeviceShareUserListResult> session = MSmartUserDeviceManagerImpl.getDeviceRequest(userDeviceManager).getDevSharedUserListReqContext(deviceIds).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(userDeviceManager), "get all device share list success! ");
            DeviceShareUserListResult result = (DeviceShareUserListResult)session.getResponse().getResult();
            List<DeviceShareUserListResult.User> users = result.list;
            // The null and empty check lets a response without users count as success rather than
            // fail on iteration.
            if (users != null && !users.isEmpty()) {
                for (DeviceShareUserListResult.User user : users) {
                    shareUsers.add(ConvertUtils.convertShareUserToBundle(user));
                }
            }
        } else {
            // Only this branch sets errorMessage, which makes doInBackground return non-null.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.userDeviceManager), new StringBuilder().append("get all device share list failed! errorCode =").append(this.errorMessage.getErrorCode()).append("message = ").append(this.errorMessage.getErrorMessage()).toString());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object o) {
        MSmartErrorMessage message = (MSmartErrorMessage)o;
        super.onPostExecute(message);
        // On success the caller gets shareUsers, possibly empty; on failure it gets only the error
        // and no list.
        if (message == null)
            this.callback.onComplete(this.shareUsers);
        else
            this.callback.onError(message);
    }
}
