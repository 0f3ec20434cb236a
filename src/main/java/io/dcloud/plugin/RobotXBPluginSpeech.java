/*
 * Bridges a speech SDK to JS in two directions. StartRecognizeListen stores the webview and
 * callback ID and publishes this instance in the static Listener field. Recognition results that
 * then reach onRecognizeResult are streamed to that JS callback, which is kept alive for repeated
 * results. StopRecognizeListen clears the static field. StartSpeak validates the text and a
 * numeric language code, asks the running SDK_WebApp activity to speak, and reports the returned
 * OperationResult.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvevio.client.MyApplication;
import com.cyvevio.client.utils.JSONObjectPack;
import com.cyvevio.client.view.activity.SDK_WebApp;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.unit.SpeechManager;
import com.ixrodex.opensdk.function.unit.interfaces.speech.RecognizeListener;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音
 */
public class RobotXBPluginSpeech extends StandardFeature implements RecognizeListener {
    private IWebview mIWebview;
    private String mCallbackID;
    /**
     * Static so other code can find the active listener; a later StartRecognizeListen replaces it,
     * and StopRecognizeListen sets it back to null.
     */
    public static RecognizeListener Listener = null;

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

    }

    public void StartRecognizeListen(IWebview pWebview, JSONArray pJsArray) {
        mCallbackID = pJsArray.optString(0);
        mIWebview = pWebview;
        Listener = this;
        Log.e("RobotXBPluginSpeech", "@@@@@StartRecognizeListen");
    }

    public void StopRecognizeListen(IWebview pWebview, JSONArray pJsArray) {
        Listener = null;
    }

    public void StartSpeak(IWebview pWebview, JSONArray pJsArray) {
        String callbackID = pJsArray.optString(0);
        String data = pJsArray.optString(1);
        String lang = pJsArray.optString(2);

        // The order of checks matters: isDigitsOnly must pass before either Integer.valueOf runs,
        // so "abc" is rejected here without a parse error. The code must equal one of the two SDK
        // language constants, and empty text also gives INVALID_PARAMETER.
        if(TextUtils.isEmpty(data) || TextUtils.isEmpty(lang) || !TextUtils.isDigitsOnly(lang) || !(Integer.valueOf(lang) == SpeechManager.LAG_CHINESE ||
                Integer.valueOf(lang) == SpeechManager.LAG_ENGLISH_US)){
            JSONObject jsError = JSONObjectPack.getJsonObject("code", "INVALID_PARAMETER");
            JSUtil.execCallback(pWebview, callbackID, jsError, JSUtil.ERROR, false);
        }else{
            // The activity is looked up by its simple class name in the application's registry,
            // and the speaking itself is delegated to it.
            SDK_WebApp webApp = (SDK_WebApp) MyApplication.instance.getActivity(SDK_WebApp.class.getSimpleName());
            OperationResult result = webApp.startSpeak(data, Integer.valueOf(lang));
            // When startSpeak returns null, no callback is sent at all.
            if(null != result){
                JSONObject jsResult = new JSONObjectPack()
                        .putValue("errorCode", result.getErrorCode())
                        .putValue("description", result.getDescription())
                        .putValue("result", result.getResult()).getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsResult, JSUtil.OK, false);
            }
        }
    }

    @Override
    public boolean onRecognizeResult(String data) {
        // keepCallback true lets the same JS callback receive every recognition result; the method
        // returns true each time.
        JSUtil.execCallback(mIWebview, mCallbackID, data, JSUtil.OK, true);
        return true;
    }
}
