/*
 * Completes a cloud send for an MSmartDataCallback. On HTTP success the reply text is decrypted
 * with the SDK data key, turned from a decimal string into bytes and parsed as a WifiDatagram, and
 * its body goes to onComplete. A missing result, a missing reply or an unparsable datagram becomes
 * error 4611 carrying the messageId. An HTTP failure is converted by ConvertUtils. With a null
 * callback, both paths do nothing.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.DeviceTransparentResult;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.security.SecurityUtils;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Hands the device's reply to a send through the cloud to the caller: the reply datagram
 * (decimal string, AES with the data key) is decrypted and its body returned, like the LAN
 * reply of DataTransportCallback.
 */
public final class SendDataHttpCallback extends HttpCallback<DeviceTransparentResult> {

    final MSmartDataCallback<byte[]> callback;
    /**
     * Used only to tag the error bundle, so the caller can match a failure to its request.
     */
    final int messageId;

    public SendDataHttpCallback(MSmartDataCallback<byte[]> callback, int messageId) {
        this.callback = callback;
        this.messageId = messageId;
    }

    @Override
    public final void onResponseSuccess(HttpResponse<DeviceTransparentResult> response) {
        // With no callback there is no one to tell, so the reply is not even decoded.
        if (callback == null) {
            return;
        }
        DeviceTransparentResult result = response.getResult();
        WifiDatagram datagram = null;
        // If either the result or the reply is null, datagram stays null and the code falls
        // through to the error path.
        if (result != null && result.reply != null) {
            // Decrypting comes first; decStringToBytes then works on the decrypted decimal text,
            // not on the raw reply.
            String decString = SecurityUtils.decodeAES128(result.reply, SDKContext.getInstance().getDataKey());
            datagram = WifiDatagram.parseDataBytes(Util.decStringToBytes(decString));
        }
        if (datagram == null) {
            Bundle extras = new Bundle();
            extras.putInt("messageId", messageId);
            callback.onError(new MSmartErrorMessage(4611, "Bad reply", extras));
        } else {
            // Only the datagram body reaches the caller; the header is dropped.
            callback.onComplete(datagram.getBody());
        }
    }

    @Override
    public final void onResponseFailure(HttpResponse<DeviceTransparentResult> response) {
        if (callback != null) {
            callback.onError(ConvertUtils.getHttpErrorMessage(response));
        }
    }
}
