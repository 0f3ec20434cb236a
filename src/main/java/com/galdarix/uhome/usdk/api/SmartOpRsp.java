/*
 * Reply that an app's SmartApi.pair handler builds for a pairing request: it wraps a
 * SmartOpResponse for request number sn. SmartClient unwraps it and passes it back to the smart
 * session.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.core.SmartEntity;
import com.galdarix.uhome.smart.core.SmartOpResponse;

import java.util.ArrayList;

public class SmartOpRsp {
    private SmartOpResponse response;

    public SmartOpRsp(int sn) {
        this.response = new SmartOpResponse(sn);
    }

    /**
     * Converts the entries with toSmartEntities, so a null list is stored as an empty one.
     */
    public void setPairList(ArrayList<SmartDeviceEntry> pairList) {
        ArrayList<SmartEntity> smartEntityList = SmartListUtils.toSmartEntities(pairList);
        this.response.setPairList(smartEntityList);
    }

    public void setResultCode(int resultCode) {
        this.response.setResult(resultCode);
    }


    public SmartOpResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartOpRsp{ReqSn=" + response.getReqSn() + ",Result=" + response.getResult() + ",PairList=" + response.getPairList() + "}";
    }
}
