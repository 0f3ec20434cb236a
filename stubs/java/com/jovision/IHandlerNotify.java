// Stand-in for the Jovision CloudSEE SDK (not served): a page that handles camera events on its thread.
package com.jovision;

public interface IHandlerNotify {
    void onHandler(int what, int arg1, int arg2, Object obj);
}
