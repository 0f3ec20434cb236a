// Stand-in for the Baidu Map SDK's cloud-search centre interface (not served): what the SDK's
// cloud search calls on its request client (a): the listener, then search, detail search and
// reverse geocoding, each by its request URL.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {
    void a(CloudListener listener);

    boolean a(String url);

    boolean b(String url);

    boolean c(String url);
}
