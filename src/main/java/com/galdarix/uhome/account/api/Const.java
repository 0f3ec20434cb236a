package com.galdarix.uhome.account.api;

public class Const {
    /** Requests to an https address check the server's certificate. */
    public static final boolean IS_HTTPS = true;
}
