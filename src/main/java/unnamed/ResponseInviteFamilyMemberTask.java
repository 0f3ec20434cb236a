/*
 * Answers a family invitation. When searchFamilyInfo is true, it also copies that family's
 * details, members and devices from the server into the local store. doInBackground sends the
 * answer first, and the three follow-up fetches run one after another only after it succeeds. A
 * failed fetch is logged and does not stop the next one. Only the answer request can set
 * errorMessage, so onPostExecute calls onError only when the answer itself failed, and onComplete
 * otherwise, even if every follow-up fetch failed.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.msmartsdk.access.cloud.response.family.SearchFamilyResult;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartFamilyManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

public final class ResponseInviteFamilyMemberTask extends AsyncTask {
    final MSmartCallback callback;
    MSmartErrorMessage errorMessage = null;
    final String familyId;
    final MSmartFamilyManagerImpl familyManager;
    /**
     * Sent with the answer request and also controls the follow-up sync; false means only the
     * answer is sent.
     */
    final boolean searchFamilyInfo;

    public ResponseInviteFamilyMemberTask(MSmartFamilyManagerImpl familyManager, String familyId, boolean searchFamilyInfo, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.searchFamilyInfo = searchFamilyInfo;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        HttpSession<Void> session = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getResponseFamilyMemberInviteReqContext(this.familyId, this.searchFamilyInfo).submitRequest(null);
        if (session.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "response invite family member success!");
            if (this.searchFamilyInfo) {
                // The details are saved with addOrUpdate, so an existing row for this family is
                // overwritten with the server's values.
                HttpSession<SearchFamilyResult> session1 = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getSearchFamilyByIDReqContext(this.familyId).submitRequest(null);
                if (session1.getResponse().isSuccess()) {
                    LogUtils.i("MSmartFamilyManagerImpl", "response invite family member ：search home info success!");
                    SearchFamilyResult result = (SearchFamilyResult) session1.getResponse().getResult();
                    Family family = new Family();
                    family.setFamilyID(result.homegroup.id);
                    family.setFamilyNumber(result.homegroup.number);
                    family.setFamilyName(result.homegroup.name);
                    family.setFamilyDescription(result.homegroup.des);
                    family.setFamilyAddress(result.homegroup.address);
                    family.setFamilyCoordinate(result.homegroup.coordinate);
                    family.setFamilyCreateTime(result.homegroup.createTime);
                    MSmartFamilyManagerImpl.getFamilyDao(this.familyManager).addOrUpdate(family);
                } else {
                    // Kept in a local variable, not the field, so this failure never reaches the
                    // callback.
                    MSmartErrorMessage errorMessage2 = ConvertUtils.getHttpErrorMessage(session1.getResponse());
                    LogUtils.e("MSmartFamilyManagerImpl", "response invite family member  ：search home info  failed! errorCode =" + errorMessage2.getErrorCode() + "message = " + errorMessage2.getErrorMessage());
                }
                HttpSession<FamilyMemberListResult> session2 = MSmartFamilyManagerImpl.getFamilyRequest(this.familyManager).getFamilyMemberListReqContext(this.familyId).submitRequest(null);
                if (session2.getResponse().isSuccess()) {
                    LogUtils.i("MSmartFamilyManagerImpl", "response invite family member ：get member List success!");
                    List<FamilyMemberListResult.FamilyMember> familyMembers = ((FamilyMemberListResult) session2.getResponse().getResult()).list;
                    if (!(familyMembers == null || familyMembers.isEmpty())) {
                        for (FamilyMemberListResult.FamilyMember familyMember : familyMembers) {
                            // Each member's user row is added or updated. Then the member's link
                            // to this family is deleted and added again with the server's role,
                            // which leaves one link per member.
                            User user = new User(familyMember.userId);
                            user.setUserEmail(familyMember.email);
                            user.setUserMobile(familyMember.mobile);
                            user.setUserNickName(familyMember.nickname);
                            MSmartFamilyManagerImpl.getUserDao(this.familyManager).addOrUpdate(user);
                            MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).deleteByFamilyAndUser(this.familyId, familyMember.userId);
                            UserFamily userFamily = new UserFamily();
                            userFamily.setRoleID(familyMember.roleId);
                            userFamily.setUserID(familyMember.userId);
                            userFamily.setFamilyID(this.familyId);
                            MSmartFamilyManagerImpl.getUserFamilyDao(this.familyManager).add(userFamily);
                        }
                    }
                } else {
                    // Also logged only; the devices fetch below still runs.
                    MSmartErrorMessage errorMessage3 = ConvertUtils.getHttpErrorMessage(session2.getResponse());
                    LogUtils.e("MSmartFamilyManagerImpl", "response invite family member : member List failed! errorCode =" + errorMessage3.getErrorCode() + "message = " + errorMessage3.getErrorMessage());
                }
                // The device list comes from the device request handle, not the family one.
                HttpSession<FamilyDevListResult> session3 = MSmartFamilyManagerImpl.getDeviceRequest(this.familyManager).getFamilyDevListReqContext(this.familyId).submitRequest(null);
                if (session3.getResponse().isSuccess()) {
                    LogUtils.i("MSmartFamilyManagerImpl", "response invite family member：get family deviceList success!");
                    List<FamilyDevListResult.Device> devices = ((FamilyDevListResult) session3.getResponse().getResult()).list;
                    if (!(devices == null || devices.isEmpty())) {
                        for (FamilyDevListResult.Device d : devices) {
                            MSmartFamilyManagerImpl.getDeviceDao(this.familyManager).addOrUpdate(d.getDevice());
                            // As with members, the family-device link is removed and then added
                            // again, so each serial number keeps one link with the current
                            // activation state.
                            MSmartFamilyManagerImpl.getFamilyDeviceDao(this.familyManager).delete(new FamilyDevice(this.familyId, d.getDevice().getDeviceSN()));
                            FamilyDevice familyDevice = new FamilyDevice();
                            familyDevice.setFamilyID(this.familyId);
                            // Only activeStatus "1" marks the device activated; any other string
                            // leaves it inactive.
                            familyDevice.setActivated(d.activeStatus.equals("1"));
                            familyDevice.setDeviceSN(d.getDevice().getDeviceSN());
                            MSmartFamilyManagerImpl.getFamilyDeviceDao(this.familyManager).add(familyDevice);
                        }
                    }
                } else {
                    // Logged only, like the two earlier follow-up failures.
                    MSmartErrorMessage errorMessage4 = ConvertUtils.getHttpErrorMessage(session3.getResponse());
                    LogUtils.e("MSmartFamilyManagerImpl", "response invite family member: family deviceList failed! errorCode =" + errorMessage4.getErrorCode() + "message = " + errorMessage4.getErrorMessage());
                }
            }
        } else {
            this.errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "response invite family member failed! errorCode =" + this.errorMessage.getErrorCode() + "message = " + this.errorMessage.getErrorMessage());
        }
        return this.errorMessage;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MSmartErrorMessage errorMessage2 = (MSmartErrorMessage) result;
        super.onPostExecute(errorMessage2);
        // A null here means only that the answer request succeeded.
        if (errorMessage2 == null) {
            this.callback.onComplete();
        } else {
            this.callback.onError(errorMessage2);
        }
    }
}
