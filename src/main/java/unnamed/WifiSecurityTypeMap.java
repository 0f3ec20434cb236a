/*
 * Holds two static lookup tables, filled once when the class loads, that translate values into
 * fixed case numbers so switch statements can branch on them. Each assignment is guarded on its
 * own, so a constant missing at run time leaves only its slot at 0 while the rest still load. A 0
 * slot matches none of the assigned case numbers.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.network.WifiMonitor;
import com.branoro.msmartsdk.b2blibs.common.network.WifiMonitorImpl;

public final class WifiSecurityTypeMap {

    public static final int typeIndexMap[];
    public static final int[] $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType;

    static {
        // Sized by the length of the array WifiMonitorImpl.a.a() returns; the constants a, b and
        // c, each minus one, index the slots that get 1, 2 and 3.
        typeIndexMap = new int[WifiMonitorImpl.a.a().length];
        try {
            // A NoSuchFieldError means that constant is absent at run time; the slot stays 0 and
            // loading continues with the next entry.
            typeIndexMap[WifiMonitorImpl.a.a - 1] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            typeIndexMap[WifiMonitorImpl.a.b - 1] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) {
        }
        try {
            typeIndexMap[WifiMonitorImpl.a.c - 1] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }
        // Indexed by SecurityType ordinal: NONE gets 1, WEP 2, PSK 3 and EAP 4, and any other
        // constant keeps 0.
        $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType = new int[WifiMonitor.SecurityType.values().length];
        try {
            $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType[WifiMonitor.SecurityType.SECURITY_TYPE_NONE.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }
        try {
            $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType[WifiMonitor.SecurityType.SECURITY_TYPE_WEP.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }
        try {
            $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType[WifiMonitor.SecurityType.SECURITY_TYPE_PSK.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }
        try {
            $SwitchMap$com$midea$msmartsdk$b2blibs$common$network$WifiMonitor$SecurityType[WifiMonitor.SecurityType.SECURITY_TYPE_EAP.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) {
        }
    }
}
