/*
 * Drives SmartDeviceService against a UgwServer on loopback. Tests start the service, host a lamp
 * device, and check what the server records for status reports, cloud reads and writes, and local
 * keys. Service results arrive on the main thread, so result and waitFor idle the main looper
 * while polling for up to 10 s. Server-side ids are the service's device id prefix followed by the
 * app's device id, and the prefix is read again after each start.
 */
package com.galdarix.uhome.smart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.api.ServiceState;
import com.galdarix.uhome.smart.entity.DeviceStatusEntry;
import com.galdarix.uhome.smart.entity.OpResponse;
import com.galdarix.uhome.smart.entity.ReadResponse;
import com.galdarix.uhome.smart.entity.SmartDevice;
import com.galdarix.uhome.smart.entity.WriteResponse;
import com.galdarix.uhome.smart.entity.listener.SmartDeviceListener;

import devicehost.UgwServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * SmartDeviceService hosting a device of the app on the uGW server (its stand-in on loopback):
 * start, add a device, report its status, answer the cloud's read, local keys, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceServiceTest {
    /**
     * Every instance of the test gets the service from getInstance, and tearDown stops it each
     * time.
     */
    private final SmartDeviceService service = SmartDeviceService.getInstance();
    private UgwServer ugw;
    private String prefix;

    @Before
    public void setUp() throws Exception {
        ugw = new UgwServer().start();
    }

    @After
    public void tearDown() throws Exception {
        // This stop runs even after a test has stopped the service, so stopping an unstarted
        // service must still call back, or result fails with "timed out".
        result(cb -> service.stopService(cb));
        ugw.stop();
    }

    @Test
    public void aHostedDeviceReportsItsStatusAndAnswersTheCloudsRead() throws Exception {
        // Adding before start is refused with ERR_USDK_UNSTARTED.
        assertEquals(ErrorConst.ERR_USDK_UNSTARTED, result(cb -> service.addDevice(lamp(), cb)));
        start();
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.addDevice(lamp(), cb)));
        // The server stores the device under prefix plus LAMP01, with the token given in the
        // SmartDevice.
        assertEquals("tk-lamp", ugw.devices().get(prefix + "LAMP01").getString("token"));
        assertEquals(1, service.getDevices().size());

        List<DeviceStatusEntry> status = Arrays.asList(new DeviceStatusEntry("power", "on"));
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.reportStatus("LAMP01", status, cb)));
        assertEquals("on", ugw.status(prefix + "LAMP01", "power"));

        JSONObject read = ugw.read(prefix + "LAMP01", "power");
        assertNotNull(read);
        // The lamp's onRead answers the cloud's read with the attribute name and "=on", which
        // gives "power=on" here.
        assertEquals("power=on", read.getString("value"));

        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.stopService(cb)));
        // Stopping empties the device list and sets STATE_UNSTART; after that, reports are refused
        // again.
        assertEquals(ServiceState.STATE_UNSTART, service.getState());
        assertTrue(service.getDevices().isEmpty());
        assertEquals(ErrorConst.ERR_USDK_UNSTARTED, result(cb -> service.reportStatus("LAMP01", status, cb)));
    }

    @Test
    public void aCloudWriteIsReportedAsTheDevicesStatus() throws Exception {
        start();
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.addDevice(lamp(), cb)));
        // The server's write reaches onWrite, which echoes the value; the service then reports it
        // as status, which arrives later and so is polled.
        ugw.write(prefix + "LAMP01", "power", "off");
        waitFor(() -> "off".equals(ugw.status(prefix + "LAMP01", "power")));
    }

    @Test
    public void localKeysComeFromTheServerForHostedDevicesOnly() throws Exception {
        start();
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.addDevice(lamp(), cb)));
        final Object[][] answer = new Object[1][];
        // The key returned must equal the one the server holds for the hosted id.
        service.getLocalKey("LAMP01", 60, 60, 5, (error, key) -> answer[0] = new Object[]{error, key});
        waitFor(() -> answer[0] != null);
        assertEquals(ErrorConst.RET_USDK_OK, answer[0][0]);
        assertEquals(ugw.localKey(prefix + "LAMP01"), answer[0][1]);

        answer[0] = null;
        // For a device never added, the answer is ERR_USDK_TIMEOUT, and it also comes later
        // through the callback.
        service.getLocalKey("NOTHOSTED", 60, 60, 5, (error, key) -> answer[0] = new Object[]{error, key});
        waitFor(() -> answer[0] != null);
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT, answer[0][0]);
    }

    private void start() throws Exception {
        assertEquals(ErrorConst.RET_USDK_OK, result(cb -> service.startService(RuntimeEnvironment.getApplication(), "PHONE01", "MB-APP-0001", "app-key", false, cb)));
        assertTrue(ugw.running());
        // getDevIdPrefix is read after each start, and the server-side ids used below are built
        // from it.
        prefix = service.getDevIdPrefix();
    }

    private static SmartDevice lamp() {
        // Reads are answered with "name=on" and writes by echoing the value; onOperate returns
        // null and the other callbacks are empty.
        return new SmartDevice("LAMP01", "tk-lamp", "bk-lamp", "lamp", "00:11:22:33:44:55", new SmartDeviceListener() {
            @Override
            public ReadResponse onRead(String devId, int attrId, String attrName) {
                return new ReadResponse(0, attrName + "=on", 1);
            }

            @Override
            public WriteResponse onWrite(String devId, int attrId, String attrName, String value) {
                return new WriteResponse(0, value);
            }

            @Override
            public OpResponse onOperate(String devId, int attrId, String attrName, List<DeviceStatusEntry> params) {
                return null;
            }

            @Override
            public void onBusinessDown(String devId, String bizType, byte[] data) {
            }

            @Override
            public void onBindWindow(String devId, String window, int result) {
            }

            @Override
            public void onCloudMessage(String devId, int type, int result) {
            }
        });
    }

    private interface Call {
        void run(ResultCallback callback);
    }

    /** Results come on the main thread, which the test runs while it waits. */
    private static ErrorConst result(Call call) throws Exception {
        final ErrorConst[] answer = new ErrorConst[1];
        // The first error delivered is stored and returned once it is non-null.
        call.run(e -> answer[0] = e);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Each round sleeps 10 ms and then advances the main looper by 10 ms of its clock, so
     * callbacks posted there run; it fails with "timed out" after 10 s of wall time.
     */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
