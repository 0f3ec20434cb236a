// Stand-in for a smart-home gateway waiting for Elian smart connection (a device): it hears what
// ElianNative sends, joins the router when the SSID and password are right, and then registers
// the random code it was given with the cloud stand-in, as a configured gateway does.
package devicehost;

import com.mediatek.elian.ElianNative;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class MSmartGateway implements ElianNative.AirListener {
    private final String routerSsid;
    private final String routerPassword;
    private final String sn;
    private final MSmartCloud cloud;
    private volatile Consumer<String> observer = line -> { };
    private volatile String joinedWith;

    public MSmartGateway(String routerSsid, String routerPassword, String sn, MSmartCloud cloud) {
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        this.sn = sn;
        this.cloud = cloud;
    }

    /** Starts listening to the air. */
    public MSmartGateway start() {
        ElianNative.setAirListener(this);
        return this;
    }

    public void stop() {
        ElianNative.setAirListener(null);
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
        String phone = text.substring(0, nul);
        String randomCode = text.substring(nul + 2);
        joinedWith = phone + " " + randomCode;
        cloud.registerGatewayCode(randomCode, sn);
        observer.accept("gateway " + sn + " joined " + ssid + ", registered code " + randomCode + " for " + phone);
    }

    @Override
    public void onSmartConnectionStopped() {
    }
}
