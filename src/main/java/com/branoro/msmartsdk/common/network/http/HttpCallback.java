package com.branoro.msmartsdk.common.network.http;

import android.os.Bundle;

/**
 * Only onResponseSuccess must be implemented; the failure and progress hooks do nothing by
 * default.
 */
public abstract class HttpCallback<T> {

    /**
     * callback when response success
     */
    public abstract void onResponseSuccess(HttpResponse<T> response);

    public void onResponseFailure(HttpResponse<T> response) {

    }

    /**
     * notify current progress to user
     */
    protected void onProgressUpdate(Bundle progress) {

    }

}
