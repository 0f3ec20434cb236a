/*
 * Renames a family and changes its description on the server, updates the cached family if there
 * is one, and returns the family as a Bundle. The background step also reads the current user's
 * link to that family to get the default and owner flags. onPostExecute uses those flags and the
 * cached family to build the Bundle, or passes the error on.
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
 * 修改家庭名称和描述
 */
public final class ModifyFamilyTask extends AsyncTask {
    /**
     * Null on success; set from the failed response.
     */
    MSmartErrorMessage errorMessage = null;
    boolean defaultFamily;
    /**
     * Both flags stay false when no link for the current user is cached.
     */
    boolean isOwner;
    final String familyId;
    final String familyName;
    final String familyDescription;
    final MSmartFamilyManagerImpl familyManager;
    /**
     * Stays null when the family is not cached, and is passed to the Bundle conversion as it is.
     */
    Family family = null;
    final MSmartDataCallback callback;

    public ModifyFamilyTask(MSmartFamilyManagerImpl familyManager, String familyId, String familyName, String familyDescription, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.familyName = familyName;
        this.familyDescription = familyDescription;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Local data is changed only after the server accepts the change.
        HttpSession<Void> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getModifyFamilyReqContext(familyId, familyName, familyDescription).submitRequest(null);
        if (httpsession.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "modify family  success!");
            family = MSmartFamilyManagerImpl.getFamilyDao(familyManager).query(familyId);
            // An uncached family is not created here; only an existing row gets the new name and
            // description.
            if (family != null) {
                family.setFamilyName(familyName);
                family.setFamilyDescription(familyDescription);
                MSmartFamilyManagerImpl.getFamilyDao(familyManager).addOrUpdate(family);
            }
            //获取当前用户的家庭信息
            UserFamily userfamily1 = MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).queryByFamilyIdAndUserId(familyId, SDKContext.getInstance().getUserID());
            if (userfamily1 != null) {
                defaultFamily = userfamily1.isDefaultFamily();//判断是否为默认家庭
                // Role "1001" is what the family-list code stores when the current user created
                // the family.
                isOwner = userfamily1.getRoleID().equals("1001");//判断是否为管理员
            }
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "modify family failed ! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }

        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null)
            callback.onComplete(ConvertUtils.convertFamilyToBundle(family, defaultFamily, isOwner));
        else
            callback.onError(errorMessage);
    }
}
