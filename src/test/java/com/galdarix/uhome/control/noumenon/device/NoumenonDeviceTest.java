/*
 * Exercises NoumenonDevice against a NoumenonKernel on loopback. Each test starts a new kernel,
 * attaches a heater with two attributes and two sub-devices under a fresh id, and creates a device
 * for that id. The helpers result and read turn the callback calls into blocking ones by waiting
 * up to 10 s on a one-slot queue. waitFor polls for state that arrives later, such as status or
 * cached attributes. The kernel's own records confirm each effect, and reads, writes and
 * sub-devices all need a prior connect.
 */
package com.galdarix.uhome.control.noumenon.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;

import devicehost.NoumenonKernel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A NoumenonDevice as a caller drives it (a ControlDevice through NoumenonControlService and
 * NativeService), with a noumenon kernel stand-in on loopback holding a heater and its two sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class NoumenonDeviceTest {
    /**
     * Only ever counted up and shared by all instances, so heater ids run HEATER1, HEATER2 and so
     * on, and no two tests in one JVM reuse an id.
     */
    private static int devices;

    private NoumenonKernel kernel;
    private NoumenonKernel.Device heater;
    private NoumenonDevice device;
    private String id;

    @Before
    public void setUp() throws Exception {
        kernel = new NoumenonKernel().start();
        id = "HEATER" + (++devices);
        // Sub-devices are addressed by their two numbers as "1-1" and "1-2"; the main device's
        // attributes use the empty address.
        heater = kernel.attach(id).attribute("temperature", "21").attribute("mode", "off")
                .subDevice(1, 1, "switch", "on").subDevice(1, 2, "switch", "off");
        device = new NoumenonDevice(id, "0123456789abcdef0123456789abcdef", 0);
    }

    @After
    public void tearDown() {
        kernel.stop();
    }

    @Test
    public void connectConnectsThroughTheKernel() throws Exception {
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> device.connect(false, cb)));
        assertTrue(heater.connected());
        waitFor(() -> device.getStatus() == DeviceStatus.STATUS_READY);
        // The connect callback reports only the result; status and the map from getAttributes fill
        // in afterwards, so both are polled.
        waitFor(() -> "21".equals(value(device, "temperature")));
    }

    @Test
    public void readAttributeAnswersTheKernelsValue() throws Exception {
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED, read(device, "temperature")[0]);
        connect();
        Object[] read = read(device, "temperature");
        assertEquals(ErrorConst.RET_USDK_OK, read[0]);
        assertEquals("21", read[1]);
        read = read(device, "humidity");
        // An attribute the heater lacks is answered as an invalid command with a null value.
        assertEquals(ErrorConst.RET_USDK_INVALID_COMMAND, read[0]);
        assertEquals(null, read[1]);
    }

    @Test
    public void writeAttributeSetsTheValue() throws Exception {
        connect();
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> device.writeAttribute("temperature", "25", cb)));
        assertEquals("25", heater.value("", "temperature"));
        // The read already returns 25, but the map from getAttributes updates separately, so it is
        // polled.
        assertEquals("25", read(device, "temperature")[1]);
        waitFor(() -> "25".equals(value(device, "temperature")));
        assertEquals(ErrorConst.RET_USDK_INVALID_COMMAND, result(cb -> device.writeAttribute("humidity", "40", cb)));
    }

    @Test
    public void execOperationRunsTheOperationWithItsArguments() throws Exception {
        connect();
        // The kernel records the operation name and applies each argument as an attribute of the
        // main device.
        ArrayList<DeviceAttribute> args = new ArrayList<>(Arrays.asList(new DeviceAttribute("mode", "heat"), new DeviceAttribute("temperature", "23")));
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> device.execOperation("startHeating", args, cb)));
        assertEquals(Arrays.asList("startHeating"), heater.operations());
        assertEquals("heat", heater.value("", "mode"));
        assertEquals("23", heater.value("", "temperature"));
    }

    @Test
    public void getDeviceBindInfoIsNotSupported() throws Exception {
        BlockingQueue<Object[]> answer = new ArrayBlockingQueue<>(1);
        // getDeviceBindInfo answers through its own two-argument callback, so result cannot wrap
        // it.
        device.getDeviceBindInfo("qr", (error, info) -> answer.offer(new Object[]{error, info}));
        Object[] result = answer.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        assertEquals(ErrorConst.ERR_USDK_NOT_SUPPORT, result[0]);
    }

    @Test
    public void subDevicesAreListedAfterConnectAndReadThroughTheirAddress() throws Exception {
        connect();
        // Sub-devices appear some time after connect; the second one in the list has key "1-2".
        waitFor(() -> device.getSubDevices().size() == 2);
        List<ControlDevice> subs = device.getSubDevices();
        NoumenonDevice second = (NoumenonDevice) subs.get(1);
        assertTrue(second.isSubDevice());
        assertEquals("1-2", second.getSubDeviceKey());
        assertTrue(device.isMainDevice());
        assertEquals("off", read(second, "switch")[1]);
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> second.writeAttribute("switch", "on", cb)));
        assertEquals("on", heater.value("1-2", "switch"));
    }

    @Test
    public void aSubDeviceAnswersConnectAndItsDestroyLeavesTheParentConnected() throws Exception {
        connect();
        waitFor(() -> device.getSubDevices().size() == 2);
        NoumenonDevice first = (NoumenonDevice) device.getSubDevices().get(0);
        // A sub-device refuses connect with not-supported, and destroying it leaves the parent's
        // reads and kernel connection working.
        assertEquals(ErrorConst.ERR_USDK_NOT_SUPPORT, result(cb -> first.connect(false, cb)));
        first.destroy();
        assertEquals("21", read(device, "temperature")[1]);
        assertTrue(heater.connected());
    }

    @Test
    public void disconnectDisconnectsAndLaterReadsFail() throws Exception {
        connect();
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> device.disconnect(cb)));
        assertFalse(heater.connected());
        waitFor(() -> device.getStatus() == DeviceStatus.STATUS_UNCONNECT);
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED, read(device, "temperature")[0]);
    }

    @Test
    public void unknownDevicesFailWithTheSdksCodes() throws Exception {
        // An id the kernel never attached fails to connect. After destroy, reads are expected to
        // answer invalid-param, possibly not at once; an exception from read counts as not yet.
        NoumenonDevice unknown = new NoumenonDevice("NOT-ATTACHED", "0123456789abcdef0123456789abcdef", 0);
        assertEquals(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT, result(cb -> unknown.connect(false, cb)));
        unknown.destroy();
        waitFor(() -> {
            try {
                return read(unknown, "temperature")[0] == ErrorConst.ERR_USDK_INVALID_PARAM;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void connect() throws Exception {
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> device.connect(false, cb)));
    }

    private static String value(ControlDevice d, String name) {
        return d.getAttributes().containsKey(name) ? d.getAttributes().get(name).getValue() : null;
    }

    /**
     * The callback's error and value go into indexes 0 and 1 of an array; if no answer comes
     * within 10 s the test fails with "no answer".
     */
    private static Object[] read(NoumenonDevice d, String name) throws Exception {
        BlockingQueue<Object[]> answer = new ArrayBlockingQueue<>(1);
        d.readAttribute(name, 5, (error, value) -> answer.offer(new Object[]{error, value}));
        Object[] result = answer.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    /**
     * A call that takes a ResultCallback, so result can wrap connect, writeAttribute,
     * execOperation and disconnect alike.
     */
    private interface Call {
        void run(com.galdarix.uhome.base.api.ResultCallback callback);
    }

    private static ErrorConst result(Call call) throws Exception {
        BlockingQueue<ErrorConst> answer = new ArrayBlockingQueue<>(1);
        // answer::offer serves as the ResultCallback; the queue holds one answer, so only the
        // first is returned and any later one is dropped.
        call.run(answer::offer);
        ErrorConst r = answer.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    /**
     * Polls every 20 ms for up to 10 s. Unlike the SmartDeviceService helper it never runs the
     * main looper, so the conditions it waits on must change without it.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
