/*
 * Runs one Mandarin dictation session at a time on a cloud speech recognizer and reports each
 * outcome to a single caller callback. The constructor sets up the SDK with an app id read from
 * manifest metadata, then creates and configures the recognizer. startRecognize stores the
 * caller's listener and starts listening. The inner RecognizerListener passes each partial result
 * through printResult, which builds the text so far from fragments keyed by sequence number. The
 * stored listener is called at most once per session, on failure or on the final result, and is
 * then cleared.
 */
package com.cyvevio.client.model;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.cyvevio.client.utils.Utils;

import io.dcloud.common.adapter.util.AndroidResources;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞语音识别客户端
 * */
public class IflySpeechClient {

    private String TAG =  IflySpeechClient.class.getSimpleName() ;

    // 语音识别对象
    private SpeechRecognizer mIat;

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String iflyAppid = AndroidResources.getMetaValue("IFLY_APPKEY");
    /**
     * The callback of the session in progress. It is null when idle or once an outcome has been
     * reported.
     */
    private onRecognizeListener listener = null;

    public IflySpeechClient(Context context){
        // The SDK utility is created before createRecognizer, and the app id is taken from the
        // manifest metadata read above.
        SpeechUtility.createUtility(context, "appid=" + iflyAppid );
        mIat = SpeechRecognizer.createRecognizer(context, null);

        // 设置听写领域、语言和口音
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");

    }

    /**
     * 关闭语音识别
     * */
    public void closeSpeech(){
        if(null != mIat){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }


    /**
     * 开始语音识别
     * @param context
     * @param recognizeListener
     */
    public void startRecognize( Context context , onRecognizeListener recognizeListener){

        // A caller whose session has not finished is told it failed with empty text before its
        // listener is replaced.
        if(listener != null){
            listener.onRecognize(false , "");
        }
        listener = recognizeListener;

        // With no network, the new caller gets a failure and startListening is never called.
        // mIatResults then keeps the previous session's fragments until the next successful start.
        if(!Utils.isConnected(context)){
            listener.onRecognize(false , "网络连接不可用");
            listener = null;
        }else{
            mIatResults.clear();
            int ret = mIat.startListening(mRecoListener); //mRecoListener将会被调用
            // A nonzero return code means the session did not start, so the caller is told at once
            // and the slot is freed.
            if (ret != 0) {
                Log.e(TAG , "听写失败,错误码：" + ret);
                if(listener != null){
                    listener.onRecognize(false , "听写失败,错误码：" + ret);
                    listener = null;
                }
            } else {
                Log.e(TAG , "请开始说话");
            }
        }

    }

    /**
     * Only ends capture. The listener is left set, so a later onResult or onError can still report
     * to it.
     */
    public void stopRecognize(){
        mIat.stopListening();
        Log.e(TAG , "停止听写");
    }

    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.e(TAG ,  "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.e(TAG , error.getPlainDescription(true));
            // The null check skips reporting when this session's outcome was already delivered or
            // the caller was replaced.
            if(listener != null){
                listener.onRecognize(false , error.getPlainDescription(true));
                listener = null;
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            Log.e(TAG ,  "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            // ret is the joined text of every fragment received so far, not only this one.
            String  ret = printResult(results);
            Log.e( TAG ," --> "+ ret);
            // Only the final fragment is reported to the caller. Earlier ones are just logged.
            if (isLast) {
                Log.e( TAG , "over --> " +ret);
                if(listener != null){
                    listener.onRecognize(true , ret);
                    listener = null;
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Parses the fragment's words and stores them under its sn, then rebuilds the full text. For
     * example, sn 1 "你好" followed by sn 2 "世界" gives "你好世界". A missing sn becomes "" through
     * optString. If the JSON fails to parse, sn stays null, which HashMap accepts as a key. Either
     * way such fragments share one slot and overwrite each other.
     */
    private String printResult (RecognizerResult results){
        String text = parseIatResult(results.getResultString());
        Log.e(TAG, results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        return resultBuffer.toString();
    }

    /**
     * For each entry in "ws", takes the first candidate "cw"[0] and appends its "w". For example,
     * ws=[{cw:[{w:"今天"}]},{cw:[{w:"天气"}]}] yields "今天天气". A missing key or malformed JSON stops
     * the loop, but words already appended are kept, so the result can be partial or empty.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果选词，默认取第一个
                JSONObject wsItem = words.getJSONObject(i);
                JSONArray items = wsItem.getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * When isSuccess is true, text is the recognized sentence. When false, text is an error
     * message, or "" when a newer session replaced this one.
     */
    public interface onRecognizeListener{
        public void onRecognize(boolean isSuccess , String text);
    }

}
