/*
 * Creates a family on the server, then reads the family list again to report the server's record
 * of it. doInBackground runs on AsyncTask's worker thread and stores the new family and a link for
 * the current user. It leaves its outcome in the fields family, listedFamily and errorMessage.
 * onPostExecute runs on the main thread, reads those fields and calls the callback once:
 * onComplete when errorMessage is null, onError otherwise. Each instance holds the state of a
 * single run.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.Iterator;
import java.util.List;

public final class CreateFamilyTask2 extends AsyncTask {
    final MSmartDataCallback callback;
    /**
     * Set from the add response and compared with each listed family id; it stays empty if
     * creation fails.
     */
    String createdFamilyId = "";
    /**
     * Holds the locally built copy first, then the server's entry instead when the list contains
     * the new id.
     */
    Family family;
    final String familyAddress;
    final String familyCoordinate;
    final String familyDescription;
    final MSmartFamilyManagerImpl familyManager;
    final String familyName;
    /**
     * Null means success; it is both the background result and the value onPostExecute checks.
     */
    MSmartErrorMessage errorMessage = null;
    /**
     * Stays null unless the list fetch succeeds and contains createdFamilyId. onPostExecute uses
     * that null to choose between its two reports.
     */
    FamilyListResult.Family listedFamily;

    public CreateFamilyTask2(MSmartFamilyManagerImpl familyManager2, String familyName2, String familyDescription2, String familyAddress2, String familyCoordinate2, MSmartDataCallback callback2) {
        this.familyManager = familyManager2;
        this.familyName = familyName2;
        this.familyDescription = familyDescription2;
        this.familyAddress = familyAddress2;
        this.familyCoordinate = familyCoordinate2;
        this.callback = callback2;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<AddFamilyResult> session = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getAddFamilyReqContext(this.familyName, this.familyDescription, this.familyAddress, this.familyCoordinate).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "create family success!");
            AddFamilyResult result = (AddFamilyResult) session.getResponse().getResult();
            this.createdFamilyId = result.id;
            Family family2 = new Family();
            family2.setFamilyID(result.id);
            family2.setFamilyNumber(result.number);
            family2.setFamilyName(this.familyName);
            family2.setFamilyDescription(this.familyDescription);
            family2.setFamilyAddress(this.familyAddress);
            family2.setFamilyCoordinate(this.familyCoordinate);
            // Built from the add response's id and number plus the caller's inputs, so a local
            // copy exists even if the list fetch below fails.
            MSmartFamilyManagerImpl.getFamilyDao(this.familyManager).addOrUpdate(family2);
            this.family = family2;
            // Deleting any existing link for this family and user before the add keeps one link
            // row per pair, and the creating user gets role "1001".
            MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).deleteByFamilyAndUser(result.id, SDKContext.getInstance().getUserID());
            UserFamily userFamily = new UserFamily();
            userFamily.setFamilyID(result.id);
            userFamily.setUserID(SDKContext.getInstance().getUserID());
            userFamily.setRoleID("1001");
            MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).add(userFamily);
            // The list is fetched to get the server's record for the new family, including
            // createUserId, isDefault and createTime, which the add response does not carry.
            HttpSession<FamilyListResult> session1 = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getFamilyListReqContext().submitRequest(null);
            session1.getResponse();
            if (session1.getResponse().isSuccess()) {
                LogUtils.i("MSmartFamilyManagerImpl", "quit family : get family list success!");
                List<FamilyListResult.Family> list = ((FamilyListResult) session1.getResponse().getResult()).list;
                if (list != null && !list.isEmpty()) {
                    Iterator<FamilyListResult.Family> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        FamilyListResult.Family temp = it.next();
                        // For example, with created id "b" and listed ids "a", "b", the loop stops
                        // at "b" and family is rebuilt from that entry.
                        if (this.createdFamilyId.equals(temp.id)) {
                            this.listedFamily = temp;
                            this.family = new Family(this.listedFamily.id, this.listedFamily.number, this.listedFamily.name, this.listedFamily.des, this.listedFamily.address, this.listedFamily.coordinate, this.listedFamily.createTime);
                            break;
                        }
                    }
                }
            } else {
                // A failed list fetch reports an error even though the family was already created
                // on the server and stored locally.
                this.errorMessage = ConvertUtils.getHttpErrorMessage(session1.getResponse());
                LogUtils.e("MSmartFamilyManagerImpl", "quit family : get family list failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
            }
        } else {
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "create family  failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartErrorMessage errorMessage2 = (MSmartErrorMessage) result;
        super.onPostExecute(errorMessage2);
        if (errorMessage2 == null) {
            if (this.listedFamily == null) {
                // The new family is missing from the list, so report the locally stored copy,
                // created by the current user.
                this.callback.onComplete(ConvertUtils.convertFamilyToBundle(this.family, false, true));
                return;
            }
            // The default flag is true only when isDefault is the string "1". The next flag
            // compares the current user with the listed creator.
            this.callback.onComplete(ConvertUtils.convertFamilyToBundle(this.family, this.listedFamily.isDefault.equals("1"), SDKContext.getInstance().getUserID().equals(this.listedFamily.createUserId)));
            return;
        }
        this.callback.onError(errorMessage2);
    }
}
