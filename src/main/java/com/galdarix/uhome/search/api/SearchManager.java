/*
 * Entry point for discovery: init stores the Context, and the start and stop calls hand off to
 * Search and report the result to an optional callback.
 */
package com.galdarix.uhome.search.api;

import android.content.Context;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ICallback;

/** The LAN discovery service's start and stop. */
public class SearchManager {

    private static final SearchManager INSTANCE = new SearchManager();

    private Context context;

    public static SearchManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void startSearchService(ICallback callback) {
        // Without init no search is tried and ERR_USDK_NOT_CALL_INIT is reported.
        ErrorConst ret = context == null ? ErrorConst.ERR_USDK_NOT_CALL_INIT : Search.getInstance().startSearch(context);
        if (callback != null) {
            callback.onCallback(ret);
        }
    }

    public void stopSearchService(ICallback callback) {
        // Reports success whether or not a search was running.
        Search.getInstance().stopSearch();
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        }
    }
}
