/*
 * Reports reboot success when the first byte of the datagram body is 0x00.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class RebootResult extends DeviceDataResult {

    private boolean success = false;

    /**
     *
     * @return true:success
     */
    public boolean isSuccess(){
        return success;
    }

    public static RebootResult parseDataBytes(byte[] data) {
        RebootResult result = null;
        // Null or empty data gives null; any nonzero first byte means failure.
        if(data != null && data.length > 0){
            result = new RebootResult();
            if(data[0] == 0x00)
                result.success = true;
        }
        return result;
    }

    @Override
    public RebootResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }
}
