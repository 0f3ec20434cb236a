/*
 * Runs a TransportAction off the main thread as an AsyncTask and returns its response. A
 * TimeoutException from the action becomes response code 4610 "Timeout", and any other Exception
 * becomes code 4611 "Transport failed". doInBackground therefore yields a response object whenever
 * the action throws an Exception.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;

import java.util.concurrent.TimeoutException;

public final class TransportTask extends AsyncTask<Void, Bundle, TransportResponse<Void>> {
    private final TransportHelper.TransportAction action;
    private final TransportHelper helper;

    public TransportTask(TransportHelper helper, TransportHelper.TransportAction action) {
        super();
        this.helper = helper;
        this.action = action;
    }

    @Override
    protected TransportResponse<Void> doInBackground(Void... params) {
        return performTransport();
    }


    private TransportResponse<Void> performTransport() {
        TransportResponse<Void> response = null;
        try {
            // The action's own response is returned unchanged, including when it is null.
            response = action.execute();
        } catch (TimeoutException e) {
            e.printStackTrace();
            response = new TransportResponse<Void>(4610, "Timeout", null);
        } catch (Exception e) {
            e.printStackTrace();
            response = new TransportResponse<Void>(4611, "Transport failed", null);
        }
        return response;
    }
}
