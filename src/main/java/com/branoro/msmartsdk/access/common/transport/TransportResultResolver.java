/*
 * Base for turning a device's reply datagram into a typed result. Subclasses implement
 * resolverRespData with the Class given to the constructor, whose signature allows the reflective
 * instantiation exceptions. They may leave a message in errorMsg for callers to read through
 * getErrorMsg.
 */
package com.branoro.msmartsdk.access.common.transport;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * Turns a device's reply datagram into the result object.
 */
public abstract class TransportResultResolver<T> {
    protected Class<T> mResultClass;
    protected String errorMsg;

    public TransportResultResolver(Class<T> resultClass) {
        mResultClass = resultClass;
    }

    protected abstract T resolverRespData(WifiDatagram datagram) throws IllegalAccessException, InstantiationException;

    public String getErrorMsg() {
        return errorMsg;
    }
}
