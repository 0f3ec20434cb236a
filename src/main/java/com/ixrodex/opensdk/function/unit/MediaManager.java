/*
 * Drives a native video and audio stream and forwards its frames and face-recognition results to
 * registered listeners. openStream and closeStream call the native methods in a fixed order and
 * share the handle field, so closeStream releases the handle stored by the last openStream. Frames
 * arrive through showVideo and showAudio, which read the "stream" entry of listenerMap. Face
 * results arrive as JSON in onFaceRecognize and go to the "face" entry.
 */
package com.ixrodex.opensdk.function.unit;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrodex.opensdk.base.BindBaseActivity;
import com.ixrodex.opensdk.base.BindBaseInterface;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.FaceRecognizeBean;
import com.ixrodex.opensdk.function.unit.interfaces.media.FaceRecognizeListener;
import com.ixrodex.opensdk.function.unit.interfaces.media.MediaListener;
import com.ixrodex.opensdk.function.unit.interfaces.media.MediaStreamListener;
import com.ixrodex.opensdk.utils.ResUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *Manage the pictures and voice,include video call,speakers and microphone and others.
 */
public class MediaManager implements BaseManager{
    static {
        // The uvcNative library must be loaded in this static block before any native method below
        // can run; if loading fails, class initialization fails.
        System.loadLibrary("uvcNative");
    }

    /**
     * One listener per key, "stream" or "face"; a later registration of the same kind replaces the
     * earlier one.
     */
    ArrayMap<String,MediaListener> listenerMap=new ArrayMap<String, MediaListener>();

    BindBaseInterface  listener;
    Gson gson;
    Context context;
    public MediaManager(BindBaseInterface listener){
        gson=new Gson();
        this.listener=listener;
        // The context is read once here and is used later to look up the success message for each
        // OperationResult.
        context=listener.getContext();
    }
    /**
     * open media stream
     *
     * @return OperationResult
     */
    public OperationResult openStream(){
        // Calls run in order: init, setHardDecode with 1, setJastIframe with 0, then open with 0.
        // The results of the first three are not checked, so the method reports SUCCESS whatever
        // they return.
        init();
        setHardDecode(1);
        setJastIframe(0);
        handle = open(0);
        // The handle from open becomes the result's string data; for example, a handle of 3 gives
        // "3".
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")),handle+"");
    }
    /**
     * close media stream
     *
     * @return OperationResult
     */
    public OperationResult closeStream(){
        // The stored handle is closed before done() runs, the reverse of openStream's order;
        // without an earlier openStream, the default handle 0 is passed.
        close(handle);
        done();
        return new OperationResult(ErrorCode.SUCCESS,context.getString(ResUtils.getStringId(context,"success_cmd_operation")));
    }
    /**
     * Written by openStream and read by closeStream; it stays 0 until openStream runs.
     */
    int handle;

    protected native int init();

    protected native int done();

    protected native int setJastIframe(int num);

    protected native int setHardDecode(int num);

    protected native int open(int num);

    protected native int close(int num);
    /**
     * receive a video frame from native and pass it to the stream listener
     *
     *
     * @param handle 句柄
     * @param buffer image source
     * @param width width
     * @param height height
     * @param length bufferLength
     * @param index  frame number
     * @param msec   status
     */
    protected void showVideo(int handle,byte[] buffer,int width,int height,int length,int index,int msec){
        MediaStreamListener mediaStreamListener=(MediaStreamListener)listenerMap.get("stream");
        // Frames are forwarded only when a stream listener is registered and the bound interface
        // is a BindBaseActivity; width, height, length, index and msec are not passed on.
        if (mediaStreamListener!=null && listener instanceof BindBaseActivity){

            mediaStreamListener.getVideoStream(buffer);
        }
    }

    /**
     * Follows the same rule as showVideo; only the buffer reaches the listener.
     */
    protected void showAudio(int handle,byte[] buffer,int length,int type){
        MediaStreamListener mediaStreamListener=(MediaStreamListener)listenerMap.get("stream");
        if (mediaStreamListener!=null && listener instanceof BindBaseActivity){

            mediaStreamListener.getAudioStream(buffer);
        }
    }
    public void setMediaListener(MediaListener mediaListener){
        // MediaStreamListener is checked first, so a listener implementing both interfaces is kept
        // only under "stream".
        if (mediaListener instanceof MediaStreamListener){
            listenerMap.put("stream",mediaListener);
        }else if (mediaListener instanceof FaceRecognizeListener){
            listenerMap.put("face",mediaListener);
        }
    }


    @Keep
    protected void onFaceRecognize(String resultJson){
        FaceRecognizeListener faceRecognizeListener=(FaceRecognizeListener)listenerMap.get("face");
        // The JSON is parsed as a list of FaceRecognizeBean even when no face listener is
        // registered; only the first entry is forwarded, and a null or empty list is dropped.
        Type type=new TypeToken<ArrayList<FaceRecognizeBean>>(){}.getType();
        List<FaceRecognizeBean> list= gson.fromJson(resultJson, type);
        if (list!=null&&list.size()>0){
            if (faceRecognizeListener!=null){
                faceRecognizeListener.recognizeResult(list.get(0));
            }
        }
    }


}
