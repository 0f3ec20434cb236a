/*
 * Handles a user info lookup: on success the result is converted by ConvertUtils into a Bundle for
 * onComplete, and on failure the response is converted into an error for onError. Nothing is
 * stored locally.
 */
package unnamed;

import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class UserInfoCallback extends HttpCallback<UserInfoResult> {
    final MSmartUserManagerImpl userManager;
    final MSmartDataCallback callback;

    public UserInfoCallback(MSmartUserManagerImpl userManager, MSmartDataCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<UserInfoResult> response) {
        // The result goes straight to conversion, with no check here that it is non-null.
        this.callback.onComplete(ConvertUtils.convertDataUserBySearchToBundle(response.getResult()));
    }

    @Override
    public final void onResponseFailure(HttpResponse<UserInfoResult> response) {
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
