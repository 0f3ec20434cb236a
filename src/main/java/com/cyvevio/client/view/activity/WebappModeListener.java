package com.cyvevio.client.view.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Starts the web app of SDK_WebApp (its mAPPID, read from assets/data/dcloud_control.xml) once
 * the runtime core is ready, and shows its view in the activity's root layout.
 */
public class WebappModeListener implements ICore.ICoreStatusListener {
    private final Activity activity;
    private final FrameLayout rootView;

    public WebappModeListener(Activity activity, FrameLayout rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onCoreReady(ICore core) {
        SDK.initSDK(core);
    }

    @Override
    public void onCoreInitEnd(ICore core) {
        String appBasePath = ((SDK_WebApp) activity).mAPPID;
        rootView.addView(SDK.startWebApp(activity, appBasePath), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
