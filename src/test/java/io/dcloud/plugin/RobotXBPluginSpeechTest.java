/*
 * Checks the RobotXBPluginSpeech actions against the device's MainService: recognition results
 * pushed by the robot reach the page only while a listen callback is registered, and StartSpeak
 * sends command 103 and answers when that command completes. Replies are logged as "id status
 * keep|done message", where keep marks a callback that stays open for more results.
 * MainService.push plays the robot's side, and getCommands records what the app sent, so a test
 * reads the last command to see what the robot was asked.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyvevio.client.view.activity.SDK_WebApp;
import com.sunbo.main.MainService;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.common.util.JSUtil;

@RunWith(RobolectricTestRunner.class)
public class RobotXBPluginSpeechTest {

    @Test
    public void recognitionReachesThePageWhileListeningAndTextIsSpoken() throws Throwable {
        Device device = new Device();
        List<String> page = new ArrayList<>();
        JSUtil.setPage((webview, id, status, keep, message) ->
                page.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + (keep ? "keep" : "done") + " " + message));
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        Activity activity = Robolectric.buildActivity(SDK_WebApp.class, launch).setup().get();
        PluginHost host = new PluginHost(device.app, () -> activity);
        // push injects messages as if from the robot; getCommands lists the commands the app sent,
        // oldest first.
        MainService robot = device.mainService;

        host.exec("RobotXBPluginSpeech", "StartRecognizeListen", new JSONArray("[\"cb1\"]"));
        // Type 1000 carries a recognized text command as JSON; while listening, only its text
        // field reaches cb1, each time as a kept callback.
        robot.push(1000, 0, "{\"textCmd\":{\"text\":\"turn left\"}}");
        robot.push(1000, 0, "{\"textCmd\":{\"text\":\"stop\"}}");
        assertEquals(List.of("cb1 OK keep \"turn left\"", "cb1 OK keep \"stop\""), page);

        // not listening: the page hears nothing and the app leaves the recognition to the robot (869)
        host.exec("RobotXBPluginSpeech", "StopRecognizeListen", new JSONArray());
        robot.push(1000, 0, "{\"textCmd\":{\"text\":\"go home\"}}");
        assertEquals(2, page.size());
        // With nobody listening the same content is sent back as command 869, its JSON passed on
        // unchanged.
        MainService.Command last = last(robot);
        assertEquals(869, last.cmd);
        assertEquals("{\"textCmd\":{\"text\":\"go home\"}}", last.content);

        host.exec("RobotXBPluginSpeech", "StartSpeak", new JSONArray("[\"cb2\",\"hello\",\"2\"]"));
        // The language "2" becomes the command's subCmd, and the result reads "subCmd:text", here
        // "2:hello".
        assertEquals("cb2 OK done {\"errorCode\":1,\"description\":\"cmd 103 done\",\"result\":\"2:hello\"}", page.get(2));
        last = last(robot);
        assertEquals(103, last.cmd);
        assertEquals(2, last.subCmd);
        assertEquals("hello", last.content);
        // functionId carries the app's package name.
        assertEquals(device.app.getPackageName(), last.functionId);

        // a language other than 1 (Chinese) or 2 (English) is refused before the robot is asked
        int sent = robot.getCommands().size();
        host.exec("RobotXBPluginSpeech", "StartSpeak", new JSONArray("[\"cb3\",\"hello\",\"3\"]"));
        host.exec("RobotXBPluginSpeech", "StartSpeak", new JSONArray("[\"cb4\",\"hello\",\"en\"]"));
        assertEquals("cb3 ERROR done {\"code\":\"INVALID_PARAMETER\"}", page.get(3));
        assertEquals("cb4 ERROR done {\"code\":\"INVALID_PARAMETER\"}", page.get(4));
        // Neither refused call added a command.
        assertEquals(sent, robot.getCommands().size());
        // The robot still reports the last accepted speech, "hello" in language 2, so the refused
        // calls changed nothing.
        assertTrue(robot.state().contains("speaking \"hello\" (2)"));
    }

    @Test
    public void aSecondLaunchLeavesTheRunningPageListeningAndSpeaking() throws Throwable {
        Device device = new Device();
        List<String> page = new ArrayList<>();
        JSUtil.setPage((webview, id, status, keep, message) ->
                page.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + (keep ? "keep" : "done") + " " + message));
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        // mPersistance is static, so it is reset to null before the first launch to keep earlier
        // tests from affecting it.
        SDK_WebApp.mPersistance = null;
        Activity activity = Robolectric.buildActivity(SDK_WebApp.class, launch).setup().get();
        PluginHost host = new PluginHost(device.app, () -> activity);
        host.exec("RobotXBPluginSpeech", "StartRecognizeListen", new JSONArray("[\"cb1\"]"));

        // a second launch finishes in onCreate, so Android destroys it at once
        Robolectric.buildActivity(SDK_WebApp.class, launch).create().destroy();
        // With the second launch destroyed, both the open listen callback and a new speak request
        // still work through the first activity.
        device.mainService.push(1000, 0, "{\"textCmd\":{\"text\":\"turn left\"}}");
        host.exec("RobotXBPluginSpeech", "StartSpeak", new JSONArray("[\"cb2\",\"hello\",\"2\"]"));
        assertEquals(List.of("cb1 OK keep \"turn left\"",
                "cb2 OK done {\"errorCode\":1,\"description\":\"cmd 103 done\",\"result\":\"2:hello\"}"), page);
    }

    private static MainService.Command last(MainService robot) {
        List<MainService.Command> commands = robot.getCommands();
        // The newest command is the last element; an empty list would throw here.
        return commands.get(commands.size() - 1);
    }
}
