package com.branoro.msmartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import devicehost.PluginHost;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start as the DCloud runtime gives it: MediaDoorLockPlugin's init. The SDK is one per
 * process, so the push test runs after the start test and uses the SDK it started.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MSmartSdkStartTest {

    @Test
    public void a_pluginInitStartsTheSdk() throws Exception {
        devicehost.Device device = new devicehost.Device();
        try {
            MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
            fail("managers before init");
        } catch (IllegalStateException expected) {
            assertEquals("MSmartSDk was not initialized", expected.getMessage());
        }

        PluginHost host = new PluginHost(device.app, () -> null);
        host.feature("MediaDoorLockPlugin");

        assertTrue(MSmartSDK.getInstance().getSDKManager("USER_MANAGER") instanceof MSmartUserManager);
        assertTrue(MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME) instanceof MSmartUserDeviceManager);
        try {
            MSmartSDK.getInstance().getSDKManager(MSmartSDK.FAMILY_MANAGER_NAME);
            fail("no family manager in this build");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(device.app.getDatabasePath("MSMART_SDK3").exists());
        assertNotNull(com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance().getWifiMonitor());
        assertTrue(com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled());
        assertNotNull(com.branoro.msmartsdk.b2blibs.common.network.NetworkMonitor.getInstance().getWifiMonitor());

        // GatewayVM started the push manager: the scan port event reaches MSmartSDK
        Bundle port = new Bundle();
        port.putInt("port", 40123);
        MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4106, "udp port", port));
        assertEquals(40123, MSmartSDK.getInstance().getPort());
    }

    @Test
    public void b_pushMessagesUpdateTheDatabaseAndRaiseEvents() throws Exception {
        final List<MSmartEvent> events = new ArrayList<>();
        MSmartEventListener listener = new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                events.add(event);
            }
        };
        MSmartSDK.getInstance().registerSDKEvent(listener);
        SDKContext.getInstance().setUserID("1001");
        Device device = new Device("SN0001", "77", "Hall AC", "vendor_ac_0001", "ac", "0", "1");
        DBManager.getInstance().getDeviceDao().add(device);
        try {
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/on;1001;{\\\"applianceId\\\":\\\"77\\\"};0\"}");
            assertEquals(1, events.size());
            assertEquals(0x6004, events.get(0).getEventCode());
            assertEquals("77", events.get(0).getExtraData().getString("deviceID"));
            assertEquals("Hall AC", events.get(0).getExtraData().getString("deviceName"));
            assertTrue(DBManager.getInstance().getDeviceDao().queryByDeviceID("77").isWanOnline());

            // addressed to another user, too few fields, unknown type: nothing happens
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/off;9999;{\\\"applianceId\\\":\\\"77\\\"};0\"}");
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/off;1001;{\\\"applianceId\\\":\\\"77\\\"}\"}");
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/unknown;1001;{};0\"}");
            assertEquals(1, events.size());
            assertTrue(DBManager.getInstance().getDeviceDao().queryByDeviceID("77").isWanOnline());

            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/owner/delete;1001;{\\\"applianceId\\\":\\\"77\\\",\\\"sn\\\":\\\"SN0001\\\"};0\"}");
            assertEquals(2, events.size());
            assertEquals(0x6021, events.get(1).getEventCode());
            assertEquals("SN0001", events.get(1).getExtraData().getString("sn"));
            assertNull(DBManager.getInstance().getDeviceDao().queryByDeviceID("77"));
        } finally {
            MSmartSDK.getInstance().removeSDKEvent(listener);
        }
    }
}
