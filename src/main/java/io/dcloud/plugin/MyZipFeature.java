/*
 * Intercepts the "compressImage" action and runs it as a task on the platform thread pool, leaving
 * every other action to the base zip feature's execute.
 */
package io.dcloud.plugin;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.pdr.ZipFeature;

public class MyZipFeature extends ZipFeature{

    @Override
    public String execute(final IWebview pWebview, String action, final String[] params) {
        if(PdrUtil.isEquals(action, "compressImage")){
            ThreadPool.self().addThreadTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Any exception from this call is caught inside the task so it does not
                        // escape the pool thread; the failure path then uses params[1] as the
                        // callback ID.
                        io.dcloud.feature.pdr.a.a(pWebview, params);
                    } catch (Exception e) {
                        String callback = params[1];
                        io.dcloud.feature.pdr.a.a(pWebview, callback, "", -1);
                    }
                }
            });
        }else{
            super.execute(pWebview, action, params);
        }
        // Returns null for every action; the compress work finishes later on the pool thread.
        return null;
    }
}
