/*
 * A lazily created singleton whose init registers one shared SdkEventListener with the MSmartSDK
 * singleton. Calling init again passes the same listener object again.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import unnamed.SdkEventListener;

public class PushManager {
    private static PushManager instance = null;

    private static MSmartEventListener sdkEventListener = new SdkEventListener();


    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public void init(){
        MSmartSDK.getInstance().registerSDKEvent(sdkEventListener);
    }
}
