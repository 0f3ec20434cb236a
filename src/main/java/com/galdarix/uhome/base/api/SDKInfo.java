package com.galdarix.uhome.base.api;

import android.app.Application;
import android.content.Context;

import com.galdarix.library.common.util.DeviceUtil;
import com.galdarix.uhome.usdk.api.SdkBuildInfo;

/**
 * Version information of the SDK (from its build info) and the client id of this phone.
 */
public class SDKInfo {

    private static final SDKInfo INSTANCE = new SDKInfo();

    private Application application;

    public static SDKInfo getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public String getVersion() {
        return SdkBuildInfo.VERSION_NAME;
    }

    public String getReleaseDate() {
        // the build info carries no release date
        return "";
    }

    public String getClientId(Context context) {
        return DeviceUtil.getClientId(context != null ? context : application);
    }
}
