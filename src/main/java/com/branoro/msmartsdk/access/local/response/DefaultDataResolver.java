/*
 * Resolves a transport response by creating an instance of the configured result class and letting
 * it parse the datagram.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportResultResolver;

public class DefaultDataResolver<Result extends DeviceDataResult> extends TransportResultResolver<Result> {

    public DefaultDataResolver(Class<Result> resultClass) {
        super(resultClass);
    }

    @Override
    protected Result resolverRespData(WifiDatagram datagram) throws IllegalAccessException, InstantiationException {
        // The result class needs an accessible no-argument constructor; reflection exceptions
        // reach the caller, and a null class gives null.
        return mResultClass != null ? (Result) mResultClass.newInstance().parseDataBytes(datagram) : null;
    }
}
