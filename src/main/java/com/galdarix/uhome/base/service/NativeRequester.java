package com.galdarix.uhome.base.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.control.noumenon.protocol.request.BaseRequest;
import com.galdarix.uhome.control.noumenon.protocol.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Synchronous requests to the device kernel: the request goes out as JSON through the kernel link,
 * the answer comes back decoded by the decoder registered for the request's type. Never null: a
 * request that can not be sent or is not answered gets an answer carrying the error.
 */
public class NativeRequester {

    /** Makes the answer object of one request type. */
    public interface Decoder {
        BaseResponse decode(JSONObject json);
    }

    /** The link to the kernel. */
    public interface Kernel {
        JSONObject request(JSONObject request, int timeoutSeconds) throws IOException;
    }

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private static final NativeRequester INSTANCE = new NativeRequester();

    private final ConcurrentHashMap<String, Decoder> decoders = new ConcurrentHashMap<String, Decoder>();

    private volatile Kernel kernel;

    public static NativeRequester getInstance() {
        return INSTANCE;
    }

    public void register(String type, Decoder decoder) {
        decoders.put(type, decoder);
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    public Object send(BaseRequest request) {
        return send(request, DEFAULT_TIMEOUT_SECONDS);
    }

    public Object send(BaseRequest request, int timeoutSeconds) {
        Decoder decoder = decoders.get(request.getType());
        JSONObject answer;
        try {
            Kernel k = kernel;
            if (k == null) {
                answer = error(ErrorConst.ERR_USDK_UNSTARTED);
            } else {
                answer = k.request(request.toJson(), timeoutSeconds <= 0 ? DEFAULT_TIMEOUT_SECONDS : timeoutSeconds);
            }
        } catch (SocketTimeoutException e) {
            answer = error(ErrorConst.ERR_USDK_TIMEOUT);
        } catch (IOException e) {
            Logger.error("kernel request %s: %s", request.getType(), e.toString());
            answer = error(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECT);
        } catch (JSONException e) {
            answer = error(ErrorConst.ERR_USDK_INVALID_PARAM);
        }
        return decoder == null ? new BaseResponse(answer) : decoder.decode(answer);
    }

    private static JSONObject error(ErrorConst error) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", error.getErrorId());
        } catch (JSONException ignored) {
        }
        return answer;
    }
}
