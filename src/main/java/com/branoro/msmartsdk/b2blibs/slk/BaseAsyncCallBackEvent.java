/*
 * Common result record for asynchronous calls. The three-argument constructor records a failure
 * with its code and message, the one-argument constructor records a success, and both store an
 * event code.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class BaseAsyncCallBackEvent {

    protected int errorCode;
    protected String errorMessage;
    protected long eventCode;
    protected boolean isSuccess;

    public BaseAsyncCallBackEvent(int errorCode, String errorMessage, long eventCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.eventCode = eventCode;
        this.isSuccess = false;
    }

    /**
     * On success errorCode keeps its default of 0 and errorMessage stays null. isSuccess is
     * therefore the only field that tells a success from a failure reported with code 0.
     */
    public BaseAsyncCallBackEvent(long eventCode) {
        this.eventCode = eventCode;
        this.isSuccess = true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getEventCode() {
        return eventCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseAsyncCallBackEvent{");
        sb.append(" errorCode=").append(errorCode).append(" | ");
        sb.append(" isSuccess=").append(isSuccess).append(" | ");
        sb.append(" errorMessage='").append(errorMessage).append("' | ");
        sb.append(" eventCode=").append(eventCode).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

}
