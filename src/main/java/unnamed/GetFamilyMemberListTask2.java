/*
 * Fetches the member list of one family from the server, replaces the cached user-family links of
 * that family, and returns one Bundle per member. doInBackground sends the request, caches User
 * rows and links, and fills memberBundles. onPostExecute reports that list or the error to the
 * callback. A failed request changes no local data.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 获取家庭成员列表
 */
public final class GetFamilyMemberListTask2 extends AsyncTask {
    /**
     * Stays null on success; set only from the failed HTTP response.
     */
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    /**
     * Filled in the background step and read only when errorMessage is null.
     */
    final List<Bundle> memberBundles = new ArrayList<>();
    final MSmartFamilyManagerImpl familyManager;
    final MSmartDataCallback callback;

    public GetFamilyMemberListTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartDataCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        HttpSession<FamilyMemberListResult> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getFamilyMemberListReqContext(familyId).submitRequest(null);
        if (httpsession.getResponse().isSuccess()) {//如果返回结果成功，解析返回的信息
            LogUtils.i("MSmartFamilyManagerImpl", "get family member list success!");
            FamilyMemberListResult familymemberlistresponse = (FamilyMemberListResult) httpsession.getResponse().getResult();
            // With a null or empty member list the old links of this family are kept and the
            // caller receives an empty list.
            if (familymemberlistresponse.list != null && !familymemberlistresponse.list.isEmpty()) {
                // All links of this family are cleared first, so members no longer returned by the
                // server lose their link here.
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).deleteByFamily(familyId);
                List<User> users = new ArrayList();
                List<UserFamily> userfamilys = new ArrayList();
                Iterator iterator = familymemberlistresponse.list.iterator();
                while (iterator.hasNext()) {
                    FamilyMemberListResult.FamilyMember familymember = (FamilyMemberListResult.FamilyMember) iterator.next();
                    // Only id, email, mobile and nickname are copied from the server; the addBatch
                    // call decides how an existing row with the same id is handled.
                    User user = new User(familymember.userId);
                    user.setUserEmail(familymember.email);
                    user.setUserMobile(familymember.mobile);
                    user.setUserNickName(familymember.nickname);
                    users.add(user);
                    UserFamily userfamily = new UserFamily();
                    userfamily.setUserID(familymember.userId);
                    userfamily.setFamilyID(familyId);
                    userfamily.setRoleID(familymember.roleId);
                    // Every stored member link is marked not default, whatever the real default
                    // family of that member is.
                    userfamily.setDefaultFamily(false);
                    userfamilys.add(userfamily);
                    // A member counts as owner in the Bundle only when the role id is "1001".
                    memberBundles.add(ConvertUtils.convertDataUserToBundle(user, "1001".equals(familymember.roleId)));
                }

                MSmartFamilyManagerImpl.getUserDao(familyManager).addBatch(users);
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).addBatch(userfamilys);
            }
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
        }

        return errorMessage;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null)
            callback.onComplete(memberBundles);
        else
            callback.onError(errorMessage);
    }
}
