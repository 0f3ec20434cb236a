/*
 * Delivers SDK events to application listeners off the caller's thread: each notify method wraps
 * its work in a Runnable and hands it to the shared CallbackExecutor singleton, then returns.
 * Per-device events go to the device's own listener; device add, remove, bind, unbind and cloud
 * state go to the uSDKDeviceManager listener; session and business messages go to the uSDKManager
 * listener. The target listener is looked up inside the task, not when notify is called, so a
 * listener set or cleared before the task runs decides delivery. When it is null the event is only
 * logged and dropped. release shuts down the same executor every notify method posts to.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.CallbackExecutor;
import com.galdarix.uhome.usdk.api.interfaces.DeviceEventListener;

import java.util.ArrayList;
import java.util.List;

public class AsyncCallbackNotifier implements DeviceEventListener{

    @Override
    public void notifyDeviceAlarm(final uSDKDevice device, final List<uSDKDeviceAlarm> alarms) {
        // device and alarms are captured as finals by the anonymous Runnable; the alarm list
        // object is handed on as given, so changes the caller makes to it before the task runs are
        // what the listener sees.
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (device.getDeviceListener() != null) {
                    Logger.debug("notify device alarm msg,device is:" + device.toString());
                    device.getDeviceListener().onDeviceAlarm(device, alarms);
                } else {
                    // Logger.warn takes a format string, so the device id fills the %s
                    // placeholder.
                    Logger.warn("device <%s> listener not register, so give up this alarm msg"
                            , device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void notifyDeviceAttributeChange(final uSDKDevice device, final List<uSDKDeviceAttribute> att) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Same pattern as the alarm case: a device without a listener when the task runs
                // loses this attribute change; it is not queued for a later listener.
                if (device.getDeviceListener() != null) {
                    Logger.debug("notify device attr change msg,device is:" + device.toString());
                    device.getDeviceListener().onDeviceAttributeChange(device, att);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device attr change msg"
                            , device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void notifyDeviceOnlineStatusChange(final uSDKDevice device
            , final uSDKDeviceStatusConst status, final int reasonCode){
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (device.getDeviceListener() != null) {
                    Logger.debug("notify device online status change msg,device is:" + device.toString());
                    // The status and reason code are forwarded exactly as the caller passed them.
                    device.getDeviceListener().onDeviceOnlineStatusChange(device, status, reasonCode);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device online status change msg"
                            , device.getDeviceId());
                }
            }
        });
    }

    @Override
    public void notifyDevicesAdd(final List<uSDKDevice> deviceAdd) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The device manager singleton is asked for its listener on the executor thread,
                // so registration only has to happen before the task runs, not before
                // notifyDevicesAdd is called.
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener()==null){
                    Logger.debug("DeviceManagerListener not register,so give up this devices add message");
                    return;
                }

                Logger.debug("notify devices add message");
                uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesAdd(deviceAdd);
            }
        });
    }

    @Override
    public void notifyDevicesRemove(final List<uSDKDevice> devicesRemove){
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener()==null){
                    Logger.debug("DeviceManagerListener not register,so give up this devices remove message");
                    return;
                }

                Logger.debug("notify devices remove message");
                uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDevicesRemove(devicesRemove);
            }
        });
    }

    @Override
    public void notifyDeviceBind(final String extra, final String devId) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener()==null){
                    Logger.debug("DeviceManagerListener not register,so give up this devices binded message");
                    return;
                }

                Logger.debug("notify device binded message,devId is : " + devId);
                // Only devId reaches the listener.
                uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceBind(devId);
            }
        });

    }

    @Override
    public void notifyDeviceUnBind(final String extra, final String devId) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener()==null){
                    Logger.debug("DeviceManagerListener not register,so give up this devices unbinded message");
                    return;
                }
                Logger.debug("notify device unbinded message,devId is : " + devId);
                uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onDeviceUnBind(devId);
            }
        });

    }

    @Override
    public void notifySessionException(final String token) {

        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Session exceptions and business messages use the uSDKManager listener rather
                // than the device manager listener used by the other manager-level events.
                if(uSDKManager.getSingleInstance().getManagerListener()==null){
                    Logger.debug("SDKManagerListener not register,so give up this session exception message");
                    return;
                }

                Logger.debug("notify session exception message,token is:" + token);
                uSDKManager.getSingleInstance().getManagerListener().onSessionException(token);
            }
        });

    }

    @Override
    public void notifyBusinessMessage(final String message) {

        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(uSDKManager.getSingleInstance().getManagerListener()==null){
                    Logger.debug("SDKManagerListener not register,so give up this business message");
                    return;
                }

                Logger.debug("notify business message,message is:" + message);
                uSDKManager.getSingleInstance().getManagerListener().onBusinessMessage(message);
            }
        });

    }

    @Override
    public void notifyCloudConnectionStateChange(final uSDKCloudConnectionState state) {

        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Cloud connection state is routed to the device manager listener, next to the
                // device list events.
                if(uSDKDeviceManager.getSingleInstance().getDeviceManagerListener()==null){
                    Logger.debug("DeviceManagerListener not register,so give up  cloud state message");
                    return;
                }

                // String.valueOf prints "null" for a null state instead of throwing inside the
                // task.
                Logger.debug("notify cloud state,state is:" + String.valueOf(state));
                uSDKDeviceManager.getSingleInstance().getDeviceManagerListener().onCloudConnectionStateChange(state);
            }
        });

    }

    @Override
    public void notifyDeviceBaseInfoChange(final List<uSDKDevice> devicesBaseChange) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // All devices are handled in one task, each checked on its own, so a device
                // without a listener is skipped with a warning while the rest of the list is still
                // delivered.
                for(uSDKDevice device:devicesBaseChange){
                    if(device.getDeviceListener()!=null){
                        Logger.debug("notify base info changes ,device is:" +device.toString());
                        device.getDeviceListener().onDeviceBaseInfoChange(device);
                    }else{
                        Logger.warn("device <%s> listener not register, so give up this device base info msg"
                                , device.getDeviceId());
                    }
                }
            }
        });

    }

    @Override
    public void release() {
        // Shuts down the process-wide executor singleton, not a per-notifier one, so it affects
        // every caller that uses CallbackExecutor.
        CallbackExecutor.getInstance().shutdown();
    }

    @Override
    public void notifySubDevListChange(final uSDKDevice dev, final ArrayList<uSDKDevice> subList) {
        CallbackExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sub-device list changes go to the parent device's listener, with the sub-device
                // list passed alongside it.
                if (dev.getDeviceListener() != null) {
                    Logger.debug("notify device sub dev list change,device is:" + dev.toString());
                    dev.getDeviceListener().onSubDeviceListChange(dev, subList);
                } else {
                    Logger.warn("device <%s> listener not register, so give up this device sub dev list change."
                            , dev.getDeviceId());
                }
            }
        });
    }
}
