/*
 * Finds one family by fetching the current user's full family list and picking the entry whose id
 * matches familyId. doInBackground stores the families it walked through and saves the user's
 * default flag and role for the match. It returns null, a not-in-family error or the HTTP error.
 * onPostExecute then either builds the Bundle from the family and userFamily fields or reports the
 * error.
 */
package unnamed;

import android.os.AsyncTask;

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
import java.util.Iterator;
import java.util.List;

public final class GetFamilyByIdTask2 extends AsyncTask {
    final MSmartDataCallback callback;
    /**
     * family and userFamily stay null unless a match is found. onPostExecute reads them only when
     * the result is null, which happens only after a match.
     */
    Family family = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    MSmartErrorMessage errorMessage = null;
    UserFamily userFamily = null;

    public GetFamilyByIdTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<FamilyListResult> session = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getFamilyListReqContext().submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "get family by id : get family list success!");
            List<FamilyListResult.Family> list = ((FamilyListResult) session.getResponse().getResult()).list;
            List<Family> familyList = new ArrayList<>();
            boolean hasJoin = false;
            if (!(list == null || list.isEmpty())) {
                Iterator<FamilyListResult.Family> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    FamilyListResult.Family temp = it.next();
                    // Each entry is converted and collected before the id check, so the matching
                    // family is included.
                    Family f = temp.getDataFamily();
                    familyList.add(f);
                    if (this.familyId.equals(temp.id)) {
                        hasJoin = true;
                        this.family = f;
                        this.userFamily = new UserFamily(SDKContext.getInstance().getUserID(), this.familyId);
                        this.userFamily.setDefaultFamily(temp.isDefault());
                        this.userFamily.setRoleID(temp.roleId);
                        // The stored link is updated, not added, with the server's default flag
                        // and role.
                        MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).update(this.userFamily);
                        // Breaking here stops collection, so only families up to the match are
                        // stored. With ids x, y, z and familyId y, addBatch gets x and y but not
                        // z. With no match, every listed family is stored.
                        break;
                    }
                }
                MSmartFamilyManagerImpl.getFamilyDao(this.familyManager).addBatch(familyList);
            }
            // an empty list also means the user is not in the requested family
            if (!hasJoin) {
                return ConvertUtils.getNotInFamilyErrorMessage();
            }
        } else {
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "get family by id : get family list failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartErrorMessage errorMessage2 = (MSmartErrorMessage) result;
        super.onPostExecute(errorMessage2);
        if (errorMessage2 == null) {
            // Role "1001" sets the third Bundle flag; it is the role CreateFamilyTask2 stores for
            // the user who creates a family.
            this.callback.onComplete(ConvertUtils.convertFamilyToBundle(this.family, this.userFamily.isDefaultFamily(), this.userFamily.getRoleID().equals("1001")));
        } else {
            this.callback.onError(errorMessage2);
        }
    }
}
