// Stand-in for a smart-home gateway waiting for Elian smart connection (a device): it hears what
// ElianNative sends, joins the router when the SSID and password are right, and then registers
// the random code it was given with the cloud stand-in, as a configured gateway does; then it
// answers the LAN scan as a device of type 0x16 (with MSmartAppliance's frames).
package devicehost;

import com.mediatek.elian.ElianNative;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class MSmartGateway implements ElianNative.AirListener {
    /** Its loopback address on the LAN once joined. */
    public static final String LAN_ADDRESS = "127.0.89.16";
    private volatile String routerSsid;
    private volatile String routerPassword;
    private final String sn;
    private final MSmartCloud cloud;
    private volatile Consumer<String> observer = line -> { };
    private volatile String joinedWith;
    private MSmartAppliance lan;
    private volatile boolean stopped;

    public MSmartGateway(String routerSsid, String routerPassword, String sn, MSmartCloud cloud) {
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.sn = sn;
        this.cloud = cloud;
    }

    /** Starts listening to the air. */
    public MSmartGateway start() {
        stopped = false;
        ElianNative.setAirListener(this);
        return this;
    }

    public void stop() {
        stopped = true;
        ElianNative.setAirListener(null);
        leave();
    }

    /** The router's SSID or password changed: the gateway drops off and waits for Elian again. */
    public void routerChanged(String ssid, String password) throws Exception {
        routerSsid = ssid;
        routerPassword = password;
        leave();
        cloud.gatewayLeft(sn);
        observer.accept("gateway " + sn + " lost " + ssid);
    }

    private synchronized void leave() {
        joinedWith = null;
        if (lan != null) {
            lan.stop();
            lan = null;
        }
    }

    public void setObserver(Consumer<String> observer) {
        this.observer = observer;
    }

    public String getSn() {
        return sn;
    }

    /** The payload it joined with ("ip:port", random code), or null while not configured. */
    public String getJoinedWith() {
        return joinedWith;
    }

    @Override
    public void onSmartConnection(String ssid, String password, byte[] custom) {
        // custom: "<phone ip>:<udp port>" NUL ":" <first 4 of the random code>
        String text = new String(custom, StandardCharsets.US_ASCII);
        int nul = text.indexOf('\0');
        if (nul < 0 || !text.startsWith(":", nul + 1)) {
            observer.accept("gateway ignored a bad payload");
            return;
        }
        if (!routerSsid.equals(ssid) || !routerPassword.equals(password)) {
            observer.accept("gateway could not join " + ssid);
            return;
        }
        final String phone = text.substring(0, nul);
        final String randomCode = text.substring(nul + 2);
        Thread join = new Thread(() -> {
            try {
                join(ssid, phone, randomCode);
            } catch (Exception e) {
                observer.accept("gateway " + sn + " failed to join: " + e);
            }
        }, "msmart-gateway-join");
        join.setDaemon(true);
        join.start();
    }

    /**
     * On the router: registers the code with the cloud, which gives it its id, and once the cloud
     * has bound it to the account that asked for that code (at most 130 s), answers the LAN scan.
     */
    private void join(String ssid, String phone, String randomCode) throws Exception {
        String id = cloud.registerGatewayCode(randomCode, sn);
        joinedWith = phone + " " + randomCode;
        observer.accept("gateway " + sn + " joined " + ssid + ", registered code " + randomCode + " for " + phone + " as " + id);
        long end = System.currentTimeMillis() + 130000;
        while (!stopped && !cloud.gatewayBound(sn) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        synchronized (this) {
            if (stopped || lan != null || !cloud.gatewayBound(sn)) {
                return;
            }
            lan = new MSmartAppliance(sn, (byte) 0x16, "vendor_16_" + sn.substring(sn.length() - 4), LAN_ADDRESS);
            lan.setDeviceId(id);
            lan.start();
        }
    }

    @Override
    public void onSmartConnectionStopped() {
    }
}
