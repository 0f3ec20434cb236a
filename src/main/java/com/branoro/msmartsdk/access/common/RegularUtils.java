package com.branoro.msmartsdk.access.common;

import java.util.regex.Pattern;

/**
 * Checks of the account fields.
 */
public final class RegularUtils {
    /** 11 digits starting with 1. */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private RegularUtils() {
    }

    public static boolean checkMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
