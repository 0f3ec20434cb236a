/*
 * Sends the family-member invitation request for inviteeAccount and familyId, and reports the
 * outcome; no local data is written. doInBackground returns null on success or the converted HTTP
 * error. onPostExecute calls onComplete or onError to match.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class InviteFamilyMemberTask2 extends AsyncTask {
    final MSmartCallback callback;
    /**
     * Null on success; it is the value doInBackground hands to onPostExecute.
     */
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    final String inviteeAccount;

    public InviteFamilyMemberTask2(MSmartFamilyManagerImpl familyManager, String familyId, String inviteeAccount, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.inviteeAccount = inviteeAccount;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<Void> session = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getInviteFamilyMemberReqContext(this.familyId, this.inviteeAccount).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "invite family member success!");
        } else {
            // The error is built from the failed response and logged with its code and message
            // before it is returned.
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "invite family member failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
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
