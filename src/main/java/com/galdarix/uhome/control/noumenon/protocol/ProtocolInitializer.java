/*
 * Registers with the NativeRequester singleton one decoder for each request type name; each
 * decoder turns a JSON answer into its response class. The names match what requests return from
 * getType: "connect" and "disconnect" from ConnectionRequest, and "op" from ExecOperationRequest.
 */
package com.galdarix.uhome.control.noumenon.protocol;

import com.galdarix.uhome.base.service.NativeRequester;
import com.galdarix.uhome.control.noumenon.protocol.response.BaseResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ConnectionResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ExecOperationResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.ReadAttributeResponse;
import com.galdarix.uhome.control.noumenon.protocol.response.WriteAttributeResponse;

import org.json.JSONObject;

/** Tells NativeRequester which answer class each request type gets. */
public class ProtocolInitializer {

    /**
     * Synchronized on the class, so two threads calling init do not register at the same time.
     */
    public static synchronized void init() {
        NativeRequester requester = NativeRequester.getInstance();
        requester.register("connect", new NativeRequester.Decoder() {
            @Override
            public BaseResponse decode(JSONObject json) {
                return new ConnectionResponse(json);
            }
        });
        // Connect and disconnect answers share one response class.
        requester.register("disconnect", new NativeRequester.Decoder() {
            @Override
            public BaseResponse decode(JSONObject json) {
                return new ConnectionResponse(json);
            }
        });
        requester.register("read", new NativeRequester.Decoder() {
            @Override
            public BaseResponse decode(JSONObject json) {
                return new ReadAttributeResponse(json);
            }
        });
        requester.register("write", new NativeRequester.Decoder() {
            @Override
            public BaseResponse decode(JSONObject json) {
                return new WriteAttributeResponse(json);
            }
        });
        requester.register("op", new NativeRequester.Decoder() {
            @Override
            public BaseResponse decode(JSONObject json) {
                return new ExecOperationResponse(json);
            }
        });
    }
}
