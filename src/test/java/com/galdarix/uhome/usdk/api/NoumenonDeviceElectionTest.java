/*
 * Drives one smart device end to end, starting a SmartGateway and a NoumenonKernel, initialising
 * SmartDeviceManager and adding a SmartClient session whose SmartApi is a Thermostat over a map. A
 * device entry is then added, and the uSDKDevice that uSDKDeviceManager holds for it is connected,
 * read and written, with each result checked against the map the callback owns. A slow answer to
 * the value "26" checks that the synchronous operation gives up within the wait its caller passes.
 * tearDown resets the singletons before stopping both servers, so nothing from this run stays in
 * them.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import devicehost.NoumenonKernel;
import devicehost.SmartGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A device that a smart session adds shows in uSDKDeviceManager as a uSDKDevice whose elected
 * control device is a NoumenonDevice: connect, read and write go through the noumenon kernel and the
 * gateway to the session, whose SmartApi answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NoumenonDeviceElectionTest {
    private SmartGateway gateway;
    private NoumenonKernel kernel;

    @Before
    public void setUp() throws Exception {
        // start() hands back a SmartGateway, which is kept for url(), reach() and stop().
        gateway = new SmartGateway().start();
        kernel = new NoumenonKernel().start();
    }

    @After
    public void tearDown() throws Exception {
        // The manager singletons outlive the test, so their state is reset here, and the servers
        // stop last, after the SDK calls that run while they are still up.
        uSDKDeviceManager.getSingleInstance().clearDeviceMap();
        call(cb -> SmartDeviceManager.getInstance().logout(cb));
        call(cb -> SmartDeviceManager.getInstance().destroy(cb));
        kernel.stop();
        gateway.stop();
    }

    @Test
    public void anAddedSmartDeviceIsDrivenThroughItsNoumenonDevice() throws Exception {
        SmartDeviceManager manager = SmartDeviceManager.getInstance();
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.init(RuntimeEnvironment.getApplication(), "MB-APP-0001", "app-key", "1.0", cb)));
        SmartClient client = new SmartClient("pk-heater", "HT0001", "token-1", gateway.url(), "user-1");
        Map<String, String> values = new HashMap<>(Collections.singletonMap("temperature", "21"));
        // The anonymous subclass keeps Thermostat's reads and writes and only delays one value.
        client.setSmartCallback(new SmartDeviceManagerTest.Thermostat(values) {
            @Override
            public BaseSmartRsp operate(String productKey, int sn, String attribute, String value) {
                // Only "26" is slowed: the earlier write of "25" must answer within call's 15 s
                // wait, while "26" must outlast the wait given to execDeviceOperation at the end.
                if ("26".equals(value)) {
                    // a late answer, for the synchronous form below
                    try {
                        // 2500 ms must outlast the wait passed to execDeviceOperation below, so
                        // that call reports a timeout before this answer comes.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        // Turns the interrupt into an unchecked exception, which this override can
                        // throw without a throws clause.
                        throw new IllegalStateException(e);
                    }
                }
                return super.operate(productKey, sn, attribute, value);
            }
        });
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.addSession(client, cb)));
        // The device ID is the manager's header followed by the device key HT0001, and the kernel
        // is given the gateway and that same header.
        String id = manager.getHeader() + "HT0001";
        kernel.reach(gateway, manager.getHeader());

        ArrayList<SmartDeviceEntry> entries = new ArrayList<>(Arrays.asList(new SmartDeviceEntry("HT0001", "0123456789abcdef0123456789abcdef")));
        // Adding the entry is what puts a device under that ID in uSDKDeviceManager, checked next
        // along with NET_NOUMENON as its net type.
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> client.addDevices(entries, cb)));
        uSDKDevice device = uSDKDeviceManager.getSingleInstance().getDevice(id);
        assertNotNull(device);
        assertEquals(uSDKDeviceNetTypeConst.NET_NOUMENON, device.getNetType());

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> device.connect(cb)));
        // The callback's RET_USDK_OK is not taken as readiness; the status is polled until
        // STATUS_READY, for up to 10 s, before any read.
        waitFor(() -> device.getStatus() == uSDKDeviceStatusConst.STATUS_READY);
        BlockingQueue<String> value = new ArrayBlockingQueue<>(1);
        // The read callback's error and value are joined into one string so a single poll checks
        // both, here RET_USDK_OK and the map's "21".
        device.readAttribute("temperature", (error, v) -> value.offer(error + " " + v));
        assertEquals("RET_USDK_OK 21", value.poll(10, TimeUnit.SECONDS));
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> device.writeAttribute("temperature", "25", cb)));
        // The write lands in the very map the Thermostat was given, so the test reads it back
        // directly.
        assertEquals("25", values.get("temperature"));

        // the synchronous form waits as long as its caller says, not a fixed 7 s
        uSDKDeviceAttribute late = new uSDKDeviceAttribute(new com.galdarix.uhome.control.base.model.Attribute("temperature", "26"));
        // errorConst must be ERR_USDK_TIMEOUT because the callback sleeps 2.5 s for "26".
        assertEquals(uSDKErrorConst.ERR_USDK_TIMEOUT, device.execDeviceOperation(Collections.singletonList(late), 1, -1).errorConst);
    }

    private interface Call {
        void run(com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback callback) throws Exception;
    }

    /**
     * Turns a callback API into a blocking one: the callback offers its result into a one-slot
     * queue and the test waits up to 15 s for it; a null poll means no callback came in time and
     * fails with "no answer", and a second answer would not fit in the full queue.
     */
    private static uSDKErrorConst call(Call call) throws Exception {
        BlockingQueue<uSDKErrorConst> result = new ArrayBlockingQueue<>(1);
        call.run(result::offer);
        uSDKErrorConst r = result.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    /**
     * Polls every 20 ms for up to 10 s and fails with "timed out" once the deadline passes with
     * the condition still false; the condition is checked first, so one that already holds returns
     * at once.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
