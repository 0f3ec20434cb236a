/*
 * Handles the response to a mobile number change. On success it writes the new number into the
 * stored record of the user whose ID SDKContext holds, then calls onComplete. On failure it
 * converts the response to an error for onError.
 */
package unnamed;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class UpdateMobileCallback extends HttpCallback<Void> {
    final MSmartUserManagerImpl userManager;
    final String mobile;
    final MSmartCallback callback;

    public UpdateMobileCallback(MSmartUserManagerImpl userManager, String mobile, MSmartCallback callback) {
        this.userManager = userManager;
        this.mobile = mobile;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<Void> response) {
        User user = MSmartUserManagerImpl.getUserDao(this.userManager).query(SDKContext.getInstance().getUserID());
        // With no stored record for the current user ID, nothing is written, but the caller still
        // gets onComplete.
        if (user != null) {
            user.setUserMobile(this.mobile);
            MSmartUserManagerImpl.getUserDao(this.userManager).update(user);
        }
        // Completion is reported after the local update so the stored number already matches when
        // the caller is told.
        this.callback.onComplete();
    }

    @Override
    public final void onResponseFailure(HttpResponse<Void> response) {
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
