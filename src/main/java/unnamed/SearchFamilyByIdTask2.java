/*
 * Looks up a family by id on the server and returns it as a Bundle, without writing anything to
 * the local store. The raw result is kept in a field during the background step. onPostExecute
 * copies it into a Family on the UI thread and adds the creator's contact details to the Bundle.
 * On failure the server error goes to onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 按ID搜索家庭
 */
public final class SearchFamilyByIdTask2 extends AsyncTask {
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    /**
     * Set only when the request succeeds; onPostExecute reads it only when errorMessage is null,
     * so the two never disagree.
     */
    SearchFamilyResult searchResult = null;
    final MSmartDataCallback callback;

    public SearchFamilyByIdTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        HttpSession<SearchFamilyResult> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getSearchFamilyByIDReqContext(familyId).submitRequest(null);
        if (httpsession.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "search  family by ID success!");
            // The result is kept as received; the Family and Bundle are built later in
            // onPostExecute.
            searchResult = (SearchFamilyResult) httpsession.getResponse().getResult();
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "search  family by ID  failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }

        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null) {
            // A fresh Family is used, so no cached row for this id is read or changed.
            Family family = new Family();
            family.setFamilyID(searchResult.homegroup.id);
            family.setFamilyName(searchResult.homegroup.name);
            family.setFamilyNumber(searchResult.homegroup.number);
            family.setFamilyDescription(searchResult.homegroup.des);
            family.setFamilyAddress(searchResult.homegroup.address);
            family.setFamilyCoordinate(searchResult.homegroup.coordinate);
            family.setFamilyCreateTime(searchResult.homegroup.createTime);
            // The creator's email, mobile and nickname come from the search result and go into the
            // Bundle next to the family fields.
            callback.onComplete(ConvertUtils.convertDataFamilyBySearchToBundle(family, searchResult.homegroup.creatorEmail, searchResult.homegroup.creatorMobile, searchResult.homegroup.creatorNickname));
        } else {
            callback.onError(errorMessage);
        }
    }
}
