/*
 * Holds a device's type id, filled by Gson from the typeInfo object of a device entry.
 */
package com.galdarix.uhome.account.model;

public class UacDeviceTypeInfo {

    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
