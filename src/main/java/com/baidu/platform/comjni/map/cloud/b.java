/*
 * Callback for one cloud request: it maps HTTP failures to status codes and sends successful
 * bodies to the client's parser on the main thread.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {
    final a a_4;

    b(a owner) {
        this.a_4 = owner;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // A network error reports -3; any other failure reports 1.
        if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
            a.access$4600(a_4, -3);
        } else {
            a.access$4600(a_4, 1);
        }

    }

    @Override
    public void onSuccess(final String data) {
        // The raw body is kept in g. If already on the main thread it is parsed at once; otherwise
        // a c built with it is posted to handler f.
        a_4.g = data;
        if (a_4.a()) {
            a_4.f(data);
        } else {
            a_4.f.post(new c(this, data));
        }
    }
}
