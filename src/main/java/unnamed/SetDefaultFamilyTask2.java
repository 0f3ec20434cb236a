/*
 * Makes a family the signed-in user's default on the server, then records it as the current family
 * and flags the user's link to it as default in the local store. The background step reads the
 * cached family and link. onPostExecute builds the Bundle from them with the default flag always
 * true, or passes on the error. A null callback is allowed and just skips reporting.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 设置默认家庭
 */
public final class SetDefaultFamilyTask2 extends AsyncTask {
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    /**
     * Stays null when the family is not cached, and is then passed as null to the Bundle
     * conversion.
     */
    Family family = null;
    /**
     * Set on success; read in onPostExecute for the owner flag.
     */
    UserFamily userFamily;
    final MSmartDataCallback callback;

    public SetDefaultFamilyTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        HttpSession<Void> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getSetDefaultFamilyReqContext(familyId).submitRequest(null);
        if (httpsession.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "set default family success!");
            // The current family id in SDKContext changes only after the server accepts the
            // request.
            SDKContext.getInstance().setCurrentFamilyId(familyId);
            family = MSmartFamilyManagerImpl.getFamilyDao(familyManager).query(familyId);
            userFamily = MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).queryByFamilyIdAndUserId(familyId, SDKContext.getInstance().getUserID());
            // A missing link is created for the current user so the default flag can still be
            // stored.
            if (userFamily == null)
                userFamily = new UserFamily(SDKContext.getInstance().getUserID(), familyId);
            // Only this link is flagged here; this code does not change the user's other links.
            userFamily.setDefaultFamily(true);
            MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).addOrUpdate(userFamily);
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "set default family failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }
        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        // With no callback the local changes still happen, but nobody is told the result.
        if (callback != null) {
            if (errorMessage == null)
                callback.onComplete(ConvertUtils.convertFamilyToBundle(family, true, userFamily.getRoleID().equals("1001")));
            else
                callback.onError(errorMessage);
        }
    }
}
