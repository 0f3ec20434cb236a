/*
 * Adapts the transport response for one data request to an MSmartDataCallback. A success delivers
 * the result's data only when the datagram's message id equals the id given at construction. A
 * failure wraps the code, text and extras into an MSmartErrorMessage. A null callback makes both
 * paths do nothing.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.DataTransportResult;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class DataTransportCallback extends TransportCallback<DataTransportResult> {
    final MSmartDataCallback callback;
    final int messageId;

    public DataTransportCallback(MSmartDataCallback callback, int messageId) {
        this.callback = callback;
        this.messageId = messageId;
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        if (this.callback != null) {
            // Creates a Bundle when none was supplied so that the message id can always be
            // attached; for example, id 12 arrives with the error as extras "messageId"=12.
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putInt("messageId", this.messageId);
            this.callback.onError(new MSmartErrorMessage(errorCode, errorMessage, extras));
        }
    }

    /**
     * A response with no datagram or another message id is dropped, and the caller then receives
     * neither completion nor error.
     */
    @Override
    public final void onResponseSuccess(TransportResponse<DataTransportResult> response) {
        // Only answers to this request's message id are delivered
        if (this.callback != null && response.getWifiDatagram() != null && this.messageId == response.getWifiDatagram().getMsgID()) {
            this.callback.onComplete(response.getResult().getData());
        }
    }
}
