// Stand-in for Alibaba's mobile analytics (MAN, not served): a service that records nothing.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
