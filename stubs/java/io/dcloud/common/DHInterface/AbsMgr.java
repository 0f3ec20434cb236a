// Stand-in for DCloud's 5+ runtime (not served): the feature manager that initialises plugins.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public abstract class AbsMgr {
    /** The application context. */
    public abstract Context getContext();

    /** The activity that hosts the web app, or null. */
    public abstract Activity getActivity();
}
