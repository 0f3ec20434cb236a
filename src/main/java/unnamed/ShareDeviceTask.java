/*
 * Sends the device invitation request built from deviceSn and userAccount; nothing is written
 * locally. doInBackground returns null on success or the converted HTTP error. onPostExecute calls
 * onComplete or onError on the main thread with that result.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ShareDeviceTask extends AsyncTask {
    final MSmartCallback callback;
    final MSmartUserDeviceManagerImpl deviceManager;
    /**
     * Null on success; it is the value doInBackground returns for onPostExecute.
     */
    MSmartErrorMessage errorMessage = null;
    final String deviceSn;
    final String userAccount;

    public ShareDeviceTask(MSmartUserDeviceManagerImpl deviceManager, String deviceSn, String userAccount, MSmartCallback callback) {
        this.deviceManager = deviceManager;
        this.deviceSn = deviceSn;
        this.userAccount = userAccount;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<Void> session = MSmartUserDeviceManagerImpl.getDeviceRequest(this.deviceManager).getDevInviteReqContext(this.deviceSn, this.userAccount).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            // Log lines use the tag supplied by deviceManager rather than a fixed string.
            LogUtils.i(MSmartUserDeviceManagerImpl.getTag(this.deviceManager), "share device success!");
        } else {
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e(MSmartUserDeviceManagerImpl.getTag(this.deviceManager), "share device failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartErrorMessage errorMessage2 = (MSmartErrorMessage) result;
        super.onPostExecute(errorMessage2);
        if (errorMessage2 == null) {
            this.callback.onComplete();
        } else {
            this.callback.onError(errorMessage2);
        }
    }
}
