package com.galdarix.uhome.account.model.uwsmodel;

/** What a family member may do with a shared device. */
public class AuthInfo {

    private boolean control;

    private boolean view;

    private boolean set;

    public void setControl(boolean control) {
        this.control = control;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public void setSet(boolean set) {
        this.set = set;
    }
}
