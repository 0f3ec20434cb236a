// Stand-in for DCloud's 5+ runtime (not served): its small helpers.
package io.dcloud.common.util;

public class PdrUtil {

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
