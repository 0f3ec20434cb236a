/*
 * doInBackground sends the removal request on the worker thread and changes the local store only
 * when the server reports success. It returns null or the converted HTTP error. onPostExecute then
 * makes exactly one call, onComplete or onError, on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Removes a member from a family on the server, then drops that user and the user's membership
 * of this family from the local store.
 */
public final class DeleteFamilyMemberTask2 extends AsyncTask {
    final MSmartCallback callback;
    /**
     * Null on success; it is returned from doInBackground as the result onPostExecute checks.
     */
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    final String userId;

    public DeleteFamilyMemberTask2(MSmartFamilyManagerImpl familyManager, String familyId, String userId, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<Void> session = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getDelFamilyMemberReqContext(this.familyId, this.userId).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "delete family member success!");
            // The whole User row keyed by userId is deleted, not only the data tied to this
            // family.
            MSmartFamilyManagerImpl.getUserDao(this.familyManager).delete(new User(this.userId));
            // Only this family's link goes; the user's memberships of other families stay.
            MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).deleteByFamilyAndUser(this.familyId, this.userId);
        } else {
            // On failure, the local store is left unchanged.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "delete family member failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartErrorMessage errorMessage2 = (MSmartErrorMessage) result;
        super.onPostExecute(errorMessage2);
        // A null result means the server accepted the removal.
        if (errorMessage2 == null) {
            this.callback.onComplete();
        } else {
            this.callback.onError(errorMessage2);
        }
    }
}
