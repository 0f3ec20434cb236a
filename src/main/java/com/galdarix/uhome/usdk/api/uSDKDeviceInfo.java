/*
 * Carries a device id, its uplusId and a connect-at-once flag as a Serializable value. The fields
 * are set by the constructor, or afterwards through the protected setters.
 */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

/** A device by its id and type identifier (uplusId); toConnect: connect to it at once. */
public class uSDKDeviceInfo implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable as long as the field layout stays
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private String deviceId;

    private String uplusId;

    /**
     * Only the three-argument constructor sets this flag, and toString leaves it out.
     */
    private boolean toConnect;

    /**
     * The no-argument form leaves both ids null and toConnect false.
     */
    public uSDKDeviceInfo() {
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, boolean toConnect) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
        this.toConnect = toConnect;
    }

    public String getDeviceId() {
        return deviceId;
    }

    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUplusId() {
        return uplusId;
    }

    protected void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        // Prints only the two ids, for example uSDKDeviceInfo{d1, u2}.
        return "uSDKDeviceInfo{" + deviceId + ", " + uplusId + "}";
    }
}
