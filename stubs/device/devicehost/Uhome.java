// The uHome stand-ins the door-lock jobs need, started together (device console and tests): the
// account server for the app registered in the manifest (APP_ID/APP_KEY) on a free port, which
// the app's DEVELOPER_URL setting is pointed at; the device gateway (its port is fixed by the app:
// when another process on this machine holds it, that one serves and the cloud path fails
// while the LAN path works); and one door lock that waits for SmartLink to the loopback Wi-Fi. The
// lock's id and that Wi-Fi's password differ per process, so that locks and phones of other
// processes on the same loopback network stay apart.
package devicehost;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import static org.robolectric.Shadows.shadowOf;

import java.net.BindException;
import java.util.Locale;
import java.util.Random;
import java.util.function.BiConsumer;

public class Uhome {
    public static final String LOCK_ID = String.format(Locale.US, "0007A8%06X", new Random().nextInt(0x1000000));
    public static final String LOCK_TYPE = "00200819000000a100000000000000c1";
    public static final String LOCK_PASSWORD = "123456";
    public static final String WIFI_PASSWORD = String.format(Locale.US, "wifi-%06x", new Random().nextInt(0x1000000));

    public final UhomeAccountServer accounts;
    public final UhomeGateway gateway;
    public final DoorLock lock;

    private Uhome(UhomeAccountServer accounts, UhomeGateway gateway, DoorLock lock) {
        this.accounts = accounts;
        this.gateway = gateway;
        this.lock = lock;
    }

    /** Starts the servers and a new lock for the loopback Wi-Fi; activation codes go to sms. */
    public static Uhome start(Application app, BiConsumer<String, String> sms) throws Exception {
        return start(app, sms, Device.SSID, WIFI_PASSWORD);
    }

    /** The same with a lock that joins the Wi-Fi network ssid/password. */
    public static Uhome start(Application app, BiConsumer<String, String> sms, String ssid, String password) throws Exception {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        UhomeAccountServer accounts = UhomeAccountServer.shared(meta.getString("APP_ID"), meta.getString("APP_KEY"));
        accounts.setSms(sms);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DEVELOPER_URL", accounts.url());
        UhomeGateway gateway;
        try {
            gateway = UhomeGateway.shared(accounts);
        } catch (BindException e) {
            gateway = null;
        }
        DoorLock lock = new DoorLock(LOCK_ID, LOCK_TYPE, LOCK_PASSWORD, ssid, password).start();
        if (gateway != null) {
            gateway.online(lock);
        }
        return new Uhome(accounts, gateway, lock);
    }

    /** Stops the lock and the servers (their accounts and bindings are gone). */
    public void stop() {
        if (gateway != null) {
            gateway.offline(lock);
        }
        lock.stop();
        UhomeGateway.stopShared();
        UhomeAccountServer.stopShared();
    }
}
