/*
 * Holds one bound device as Gson fills it from an entry of the device-list answer. The field names
 * id, name and typeInfo are the JSON keys it matches.
 */
package com.galdarix.uhome.account.model;

/** A device bound to the account: id, nickname, type. */
public class UacDevice {

    private String id;

    private String name;

    /**
     * Filled from a nested JSON object that carries a typeId key.
     */
    private UacDeviceTypeInfo typeInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UacDeviceTypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(UacDeviceTypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }
}
