/*
 * Handles the response to a profile update. On success it copies the nickname, sex, age, address,
 * telephone and signature held by this callback into the stored record of the current user from
 * SDKContext, saves it once, and calls onComplete. On failure the response is converted to an
 * error for onError.
 */
package unnamed;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class UpdateUserInfoCallback extends HttpCallback<Void> {
    final MSmartUserManagerImpl userManager;
    final String nickName;
    final boolean isMale;
    final String age;
    final String address;
    final String telephone;
    final String signature;
    final MSmartCallback callback;

    public UpdateUserInfoCallback(MSmartUserManagerImpl userManager, String nickName, boolean isMale, String age, String address, String telephone, String signature, MSmartCallback callback) {
        this.userManager = userManager;
        this.nickName = nickName;
        this.isMale = isMale;
        this.age = age;
        this.address = address;
        this.telephone = telephone;
        this.signature = signature;
        this.callback = callback;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<Void> response) {
        User user = MSmartUserManagerImpl.getUserDao(this.userManager).query(SDKContext.getInstance().getUserID());
        // If no stored record exists for the current user ID, no fields are written, yet
        // onComplete is still called.
        if (user != null) {
            user.setUserNickName(this.nickName);
            // Sex is stored as a string code: isMale true gives "1", false gives "2".
            String sex = this.isMale ? "1" : "2";
            user.setUserSex(sex);
            user.setUserAge(this.age);
            user.setUserAddress(this.address);
            user.setUserTelephone(this.telephone);
            user.setUserSignature(this.signature);
            // All six fields are set before this single update, so the record is written once per
            // response.
            MSmartUserManagerImpl.getUserDao(this.userManager).update(user);
        }
        this.callback.onComplete();
    }

    @Override
    public final void onResponseFailure(HttpResponse<Void> response) {
        this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
    }
}
