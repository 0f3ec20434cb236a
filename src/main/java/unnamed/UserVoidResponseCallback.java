/*
 * Relays the outcome of a user request that returns no data: success calls onComplete, and failure
 * calls onError with an error built from the response by ConvertUtils. No local data is touched.
 */
package unnamed;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class UserVoidResponseCallback extends HttpCallback<Void> {
    final MSmartUserManagerImpl userManager;
    final MSmartCallback callback;

    public UserVoidResponseCallback(MSmartUserManagerImpl userManager, MSmartCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<Void> response) {
        this.callback.onComplete();
    }

    @Override
    public final void onResponseFailure(HttpResponse<Void> response) {
        // The failed response is converted by ConvertUtils so the caller gets an error message.
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
