// Stand-in for the Jovision CloudSEE SDK (not served): a page that takes camera notifications.
package com.jovision;

public interface ICurrentPage {
    void addCurrentNotify(IHandlerLikeNotify currentNotify);

    void removeCurrentNotify(IHandlerLikeNotify currentNotify);
}
