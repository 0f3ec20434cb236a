/*
 * Holds an error result as a serializable value: a main code, a sub-code, a message, an arbitrary
 * extras object and a userOperate flag.
 */
package com.branoro.msmartsdk.openapi.common;

import java.io.Serializable;

public final class MSmartErrorMessage implements Serializable {

    private int errorCode;
    private int subErrorCode;
    private String errorMessage;
    /**
     * Serializing the object throws NotSerializableException if extras holds a non-serializable
     * value.
     */
    private Object extras;

    /**
     * No constructor sets it; it is false unless setUserOperate is called.
     */
    private boolean userOperate = false;

    public MSmartErrorMessage() {
    }

    /**
     * The sub-code stays 0 here, unlike the three-argument constructor.
     */
    public MSmartErrorMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public MSmartErrorMessage(int errorCode, int subErrorCode, String errorMessage, Object extras) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
        this.extras = extras;
    }

    /**
     * The sub-code copies the main code, so new MSmartErrorMessage(5, "x", null) has subErrorCode
     * 5.
     */
    public MSmartErrorMessage(int errorCode, String errorMessage, Object extras) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.subErrorCode = errorCode;
        this.extras = extras;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getSubErrorCode() {
        return subErrorCode;
    }

    public final void setSubErrorCode(int subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final Object getExtras() {
        return extras;
    }

    public final void setExtras(Object extras) {
        this.extras = extras;
    }

    public final void setUserOperate(boolean userOperate){
        this.userOperate = userOperate;
    }

    public final boolean getUserOperate(){
        return userOperate;
    }

    @Override
    public final String toString() {
        // The userOperate flag is not included in the text.
        return "MSmartErrorMessage{" +
                "errorCode=" + errorCode +
                " subErrorCode=" + subErrorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", extras=" + extras +
                '}';
    }


}
