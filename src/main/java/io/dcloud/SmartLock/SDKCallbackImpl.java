/*
 * Adapts an SDK status callback to an onResultListener. The OK constant becomes onSuccess(null),
 * because the status carries no payload. Any other constant becomes onFailure, with its numeric id
 * as the code and its text as the message. Both paths are logged, and the listener may be null.
 */
package io.dcloud.SmartLock;

import com.common.util.util.TraceUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public class SDKCallbackImpl<T> implements IuSDKCallback {
    private final String TAG = "uSDKCallback";
    private ISmartLock.onResultListener<T> listener = null;

    public SDKCallbackImpl() {
    }

    public SDKCallbackImpl(ISmartLock.onResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(uSDKErrorConst usdkErrorConst) {
        if (usdkErrorConst == uSDKErrorConst.RET_USDK_OK) {
            TraceUtil.e(TAG, "ok");
            if(listener!=null){
                listener.onSuccess(null);
            }
        } else {
            TraceUtil.e(TAG, "errCode=" + usdkErrorConst.getErrorId() + "， errMsg=" + usdkErrorConst.toString());
            if(listener!=null){
                // The id is converted with String.valueOf to fit the string code that account
                // failures also use.
                listener.onFailure(String.valueOf(usdkErrorConst.getErrorId()), usdkErrorConst.toString());
            }
        }
    }
}
