/*
 * Answers a request to join a family for a given account and, when updateUserInfo is true, mirrors
 * the result in the local store. The account is first looked up on the server to get its user id,
 * and that id is needed for the join response. After a successful join the family row is cached,
 * fetched from the server if it is missing. A link with role "1002" is added if absent, and the
 * user profile from the first lookup is stored. doInBackground returns null or the error of
 * whichever request failed first, and onPostExecute passes this on to the callback.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 响应加入家庭的请求
 */
public final class JoinFamilyTask3 extends AsyncTask {
    final MSmartCallback callback;
    final String account;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    /**
     * Sent to the server with the join response and also decides whether any local data is
     * written.
     */
    final boolean updateUserInfo;

    public JoinFamilyTask3(MSmartFamilyManagerImpl familyManager, String account, String familyId, boolean updateUserInfo, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.account = account;
        this.familyId = familyId;
        this.updateUserInfo = updateUserInfo;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // The account lookup must succeed first; its result supplies the user id for the join
        // response and later the profile fields.
        HttpSession<UserInfoResult> joinFamilyResponse = MSmartFamilyManagerImpl.getUserRequest(familyManager).getSearchUserAccountRequestContext(account).submitRequest(null);//查询账号信息
        if (joinFamilyResponse.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "joinFamilyResponse : get userAccount success!");
            String userId = ((UserInfoResult) joinFamilyResponse.getResponse().getResult()).id;
            // When the lookup fails this request is never sent.
            HttpSession<Void> joinRsp = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getResponseJoinFamilyReqContext(familyId, userId, updateUserInfo).submitRequest(null);//发送加入家庭的响应
            if (joinRsp.getResponse().isSuccess()) {
                LogUtils.i("MSmartFamilyManagerImpl", "joinFamilyResponse success!");
                // With updateUserInfo false the task reports success without writing anything
                // locally.
                if (updateUserInfo) {
                    Family family = MSmartFamilyManagerImpl.getFamilyDao(familyManager).query(familyId);//判断本地是否存储家庭信息，不存在，从服务器中获取
                    // The family is fetched from the server only when it is not cached; if that
                    // search fails the error is ignored and the task still reports success.
                    if (family == null) {
                        HttpSession<SearchFamilyResult> searchFamilyRsp = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getSearchFamilyByIDReqContext(familyId).submitRequest(null);
                        if (searchFamilyRsp.getResponse().isSuccess()) {
                            SearchFamilyResult searchFamilyResponse = (SearchFamilyResult) searchFamilyRsp.getResponse().getResult();
                            Family searchFamily = new Family();
                            searchFamily.setFamilyID(searchFamilyResponse.homegroup.id);
                            searchFamily.setFamilyNumber(searchFamilyResponse.homegroup.number);
                            searchFamily.setFamilyName(searchFamilyResponse.homegroup.name);
                            searchFamily.setFamilyDescription(searchFamilyResponse.homegroup.des);
                            searchFamily.setFamilyAddress(searchFamilyResponse.homegroup.address);
                            searchFamily.setFamilyCoordinate(searchFamilyResponse.homegroup.coordinate);
                            searchFamily.setFamilyCreateTime(searchFamilyResponse.homegroup.createTime);
                            MSmartFamilyManagerImpl.getFamilyDao(familyManager).add(searchFamily);
                        }
                    }
                    //本地不存在该用户与家庭的关系时添加
                    if (MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).queryByFamilyIdAndUserId(familyId, userId) == null) {
                        UserFamily userfamily = new UserFamily();
                        userfamily.setUserID(userId);
                        userfamily.setFamilyID(familyId);
                        userfamily.setDefaultFamily(false);
                        // "1002" is the role the family-list code gives to a user who did not
                        // create the family.
                        userfamily.setRoleID("1002");
                        MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).add(userfamily);
                    }
                    // An existing cached user row is updated in place; otherwise a fresh User is
                    // filled, so fields not listed below keep their stored values.
                    User user = MSmartFamilyManagerImpl.getUserDao(familyManager).query(userId);
                    if (user == null)
                        user = new User();
                    // The same result as the first lookup; no new request is made for the profile.
                    UserInfoResult userResult = (UserInfoResult) joinFamilyResponse.getResponse().getResult();
                    user.setUserID(userResult.id);
                    user.setUserMobile(userResult.mobile);
                    user.setUserEmail(userResult.email);
                    user.setUserAddress(userResult.address);
                    user.setUserAge(userResult.age);
                    user.setUserNickName(userResult.nickname);
                    user.setUserSex(userResult.sex);
                    user.setUserTelephone(userResult.phone);
                    user.setUserSignature(userResult.signature);
                    user.setUserPicUrl(userResult.profilePicUrl);
                    MSmartFamilyManagerImpl.getUserDao(familyManager).addOrUpdate(user);
                }
                // Null signals success to onPostExecute.
                return null;
            } else {
                // The lookup worked but the join response was rejected; the server error is
                // returned without local changes.
                MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(joinRsp.getResponse());
                LogUtils.e("MSmartFamilyManagerImpl", "joinFamilyResponse failed! errorCode =" + errorMessage.toString());
                return errorMessage;
            }
        } else {
            // The account lookup failed, so the join response is skipped.
            MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(joinFamilyResponse.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "joinFamilyResponse : get userAccount failed,"+errorMessage.toString());
            return errorMessage;
        }
    }


    @Override
    protected final void onPostExecute(Object obj) {
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null)
            callback.onComplete();
        else
            callback.onError(errorMessage);
    }
}
