/*
 * Loads the current user's device list in the background and reports it as a list of Bundles
 * through onComplete, never through onError. When the server call succeeds, each entry whose
 * isSingle is true is converted to a Bundle and written to the device pool, the SST init state,
 * the device table and a user-device link for the current user. When the call fails, the list is
 * rebuilt from the cached user-device links instead, so the caller still gets the last known
 * devices. An empty list means no devices were returned or cached.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UserDeviceListLoadTask extends AsyncTask<Object, Object, Object> {
    final MSmartUserDeviceManagerImpl manager;
    final MSmartDataCallback callback;

    public UserDeviceListLoadTask(MSmartUserDeviceManagerImpl impl, MSmartDataCallback callback) {
        manager = impl;
        this.callback = callback;
    }

    protected final Object doInBackground(Object aobj[])
    {
        // Starts empty, so a success with a null or empty server list, or a failure with no cached
        // links, still yields an empty list rather than null.
        ArrayList arraylist = new ArrayList();
        HttpSession httpsession = MSmartUserDeviceManagerImpl.getDeviceRequest(manager).getUserDevListReqContext().submitRequest(null);
        if(httpsession.getResponse().isSuccess())
        {
            List list = ((UserDeviceListResult)httpsession.getResponse().getResult()).list;
            if(list != null && !list.isEmpty())
            {
                Iterator iterator = list.iterator();
                // The loop ends only through the break when the iterator runs out; entries whose
                // isSingle is false are skipped with no Bundle and no local write.
                do
                {
                    if(!iterator.hasNext())
                        break;
                    UserDeviceListResult.Device device = (UserDeviceListResult.Device)iterator.next();
                    if(device.isSingle())
                    {
                        // Bundles are added in server order, and the owner flag comes from the
                        // server's isOwner.
                        arraylist.add(ConvertUtils.convertDataUserDeviceToBundle(device.getDevice(), true, device.isBind(), device.isOwner()));
                        Device dbdevice = device.getDevice();
                        DevicePoolManager.getInstance().addDevice(dbdevice);
                        // Registers the device's id and serial pair with SstInitManager alongside
                        // the pool entry.
                        SstInitManager.getInstance().initDeviceIDAndSn(dbdevice.getDeviceID(), dbdevice.getDeviceSN());
                        MSmartUserDeviceManagerImpl.getDeviceDao(manager).addOrUpdate(dbdevice);
                        UserDevice userdevice = new UserDevice();
                        userdevice.setUserID(MSmartUserDeviceManagerImpl.getCurrentUserId());
                        userdevice.setDeviceSN(device.getDevice().getDeviceSN());
                        userdevice.setDeviceName(device.name);
                        userdevice.setBind(device.isBind());
                        userdevice.setRoleID(device.getRole());
                        // update or add is chosen by looking up the existing link for this serial
                        // and the current user, so repeated loads rewrite one row instead of
                        // adding another.
                        UserDevice dbuserdevice = MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).queryByDeviceAndUser(device.getDevice().getDeviceSN(), MSmartUserDeviceManagerImpl.getCurrentUserId());
                        if(dbuserdevice != null)
                        {
                            MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).update(userdevice);
                        } else
                        {
                            MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).add(userdevice);
                        }
                    }
                } while(true);
            }
        } else
        {
            // On failure the owner flag is derived locally as roleID equal to "1003", whereas the
            // success path takes it from the server.
            List list1 = MSmartUserDeviceManagerImpl.getUserDeviceDao(manager).queryByUser(MSmartUserDeviceManagerImpl.getCurrentUserId());
            if(list1 != null && !list1.isEmpty())
            {
                for(Iterator iterator1 = list1.iterator(); iterator1.hasNext();)
                {
                    UserDevice userdevice = (UserDevice)iterator1.next();
                    // Each device row is fetched by the serial stored in its link; a link with no
                    // matching device row passes null to the converter.
                    Device devicedb = MSmartUserDeviceManagerImpl.getDeviceDao(manager).query(userdevice.getDeviceSN());
                    arraylist.add(ConvertUtils.convertDataUserDeviceToBundle(devicedb, true, userdevice.isBind(), "1003".equals(userdevice.getRoleID())));
                }
            }
        }
        return arraylist;
    }

    protected final void onPostExecute(Object obj)
    {
        List list = (List)obj;
        super.onPostExecute(list);
        // Runs on the main thread and always delivers the list; a server failure is not surfaced
        // to the callback.
        callback.onComplete(list);
    }
}
