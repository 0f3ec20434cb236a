/*
 * Keeps a process-wide list of live LAN devices, which LocalControlDevice joins on construction
 * and leaves on destroy, so stopService can close all their connections at once.
 */
package com.galdarix.uhome.control.local.api;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAN control service: the local devices that exist; stopping it closes their connections.
 */
public class LocalDeviceManager {

    private static final LocalDeviceManager INSTANCE = new LocalDeviceManager();

    private final List<LocalControlDevice> devices = new ArrayList<LocalControlDevice>();

    public static LocalDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because the shared ArrayList is reached from constructors, destroy and
     * stopService on different threads.
     */
    synchronized void add(LocalControlDevice device) {
        devices.add(device);
    }

    synchronized void remove(LocalControlDevice device) {
        devices.remove(device);
    }

    public void stopService(final ResultCallback callback) {
        final List<LocalControlDevice> list;
        synchronized (this) {
            // The list is copied and cleared under the lock, and the closes then run outside it on
            // TaskExecutor, so slow closes never hold the manager's lock. The stopped devices are
            // no longer listed, and the callback always gets OK.
            list = new ArrayList<LocalControlDevice>(devices);
            devices.clear();
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (LocalControlDevice device : list) {
                    device.setConnected(false);
                    device.closeConnection();
                }
                if (callback != null) {
                    callback.onResult(ErrorConst.RET_USDK_OK);
                }
            }
        });
    }
}
