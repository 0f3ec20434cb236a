// Stand-in for DCloud's 5+ runtime (not served): hands a plugin's answer back to the calling
// page. The page here is whoever set it with setPage: the device console or a test.
package io.dcloud.common.util;

import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public interface Page {
        void onCallback(IWebview webview, String callbackId, int status, boolean keep, String message);
    }

    private static volatile Page page;

    public static void setPage(Page p) {
        page = p;
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keep) {
        deliver(webview, callbackId, JSONObject.quote(message == null ? "" : message), status, keep);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keep) {
        deliver(webview, callbackId, String.valueOf(message), status, keep);
    }

    private static void deliver(IWebview webview, String callbackId, String message, int status, boolean keep) {
        Page p = page;
        if (p != null) {
            p.onCallback(webview, callbackId, status, keep, message);
        }
    }
}
