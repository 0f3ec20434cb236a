// The device console: runs the app on Robolectric (the stand-in device) outside the test suite.
// It starts the Application and the launcher activity from the manifest, then reads one line at
// a time from standard input:
//   <Feature> <action> [json array of args]   a page call, as the web app makes it
//   :wait <ms>          let that much time pass (replies that come later are printed then)
//   :screen             the current screen and the ids of its views
//   :png <file>         save a picture of the current screen
//   :click <id>         click the view with that id name ("id#2": the second one; dialogs first)
//   :longclick <id>     long-press it
//   :press <id> <x%> <y%>  touch it at that point (down and up)
//   :type <id> <text>   type text into the view with that id name
//   :back               press back
//   :robot push <cmd> <subCmd> <content>   the robot's main service sends an event
//   :robot commands     the commands the main service has received
//   :robot state        what the main service was told (head, hands, wheels, lights, speech ...)
//   :robot battery <level> <status>   the robot's battery broadcast (status 1 normal, 2/3 charging)
//   :robot faces <json array>         the robot's face recognition broadcast
//   :robot setting <key> <value>      a robot-wide setting (device_id, zigbee_count ...)
//   :camera add|new <ystNo> [password]   a camera set up and online, or a new one waiting for
//                       its Wi-Fi by sound wave;  :camera show   the cameras and their settings;
//                       :camera qr <ystNo> <png>   the QR code on a camera's label, as a picture
//   :cloudsee <phone>   the cameras the CloudSee server keeps for that phone
//   :robotcloud robot <deviceId> on|off        a robot (32-character id) joins or leaves the robot cloud
//   :robotcloud login <account> <password>     the account logs in on another phone
//   :robotcloud ask <account> <password> <deviceId>   another phone asks the robot's owner for it
//   :robotcloud sent    what the robots were sent
//   :mic <text>         the phone's microphone hears text (for the speech recognizer)
//   :broker start|stop  the MQTT broker (mosquitto on 127.0.0.1, started with the console)
//   :esp start|stop     the ESP device waiting for smart-config (started with the console)
//   :picture <png>      put a picture in front of the phone camera (:picture alone takes it away)
//   :permission grant|deny <name>   the user grants or denies a permission (e.g. CAMERA)
//   :prefs <file>       what the app keeps in that SharedPreferences file (e.g. share_data)
//   :push               the account bound to this device's push service
//   :lock               the door lock: its Wi-Fi network (after SmartLink) and how often it opened
//   :open <activity>    start an activity of the app by class name (e.g. the smart lock screen)
//   :quit
// Every callback that a plugin sends to the page is printed as
//   callback <id> <OK|ERROR> <keep|done> <payload>
// and every toast as   toast <text>; every activation code the account server sends as
//   sms <mobile> <code>
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.sunbo.main.MainService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.util.JSUtil;
import qhsdk.RobotCloud;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSurfaceView.class)
public class DeviceConsole {
    private static final String EOF = "\u0000eof";
    private static final PrintStream out = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true);

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Device device;
    private PluginHost host;
    private Activity launcher;
    private CloudSeeServer cloudSee;
    private final java.util.Map<Activity, Intent> resultFor = new java.util.HashMap<>();
    private Mosquitto broker;
    private EspDevice esp;
    private Uhome uhome;
    private MSmartGateway gateway;
    private static final String GATEWAY_SN = "0000160000000000GW0000000000A1B2";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DeviceConsole.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static synchronized void say(String line) {
        out.println(line);
    }

    @Test
    public void run() throws Exception {
        device = new Device();
        cloudSee = CloudSeeServer.shared();
        uhome = Uhome.start(device.app, (mobile, code) -> say("sms " + mobile + " " + code));
        say("door lock " + Uhome.LOCK_ID + " (password " + Uhome.LOCK_PASSWORD + ") waits for SmartLink to "
                + Device.SSID + " / " + Uhome.WIFI_PASSWORD);
        JSUtil.setPage((webview, id, status, keep, message) ->
                say("callback " + id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + (keep ? "keep" : "done") + " " + message));
        RobotCloud.setObserver(line -> say("robotcloud " + line));
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        open(launch);
        launcher = current();
        host = new PluginHost(device.app, () -> launcher);
        String appId = String.valueOf(launcher.getClass().getField("mAPPID").get(launcher));
        say("started " + device.app.getClass().getName() + ", launcher " + launcher.getClass().getName() + ", app " + appId);

        servers("start");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();

        long last = System.nanoTime();
        long quitAt = Long.MAX_VALUE;
        while (System.nanoTime() < quitAt) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            followScreens();
            if (line == null) {
                continue;
            }
            if (line.equals(EOF)) {
                quitAt = now + TimeUnit.MILLISECONDS.toNanos(1500); // let late replies come
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals(":quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable e) {
                say("error " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            followScreens();
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        servers("stop");
        uhome.stop();
    }

    private void command(String line) throws Throwable {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case ":wait":
                long until = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    followScreens();
                }
                break;
            case ":screen":
                say("screen " + current().getClass().getName());
                listViews(current().getWindow().getDecorView(), "  ");
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                    if (d.isShowing()) {
                        say("dialog " + d.getClass().getSimpleName());
                        listViews(d.getWindow().getDecorView(), "  ");
                    }
                }
                break;
            case ":png":
                savePng(words[1]);
                break;
            case ":click":
                say("clicked " + words[1] + (Screens.tap(view(words[1])) ? "" : " (disabled: nothing happens)"));
                break;
            case ":longclick":
                say("long-clicked " + words[1] + (Screens.longPress(view(words[1])) ? "" : " (disabled: nothing happens)"));
                break;
            case ":press":
                String[] at = words[2].split("\\s+");
                Screens.press(view(words[1]), Float.parseFloat(at[0]), Float.parseFloat(at[1]));
                say("pressed " + words[1]);
                break;
            case ":camera":
                camera(line.split("\\s+"));
                break;
            case ":lock":
                say("lock " + uhome.lock.deviceId + " network " + uhome.lock.network() + " opened " + uhome.lock.openings());
                break;
            case ":open":
                device.app.startActivity(new Intent().setClassName(device.app, words[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case ":cloudsee":
                say("cloudsee " + words[1] + " " + cloudSee.devices(words[1]));
                break;
            case ":type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                say("typed into " + words[1]);
                break;
            case ":back":
                if (!Screens.backOnDialog()) {
                    current().onBackPressed();
                }
                say("back");
                break;
            case ":picture":
                DeviceCamera.show(words.length > 1 ? javax.imageio.ImageIO.read(new java.io.File(words[1])) : null);
                say(words.length > 1 ? "phone camera sees " + words[1] : "phone camera sees nothing");
                break;
            case ":permission":
                device.setPermission(words[1].equals("grant"), words[2]);
                say("permission " + words[2] + " " + (words[1].equals("grant") ? "granted" : "denied"));
                break;
            case ":prefs":
                say("prefs " + words[1] + " " + new java.util.TreeMap<>(device.app.getSharedPreferences(words[1], 0).getAll()));
                break;
            case ":push":
                say("push account " + ((com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.InMemoryPushService)
                        com.alibaba.sdk.android.push.noonesdk.PushServiceFactory.getCloudPushService()).getAccount());
                break;
            case ":robot":
                robot(line.split("\\s+", 5));
                break;
            case ":sdk":
                sdk(line.split("\\s+"));
                break;
            case ":robotcloud":
                robotCloud(line.split("\\s+", 5));
                break;
            case ":mic":
                say(SpeechRecognizer.hear(words.length > 1 ? line.substring(line.indexOf(' ') + 1) : "")
                        ? "mic heard" : "mic: no recognizer is listening");
                break;
            case ":broker":
                broker(words.length > 1 ? words[1] : "");
                break;
            case ":esp":
                esp(words.length > 1 ? words[1] : "");
                break;
            case ":cloud":
                cloud(words.length > 1 ? words[1] : "");
                break;
            default:
                if (words.length < 2) {
                    throw new IllegalArgumentException("a page call is: <Feature> <action> [json array]");
                }
                JSONArray args = new JSONArray(words.length > 2 ? words[2] : "[]");
                host.exec(words[0], words[1], args);
        }
    }

    private void robot(String[] words) throws Exception {
        MainService main = device.mainService;
        if (words.length >= 2 && words[1].equals("commands")) {
            for (MainService.Command c : main.getCommands()) {
                say("robot " + c);
            }
        } else if (words.length >= 4 && words[1].equals("push")) {
            main.push(Integer.parseInt(words[2]), Integer.parseInt(words[3]), words.length > 4 ? words[4] : "");
            say("robot pushed " + words[2]);
        } else if (words.length >= 2 && words[1].equals("state")) {
            say("robot " + main.state());
        } else if (words.length >= 4 && words[1].equals("battery")) {
            main.battery(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            say("robot battery " + words[2] + " " + words[3]);
        } else if (words.length >= 3 && words[1].equals("faces")) {
            main.faces(line(words, 2));
            say("robot faces sent");
        } else if (words.length >= 4 && words[1].equals("setting")) {
            main.setting(words[2], line(words, 3));
            say("robot setting " + words[2] + "=" + line(words, 3));
        } else {
            throw new IllegalArgumentException(":robot push <cmd> <subCmd> <content> | commands | state | battery <level> <status>"
                    + " | faces <json> | setting <key> <value>");
        }
    }

    /** An app on the robot moving its head or wheels through the robot SDK of the launcher. */
    private void sdk(String[] words) throws Exception {
        java.lang.reflect.Method unit = com.ixrodex.opensdk.base.BindBaseActivity.class.getDeclaredMethod("getUnitManager", String.class);
        unit.setAccessible(true);
        com.ixrodex.opensdk.beans.OperationResult result;
        if (words.length == 4 && words[1].equals("head")) {
            result = ((com.ixrodex.opensdk.function.unit.HeadMotionManager) unit.invoke(launcher, "headmotion_manager"))
                    .doRelativeAngleMotion(new com.ixrodex.opensdk.function.beans.headmotion.RelativeAngleHeadMotion(
                            Byte.parseByte(words[2]), Integer.parseInt(words[3])));
        } else if (words.length == 5 && words[1].equals("wheel")) {
            result = ((com.ixrodex.opensdk.function.unit.WheelMotionManager) unit.invoke(launcher, "wheelmotin_manager"))
                    .doRelativeAngleMotion(new com.ixrodex.opensdk.function.beans.wheelmotion.RelativeAngleWheelMotion(
                            Byte.parseByte(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])));
        } else {
            throw new IllegalArgumentException(":sdk head <action> <angle> | :sdk wheel <action> <speed> <angle>");
        }
        say("sdk " + result.getErrorCode() + " " + result.getDescription() + " " + result.getResult());
    }

    private void camera(String[] words) throws Exception {
        if (words.length >= 3 && words[1].equals("add")) {
            say("camera " + com.jovision.StandInCamera.add(words[2], words.length > 3 ? words[3] : ""));
        } else if (words.length >= 3 && words[1].equals("new")) {
            say("camera " + com.jovision.StandInCamera.addUnconfigured(words[2], words.length > 3 ? words[3] : "")
                    + ", waits for a sound wave to join " + Device.SSID + " / " + Device.WIFI_PASSWORD);
        } else if (words.length >= 4 && words[1].equals("qr")) {
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(words[2], com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage label = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    label.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            javax.imageio.ImageIO.write(label, "png", new java.io.File(words[3]));
            say("camera label " + words[2] + " in " + words[3]);
        } else if (words.length >= 2 && words[1].equals("show")) {
            for (com.jovision.StandInCamera c : com.jovision.StandInCamera.all()) {
                say("camera " + c);
            }
        } else {
            throw new IllegalArgumentException(":camera add|new <ystNo> [password] | :camera show");
        }
    }

    private void robotCloud(String[] words) {
        String action = words.length > 1 ? words[1] : "";
        int result;
        if (action.equals("robot") && words.length == 4) {
            result = RobotCloud.robot(words[2], words[3].equals("on"));
        } else if (action.equals("login") && words.length == 4) {
            result = RobotCloud.loginElsewhere(words[2], words[3]);
        } else if (action.equals("ask") && words.length == 5) {
            result = RobotCloud.askFor(words[2], words[3], words[4]);
        } else if (action.equals("sent")) {
            for (String sent : RobotCloud.robotLog()) {
                say("robotcloud sent " + sent);
            }
            return;
        } else {
            throw new IllegalArgumentException(":robotcloud robot <deviceId> on|off | login <account> <password>"
                    + " | ask <account> <password> <deviceId> | sent");
        }
        say("robotcloud " + action + " " + result);
    }

    private void servers(String what) {
        for (String line : new String[]{":broker " + what, ":esp " + what, ":cloud " + what}) {
            try {
                command(line);
            } catch (Throwable e) {
                say("error " + e);
            }
        }
    }

    /** The smart-home SDK's cloud (MSmartCloud); it tells the SMS codes it sends. */
    private void cloud(String what) throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        if (what.equals("start")) {
            cloud.setObserver(line -> say("msmartcloud " + line));
            cloud.start();
            say("msmart cloud on " + cloud.address() + " (" + MSmartCloud.HOST + ")");
            gateway = new MSmartGateway(Device.SSID, Device.WIFI_PASSWORD, GATEWAY_SN, cloud).start();
            gateway.setObserver(DeviceConsole::say);
            say("msmart gateway " + GATEWAY_SN + " waits for Elian, joins " + Device.SSID + " / " + Device.WIFI_PASSWORD);
        } else if (what.equals("stop")) {
            if (gateway != null) {
                gateway.stop();
            }
            cloud.stop();
            say("msmart cloud stopped");
        } else {
            throw new IllegalArgumentException(":cloud start|stop");
        }
    }

    private void broker(String what) throws Exception {
        if (what.equals("start")) {
            if (broker == null) {
                broker = new Mosquitto();
            }
            broker.start();
            say("broker mosquitto on 127.0.0.1:" + broker.getPort());
        } else if (what.equals("stop") && broker != null) {
            broker.stop();
            say("broker stopped");
        } else {
            throw new IllegalArgumentException(":broker start|stop");
        }
    }

    private void esp(String what) throws Exception {
        if (what.equals("start")) {
            esp = new EspDevice(Device.SSID, Device.WIFI_PASSWORD).start(esp == null ? 0 : esp.getPort());
            say("esp device on 127.0.0.1:" + esp.getPort() + ", joins " + Device.SSID + " / " + Device.WIFI_PASSWORD);
        } else if (what.equals("stop") && esp != null) {
            esp.stop();
            say("esp device stopped");
        } else {
            throw new IllegalArgumentException(":esp start|stop");
        }
    }

    private static String line(String[] words, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(words, from, words.length));
    }

    private void open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(type, intent).setup());
        Screens.createSurfaces(current().getWindow().getDecorView());
        device.answerPermissions(current());
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: the screens above one of that class close; it gets the intent. */
    private boolean clearTop(Intent next) {
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        boolean below = false;
        for (ActivityController<? extends Activity> c : screens) {
            below |= c.get().getClass().getName().equals(next.getComponent().getClassName()) && !c.get().isFinishing();
        }
        if (!below) {
            return false;
        }
        while (!current().getClass().getName().equals(next.getComponent().getClassName()) || current().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            if (!done.get().isFinishing()) {
                done.get().finish();
            }
            done.pause().stop().destroy();
        }
        screens.peek().newIntent(next).resume();
        return true;
    }

    private Activity current() {
        return screens.peek().get();
    }

    /** Brings up what the app started and takes down what it finished, as the device would. */
    private void followScreens() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(device.app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) { // the device answered it
                    say("no screen for " + next);
                }
                continue;
            }
            if (clearTop(next)) {
                say("screen " + current().getClass().getName());
                continue;
            }
            Activity caller = screens.isEmpty() ? null : current();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                    caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
            if (!screens.isEmpty() && !current().isFinishing()) {
                screens.peek().pause();
            }
            open(next);
            if (forResult != null && forResult.intent.filterEquals(next)) {
                resultFor.put(current(), forResult.intent);
            }
            say("screen " + next.getComponent().getClassName());
        }
        while (screens.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> done = screens.pop();
            done.pause().stop().destroy();
            Intent request = resultFor.remove(done.get());
            if (request != null) { // started for a result: the caller gets it back
                shadowOf(screens.peek().get()).receiveResult(request, shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            screens.peek().resume();
            say("screen " + current().getClass().getName());
        }
        for (String toast : Screens.newToasts()) {
            say("toast " + toast);
        }
    }

    private View view(String idName) {
        return Screens.find(current(), idName);
    }

    private void listViews(View view, String indent) {
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (!name.isEmpty() || view instanceof TextView) {
            say(indent + view.getClass().getSimpleName() + " " + name
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                    + (view instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) view).isChecked() ? " [on]" : " [off]") : "")
                    + (view instanceof android.widget.ProgressBar ? " " + ((android.widget.ProgressBar) view).getProgress() + "/" + ((android.widget.ProgressBar) view).getMax() : "")
                    + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** What the surfaces show, over the holes that their views leave in the screen. */
    private static void drawSurfaces(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.view.SurfaceView
                && org.robolectric.shadow.api.Shadow.extract(view) instanceof DeviceSurfaceView) {
            Bitmap picture = ((DeviceSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).picture();
            if (picture != null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                canvas.drawBitmap(picture, at[0], at[1], null);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    private void savePng(String file) throws Exception {
        View root = current().getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawSurfaces(root, canvas);
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("saved " + file);
    }
}
