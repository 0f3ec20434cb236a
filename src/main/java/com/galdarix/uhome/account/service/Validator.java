/*
 * Static checks on input strings and containers: emptiness, mobile number, e-mail address and
 * password length. None of them throws on null: isEmpty calls null empty, and the others reject
 * it.
 */
package com.galdarix.uhome.account.service;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Input checks of the account calls.
 */
public class Validator {

    /**
     * The match covers the whole string through matches(), so "10000000000" passes while
     * "+10000000000" and a 12-digit number fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** null, an empty or blank string, or an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // The text is trimmed first, so "   " counts as empty.
            return value.toString().trim().length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        // Any other object, including a primitive array such as int[], which is not an Object[],
        // is never empty here.
        return false;
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** 6 to 20 characters. */
    public static boolean isValidPassword(String password) {
        // Counts UTF-16 chars, not code points, and both bounds are inclusive, so lengths 6 and 20
        // pass while 5 and 21 fail.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }
}
