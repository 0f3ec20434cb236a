/*
 * Runs the SDK's hardware calls and the header's status views against a Device whose MainService
 * records each command and can push events. Each test builds a fresh Device and then a
 * HeaderActivity through Robolectric, and idles the main looper so tasks posted during setup run
 * before the views or unit managers are used. Commands from HardWareManager are read back from the
 * end of MainService's command list, and events pushed into MainService are checked at the
 * listeners and views.
 */
package com.ixrodex.opensdk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.custom.Battery;
import com.ixrodex.opensdk.function.beans.LED;
import com.ixrodex.opensdk.function.unit.HardWareManager;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.PIRListener;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.TouchSensorListener;
import com.ixrodex.opensdk.function.unit.interfaces.hardware.VoiceLocateListener;
import com.ixrodex.opensdk.utils.ResUtils;
import com.sunbo.main.MainService;

import devicehost.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotHardwareTest {

    /** An app screen with the SDK's header, as a robot app makes one. */
    public static class HeaderActivity extends TopBaseActivity {
        /**
         * Left empty: the tests need only what TopBaseActivity itself sets up, its header and unit
         * managers.
         */
        @Override
        protected void onMainServiceConnected() {
        }
    }

    @Test
    public void lightsReachTheRobotAndSensorEventsReachTheListeners() throws Exception {
        Device device = new Device();
        MainService robot = device.mainService;
        HeaderActivity app = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        // Idling runs the tasks posted to the main looper during setup before the unit manager is
        // asked for.
        shadowOf(Looper.getMainLooper()).idle();
        HardWareManager hardware = (HardWareManager) app.getUnitManager("hardware_manager");

        // switchWhiteLight(true) must succeed and send a command whose code and sub-code are 266
        // and 1.
        assertEquals(ErrorCode.SUCCESS, hardware.switchWhiteLight(true).getErrorCode());
        assertEquals("266 1", last(robot));
        // The LED's first two bytes reach the command's JSON content as whichLight 10 (0x0A) and
        // switchMode 2, under command code 276.
        hardware.setLED(new LED((byte) 0x0A, (byte) 0x02, (byte) 5, (byte) 0));
        assertEquals(276, robot.getCommands().get(robot.getCommands().size() - 1).cmd);
        JSONObject led = new JSONObject(robot.getCommands().get(robot.getCommands().size() - 1).content);
        assertEquals(0x0A, led.getInt("whichLight"));
        assertEquals(2, led.getInt("switchMode"));

        List<String> heard = new ArrayList<>();
        // Each cast gives its lambda a listener type, so the same setter registers three different
        // listeners.
        hardware.setOnHareWareListener((TouchSensorListener) type -> heard.add("touch " + type));
        hardware.setOnHareWareListener((PIRListener) (person, who) -> heard.add("pir " + person + " " + who));
        hardware.setOnHareWareListener((VoiceLocateListener) direction -> heard.add("voice " + direction));
        // Of the two touch pushes only this one is heard, its touchTurnal 2 coming out as "touch
        // 2".
        robot.push(-7, 0, "{\"touchTurnal\":2,\"touchInformation\":1}");
        robot.push(-7, 0, "{\"touchTurnal\":3,\"touchInformation\":0}"); // released: not a touch
        // Both PIR pushes reach the listener, status 1 as true and status 0 as false, each with
        // pir_type 1 as the second value.
        robot.push(-10, 0, "{\"pir_type\":1,\"pir_status\":1}");
        robot.push(-10, 0, "{\"pir_type\":1,\"pir_status\":0}");
        // The voice direction travels in the push's second argument, 120, with empty content.
        robot.push(-11, 120, "");
        assertEquals(List.of("touch 2", "pir true 1", "pir false 1", "voice 120"), heard);
    }

    @Test
    public void headerShowsTheBatteryAndZigbeeCountTheRobotSends() throws Exception {
        Device device = new Device();
        MainService robot = device.mainService;
        // The battery is set before the activity is built, so the header shows it from the start.
        robot.battery(57, 1);
        HeaderActivity app = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView batteryText = app.findViewById(ResUtils.getId(app, "battery_text"));
        Battery battery = app.findViewById(ResUtils.getId(app, "battery"));
        TextView zigbee = app.findViewById(ResUtils.getId(app, "top_zigbee_num"));
        assertEquals("57%", batteryText.getText().toString());
        // Progress is the percentage over 100: 57 gives 0.57, and later 80 gives 0.8.
        assertEquals(0.57f, battery.getProgress(), 0.001f);
        assertEquals("0", zigbee.getText().toString());

        robot.battery(80, 2); // on the charging pile
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("80%", batteryText.getText().toString());
        assertEquals(0.8f, battery.getProgress(), 0.001f);
        // A status of 0 replaces the text with "Battery unknown" although the level is still 80.
        robot.battery(80, 0); // the robot cannot read its battery
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery unknown", batteryText.getText().toString());

        // A push with code 13 and content "4" updates both the header view and the system setting
        // zigbee_count.
        robot.push(13, 0, "4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", zigbee.getText().toString());
        assertEquals("4", Settings.System.getString(app.getContentResolver(), "zigbee_count"));
        robot.push(13, 0, "-1"); // not a count
        shadowOf(Looper.getMainLooper()).idle();
        // The header keeps its last count, "4".
        assertEquals("4", zigbee.getText().toString());
    }

    /**
     * Joins the code and sub-code of the newest command; it throws if no command has been sent
     * yet.
     */
    private static String last(MainService robot) {
        MainService.Command c = robot.getCommands().get(robot.getCommands().size() - 1);
        return c.cmd + " " + c.subCmd;
    }
}
