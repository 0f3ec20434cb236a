/*
 * Keeps the profile service url in one shared instance and accepts only text that parses as a URL.
 */
package com.galdarix.uhome.profile.api;

import com.galdarix.uhome.base.api.ErrorConst;

import java.net.MalformedURLException;
import java.net.URL;

/** Where the device profile service is (the device descriptions the SDK may fetch). */
public class ProfileManager {

    private static final ProfileManager INSTANCE = new ProfileManager();

    private volatile String profileServiceUrl;

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    public ErrorConst setProfileServiceUrl(String url) {
        // Parsing only validates the text; a null or malformed url returns ERR_USDK_INVALID_PARAM
        // and leaves the earlier url in place.
        try {
            new URL(url);
        } catch (MalformedURLException | NullPointerException e) {
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }
        profileServiceUrl = url;
        return ErrorConst.RET_USDK_OK;
    }
}
