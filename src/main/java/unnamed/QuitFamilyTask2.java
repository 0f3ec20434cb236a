/*
 * Leaves a family on the server and, once the server agrees, drops that family's cached data from
 * the local store before reporting to the caller. The local cleanup is the same as when a family
 * is deleted: links, other members' users, the family row, device links and devices. The device
 * pool is released if it was the current family. doInBackground returns null or the server error,
 * and onPostExecute maps that to onComplete or onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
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

import java.util.Iterator;
import java.util.List;

/**
 * 退出家庭
 */
public final class QuitFamilyTask2 extends AsyncTask {
    final MSmartFamilyManagerImpl familyManager;
    final String familyId;
    final MSmartCallback callback;
    /**
     * Set only on failure, and returned by doInBackground.
     */
    MSmartErrorMessage errorMessage = null;

    public QuitFamilyTask2(MSmartFamilyManagerImpl familyManager, String familyId, MSmartCallback callback) {
        this.familyManager = familyManager;
        this.familyId = familyId;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Synchronous request on the worker thread; nothing local is touched unless it succeeds.
        HttpSession<Void> httpsession = MSmartFamilyManagerImpl.getFamilyRequest(familyManager).getQuitFamilyReqContext(familyId).submitRequest(null);//发送退出家庭请求
        if (httpsession.getResponse().isSuccess()) {
            LogUtils.i("MSmartFamilyManagerImpl", "quite family success!");
            // All links of the family are removed, the current user's included, since the user no
            // longer belongs to it.
            List<UserFamily> userfamilys = MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).queryByFamily(familyId);
            Iterator iterator = userfamilys.iterator();
            do {//从本地删除家庭信息
                if (!iterator.hasNext())
                    break;
                UserFamily userfamily = (UserFamily) iterator.next();
                // The signed-in user's User row is kept; every other member of the family loses
                // their cached User row.
                if (!SDKContext.getInstance().getUserID().equals(userfamily.getUserID()))
                    MSmartFamilyManagerImpl.getUserDao(familyManager).delete(new User(userfamily.getUserID()));
                MSmartFamilyManagerImpl.getUserFamilyDao(familyManager).delete(userfamily);
            } while (true);
            // The family row is deleted after its links; device links are queried afterwards from
            // their own table.
            MSmartFamilyManagerImpl.getFamilyDao(familyManager).delete(new Family(familyId));
            List<FamilyDevice> familyDevices = MSmartFamilyManagerImpl.getFamilyDeviceDao(familyManager).queryByFamily(familyId);
            Iterator iterator1 = familyDevices.iterator();
            do {
                if (!iterator1.hasNext())
                    break;
                FamilyDevice familydevice = (FamilyDevice) iterator1.next();
                MSmartFamilyManagerImpl.getFamilyDeviceDao(familyManager).delete(familydevice);
                // The device itself is removed by serial, not just its link to the family.
                MSmartFamilyManagerImpl.getDeviceDao(familyManager).delete(familydevice.getDeviceSN());
            } while (true);
            //判断是否为当前家庭
            if (familyId.equalsIgnoreCase(MSmartFamilyManagerImpl.getCurrentFamilyId()))
                MSmartFamilyManagerImpl.releaseDevicePool();
        } else {
            errorMessage = ConvertUtils.getHttpErrorMessage(httpsession.getResponse());
            LogUtils.e("MSmartFamilyManagerImpl", "quit family failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
        }
        return errorMessage;
    }


    @Override
    protected final void onPostExecute(Object obj) {
        // Null from the background step means success.
        MSmartErrorMessage errorMessage = (MSmartErrorMessage) obj;
        super.onPostExecute(errorMessage);
        if (errorMessage == null)
            callback.onComplete();
        else
            callback.onError(errorMessage);
    }
}
