/*
 * Runs one transport task off the main thread and delivers its response to the session's callback.
 * doInBackground executes the task, turning a TimeoutException into code 4610 and any other
 * exception into 4608, and yields null once cancelled. onPostExecute delivers a result at most
 * once, guarded by the session's completed flag and by its task not being cancelled. Progress
 * bundles go to the session, and cancellation marks the session completed without calling the
 * callback.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.common.transport.TransportSession;

import java.util.concurrent.TimeoutException;

public final class TransportAsyncTask extends AsyncTask {

    final TransportHelper helper;
    final TransportHelper.TransportTask task;
    final TransportSession session;

    public TransportAsyncTask(TransportHelper helper, TransportHelper.TransportTask task, TransportSession session) {
        this.helper = helper;
        this.task = task;
        this.session = session;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        TransportResponse transportResponse = executeTransport();
        return transportResponse;
    }

    @Override
    protected final void onPostExecute(Object o) {
        TransportResponse transportResponse = (TransportResponse) o;
        // executeTransport returns null once cancelled, and a null response is never delivered.
        if (transportResponse == null)
            return;

        TransportSession session = this.session;

        // completed makes delivery one-shot: whichever of onPostExecute or onCancelled runs first
        // sets it. A cancelled or missing session task also blocks delivery.
        if (!session.completed && session.task != null && !session.task.isCancelled()) {
            if (transportResponse == null) return;
            session.completed = true;
            if (session.callback != null) {
                if (transportResponse.isSuccess()) {
                    session.callback.onResponseSuccess(transportResponse);
                    return;
                }

                // The code and message come from the response, for example 4610 and "Timeout"
                // after a timeout; the bundle passed is always null.
                session.callback.onResponseFailure(transportResponse.getCode(), transportResponse.getMessage(), null);
            }
            return;
        }
        else {
            return;
        }
    }

    @Override
    protected final void onProgressUpdate(Object[] objects) {
        Bundle[] array = (Bundle[]) objects;
        if (array == null || array.length <= 0)
            return;

        // Only the first bundle of each progress update is dispatched.
        this.session.dispatchProgress(array[0]);
    }

    private TransportResponse executeTransport() {
        TransportResponse response = null;
        try {
            response = this.task.execute();
        }
        catch (TimeoutException ex) {
            response = new TransportResponse(4610, "Timeout", null);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            response = new TransportResponse(4608, "Transport failed", null);
        }

        // Checked after execute returns, so a cancellation during the call discards whatever
        // response it produced.
        if (isCancelled())
            return null;
        else
            return response;
    }

    @Override
    protected final void onCancelled() {
        TransportSession session = this.session;
        if (!session.completed) {
            session.completed = true;
            Log.i("HttpHelper", "callOnCancelled");
        }
    }
}
