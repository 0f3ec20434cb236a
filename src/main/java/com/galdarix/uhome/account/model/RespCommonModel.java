package com.galdarix.uhome.account.model;

/** The head of every account answer: retCode ("00000" is success) and retInfo. */
public class RespCommonModel {

    private String retCode;

    private String retInfo;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }
}
