/*
 * Opens the scan screen from the web page and sends the decoded text back through the callback id
 * the page passed. openScode must come first, because it makes this instance the static listener
 * and stores the web view and callback id that both result methods answer. Each later openScode
 * overwrites these values. closeScode finishes the registered scan screen, whose onDestroy then
 * clears the listener.
 */
package io.dcloud.zxing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cyvevio.client.MyApplication;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class ScodePGPlugin extends StandardFeature implements AnalyzeListener {

    public static final int REQ_CODE = 100;
    private IWebview mWebview = null;
    private String mCallbackId = null;
    /**
     * Static so the scan screen, which holds no reference to the plugin, can reach it; it holds
     * the instance that called openScode last.
     */
    public static AnalyzeListener listener;

    @Override
    public void onAnalyzeSuccess(String data) {
        Log.e("ScodePGPlugin", "onAnalyzeSuccess " + data);
        JSUtil.execCallback(mWebview, mCallbackId, data, JSUtil.OK, false);
    }

    @Override
    public void onAnalyzeFailed() {
        Log.e("ScodePGPlugin", "onAnalyzeFailed");
        // Failure answers the same callback id with an empty message and the ERROR status.
        JSUtil.execCallback(mWebview, mCallbackId, "", JSUtil.ERROR, false);
    }

    //打开二维码
    public void openScode(IWebview pWebview, JSONArray array) {
        listener = this;
        mWebview = pWebview;
        // The first argument is the page's callback id; it is an empty string if none was given.
        mCallbackId = array.optString(0);
        Activity mActivity = pWebview.getActivity();
        Intent intent = new Intent(mActivity, PluginCaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivityForResult(intent, REQ_CODE);
    }

    //关闭二维码
    public void closeScode(IWebview pWebview, JSONArray array) {
        // Does nothing when no scan screen is registered under the class's simple name.
        Activity mActivity = MyApplication.instance.getActivity(PluginCaptureActivity.class.getSimpleName());
        if (mActivity != null) {
            mActivity.finish();
        }
    }

}
