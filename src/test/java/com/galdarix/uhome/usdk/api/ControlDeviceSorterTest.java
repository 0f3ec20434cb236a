/*
 * Checks how ControlDeviceSorter ranks the control devices behind one uSDKDevice, and which of
 * them needConnect keeps. A local device and a cloud device are built for the same ID and type on
 * the Robolectric application, and one sorter is asked three times. The cloud device's status is
 * raised to connected between the first ranking and the second, so the same pair is ranked once
 * before and once after that change.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galdarix.uhome.base.model.ProtocolType;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudControlUser;
import com.galdarix.uhome.control.local.api.LocalControlDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Which transport drives a device (the first of the ranking) and which stay connected. */
@RunWith(RobolectricTestRunner.class)
public class ControlDeviceSorterTest {
    private static final String ID = "0007A8B1C2D3";
    private static final String TYPE = "00200819000000a100000000000000c1";

    @Test
    public void statusRanksFirstAndTheLanWinsATie() {
        Application app = RuntimeEnvironment.getApplication();
        LocalControlDevice local = new LocalControlDevice(app, ID, TYPE, "127.0.77.3", 9, null, ProtocolType.DEV_PROT_STD);
        CloudControlDevice cloud = CloudControlUser.create(app, "token", "localhost", 9).createDevice(ID, TYPE);
        uSDKDevice device = new uSDKDevice(local);
        ControlDeviceSorter sorter = new ControlDeviceSorter();

        // Before any status update the local device leads, even though the list gives the cloud
        // device first.
        assertSame(local, sorter.sortByPriority(device, list(cloud, local)).get(0));
        cloud.updateStatus(DeviceStatus.STATUS_CONNECTED, 0);
        // With the cloud device now connected it leads, although the list gives the local device
        // first.
        assertSame(cloud, sorter.sortByPriority(device, list(local, cloud)).get(0));
        // Given the cloud device as the elected one, needConnect returns a list holding only that
        // device, so the local device is not among those it keeps.
        assertEquals(list(cloud), sorter.needConnect(device, list(local, cloud), cloud));
    }

    /**
     * Copies the varargs into a new ArrayList, so the result is a resizable list of its own rather
     * than the fixed-size view that Arrays.asList gives; assertEquals then compares it element by
     * element.
     */
    private static ArrayList<ControlDevice> list(ControlDevice... devices) {
        return new ArrayList<>(Arrays.asList(devices));
    }
}
