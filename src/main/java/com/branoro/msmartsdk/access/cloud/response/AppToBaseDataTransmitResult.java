/*
 * Response wrapper whose getReturnData decrypts the stored returnData on each call with
 * SecurityUtils.decodeAES128 and the current SDK data key.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.security.SecurityUtils;

import java.io.Serializable;

public class AppToBaseDataTransmitResult implements Serializable {
    private String returnData;

    public String getReturnData() {
        return SecurityUtils.decodeAES128(returnData, SDKContext.getInstance().getDataKey());
    }
}
