// Stand-in for DCloud's 5+ runtime (not served): integration modes, and the start of a web app.
// The web app's pages are not in the tree, so its view is an empty page with the app's path as
// description; the device console calls the plugins in its place.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;

import io.dcloud.common.DHInterface.ICore;

public class SDK {
    public enum IntegratedMode {
        WEBAPP
    }

    private static ICore core;

    public static void initSDK(ICore c) {
        core = c;
    }

    public static View startWebApp(Activity activity, String appBasePath) {
        View page = new View(activity);
        page.setContentDescription(appBasePath);
        return page;
    }
}
