/*
 * Carries a single family name string, written only through its setter.
 */
package com.galdarix.uhome.account.model.uwsmodel;

public class FamilyInfo {

    private String familyName;

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
