/*
 * Fetches the signed-in user's family list from the server, replaces this user's cached family
 * links with the result, and hands the caller one Bundle per family. doInBackground does the
 * request, the local writes and the Bundle building. onPostExecute then passes either the Bundle
 * list or the server error to the callback. A failed request leaves local data untouched.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取家庭列表
 */
public final class GetFamilyListTask3 extends AsyncTask {
    /**
     * Filled on the worker thread and read in onPostExecute; it stays empty when the server
     * returns no families.
     */
    final List<Bundle> familyBundles = new ArrayList<>();

    final MSmartFamilyManagerImpl familyManager;

    final MSmartDataCallback callback;

    public GetFamilyListTask3(MSmartFamilyManagerImpl familyManager, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        MSmartErrorMessage errorMessage = null;
        HttpSession<FamilyListResult> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getFamilyListReqContext().submitRequest(null);
        if (httpsession.getResponse().isSuccess()) { //返回成功，解析返回的结果
            LogUtils.i("MSmartFamilyManagerImpl", "get family list success!");
            FamilyListResult familylistresponse = (FamilyListResult) httpsession.getResponse().getResult();
            List<FamilyListResult.Family> familyList = familylistresponse.list;
            // A null or empty list skips all local writes, so the old cached links stay and the
            // caller gets an empty list with onComplete.
            if (familyList != null && !familyList.isEmpty()) {
                List<Family> families = new ArrayList();
                List<UserFamily> userFamilyList = new ArrayList();
                // This user's old links are wiped before new ones are added, so a family no longer
                // returned loses its link to this user; family rows themselves are not deleted.
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).deleteByUser(SDKContext.getInstance().getUserID());
                for (FamilyListResult.Family family1 : familyList) {
                    Family fami = family1.getDataFamily();
                    families.add(fami);
                    UserFamily userfamily1 = new UserFamily();
                    userfamily1.setFamilyID(family1.id);
                    userfamily1.setUserID(SDKContext.getInstance().getUserID());
                    // The server marks the default family with the text "1"; any other value
                    // stores false.
                    userfamily1.setDefaultFamily(family1.isDefault.equals("1"));
                    // The role comes from who created the family: if createUserId equals the
                    // signed-in user id the role is "1001", otherwise "1002".
                    userfamily1.setRoleID(SDKContext.getInstance().getUserID().equals(family1.createUserId) ? "1001" : "1002");
                    userFamilyList.add(userfamily1);
                    // The Bundle gets the same default flag as the stored link, and an owner flag
                    // that is true when the current user created the family.
                    familyBundles.add(ConvertUtils.convertFamilyToBundle(fami, family1.isDefault.equals("1"), SDKContext.getInstance().getUserID().equals(family1.createUserId)));
                }
                // Families and links are written in two batches after the loop, not one row per
                // family.
                MSmartFamilyManagerImpl.getFamilyDao(familyManager).addBatch(families);
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).addBatch(userFamilyList);
            }
            errorMessage = null;
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "get family list  failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }

        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage smwErrorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(smwErrorMessage);
        if (smwErrorMessage == null)
            callback.onComplete(familyBundles);
        else
            callback.onError(smwErrorMessage);
    }
}
