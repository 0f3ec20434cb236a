// Stand-in for DCloud's 5+ runtime (not served): base class of a native plugin (feature). The
// host makes one instance per feature, calls init and onStart, then each page call by name.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StandardFeature {
    protected Context mApplicationContext;
    private AbsMgr mgr;

    public void init(AbsMgr mgr, String featureName) {
        this.mgr = mgr;
        this.mApplicationContext = mgr.getContext();
    }

    public void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs) {
    }

    public Activity getDPluginActivity() {
        return mgr == null ? null : mgr.getActivity();
    }

    public Context getDPluginContext() {
        Activity activity = getDPluginActivity();
        return activity != null ? activity : mApplicationContext;
    }
}
