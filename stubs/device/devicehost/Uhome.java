// The uHome stand-ins the door-lock jobs need, started together (device console and tests): the
// account server for the app registered in the manifest (APP_ID/APP_KEY), the device gateway, and
// one door lock that waits for SmartLink.
package devicehost;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.function.BiConsumer;

public class Uhome {
    public static final String LOCK_ID = "0007A8B1C2D3";
    public static final String LOCK_TYPE = "00200819000000a100000000000000c1";
    public static final String LOCK_PASSWORD = "123456";

    public final UhomeAccountServer accounts;
    public final UhomeGateway gateway;
    public final DoorLock lock;

    private Uhome(UhomeAccountServer accounts, UhomeGateway gateway, DoorLock lock) {
        this.accounts = accounts;
        this.gateway = gateway;
        this.lock = lock;
    }

    /** Starts the servers and a new lock; activation codes go to sms. */
    public static Uhome start(Application app, BiConsumer<String, String> sms) throws Exception {
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        UhomeAccountServer accounts = UhomeAccountServer.shared(meta.getString("APP_ID"), meta.getString("APP_KEY"));
        accounts.setSms(sms);
        UhomeGateway gateway = UhomeGateway.shared(accounts);
        DoorLock lock = new DoorLock(LOCK_ID, LOCK_TYPE, LOCK_PASSWORD).start();
        gateway.online(lock);
        return new Uhome(accounts, gateway, lock);
    }

    /** Stops the lock and the servers (their accounts and bindings are gone). */
    public void stop() {
        gateway.offline(lock);
        lock.stop();
        UhomeGateway.stopShared();
        UhomeAccountServer.stopShared();
    }
}
