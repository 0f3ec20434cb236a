/*
 * Mirrors the five DeviceStatus values as local constants of the same names, and turns a name, a
 * flag or a position into one of them; a name or position that does not resolve gives
 * STATUS_UNCONNECT.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;

public enum  uSDKDeviceStatusConst {
    STATUS_UNCONNECT ( DeviceStatus.STATUS_UNCONNECT ),
    STATUS_OFFLINE ( DeviceStatus.STATUS_OFFLINE ),
    STATUS_CONNECTING ( DeviceStatus.STATUS_CONNECTING ),
    STATUS_CONNECTED ( DeviceStatus.STATUS_CONNECTED ),
    STATUS_READY ( DeviceStatus.STATUS_READY );

    private DeviceStatus statusConst;

    private uSDKDeviceStatusConst ( DeviceStatus status ) {
        statusConst = status;
    };

    public String getValue() {
        // Returns the wrapped DeviceStatus's value, not this constant's name.
        return statusConst.getValue ();
    }

    // 无法解析的名称时返回STATUS_UNCONNECT
    public static uSDKDeviceStatusConst getInstance(String status ){
        uSDKDeviceStatusConst deviceStatusConst;
        try{
            // valueOf needs the exact constant name, such as "STATUS_READY"; a null name also
            // throws and also ends in the fallback.
            deviceStatusConst = valueOf ( status );
        } catch ( Exception e ) {
            deviceStatusConst = STATUS_UNCONNECT;
        }

        return deviceStatusConst;
    }

    protected boolean isOnline () {
        return this == STATUS_UNCONNECT;
    }

    public static uSDKDeviceStatusConst getInstance( boolean onlineFlag ) {
        return onlineFlag ? STATUS_UNCONNECT : STATUS_OFFLINE;
    }

    // 下标越界时返回STATUS_UNCONNECT
    public static uSDKDeviceStatusConst getInstance( int index ) {
        uSDKDeviceStatusConst deviceStatusConst;
        try {
            // Position follows declaration order, so 0 gives STATUS_UNCONNECT and 4 gives
            // STATUS_READY; reordering the constants changes this mapping.
            deviceStatusConst = uSDKDeviceStatusConst.values ()[index];
        } catch ( Exception e ) {
            deviceStatusConst = STATUS_UNCONNECT;
        }

        return deviceStatusConst;
    }
}
