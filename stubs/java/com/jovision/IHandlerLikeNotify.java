// Stand-in for the Jovision CloudSEE SDK (not served): receiver of the camera events.
package com.jovision;

public interface IHandlerLikeNotify {
    void onNotify(int what, int arg1, int arg2, Object obj);
}
