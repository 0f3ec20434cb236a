/*
 * Relays the outcome of a user request that returns no data: success becomes onComplete and
 * failure becomes onError with an error built by ConvertUtils. No local state is read or changed.
 */
package unnamed;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class UserUpdateVoidCallback extends HttpCallback<Void> {
    final MSmartUserManagerImpl userManager;
    final MSmartCallback callback;

    public UserUpdateVoidCallback(MSmartUserManagerImpl userManager, MSmartCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<Void> response) {
        this.callback.onComplete();
    }

    @Override
    public final void onResponseFailure(HttpResponse<Void> response) {
        // The failed response is turned into an error message before it reaches the caller.
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
