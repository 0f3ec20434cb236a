/*
 * Deletes a family on the server, then, if the server accepts it, removes that family's cached
 * data from the local store and tells the caller how it went. doInBackground sends the request and
 * does all the local deletes on the worker thread. It returns either null or the server error, and
 * onPostExecute turns that into onComplete or onError. Nothing local is touched when the request
 * fails.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;
import java.util.List;

/**
 * 删除家庭
 */
public final class DeleteFamilyTask2 extends AsyncTask {
    final MSmartFamilyManagerImpl familyManager;
    final String familyId;
    final MSmartCallback callback;
    /**
     * Set only when the request fails; doInBackground returns it, so null means success.
     */
    MSmartErrorMessage errorMessage = null;

    public DeleteFamilyTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // The request is sent synchronously, which is why it runs in the background step and not
        // on the UI thread.
        HttpSession<Void> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getDelFamilyByIDReqContext(familyId).submitRequest(null);
        if (httpsession.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "delete family success!");
            // Every user-family link of this family is removed, including the current user's own
            // link.
            List<UserFamily> userfamilys = MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).queryByFamily(familyId);
            Iterator iterator = userfamilys.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                UserFamily userfamily = (UserFamily) iterator.next();
                // The signed-in user's own User row is kept; only other members' User rows are
                // deleted along with their links.
                if (!SDKContext.getInstance().getUserID().equals(userfamily.getUserID()))
                    MSmartFamilyManagerImpl.getUserDao(familyManager).delete(new User(userfamily.getUserID()));
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).delete(userfamily);
            } while (true);
            // The family row goes after its links, and the device links are read only after that,
            // from the family-device table.
            MSmartFamilyManagerImpl.getFamilyDao(familyManager).delete(new Family(familyId));
            List<FamilyDevice> familyDevices = MSmartFamilyManagerImpl.getFamilyDeviceDao(familyManager).queryByFamily(familyId);
            Iterator iterator1 = familyDevices.iterator();
            do {
                if (!iterator1.hasNext())
                    break;
                FamilyDevice familydevice = (FamilyDevice) iterator1.next();
                MSmartFamilyManagerImpl.getFamilyDeviceDao(familyManager).delete(familydevice);
                // Each device is deleted by its serial as well as its link to the family, so its
                // cached device data is dropped too.
                MSmartFamilyManagerImpl.getDeviceDao(familyManager).delete(familydevice.getDeviceSN());
            } while (true);

            // String.valueOf turns a null current id into the text "null", so this compares
            // without throwing; the device pool is released only when the deleted family is the
            // active one.
            if (familyId.equalsIgnoreCase(String.valueOf(MSmartFamilyManagerImpl.getCurrentFamilyId())))
                MSmartFamilyManagerImpl.releaseDevicePool();
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "delete family failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }

        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // Runs on the UI thread with the value from doInBackground: null calls onComplete,
        // anything else calls onError.
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null)
            callback.onComplete();
        else
            callback.onError(errorMessage);
    }
}
