/*
 * Sends the cloud request to join a family by its ID. Success leaves errorMessage null and is only
 * logged, and a failure turns the HTTP response into an error message. onPostExecute calls
 * onComplete or onError on the main thread, and no local data is changed.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 异步任务
 * <p>功能描述：加入家庭</p>
 */
public final class JoinFamilyTask2 extends AsyncTask
{
	final MSmartFamilyManagerImpl manager;

	final String                  familyId;

	final MSmartCallback          callback;

	MSmartErrorMessage errorMessage = null;

	public JoinFamilyTask2(MSmartFamilyManagerImpl mSmartFamilyManagerImpl, String familyId, MSmartCallback callback) {
		super();
		manager = mSmartFamilyManagerImpl;
		this.familyId = familyId;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		HttpSession<Void> httpSession = MSmartFamilyManagerImpl.getFamilyRequest(manager).getJoinFamilyReqContext(familyId).submitRequest(null);
		HttpResponse<Void>        response    = httpSession.getResponse();
		if(response.isSuccess())
		{
			LogUtils.i("MSmartFamilyManagerImpl", "Join family success!");
		}
		else
		{
			errorMessage = ConvertUtils.getHttpErrorMessage(response);
			// This log prints the sub error code rather than getErrorCode; the callback still
			// receives the whole message.
			LogUtils.e("MSmartFamilyManagerImpl", "Join family failed,errorCode :"
					+ errorMessage.getSubErrorCode() +"message = "+ errorMessage.getErrorMessage());
		}
		return errorMessage;
	}

	@Override
	protected final void onPostExecute(Object result) {
		MSmartErrorMessage errorMessage = (MSmartErrorMessage) result;
		super.onPostExecute(errorMessage);
		if(errorMessage == null)
		{
			callback.onComplete();
		}
		else
		{
			callback.onError(errorMessage);
		}

	}
}
