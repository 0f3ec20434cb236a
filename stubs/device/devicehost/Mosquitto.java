// Runs Debian's mosquitto MQTT broker (the IoT cloud's broker here) on 127.0.0.1 at a free port,
// for the device console and the tests, and points IotRule's port setting at it; the broker's
// host name is pointed at 127.0.0.1 by stubs/hosts.
package devicehost;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class Mosquitto {
    public static final String PORT_PROPERTY = "com.cysatro.smartsocket.mqtt.port";

    private final int port;
    private Process process;

    public Mosquitto() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
    }

    public int getPort() {
        return port;
    }

    public Mosquitto start() throws IOException, InterruptedException {
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n")
                .getBytes(StandardCharsets.UTF_8));
        String binary = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(binary, "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        final Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        long until = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
                return this;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > until) {
                    stop();
                    throw new IOException("mosquitto did not start on 127.0.0.1:" + port, e);
                }
                Thread.sleep(20);
            }
        }
    }

    public void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor(5, TimeUnit.SECONDS);
        }
    }
}
