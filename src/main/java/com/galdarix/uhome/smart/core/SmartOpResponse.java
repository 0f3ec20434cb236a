package com.galdarix.uhome.smart.core;

import java.util.ArrayList;

/** The app's answer to a pairing: also the resulting pairs. */
public class SmartOpResponse extends SmartBaseResponse {

    private ArrayList<SmartEntity> pairList = new ArrayList<SmartEntity>();

    public SmartOpResponse(int sn) {
        super(sn);
    }

    public ArrayList<SmartEntity> getPairList() {
        return pairList;
    }

    public void setPairList(ArrayList<SmartEntity> pairList) {
        this.pairList = pairList;
    }
}
