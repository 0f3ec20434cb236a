/*
 * Pairs an authorization type string with an AuthInfo object, both written only through setters.
 */
package com.galdarix.uhome.account.model.uwsmodel;

public class Permission {

    private String authType;

    private AuthInfo auth;

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setAuth(AuthInfo auth) {
        this.auth = auth;
    }
}
