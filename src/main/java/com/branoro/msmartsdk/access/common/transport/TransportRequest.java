/*
 * Describes one message for a device channel. Message types, body and timeout are final; the
 * device id, message id and response flag can change after construction. The five-argument
 * constructor fills in DEFAULT_TIMEOUT. isNeedSign and isNeedEncrypt return constants in this
 * class, so any other signing or encryption choice needs a subclass that overrides them.
 */
package com.branoro.msmartsdk.access.common.transport;

/**
 * One request over a device channel: message type, the type of the reply awaited, message id,
 * body, and how long to wait for the reply. Bodies are signed and not encrypted by default.
 */
public class TransportRequest {
    /**
     * Timeout the five-argument constructor applies when the caller gives none.
     */
    public static final int DEFAULT_TIMEOUT = 15000;
    public String mDeviceID;
    private final short mMessageType;
    private final short mResponseMessageType;
    private int mMessageID;
    private final byte[] mBodyData;
    private final int mTimeout;
    private boolean mNeedResponse = true;

    public TransportRequest(String deviceID, short messageType, short responseMessageType, int messageID, byte[] bodyData) {
        this(deviceID, messageType, responseMessageType, messageID, bodyData, DEFAULT_TIMEOUT);
    }

    public TransportRequest(String deviceID, short messageType, short responseMessageType, int messageID, byte[] bodyData, int timeout) {
        mDeviceID = deviceID;
        mMessageType = messageType;
        mResponseMessageType = responseMessageType;
        mMessageID = messageID;
        mBodyData = bodyData;
        mTimeout = timeout;
    }

    public byte[] getBodyData() {
        return mBodyData;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public int getMessageID() {
        return mMessageID;
    }

    /**
     * The message id is the only part of the header that is not final, so it can be assigned after
     * the request is built.
     */
    public void setMessageID(int messageID) {
        mMessageID = messageID;
    }

    public short getMessageType() {
        return mMessageType;
    }

    public short getResponseMessageType() {
        return mResponseMessageType;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Constant here: every request of this class reports a signed body, and isNeedEncrypt below
     * reports it as not encrypted.
     */
    public boolean isNeedSign() {
        return true;
    }

    public boolean isNeedEncrypt() {
        return false;
    }

    public boolean isNeedResponse() {
        // True from the field initializer; neither constructor changes it, so only setNeedResponse
        // turns it off.
        return mNeedResponse;
    }

    public void setNeedResponse(boolean needResponse) {
        mNeedResponse = needResponse;
    }
}
