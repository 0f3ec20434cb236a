/*
 * Handles the response to a profile picture upload. On success it stores the returned picture URL
 * on the current user's record, if one exists, and passes the same URL to the caller in a Bundle.
 * On failure the response is converted to an error for onError.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class UploadUserPicCallback extends HttpCallback<UserPicUploadResult> {
    final MSmartUserManagerImpl userManager;
    final MSmartDataCallback callback;

    public UploadUserPicCallback(MSmartUserManagerImpl userManager, MSmartDataCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<UserPicUploadResult> response) {
        User user = MSmartUserManagerImpl.getUserDao(this.userManager).query(SDKContext.getInstance().getUserID());
        // With no stored record for the current user, nothing is saved, but the caller still
        // receives the URL.
        if (user != null) {
            user.setUserPicUrl(response.getResult().profilePicUrl);
            MSmartUserManagerImpl.getUserDao(this.userManager).update(user);
        }
        Bundle bundle = new Bundle();
        // The caller reads the URL from the Bundle under the key "profilePicUrl".
        bundle.putString("profilePicUrl", response.getResult().profilePicUrl);
        this.callback.onComplete(bundle);
    }

    @Override
    public final void onResponseFailure(HttpResponse<UserPicUploadResult> response) {
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
