/*
 * Wraps up to three transport objects for one device (local, cloud and noumenon) and keeps one of
 * them active, so that status, attributes, alarms and commands flow through it. Configuration for
 * a transport arrives through updateControlDevice, which creates, merges into or drops that
 * transport's slot and then re-runs electControlDevice. electControlDevice calls
 * refreshConnection, which connects or disconnects each transport from the handler's connectable
 * list and the care flag set by connect and disconnect, and then asks the manager's callback
 * handler to rank the slots. The active transport reports to mControlDeviceListener, which
 * forwards events to DeviceEventDispatcher, while standby transports report to
 * mGrabControlListener, which only triggers re-election. Sub-devices are further instances of this
 * class, one per key and transport, that take their net type from the main device.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.base.model.ProtocolType;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.model.Alarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.model.Attribute;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.model.ControlDeviceListener;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.ReadAttributeCallback;
import com.galdarix.uhome.control.cloud.api.CloudControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudControlUser;
import com.galdarix.uhome.control.local.api.LocalControlDevice;
import com.galdarix.uhome.control.local.service.LocalControlDeviceGetBindInfoThread;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;
import com.galdarix.uhome.search.model.SearchDeviceCache;
import com.galdarix.uhome.search.model.SearchDeviceInfo;
import com.galdarix.uhome.usdk.api.interfaces.DeviceDelListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKGetDeviceBindInfoCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKReadAttributeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class uSDKDevice extends uSDKDeviceInfo {

    private static final long serialVersionUID = -7919399627544268516L;
    /**
     * Attached only to the currently active control device, and re-attached by
     * setControlDeviceListener whenever that device changes. It turns transport events into
     * dispatcher notifications and re-election.
     */
    private ControlDeviceListener mControlDeviceListener;
    /**
     * Only stored and returned by its getter and setter. Events raised in this class go out
     * through DeviceEventDispatcher, not through this field.
     */
    private IuSDKDeviceListener deviceListener;
    /**
     * Each transport slot is either null or the one object for that transport. getRealDeviceList
     * collects the non-null slots in the order cloud, local, noumenon.
     */
    private LocalControlDevice mLocalDevice;
    private CloudControlDevice mCloudDevice;
    private NoumenonDevice mNoumenonDevice;
    /**
     * The elected active transport. For a sub-device it is set directly by pushControlDevice,
     * without election. Many public methods dereference it without a null check, so they need an
     * instance built from a ControlDevice.
     */
    private ControlDevice mControlDevice;
    /**
     * Filled from SearchDeviceCache by refreshBaseInfoMap with non-empty values only. The
     * smart-link and protocol getters return an empty string for any key that is absent.
     */
    private ConcurrentHashMap<String, String> mBaseInfoMap;
    /**
     * Starts as DEV_PROT_STD. setProtocolType replaces it and forces a re-election, so the handler
     * can take the new value into account.
     */
    private ProtocolType mProtocolType;
    /**
     * Derived from the class of mControlDevice in refreshNetType, or copied from the main device
     * for a sub-device. The make* methods compare it to decide whether a dropped slot object is
     * destroyed immediately.
     */
    private uSDKDeviceNetTypeConst mNetTypeConst;
    /**
     * Non-null only for sub-devices. refreshNetType copies this device's net type whenever the
     * sub-device's control device is refreshed.
     */
    private uSDKDevice mMainDevice;
    private DeviceDelListener mDeviceDelListener;

    /**
     * These three bind-info fields are set only by the public (id, ip, port) constructor.
     * getDeviceBindInfo uses them when no control device exists.
     */
    private String mBindInfoDeviceId;
    private String mBindInfoIp;
    private int mBindInfoPort;

    protected uSDKDevice(uSDKDevice mainDevice, ControlDevice device) {
        // These flags and maps must exist before initControlDeviceListener and pushControlDevice
        // run. Election reads mIsCare through isSpecialLocalOfflineCase, and sub-device refresh
        // writes the maps.
        mNeedProperty = new AtomicBoolean(false);
        mIsCare = new AtomicBoolean(false);
        mOnlyLocal = new AtomicBoolean(false);
        mSubDevMapLocal = new ConcurrentHashMap<>();
        mSubDevMapCloud = new ConcurrentHashMap<>();
        mSubDevMapNoumenon = new ConcurrentHashMap<>();
        mAttrMap = new ConcurrentHashMap<>();
        // A sub-device may have this overwritten by pushControlDevice. A main device keeps
        // UNCONNECT until notifyStatusChange reports a different status.
        mDeviceStatus = DeviceStatus.STATUS_UNCONNECT;

        // Both listeners must exist before pushControlDevice. Election ends in
        // setControlDeviceListener, which attaches mGrabControlListener to standby slots and
        // mControlDeviceListener to the winner.
        initControlDeviceListener();

        mProtocolType = ProtocolType.DEV_PROT_STD;

        // Files the device into its transport slot and sets mControlDevice, directly for a
        // sub-device and by election otherwise. The two setters below read mControlDevice, so this
        // call must come first.
        pushControlDevice(device);
        setUplusId(mControlDevice.getUplusId());
        setDeviceId(mControlDevice.getDeviceId());

        // For a sub-device, refreshNetType inside pushControlDevice ran before mMainDevice was set
        // and derived the type from the transport class. The next line replaces it with the main
        // device's type, for example NET_REMOTE even when the sub-device object is local.
        if (mainDevice != null) {
            mMainDevice = mainDevice;
            setNetTypeConst(mMainDevice.mNetTypeConst);
        }

        // Runs last because refreshBaseInfoMap looks up mControlDevice's device id in the search
        // cache.
        init();
    }

    /**
     * Used only by newRemoteDeviceInstance. It sets none of the fields that the ControlDevice
     * constructor initialises, so listeners, flags and maps stay null.
     */
    private uSDKDevice(String pDevId, String pDeviceType, boolean pIsLocal) {
        super(pDevId, pDeviceType, pIsLocal);
    }

    /**
     * Builds a top-level device: with no main device, net type comes from the transport class.
     */
    protected uSDKDevice(ControlDevice device) {
        this(null, device);
    }

    /**
     * Sets the offline reason to 0 so isSpecialLocalOfflineCase is false until setOffLineReason
     * sets it again. The base-info map is created only once and then refreshed.
     */
    private void init() {
        mOffLineReason = 0;

        if (mBaseInfoMap == null) {
            mBaseInfoMap = new ConcurrentHashMap<>();
        }

        refreshBaseInfoMap();
    }

    private void initControlDeviceListener() {
        // Attached to every standby slot whose class differs from the active device's. It ignores
        // attributes, alarms and sub-device lists, because only the active device's events are
        // forwarded.
        mGrabControlListener = new ControlDeviceListener() {

            @Override
            public void onSubDeviceListChange(List<ControlDevice> list) {
            }

            @Override
            public void onStatusChange(DeviceStatus status, int errorId)
            {
                // Only main devices react. If a standby transport reaches CONNECTED or READY,
                // re-election lets the handler choose it.
                if (!isSubDevice()) {
                    if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY)
                    {
                        electControlDevice();
                    }

                    // When a standby transport goes offline, checkDelLocal drops a local slot that
                    // search no longer sees, and refreshConnection re-syncs the remaining slots.
                    if (status == DeviceStatus.STATUS_OFFLINE) {
                        checkDelLocal();

                        refreshConnection();
                    }

                }

            }

            @Override
            public void onAlarmsChange(List<Alarm> alarms) {
                //不考虑
            }

            @Override
            public void onAttributesChange(HashMap<String, Attribute> mapAttr) {
                //不考虑
            }
        };

        // Receives events only from the active transport, and is the sole path by which its
        // status, alarm, attribute and sub-device changes reach DeviceEventDispatcher.
        mControlDeviceListener = new ControlDeviceListener() {

            @Override
            public void onSubDeviceListChange(List<ControlDevice> list) {
                // Rebuilds all three per-transport sub-device maps first, so the list published
                // next, taken for the current net type, already holds the new entries.
                refreshSubDeviceMap();
                DeviceEventDispatcher.getInstance().notifySubDevListChange(uSDKDevice.this, getSubDeviceList());
            }

            @Override
            public void onStatusChange(DeviceStatus status, int ErrorId) {
                // Sub-devices never elect. They just mirror their transport's status, and
                // notifyStatusChange suppresses repeats.
                if (isSubDevice()) {
                    notifyStatusChange(status, ErrorId);
                    return;
                }

                // READY pushes the full attribute set through notifyAttributeChange, which reports
                // only entries that differ from mAttrMap. OFFLINE clears the cache, so after a
                // cached A=1, an OFFLINE, then a READY with A=1, A is reported again as new.
                if (status == DeviceStatus.STATUS_READY) {
                    notifyAttributeChange(mControlDevice.getAttributes());
                } else if (status == DeviceStatus.STATUS_OFFLINE) {
                    mAttrMap.clear();
                }

                // Losing the active link may leave a stale local slot and calls for another
                // transport, so checkDelLocal runs before re-election.
                if (status == DeviceStatus.STATUS_UNCONNECT
                        || status == DeviceStatus.STATUS_OFFLINE
                        || status == DeviceStatus.STATUS_CONNECTING) {

                    checkDelLocal();

                    electControlDevice();
                }

                // getHighestStatus is READY after connectNeedProperties and CONNECTED otherwise.
                // Reaching it re-syncs the other slots, for example disconnecting transports the
                // handler no longer lists as connectable.
                if (status == getHighestStatus())
                {
                    refreshConnection();
                }

                if (status == DeviceStatus.STATUS_OFFLINE) {
                    refreshConnection();
                }

                // Election above may have replaced mControlDevice. The status reported here is
                // therefore the current active device's, which can differ from the status
                // argument.
                DeviceStatus tmp = mControlDevice.getStatus();
                if (mDeviceStatus != tmp) {
                    notifyStatusChange(tmp, ErrorId);
                }

            }

            @Override
            public void onAlarmsChange(List<Alarm> alarms) {
                notifyAlarmChange(alarms);
            }

            @Override
            public void onAttributesChange(HashMap<String, Attribute> mapAttr) {
                notifyAttributeChange(mapAttr);
            }
        };

    }

    //将同一个设备下的LocalControlDevice和CloundControlDevice维护相同的UplusId
    @Override
    protected void setUplusId(String pUlpusId) {
        // Only existing slots are updated. A transport created later gets the id through
        // getUplusId(), which makeLocalDevice and the other make* methods pass to its constructor.
        super.setUplusId(pUlpusId);

        if (mLocalDevice != null) {
            mLocalDevice.setUplusId(pUlpusId);
        }

        if (mCloudDevice != null) {
            mCloudDevice.setUplusId(pUlpusId);
        }

        if (mNoumenonDevice != null) {
            mNoumenonDevice.setUplusId(pUlpusId);
        }
    }

    /**
     * These four setters touch only the local slot and do nothing while it is null. doMergeCase
     * calls them after checking that the compared device is that local slot.
     */
    private void setIp(String ip) {
        if (mLocalDevice != null) {
            mLocalDevice.setIp(ip);
        }
    }

    private void setPort(int port) {
        if (mLocalDevice != null) {
            mLocalDevice.setPort(port);
        }
    }

    private void setSecurityVer(int pSecurityVer) {
        if (mLocalDevice != null) {
            mLocalDevice.setSecurityVersion(pSecurityVer);
        }
    }

    private void setReadyToBind(boolean pReady) {
        if (mLocalDevice != null) {
            mLocalDevice.setReadyToBind(pReady);
        }
    }

    /**
     * The incoming device's id overwrites this device's id before the slot is chosen, even for a
     * ControlDevice subclass that matches none of the three slots. A null device is logged and
     * ignored.
     */
    private void distributeControlDevice(ControlDevice device) {
        if (device == null) {
            Logger.error("distribute a null control device");
            return;
        }

        setDeviceId(device.getDeviceId());

        if (device instanceof LocalControlDevice) {
            mLocalDevice = (LocalControlDevice)device;
        } else if (device instanceof CloudControlDevice) {
            mCloudDevice = (CloudControlDevice)device;
        } else if (device instanceof NoumenonDevice) {
            mNoumenonDevice = (NoumenonDevice)device;
        }
    }

    private void pushControlDevice(ControlDevice device) {
        distributeControlDevice(device);

        // A sub-device's pushed object becomes active directly unless it equals the current one.
        // In that case the existing object, its status and its listener are kept.
        if (device != null && device.isSubDevice()) {
            if (mControlDevice == null || !mControlDevice.equals(device)) {
                mControlDevice = device;

                // The transport's status is copied without notifying, so a new sub-device starts
                // from its transport's real status rather than the constructor's UNCONNECT.
                mDeviceStatus = device.getStatus();

                mControlDevice.setListener(mControlDeviceListener);
                refreshNetType();

            }
        } else {
            // For a main device, or a null device, the handler decides which slot becomes active.
            electControlDevice();
        }
    }

    private boolean checkDelLocal() {
        boolean ret = false;
        // The local slot is a candidate for removal when it is offline or unconnected, or when
        // nobody cares about the device, whatever its status.
        if ((mLocalDevice != null) && (mLocalDevice.getStatus() == DeviceStatus.STATUS_OFFLINE || mLocalDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT || !mIsCare.get())) {

            // A local device still present in the search cache is kept, so removal happens only
            // once search stops reporting it.
            if (SearchDeviceCache.getInstance().getDeviceInfo(getDeviceId()) == null) {
                Logger.debug("makeLocalDevice <%s> to null", getDeviceId());

                // When local is the current net type, the object is not destroyed here. The
                // re-election below passes it to setControlDevice as the old device, where, with
                // no local slot left, isDeadControlDevice is true and it is destroyed.
                if (getNetType() != uSDKDeviceNetTypeConst.NET_LOCAL)
                {
                    mLocalDevice.destroy();
                }

                mLocalDevice = null;
                ret = true;

                // Re-election lets another slot take over once the local slot is gone. The return
                // value reports whether the slot was cleared.
                electControlDevice();
            }
        }
        return ret;
    }

    private void makeLocalDevice(DeviceConfig pConfig) {
        // A null config means the local transport is gone, but checkDelLocal still keeps the slot
        // while search reports the device.
        if (pConfig == null) {
            checkDelLocal();
            return;
        }

        //To merge LocalControlDevice
        if (doMergeCase(mLocalDevice, pConfig)) {
            // An existing slot is updated in place by doMergeCase. For example, a new ip calls
            // setIp and, while caring, disconnects, after which refreshConnection reconnects with
            // the new address.
            Logger.debug("makeLocalDevice<%s> device del merge situation", getDeviceId());
            return;
        }

        // Reached only when the local slot was empty. Security version, busy and ready-to-bind are
        // applied after construction because the constructor takes only the connection parameters.
        mLocalDevice = new LocalControlDevice(uSDKManager.getSingleInstance().getContext(),
                getDeviceId(),
                getUplusId(),
                pConfig.ip,
                pConfig.port,
                pConfig.token,
                pConfig.protocolType);

        mLocalDevice.setSecurityVersion(pConfig.securityVersion);
        mLocalDevice.setBusy(pConfig.busy);
        mLocalDevice.setReadyToBind(pConfig.readyToBind);

        // Gives the new slot the grab listener, or the main listener if it is of the active
        // device's class. updateControlDevice then re-elects.
        setControlDeviceListener();

        // Clears any offline reason so the following electControlDevice runs a normal election
        // instead of the disconnect-only special case.
        setOffLineReason(0);
    }

    private void makeCloudDevice(DeviceConfig pConfig) {
        if (pConfig == null) {
            Logger.debug("makeCloudDevice<%s> to null", getDeviceId());

            // The cloud object is destroyed at once only when cloud is not the current net type.
            // Otherwise the re-election in updateControlDevice hands it to setControlDevice as the
            // old device.
            if (mCloudDevice != null) {
                if (getNetType() != uSDKDeviceNetTypeConst.NET_REMOTE)
                {
                    mCloudDevice.destroy();
                }

                mCloudDevice = null;
            }

            return;
        }

        //To merge CloudControlDevice
        if (doMergeCase(mCloudDevice, pConfig)) {
            Logger.debug("makeCloudDevice<%s> device del merge situation", getDeviceId());
            return;
        }

        // A cloud slot can be created only through the manager's cloud user. Without one, the slot
        // stays empty and only an error is logged.
        CloudControlUser user = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (user == null) {
            Logger.error("updateControlDevice create cloud device with null user");
            return;
        }

        // The cloud device is built from ids alone; ip, port, token and the other config fields
        // play no part for this transport.
        mCloudDevice = user.createDevice(getDeviceId(), getUplusId());
        setControlDeviceListener();
    }

    private void makeNoumenonDevice(DeviceConfig pConfig) {
        if (pConfig == null) {
            Logger.debug("makeNoumenonDevice<%s> to null", getDeviceId());

            // Follows the cloud rule: destroyed now only when noumenon is not the current net
            // type.
            if (mNoumenonDevice != null) {
                if (getNetType() != uSDKDeviceNetTypeConst.NET_NOUMENON)
                {
                    mNoumenonDevice.destroy();
                }

                mNoumenonDevice = null;
            }

            return;
        }

        //To merge NoumenonDevice
        if (doMergeCase(mNoumenonDevice, pConfig)) {
            Logger.debug("makeNoumenonDevice<%s> device del merge situation", getDeviceId());
            return;
        }

        // Built only from device id, uplus id and security version.
        mNoumenonDevice = new NoumenonDevice(getDeviceId(), getUplusId(), pConfig.securityVersion);
    }

    /**
     * Entry point for per-transport configuration. pNetType must be non-null, because the log call
     * dereferences it. Any other net type leaves the slots unchanged, but election still runs.
     */
    protected void updateControlDevice(DeviceConfig pConfig, uSDKDeviceNetTypeConst pNetType) {
        Logger.debug("updateControlDevice<%s> net type<%s>", getDeviceId(), pNetType.getValue());

        switch (pNetType) {
        case NET_LOCAL: {
            makeLocalDevice(pConfig);
            break;
        }
        case NET_REMOTE: {
            makeCloudDevice(pConfig);
            break;
        }
        case NET_NOUMENON: {
            makeNoumenonDevice(pConfig);
            break;
        }
        default:
            break;
        }

        electControlDevice();
    }

    protected void onCloudStateChange() {
        //子设备无需维护
        if (isSubDevice()) {
            // Sub-devices keep whatever their main device pushed, so cloud state changes trigger
            // election only for main devices.
            return;
        }

        electControlDevice();
    }

    private boolean isSpecialLocalOfflineCase() {
        // True only when a device is active, an offline reason has been set, and someone cares.
        // init, makeLocalDevice and setControlDevice reset the reason to 0.
        return (mControlDevice != null && getOffLineReason() != 0 && mIsCare.get());
    }

    private void electControlDevice() {
        // In the special offline case, election is skipped and every connectable slot plus the
        // active device is disconnected through keepConnection.
        if (isSpecialLocalOfflineCase()) {
            Logger.debug("electControlDevice<%s> local offline reason = %d", getDeviceId(), getOffLineReason());
            keepConnectionAll();
            return;
        }

        // Connections are synced before ranking, using the current active device as the handler's
        // reference.
        refreshConnection();

        ArrayList<ControlDevice> list = getRealDeviceList();
        // The handler returns the slots ranked for use, and the first one becomes active.
        ArrayList<ControlDevice> deviceList = uSDKDeviceManager.getSingleInstance().getCallbackHandler().electControlDevices(this, list);
        if (CollectionUtil.isEmpty(deviceList))
        {
            // With no candidate and no care, the whole device is destroyed and its removal
            // dispatched. While caring, the current active device is kept, though disconnected if
            // connectable.
            if (!mIsCare.get()) {
                destroy();
                notifyDel();

            } else {
                keepConnection(mControlDevice);
            }

            return;
        }

        setControlDevice(deviceList.get(0));
    }

    /**
     * Returns false only when the slot is empty, telling the caller to create one. Otherwise it
     * applies the config to the existing object and returns true, so no new object is built.
     */
    private boolean doMergeCase(ControlDevice device, DeviceConfig config) {
        boolean ret = true;

        if (device == null) {
            ret = false;
        } else {
            //cloud and local all need consider
            boolean update = false;

            // A null-safe comparison: a null stored id and a config id "x" count as different, and
            // two nulls count as equal.
            if (device.getUplusId() != null ? (!device.getUplusId().equals(config.uplusId)) : config.uplusId != null) {
                // setUplusId updates the base and all three slots at once. While caring, the cloud
                // link is dropped, and refreshConnection in the callback lets the handler
                // reconnect it.
                setUplusId(config.uplusId);

                if (mIsCare.get()  && mCloudDevice != null) {
                    mCloudDevice.disconnect(new ResultCallback() {

                        @Override
                        public void onResult(ErrorConst pRetCode) {
                            refreshConnection();
                        }

                    });
                }

                update = true;
            }

            // The remaining fields exist only for local transports. ip, port, security version and
            // ready-to-bind set the update flag, which leads to a reconnect below.
            if (device instanceof LocalControlDevice) {
                if (device.getIp() != null ? (!device.getIp().equals(config.ip)) : config.ip != null) {
                    setIp(config.ip);
                    update = true;
                }

                if (device.getPort() != config.port) {
                    setPort(config.port);
                    update = true;
                }

                if (device.getSecurityVersion() != config.securityVersion) {
                    setSecurityVer(config.securityVersion);
                    update = true;
                }

                if (device.isReadyToBind() != config.readyToBind) {
                    setReadyToBind(config.readyToBind);
                    update = true;
                }

                // Token and protocol type are pushed into the local slot without setting the
                // update flag, so changing them alone causes no disconnect or base-info notice.
                LocalControlDevice tmp = (LocalControlDevice)device;

                if (tmp.getToken() != null ? (!tmp.getToken().equals(config.token)) : config.token != null) {
                    setToken(config.token);
                }

                if (tmp.getProtocolType() != null ? tmp.getProtocolType() != config.protocolType : config.protocolType != null) {
                    setDevProtocolType(config.protocolType);
                }

                // A busy change re-syncs connections at once, and reports base info only if this
                // slot is the active device.
                if (tmp.isBusy() != config.busy) {
                    setBusy(config.busy);

                    refreshConnection();

                    if (device == mControlDevice) {
                        notifyBaseInfoChange();
                    }
                }
            }

            // Base info is reported only for the active device. While caring, any flagged change,
            // including a uplus change on the cloud slot, disconnects the local slot, and the
            // callback's refreshConnection reconnects it.
            if (update) {
                if (device == mControlDevice) {
                    notifyBaseInfoChange();
                }

                if (mIsCare.get() && mLocalDevice != null) {
                    mLocalDevice.disconnect(new ResultCallback() {

                        @Override
                        public void onResult(ErrorConst pRetCode) {
                            refreshConnection();
                        }

                    });
                }
            }
        }

        return ret;
    }

    private void refreshMainStatus() {
        if (mControlDevice != null) {
            // Maps the last reported status through the care rules. For example, with care on,
            // UNCONNECT becomes OFFLINE and is reported.
            DeviceStatus tmp = careIntoStatus(mDeviceStatus);

            if (tmp != mDeviceStatus) {
                final DeviceStatus real = tmp;
                int ErrorId = 0;
                // The busy error id is attached only when a local slot exists and reports busy.
                // Otherwise the id is 0.
                if (mLocalDevice != null && mLocalDevice.isBusy()) {
                    ErrorId = uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId();
                }
                final int realErrorID = ErrorId;

                // Dispatched on the executor, so status listeners are not called from inside the
                // connect or disconnect callback that led here.
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        notifyStatusChange(real, realErrorID);
                    }
                });
            }
        }
    }

    /**
     * Only two mappings exist. Caring turns UNCONNECT into OFFLINE, not caring turns OFFLINE into
     * UNCONNECT, and every other status passes through unchanged.
     */
    private DeviceStatus careIntoStatus(DeviceStatus pStatus) {
        if (mIsCare.get()) {
            if (pStatus == DeviceStatus.STATUS_UNCONNECT) {
                return DeviceStatus.STATUS_OFFLINE;
            }
        } else {
            if (pStatus == DeviceStatus.STATUS_OFFLINE) {
                return DeviceStatus.STATUS_UNCONNECT;
            }
        }

        return pStatus;
    }

    /**
     * Unlike refreshMainStatus, this writes the care-mapped status into the active transport
     * itself through updateStatus before reporting.
     */
    private void refreshStatus() {
        if (mControlDevice != null) {
            if (mIsCare.get()) {
                if (mControlDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT) {
                    mControlDevice.updateStatus(DeviceStatus.STATUS_OFFLINE, 0);
                }
            } else {
                if (mControlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE) {
                    mControlDevice.updateStatus(DeviceStatus.STATUS_UNCONNECT, 0);
                }
            }

            refreshMainStatus();
        }
    }

    private void keepConnection(ControlDevice pControlDevice) {
        if (pControlDevice == null) {
            return;
        }

        // Only a device that reports isConnectable() is disconnected. On success, refreshStatus
        // applies the care mapping to the active device's status.
        if (pControlDevice.isConnectable()) {
            pControlDevice.disconnect(new ResultCallback() {

                @Override
                public void onResult(ErrorConst pRetCode) {
                    String log = String.format("disConnect care lost device<%s> return %d", getDeviceId(), pRetCode.getCode());
                    if (pRetCode != ErrorConst.RET_USDK_OK) {
                        Logger.error(log);
                    } else {
                        refreshStatus();
                        Logger.debug(log);
                    }
                }
            });
        }
    }

    /**
     * Covers every slot, then the active device, which for a main device is normally one of those
     * slots too.
     */
    private void keepConnectionAll() {
        for (ControlDevice item : getRealDeviceList()) {
            keepConnection(item);
        }

        keepConnection(mControlDevice);
    }

    private void connectControlDevice(final ResultCallback callback) {
        // With no control device the callback gets ERR_USDK_NOT_SUPPORT, posted to the executor so
        // it never runs inside the caller's thread.
        if (mControlDevice == null) { //不存在主设备
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT);
                    }
                }
            });
            return;
        }

        if (!mControlDevice.isBusy()) {
            // getRealDeviceList never holds nulls, so this is true exactly when all three slots
            // are empty, and the caller again gets NOT_SUPPORT asynchronously.
            boolean dead = true;
            for (ControlDevice item : getRealDeviceList()) {
                if (item != null) {
                    dead = false;
                }
            }
            if (dead) {
                Logger.info("try connect a dead device<%s> so return", getDeviceId());
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT);
                        }
                    }
                });
                return;
            }

            // The local-only mode re-elects first. If a cloud device still wins, the caller gets
            // OK, OFFLINE is reported and no connect is attempted.
            if (mOnlyLocal.get())
            {
                electControlDevice();

                if (mControlDevice instanceof CloudControlDevice) {
                    TaskExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(ErrorConst.RET_USDK_OK);
                            }

                            notifyStatusChange(DeviceStatus.STATUS_OFFLINE, 0);
                        }
                    });

                    return;
                }
            }

            Logger.info("connect device<%s> with needProperty = <%s> & onlyLocal = <%s> ", getDeviceId(), mNeedProperty.get(), mOnlyLocal.get());
            // The normal path: the active device connects, with properties if requested. The
            // transport invokes the callback itself.
            mControlDevice.connect(mNeedProperty.get(), callback);
        } else {
            // A busy active device is not connected. The caller gets OK, followed by OFFLINE with
            // the busy error id.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(ErrorConst.RET_USDK_OK);
                    }

                    notifyStatusChange(DeviceStatus.STATUS_OFFLINE, uSDKErrorConst.ERR_USDK_DEVICE_IS_BUSY.getErrorId());
                }
            });
        }

    }

    private void setControlDevice(ControlDevice device) {
        if (device == null) {
            Logger.error("setControlDevice<%s> with a null object!! ", getDeviceId());
            return;
        }

        // Equality uses ControlDevice.equals, so an equal object leaves listeners, sub-devices and
        // notifications untouched.
        if (mControlDevice != null && mControlDevice.equals(device)) {
            Logger.debug("setControlDevice<%s> device no change so return", getDeviceId());
            return;
        }

        // The old sub-device list is read before the switch, while net type still belongs to the
        // old device, so notifyDeviceChange can compare old and new lists.
        ArrayList<uSDKDevice> oldSubDevList = getSubDeviceList();
        ArrayList<Alarm> oldAlarmList = null;

        ControlDevice oldControlDevice = mControlDevice;
        mControlDevice = device;

        if (oldControlDevice != null) {
            // The old device is destroyed only when it is of a different class and no slot of its
            // class remains. An old local device whose slot still exists is kept as a standby.
            if (!oldControlDevice.getClass().equals(mControlDevice.getClass())) {
                if (isDeadControlDevice(oldControlDevice)) {
                    oldControlDevice.destroy();
                }
            }

            oldAlarmList = oldControlDevice.getAlarms();
        }

        Logger.debug("setControlDevice<%s> success", getDeviceId());

        // Resets the offline reason, then syncs connections, re-wires listeners and recomputes net
        // type, which must be updated before the sub-device map and list for the new transport are
        // read.
        setOffLineReason(0);

        refreshConnection();
        setControlDeviceListener();
        refreshNetType();

        // No base-info notice is sent for the first active device, only when one device replaces
        // another.
        if (oldControlDevice != null) {
            notifyBaseInfoChange();
        }

        refreshSubDeviceMap();

        if (notifyDeviceChange(mControlDevice, oldSubDevList, oldAlarmList)) {
            Logger.debug("setControlDevice<%s> notifyDeviceChange ok", getDeviceId());
        }
    }

    private boolean notifyDeviceChange(ControlDevice control, ArrayList<uSDKDevice> list, ArrayList<Alarm> alarm) {
        boolean ret = false;

        if (control != null) {
            boolean aChange = false;

            // A status difference is posted to the executor, so it is reported after this method
            // returns.
            DeviceStatus ds = control.getStatus();
            if (mDeviceStatus != ds) {
                final DeviceStatus tmp = ds;
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        notifyStatusChange(tmp, 0);
                        Logger.debug("notifyDeviceChange<%s> status change", getDeviceId());
                    }
                });

                aChange = true;
            }

            ArrayList<uSDKDevice> nlist = getSubDeviceList();
            // True whenever either list is non-empty. For example, an old list [a] and a new empty
            // list dispatch the empty list, so listeners learn the sub-devices went away.
            if (!CollectionUtil.isEmpty(nlist) ||
                    (CollectionUtil.isEmpty(nlist) && !CollectionUtil.isEmpty(list))) {
                DeviceEventDispatcher.getInstance().notifySubDevListChange(this, getSubDeviceList());
                Logger.debug("notifyDeviceChange<%s> subDevList change", getDeviceId());

                aChange = true;
            }

            // Alarms count as changed only when the old list was empty and the new one is not.
            if (needAlarmNotify(alarm, control.getAlarms())) {
                notifyAlarmChange(control.getAlarms());
                Logger.debug("notifyDeviceChange<%s> alarm change", getDeviceId());

                aChange = true;
            }

            // notifyAttributeChange compares against the shared attribute cache, so after a switch
            // only values that differ from what was last reported are sent.
            if (notifyAttributeChange(control.getAttributes())) {
                Logger.debug("notifyDeviceChange<%s> attr change", getDeviceId());

                aChange = true;
            }

            ret = aChange;
        }

        return ret;
    }

    /**
     * Returns true only when aList is null or empty and bList is not. For example, old [x] and new
     * [y] give false.
     */
    private boolean needAlarmNotify(List<Alarm> aList, List<Alarm> bList) {
        boolean ret = false;
        if (CollectionUtil.isEmpty(aList)) {
            if (!CollectionUtil.isEmpty(bList)) {
                ret = true;
            }

        }

        return ret;
    }

    /**
     * A device is dead when no current slot holds an object of its class. A null argument returns
     * false.
     */
    private boolean isDeadControlDevice(ControlDevice cd) {
        boolean ret = false;

        if (cd == null) {
            Logger.info("try to check is dead to a null abs device");
            return ret;
        } else {
            ArrayList<ControlDevice> list = getRealDeviceList();

            ret = true;
            for (ControlDevice item : list) {
                if (item != null) {
                    if (item.getClass().equals(cd.getClass())) {
                        ret = false;
                    }
                }
            }

            if (ret) {
                Logger.info("device<%s> is dead device type %s", getDeviceId(), cd.getClass());
            }
        }

        return ret;
    }

    private void refreshConnection() {
        ArrayList<ControlDevice> deviceList = getRealDeviceList();
        if (!CollectionUtil.isEmpty(deviceList)) {
            // The handler picks which slots should be connected, given the active device. A null
            // answer is treated as an empty list, so every connected slot is disconnected.
            ArrayList<ControlDevice> connectableList = uSDKDeviceManager.getSingleInstance().getCallbackHandler().getConnectDevices(this, deviceList, mControlDevice);
            if (connectableList == null) {
                connectableList = new ArrayList<>();
            }

            ResultCallback connectCallback = new ResultCallback() {

                @Override
                public void onResult(ErrorConst pRetCode) {
                    if (pRetCode != ErrorConst.RET_USDK_OK) {
                        Logger.error("refreshConnection<%s> self connect control device fail !! error id " + pRetCode.getCode(), getDeviceId());
                    } else {
                        Logger.debug("refreshConnection<%s> self connect control device success", getDeviceId());
                    }

                    refreshMainStatus();
                }
            };

            ResultCallback disConnectCallback = new ResultCallback() {

                @Override
                public void onResult(ErrorConst pRetCode) {
                    if (pRetCode != ErrorConst.RET_USDK_OK) {
                        Logger.error("refreshConnection<%s> self disconnect control device fail !! error id " + pRetCode.getCode(), getDeviceId());
                    } else {
                        Logger.debug("refreshConnection<%s> self disconnect control device success", getDeviceId());
                    }

                    refreshMainStatus();
                }
            };

            // For a listed slot, a device that is not isConnectable() is connected while caring,
            // and one that is isConnectable() is disconnected when not caring. For example, with
            // care on, an idle local slot is connected with mNeedProperty and a connected unlisted
            // cloud slot is disconnected.
            for (ControlDevice item : deviceList) {
                if (connectableList.contains(item)) {
                    if ((!item.isConnectable()) && mIsCare.get()) {
                        item.connect(mNeedProperty.get(), connectCallback);
                    } else if (item.isConnectable() && !mIsCare.get()) {
                        item.disconnect(disConnectCallback);
                    }
                } else {
                    if (item.isConnectable()) {
                        item.disconnect(disConnectCallback);
                    }
                }
            }

        }

    }

    /**
     * With no control device, net type is left unchanged. A sub-device copies the main device's
     * current type instead of deriving its own.
     */
    private void refreshNetType() {
        if (mControlDevice != null) {
            if (mMainDevice != null) {
                mNetTypeConst = mMainDevice.getNetType();
            } else {
                uSDKDeviceNetTypeConst newNetType = null;

                if (mControlDevice instanceof LocalControlDevice) {
                    newNetType = uSDKDeviceNetTypeConst.NET_LOCAL;
                } else if (mControlDevice instanceof CloudControlDevice) {
                    newNetType = uSDKDeviceNetTypeConst.NET_REMOTE;
                } else if (mControlDevice instanceof NoumenonDevice) {
                    newNetType = uSDKDeviceNetTypeConst.NET_NOUMENON;
                } else {
                    // Any other ControlDevice subclass counts as local.
                    newNetType = uSDKDeviceNetTypeConst.NET_LOCAL;
                }

                if (mNetTypeConst != newNetType) {
                    mNetTypeConst = newNetType;

                    Logger.debug("device<%s> net type : %s" , getDeviceId(), mNetTypeConst.getValue());
                }
            }
        }
    }

    /**
     * Returns a new list on each call, so callers may keep or change it. The order cloud, local,
     * noumenon is the order handed to the handler.
     */
    private ArrayList<ControlDevice> getRealDeviceList() {
        ArrayList<ControlDevice> list = new ArrayList<>();
        if (mCloudDevice != null) {
            list.add(mCloudDevice);
        }
        if (mLocalDevice != null) {
            list.add(mLocalDevice);
        }
        if (mNoumenonDevice != null) {
            list.add(mNoumenonDevice);
        }

        return list;
    }

    /**
     * Reads mControlDevice without a null check. On a cache miss, the map keeps its earlier
     * values.
     */
    private void refreshBaseInfoMap() {
        SearchDeviceInfo info = SearchDeviceCache.getInstance().getDeviceInfo(mControlDevice.getDeviceId());
        if (info != null) {
            refreshBaseInfo("smartLinkSoftwareVersion", info.getSmartLinkSoftwareVersion());
            refreshBaseInfo("smartLinkHardwareVersion", info.getSmartLinkHardwareVersion());
            refreshBaseInfo("smartLinkDevfileVersion", info.getSmartLinkDevfileVersion());
            refreshBaseInfo("platform", info.getPlatform());

            refreshBaseInfo("eProtocolVersion", info.getEProtocolVersion());
        }

    }

    private void refreshBaseInfo(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // An empty value is skipped, so a value found earlier is never replaced by an empty one.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        mBaseInfoMap.put(key, value);
    }

    //---------------------------------------------------------------------------------------------
    //Transfer Function Implements
    //---------------------------------------------------------------------------------------------
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        // Converted from the attribute cache rather than read from the device. It is empty after
        // OFFLINE until the next attribute change is merged.
        return CollectionUtil.convertMap(mAttrMap, new Converter<Attribute, uSDKDeviceAttribute>() {
            @Override
            public uSDKDeviceAttribute convert(Attribute value) {
                return new uSDKDeviceAttribute(value);
            }
        });
    }

    public ArrayList<uSDKDeviceAlarm> getAlarmList(){
        // Unlike attributes, alarms are read live from the active device on each call.
        return CollectionUtil.convertList(mControlDevice.getAlarms(), new Converter<Alarm, uSDKDeviceAlarm>() {
            @Override
            public uSDKDeviceAlarm convert(Alarm value) {
                return new uSDKDeviceAlarm(value);
            }
        });
    }


    //---------------------------------------------------------------------------------------------
    //Transfer Function Implements
    //---------------------------------------------------------------------------------------------
    public uSDKDeviceNetTypeConst getNetType() {
        return mNetTypeConst;
    }

    /**
     * Used by the constructor for sub-devices. Any later refreshNetType overwrites it.
     */
    protected void setNetTypeConst(uSDKDeviceNetTypeConst val) {
        mNetTypeConst = val;
    }

    /**
     * Returns null with a warning when no control device exists. getPort below returns 0 in the
     * same case.
     */
    public String getIp() {
        String ret = null;
        if (mControlDevice == null) {
            Logger.warn("getIp with null mControlDevice");
        } else {
            ret = mControlDevice.getIp();
        }
        return ret;
    }

    protected int getPort() {
        int ret = 0;
        if (mControlDevice == null) {
            Logger.warn("getPort with null mControlDevice");
        } else {
            ret = mControlDevice.getPort();
        }
        return ret;
    }

    /**
     * Like the other base-info getters, returns an empty string when the value was never found in
     * search.
     */
    public String getSmartlinkPlatform() {
        String ret = mBaseInfoMap.get("platform");

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Picks the sub-device map of the current net type. While net type is unset, it returns null.
     */
    private ConcurrentHashMap<String, uSDKDevice> getSubDevMap() {
        if (getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE) {
            return mSubDevMapCloud;
        } else if (getNetType() == uSDKDeviceNetTypeConst.NET_LOCAL) {
            return mSubDevMapLocal;
        } else if (getNetType() == uSDKDeviceNetTypeConst.NET_NOUMENON) {
            return mSubDevMapNoumenon;
        }

        return null;

    }

    //---------------------------------------------------------------------------------------------
    //Set Function Implements
    //---------------------------------------------------------------------------------------------

    public IuSDKDeviceListener getDeviceListener() {
        return deviceListener;
    }

    //Public API
    public void setDeviceListener(IuSDKDeviceListener l) {
        deviceListener = l;
    }

    private void setControlDeviceListener() {
        if (mControlDevice == null) {
            Logger.error("<%s>no mControlDevice to set listener", getDeviceId());
            return;
        }

        // Slots are compared by class, so each slot of a different class than the active device
        // gets the grab listener, and only the active device gets the main listener.
        for (ControlDevice item : getRealDeviceList()) {
            if (item != null && !item.getClass().equals(mControlDevice.getClass())) {
                item.setListener(mGrabControlListener);
            }
        }

        mControlDevice.setListener(mControlDeviceListener);
    }

    private ControlDeviceListener mGrabControlListener;
    /**
     * The status last reported outward. notifyStatusChange compares against it to suppress
     * repeats, and getStatus returns it.
     */
    private DeviceStatus mDeviceStatus;
    /**
     * 0 means no reason. Any non-zero value, while caring, turns election into the disconnect-only
     * path.
     */
    private int mOffLineReason;
    /**
     * Set by connectNeedProperties, cleared by connect and disconnect. It is passed to each
     * connect call and decides whether READY or CONNECTED is the highest status.
     */
    private AtomicBoolean mNeedProperty;
    /**
     * Set by connect and cleared by disconnect through setCare, which sub-devices ignore. It
     * drives refreshConnection, the care status mapping and the drop rules for slots.
     */
    private AtomicBoolean mIsCare;
    /**
     * Cleared by connect, connectNeedProperties and disconnect. When set, connectControlDevice
     * refuses to connect through a cloud device.
     */
    private AtomicBoolean mOnlyLocal;

    protected int getOffLineReason() {
        return mOffLineReason;
    }

    protected void setOffLineReason(int off) {
        mOffLineReason = off;
    }

    //---------------------------------------------------------------------------------------------
    //Exec Operation Implements, Current Sync Edition.
    //---------------------------------------------------------------------------------------------
    public uSDKErrorInfo execDeviceOperation(List<uSDKDeviceAttribute> pAttrs, int pTimeout, int pOperationIndex) {
        // Only plain devices, neither main nor sub, may execute. An index of -1 becomes an empty
        // name and the single-attribute write path; any other index becomes its decimal name, for
        // example 3 becomes "3" and a named operation.
        uSDKErrorInfo info = new uSDKErrorInfo();

        if (!isMainDevice() && !isSubDevice()) {
            uSDKErrorConst ec = execDeviceOperation(pAttrs, pTimeout, (pOperationIndex == -1) ? "" : String.valueOf(pOperationIndex));
            info.error_info_id = ec.getSecondErrorId();

            info.errorConst = ec;
        } else {
            Logger.error("maindevice and subdevice not support exec!");
            info.errorConst = uSDKErrorConst.ERR_USDK_NOT_SUPPORT;
        }

        return info;
    }

    /**
     * A synchronous wrapper that blocks the calling thread on a private monitor until the
     * asynchronous result arrives or the timeout expires.
     */
    public uSDKErrorConst execDeviceOperation(List<uSDKDeviceAttribute> pAttrs, int pTimeout, String pOperationName) {
        uSDKErrorConst ret = null;
        // The caller's timeout in seconds goes to the device and bounds the wait; 0 or less
        // becomes 15, the other overloads' default.
        final int timeout = pTimeout > 0 ? pTimeout : 15;

        if (!isMainDevice() && !isSubDevice()) {
            if (TextUtils.isEmpty(pOperationName)) {
                // The empty-name path needs exactly one non-null attribute. For example, a
                // two-element list returns ERR_USDK_INVALID_PARAM without contacting the device.
                if ((pAttrs == null) || pAttrs.size() != 1 || pAttrs.get(0) == null) {
                    Logger.warn("execDeviceOperation Operation but attr list is %s", pAttrs);
                    ret = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                } else {
                    uSDKDeviceAttribute attr = pAttrs.get(0);

                    final Object mMutex = new Object();
                    final uSDKErrorConst[] mTmpValue = new uSDKErrorConst[1];
                    mTmpValue[0] = uSDKErrorConst.ERR_USDK_TIMEOUT;

                    // The write receives the same timeout in seconds that bounds the wait below.
                    mControlDevice.writeAttribute(attr.getName(), attr.getValue(), timeout, new ResultCallback() {

                        @Override
                        public void onResult(ErrorConst pRetCode) {
                            // The slot is written before notifyAll. A result that arrives before
                            // the wait begins is therefore still returned, though the caller then
                            // waits out the full timeout.
                            mTmpValue[0] = uSDKErrorConst.getErrorConstById(pRetCode.getCode());

                            synchronized (mMutex) {
                                mMutex.notifyAll();
                            }
                        }
                    });

                    try {
                        synchronized (mMutex) {
                            // Blocks the calling thread for up to the timeout. If no callback
                            // arrives in time, the ERR_USDK_TIMEOUT preset above is returned. An
                            // interrupt ends the wait early and returns whatever the slot holds at
                            // that moment.
                            mMutex.wait(timeout * 1000L);//回调未到来,线程阻塞住.
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ret = mTmpValue[0];
                }

            } else { //自定义协议接口

                // A named operation accepts any non-empty list. Each attribute is converted to a
                // uSDKArgument carrying its name and value.
                if (pAttrs == null || pAttrs.size() == 0) {
                    Logger.warn("tryExecOperation the args is %s", pAttrs);
                    ret = uSDKErrorConst.ERR_USDK_INVALID_PARAM;
                } else {
                    Converter<uSDKDeviceAttribute, uSDKArgument> transfer = new Converter<uSDKDeviceAttribute, uSDKArgument>() {
                        @Override
                        public uSDKArgument convert(uSDKDeviceAttribute value) {
                            return new uSDKArgument(value.getName(), value.getValue());
                        }
                    };


                    final Object mMutex = new Object();
                    final uSDKErrorConst[] mTmpValue = new uSDKErrorConst[1];
                    mTmpValue[0] = uSDKErrorConst.ERR_USDK_TIMEOUT;

                    // The timeout here is already positive, so the asynchronous overload passes it
                    // through instead of its default of 15.
                    execOperation(pOperationName, CollectionUtil.convertList(pAttrs, transfer), timeout, new IuSDKCallback() {
                        @Override
                        public void onCallback(uSDKErrorConst usdkec1) {

                            // The result is passed through uSDKErrorConst.getErrorConstById, so
                            // the id returned to the caller matches the one the callback received.
                            mTmpValue[0] = uSDKErrorConst.getErrorConstById(usdkec1.getErrorId());

                            synchronized (mMutex) {

                                mMutex.notifyAll();
                            }
                        }
                    });

                    try {
                        synchronized (mMutex) {
                            mMutex.wait(timeout * 1000L);//回调未到来,线程阻塞住.
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ret = mTmpValue[0];
                }
            }
        } else {
            Logger.error("maindevice and subdevice not support exec!");
            ret = uSDKErrorConst.ERR_USDK_NOT_SUPPORT;
        }

        return ret;
    }

    /**
     * Returns a fresh copy of the current net type's map values, in no defined order, or null
     * while net type is unset.
     */
    public ArrayList<uSDKDevice> getSubDeviceList() {
        ConcurrentHashMap<String, uSDKDevice> tmp = getSubDevMap();
        if (tmp == null) {
            Logger.info("getSubDeviceList return null");
            return null;
        }

        return new ArrayList<>(tmp.values());
    }

    private void refreshSubDeviceMap(ControlDevice info, ConcurrentHashMap<String, uSDKDevice> map) {
        // Sub-devices are read only from a transport that reports isConnectable(). Keys missing
        // from the new list keep their existing entries.
        if (info != null && info.isConnectable()) {
            ArrayList<ControlDevice> list = info.getSubDevices();
            if (list != null) {
                for (ControlDevice item : list) {
                    String key = item.getSubDeviceKey();
                    if (key != null) {
                        uSDKDevice find = map.get(key);
                        // An existing entry gets the new transport object through
                        // pushControlDevice. A new key creates a sub-device with this device as
                        // its main device.
                        if (find != null) {
                            find.pushControlDevice(item);
                        } else {
                            find = new uSDKDevice(this, item);
                            map.put(key, find);
                        }
                    }
                }
            }
        }
    }

    /**
     * All three maps are refreshed whatever the active net type, so a later switch of transport
     * finds its map already filled.
     */
    private void refreshSubDeviceMap() {
        refreshSubDeviceMap(mCloudDevice, mSubDevMapCloud);
        refreshSubDeviceMap(mLocalDevice, mSubDevMapLocal);
        refreshSubDeviceMap(mNoumenonDevice, mSubDevMapNoumenon);
    }

    public String getSubDeviceKey() {
        return mControlDevice.getSubDeviceKey();
    }

    /**
     * Only main devices look up sub-devices, in the map of the current net type.
     */
    public uSDKDevice getSubDeviceByKey(String key) {
        if (!isMainDevice()) {
            Logger.info("call getSubDeviceByKey with a device not main");
            return null;
        }

        ConcurrentHashMap<String, uSDKDevice> subDevMap = getSubDevMap();
        if (subDevMap == null || subDevMap.size() == 0) {
            return null;
        }

        return subDevMap.get(key);
    }

    /**
     * Returns -1 for a device that is not a sub-device. getSubId below follows the same rule.
     */
    public int getSubType() {
        if (!mControlDevice.isSubDevice()) {
            return -1;
        }

        return mControlDevice.getSubInfo().getSubType();
    }

    public int getSubId() {
        if (!mControlDevice.isSubDevice()) {
            return -1;
        }

        return mControlDevice.getSubInfo().getSubId();
    }

    /**
     * Both role checks return false with a warning when no control device exists, which is what
     * lets execDeviceOperation proceed.
     */
    public boolean isMainDevice() {
        boolean ret = false;
        if (mControlDevice == null) {
            Logger.warn("call isMainDevice with null mControlDevice");
        } else {
            ret = mControlDevice.isMainDevice();
        }
        return ret;
    }

    public boolean isSubDevice() {
        boolean ret = false;
        if (mControlDevice == null) {
            Logger.warn("call isSubDevice with null mControlDevice");
        } else {
            ret = mControlDevice.isSubDevice();
        }
        return ret;
    }

    //---------------------------------------------------------------------------------------------
    public void execOperation(String pOperationName, List<uSDKArgument> pArgs, ArrayList<uSDKSubDevInfo> pSubDevices, IuSDKCallback callback) {
        // Each shorter overload passes -1 as the timeout, and the last overload replaces any
        // negative value with 15. A timeout of 0 passes through unchanged.
        execOperation(pOperationName, pArgs, pSubDevices, -1, callback);
    }

    public void execOperation(String pOperationName, List<uSDKArgument> pArgs, IuSDKCallback callback) {
        execOperation(pOperationName, pArgs, -1, callback);
    }

    public void execOperation(String pOperationName, List<uSDKArgument> pArgs, int pTimeout, IuSDKCallback callback) {
        execOperation(pOperationName, pArgs, new ArrayList<uSDKSubDevInfo>(), pTimeout, callback);
    }

    /**
     * uSDKArgument is already a DeviceAttribute, so the conversion only changes the element type.
     * Results are mapped by error code rather than by name.
     */
    public void execOperation(String name, List<uSDKArgument> args, ArrayList<uSDKSubDevInfo> subDevices, int timeout, final IuSDKCallback callback) {
        Converter<uSDKArgument, DeviceAttribute> transfer = new Converter<uSDKArgument, DeviceAttribute>() {
            @Override
            public DeviceAttribute convert(uSDKArgument value) {
                return value;
            }
        };

        ResultCallback f = new ResultCallback() {
            @Override
            public void onResult(ErrorConst pRetCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.getErrorConstById(pRetCode.getCode()));
                }
            }
        };

        mControlDevice.execOperation(name,
                CollectionUtil.convertList(args, transfer),
                getSubDevs(subDevices),
                timeout < 0 ? 15 : timeout,
                f);
    }

    //---------------------------------------------------------------------------------------------
    public void readAttribute(String pAttrName, final IuSDKReadAttributeCallback callback) {
        // Read and write results are mapped by enum name, so ErrorConst and uSDKErrorConst must
        // share constant names. A name missing in uSDKErrorConst makes valueOf throw
        // IllegalArgumentException inside the callback.
        mControlDevice.readAttribute(pAttrName, new ReadAttributeCallback() {
            @Override
            public void onAttributeRead(ErrorConst pErrId, String pAttrValue) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.valueOf(pErrId.name()), pAttrValue);
                }
            }
        });
    }

    public void readAttribute(String pAttrName, int pTimeout, final IuSDKReadAttributeCallback callback) {
        mControlDevice.readAttribute(pAttrName, pTimeout, new ReadAttributeCallback() {
            @Override
            public void onAttributeRead(ErrorConst pErrId, String pAttrValue) {
                if (callback != null) {
                    callback.onAttributeRead(uSDKErrorConst.valueOf(pErrId.name()), pAttrValue);
                }
            }
        });
    }

    public void writeAttribute(String pAttrName, String pAttrValue, final IuSDKCallback callback) {
        mControlDevice.writeAttribute(pAttrName, pAttrValue, new ResultCallback() {
            @Override
            public void onResult(ErrorConst pErrId) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pErrId.name()));
                }
            }
        });
    }

    /**
     * This sub-device overload fixes the timeout at 15 seconds. The next two overloads take it
     * from the caller.
     */
    public void writeAttribute(String pAttrName, String pAttrValue, ArrayList<uSDKSubDevInfo> pSubDevices, final IuSDKCallback callback) {
        mControlDevice.writeAttribute(pAttrName, pAttrValue, getSubDevs(pSubDevices), 15, new ResultCallback() {
            @Override
            public void onResult(ErrorConst pErrId) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pErrId.name()));
                }
            }
        });
    }

    public void writeAttribute(String pAttrName, String pAttrValue, int pTimeout, final IuSDKCallback callback) {
        mControlDevice.writeAttribute(pAttrName, pAttrValue, pTimeout, new ResultCallback() {
            @Override
            public void onResult(ErrorConst pErrId) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pErrId.name()));
                }
            }
        });
    }

    public void writeAttribute(String pAttrName, String pAttrValue, ArrayList<uSDKSubDevInfo> pSubDevices, int pTimeout, final IuSDKCallback callback) {
        mControlDevice.writeAttribute(pAttrName, pAttrValue, getSubDevs(pSubDevices), pTimeout, new ResultCallback() {
            @Override
            public void onResult(ErrorConst pErrId) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pErrId.name()));
                }
            }
        });
    }

    /**
     * Copies only type and ids into each SubDev.
     */
    private ArrayList<SubDev> getSubDevs(ArrayList<uSDKSubDevInfo> pSubDevices) {
        ArrayList<SubDev> subDevs;
        try {
            subDevs = CollectionUtil.convertList(pSubDevices, new Converter<uSDKSubDevInfo, SubDev>() {
                @Override
                public SubDev convert(uSDKSubDevInfo value) {
                    SubDev dev = new SubDev();

                    dev.setType(value.getType());
                    dev.setIds(value.getIds());

                    return dev;
                }
            });
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException from the conversion yields null. It is logged at info
            // level when the input itself was null, and a stack trace is printed otherwise.
            subDevs = null;

            if (pSubDevices == null) {
                Logger.info("transform uSDKSubDevInfo to SubDev with null subDevInfos");
            }
            else {
                e.printStackTrace();
            }
        }

        return subDevs;
    }

    /**
     * Sub-devices never change their care flag, so theirs keeps its initial false.
     */
    private void setCare(boolean pCare) {
        if (!isSubDevice()) {
            mIsCare.set(pCare);
        }
    }

    //---------------------------------------------------------------------------------------------
    //Connection
    //---------------------------------------------------------------------------------------------
    public void connect(final IuSDKCallback callback) {
        // Flags are set before connecting, because connectControlDevice and refreshConnection both
        // read them.
        mNeedProperty.set(false);
        mOnlyLocal.set(false);
        setCare(true);

        connectControlDevice(new ResultCallback() {
            @Override
            public void onResult(ErrorConst pRetCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pRetCode.name()));
                }
            }
        });
        // After the active device's connect is started, the other slots are brought in line with
        // the care flag set above.
        refreshConnection();
    }

    /**
     * Same as connect, but sets mNeedProperty first, which makes READY the highest status and
     * requests properties on every connect.
     */
    public void connectNeedProperties(final IuSDKCallback callback) {
        mNeedProperty.set(true);
        mOnlyLocal.set(false);
        setCare(true);

        connectControlDevice(new ResultCallback() {
            @Override
            public void onResult(ErrorConst pRetCode) {
                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pRetCode.name()));
                }
            }
        });
        refreshConnection();
    }

    /**
     * Clears care first, so the refreshConnection at the end disconnects every connected slot
     * regardless of the handler's list.
     */
    public void disconnect(final IuSDKCallback callback) {
        mNeedProperty.set(false);
        mOnlyLocal.set(false);
        setCare(false);

        // Only on success does the care mapping turn OFFLINE into UNCONNECT and election run. With
        // no care and no candidate, election can destroy the whole device.
        mControlDevice.disconnect(new ResultCallback() {
            @Override
            public void onResult(ErrorConst pRetCode) {
                switch (pRetCode){
                    case RET_USDK_OK:
                        refreshStatus();
                        electControlDevice();
                        break;

                    default:
                        break;
                }

                if (callback != null) {
                    callback.onCallback(uSDKErrorConst.valueOf(pRetCode.name()));
                }
            }
        });
        // With care now false, checkDelLocal drops the local slot once search no longer reports
        // the device.
        checkDelLocal();
        refreshConnection();
    }

    public uSDKDeviceTypeConst getType() {
        return uSDKDeviceTypeConst.getInstance(mControlDevice.getDeviceType().name());
    }

    public uSDKDeviceStatusConst getStatus() {
        // Reflects the last reported status, not a fresh read from the active transport.
        return uSDKDeviceStatusConst.getInstance(mDeviceStatus.name());
    }

    public static uSDKDevice newRemoteDeviceInstance(String pDevId, String pDevTypeName, uSDKDeviceStatusConst pStatus, String pDevExtId, String pDevProductId) {
        // The online flag of the given status becomes the third argument of the private
        // constructor.
        return new uSDKDevice(pDevId, pDevTypeName, pStatus.isOnline());
    }

    /**
     * The type identifier is the uplus id.
     */
    public String getTypeIdentifier() {
        return getUplusId();
    }

    public int getMiddleType() {
        return mControlDevice.getMiddleType();
    }

    public String getSpecialId() {
        return mControlDevice.getSpecialId();
    }

    public String getSmartLinkSoftwareVersion() {
        String ret = mBaseInfoMap.get("smartLinkSoftwareVersion");

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    public String getSmartLinkHardwareVersion() {
        String ret = mBaseInfoMap.get("smartLinkHardwareVersion");

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    public String getSmartLinkDevfileVersion() {
        String ret = mBaseInfoMap.get("smartLinkDevfileVersion");
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    public String getEProtocolVer() {
        String ret = mBaseInfoMap.get("eProtocolVersion");

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Unlike most failures here, a missing local slot calls the callback synchronously with
     * ERR_USDK_DEVICE_NOT_LOCAL.
     */
    public void setDeviceGatewayAndPort(String pGateWay, int pNewPort, final IuSDKCallback callback) {
        if (mLocalDevice == null) {
            if (callback != null) {
                callback.onCallback(uSDKErrorConst.ERR_USDK_DEVICE_NOT_LOCAL);
            }
        } else {
            mLocalDevice.setGatewayAndPort(pGateWay, pNewPort, new ResultCallback() {

                @Override
                public void onResult(ErrorConst pRetCode) {
                    if (callback != null) {
                        callback.onCallback(uSDKErrorConst.valueOf(pRetCode.name()));
                    }
                }
            });
        }
    }

    /**
     * Bind info comes from one of three places: a temporary local device for noumenon devices, the
     * local slot or the active device, or the bind-info fields when no control device exists.
     */
    public void getDeviceBindInfo(String pToken, final IuSDKGetDeviceBindInfoCallback callback) {
        BindInfoCallback f = new BindInfoCallback() {

            @Override
            public void onBindInfo(ErrorConst pRetCode, String pRetData) {
                if (callback != null) {
                    callback.onDeviceBindInfoGet(uSDKErrorConst.valueOf(pRetCode.name()), pRetData);
                }
            }
        };

        if (getNetType() == uSDKDeviceNetTypeConst.NET_NOUMENON) {
            SearchDeviceInfo info = SearchDeviceCache.getInstance().getDeviceInfo(getDeviceId());
            Logger.debug("NOUMENON device <%s> getDeviceBindInfo search info %s", getDeviceId(), info);

            if (info != null) {
                // The temporary device is built from the search cache entry and the given token,
                // and destroyed in its own callback after the result is delivered.
                final LocalControlDevice tmp = new LocalControlDevice(uSDKManager.getSingleInstance().getContext(), getDeviceId(), getUplusId(), info.getIp(), info.getPort(), pToken, info.getProtocolType());

                tmp.setSecurityVersion(info.getSecurityVersion());
                tmp.setBusy(info.isBusy());
                tmp.setReadyToBind(info.isReadyToBind());

                tmp.getDeviceBindInfo(pToken, new BindInfoCallback() {

                    @Override
                    public void onBindInfo(ErrorConst pRetCode, String pRetData) {
                        if (callback != null) {
                            callback.onDeviceBindInfoGet(uSDKErrorConst.valueOf(pRetCode.name()), pRetData);
                        }

                        if (tmp != null) {
                            tmp.destroy();
                        }
                    }
                });
            } else {
                // A device absent from the search cache gets ERR_UNKNOWN and null data, posted to
                // the executor.
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDeviceBindInfoGet(uSDKErrorConst.ERR_UNKNOWN, null);
                        }
                    }
                });
            }
        } else {
            if (mLocalDevice != null) {
                mLocalDevice.getDeviceBindInfo(pToken, f);
            } else if (mControlDevice == null)
            {
                // only the bind-info device id, ip and port are known here
                LocalControlDeviceGetBindInfoThread.getInstance().setContext(uSDKManager.getSingleInstance().getContext());
                // Used by instances from the (id, ip, port) constructor, whose net type is null
                // and whose slots and control device are empty, so execution reaches this branch.
                LocalControlDeviceGetBindInfoThread.getInstance().getDeviceBindInfo(mBindInfoDeviceId, mBindInfoIp, mBindInfoPort, pToken, 0, null, true, f);
            } else {
                mControlDevice.getDeviceBindInfo(pToken, f);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    //Object Config
    //---------------------------------------------------------------------------------------------
    public uSDKDevice(String pDevId, String pIP, int pPort) {
        // Sets only the bind-info fields. Flags, maps, listeners and control devices stay null, so
        // this instance supports getDeviceBindInfo through the bind-info branch.
        mBindInfoDeviceId = pDevId;
        mBindInfoIp = pIP;
        mBindInfoPort = pPort;
    }

    /**
     * These three setters act only on the local slot. doMergeCase uses them for token, protocol
     * type and busy changes.
     */
    protected void setToken(String token) {
        if (mLocalDevice != null) {
            mLocalDevice.setToken(token);
        }
    }

    protected void setDevProtocolType(ProtocolType type) {
        if (mLocalDevice != null) {
            mLocalDevice.setDevProtocolType(type);
        }
    }

    protected void setBusy(boolean busy) {
        if (mLocalDevice != null) {
            mLocalDevice.setBusy(busy);
        }
    }

    /**
     * A holder for one transport's configuration. uplusId is compared for every transport,
     * securityVersion also builds noumenon devices, and the other fields matter only for local
     * devices.
     */
    public static class DeviceConfig {
        public String uplusId;
        public String ip;
        public int port;
        public String token;
        public ProtocolType protocolType;
        public int securityVersion;
        public boolean readyToBind;
        public boolean busy;
    }

    //---------------------------------------------------------------------------------------------
    //Overwrite
    //---------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        // Reads the active device's fields, so it needs a control device.
        String subDeviceKey = getSubDeviceKey();
        String stringKey = TextUtils.isEmpty(subDeviceKey) ? "" : ",SubDeviceKey = " + subDeviceKey;

        return "uSDKDevice{" +
                "," +
                "DevId = " +
                mControlDevice.getDeviceId() +
                ",NetType = " +
                getNetType() +
                ",UplusId = " +
                mControlDevice.getUplusId() +
                ",DeviceStatus = " +
                mControlDevice.getStatus() +
                stringKey +
                '}';
    }

    /**
     * Destroys only the active transport, then reports the device id to the deletion listener if
     * one is set.
     */
    protected void destroy() {
        mControlDevice.destroy();
        if (mDeviceDelListener != null) {
            mDeviceDelListener.onDeviceDel(getDeviceId());
        }
    }

    protected void setDeviceDelListener(DeviceDelListener listener) {
        mDeviceDelListener = listener;
    }

    public uSDKDevice getMainDevice() {
        return mMainDevice;
    }

    public void setProtocolType(ProtocolType pType) {
        if (pType == null) {
            Logger.error("setProtocolType<%s> with a null protocol type", getDeviceId());
            return;
        }

        mProtocolType = pType;
        // Forces re-election so the handler sees the new protocol type through getProtocolType.
        electControlDevice();
    }

    public ProtocolType getProtocolType() {
        return mProtocolType;
    }

    protected boolean getOnlyLocal() {
        return mOnlyLocal.get();
    }

    private void notifyDel() {
        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);
        DeviceEventDispatcher.getInstance().notifyDevicesRemove(list);
    }

    private void notifyBaseInfoChange() {
        ArrayList<uSDKDevice> list = new ArrayList<>(1);
        list.add(this);
        DeviceEventDispatcher.getInstance().notifyDeviceBaseInfoChange(list);
    }

    private void notifyStatusChange(DeviceStatus status, int ErrorId) {
        // A null status or a repeat of the last reported one is dropped. mDeviceStatus is updated
        // before dispatch, so a listener that reads getStatus sees the new value.
        if (status == null || mDeviceStatus == status) {
            return;
        }

        this.mDeviceStatus = status;

        DeviceEventDispatcher.getInstance().notifyDeviceOnlineStatusChange(this, uSDKDeviceStatusConst.getInstance(status.name()), ErrorId);
    }

    private void notifyAlarmChange(List<Alarm> alarms) {
        ArrayList<uSDKDeviceAlarm> list = CollectionUtil.convertList(alarms, new Converter<Alarm, uSDKDeviceAlarm>() {

            @Override
            public uSDKDeviceAlarm convert(Alarm pValue) {
                return new uSDKDeviceAlarm(pValue);
            }
        });
        // Always dispatches, even for an empty list, unlike attributes, which are sent only when
        // something changed.
        DeviceEventDispatcher.getInstance().notifyDeviceAlarm(this, list);
    }

    private boolean notifyAttributeChange(HashMap<String, Attribute> attrs) {
        boolean ret = false;

        HashMap<String, Attribute> attrMap = new HashMap<>();

        // attrs must be non-null. Only new or changed entries are sent: with a cache of {A=1, B=2}
        // and input {A=1, B=3, C=4}, B=3 and C=4 are dispatched.
        if (mergeInAttrMap(new ArrayList<>(attrs.values()), attrMap)) {
            HashMap<String, uSDKDeviceAttribute> tmp = CollectionUtil.convertMap(attrMap, new Converter<Attribute, uSDKDeviceAttribute>() {
                @Override
                public uSDKDeviceAttribute convert(Attribute value) {
                    return new uSDKDeviceAttribute(value);
                }
            });

            DeviceEventDispatcher.getInstance().notifyDeviceAttributeChange(this, new ArrayList<uSDKDeviceAttribute>(tmp.values()));

            ret = true;
        }

        return ret;

    }

    private ConcurrentHashMap<String, uSDKDevice> mSubDevMapLocal;
    private ConcurrentHashMap<String, uSDKDevice> mSubDevMapCloud;
    private ConcurrentHashMap<String, uSDKDevice> mSubDevMapNoumenon;
    /**
     * The attribute cache shared by READY, OFFLINE, getAttributeMap and notifyAttributeChange. It
     * is cleared only when the active device reports OFFLINE.
     */
    private ConcurrentHashMap<String, Attribute> mAttrMap;

    /**
     * Copies are stored in both maps, so the caller's Attribute objects are never kept. Null
     * attributes and null names are skipped, and cached names missing from the input stay cached.
     */
    private boolean mergeInAttrMap(List<Attribute> newAttrs, HashMap<String, Attribute> changedAttrs) {
        boolean bChanged = false;

        if (newAttrs != null && changedAttrs != null) {
            for (Attribute attr : newAttrs) {
                if (attr != null) {
                    String name = attr.getName();
                    if (name != null) {
                        Attribute findedAttr = mAttrMap.get(name);
                        if (findedAttr == null) {
                            mAttrMap.put(name, new Attribute(attr.getName(), attr.getValue()));
                            changedAttrs.put(name, new Attribute(attr.getName(), attr.getValue()));
                        } else if (!findedAttr.getValue().equals(attr.getValue())) {
                            // The cached object is updated in place. The changed map gets a fresh
                            // copy, so listeners cannot change the cache.
                            findedAttr.setValue(attr.getValue());
                            changedAttrs.put(name, new Attribute(attr.getName(), attr.getValue()));
                        }
                    }
                }
            }

            bChanged = !changedAttrs.isEmpty();
        }

        return bChanged;
    }

    //---------------------------------------------------------------------------------------------
    //Actual Control Get
    //---------------------------------------------------------------------------------------------
    protected DeviceStatus getHighestStatus() {
        // The status at which the active device counts as fully connected: READY when properties
        // were requested, otherwise CONNECTED.
        return mNeedProperty.get() ? DeviceStatus.STATUS_READY : DeviceStatus.STATUS_CONNECTED;
    }

    protected void lostUser() {
        // Acts only while caring and only for a local slot with a non-zero security version.
        if ((mLocalDevice != null) && mIsCare.get() && (mLocalDevice.getSecurityVersion() != 0)) {
            mLocalDevice.disconnect(new ResultCallback() {

                @Override
                public void onResult(ErrorConst pRetCode) {
                    // The local slot may have been cleared while the disconnect was pending. Only
                    // if it is still set does refreshConnection let the handler reconnect.
                    if (mLocalDevice != null) {
                        Logger.debug("Device<%s>lostUser so self disconnect control device ret = " + pRetCode, getDeviceId());
                        refreshConnection();
                    }
                }
            });
        }

    }

}
