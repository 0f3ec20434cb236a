/*
 * Adapts account-service callbacks to an ISmartLock.onResultListener. A successful response passes
 * its data straight to onSuccess. A failed response and an HTTP error are both logged and
 * forwarded to onFailure with the model's return code and info. When no listener is given, results
 * are only logged.
 */
package io.dcloud.SmartLock;

import com.common.util.util.TraceUtil;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.RespCommonModel;

public class AccountListenerImpl<T> implements IAccountListener<T> {

    private final String TAG = "AccountListener";
    /**
     * This field has a raw type, so a listener of any result type can be stored. Because of that,
     * nothing checks that the listener's type matches T.
     */
    private ISmartLock.onResultListener listener = null;

    public AccountListenerImpl() {
    }

    public <E> AccountListenerImpl(ISmartLock.onResultListener<E> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponseSuccess(T data) {
        TraceUtil.e(TAG, "ok");
        if(listener!=null){
            listener.onSuccess(data);
        }
    }

    @Override
    public void onResponseFailed(RespCommonModel respCommonModel) {
        TraceUtil.e(TAG, "errCode=" + respCommonModel.getRetCode() + "， errMsg=" + respCommonModel.getRetInfo());
        if(listener!=null){
            listener.onFailure(respCommonModel.getRetCode(), respCommonModel.getRetInfo());
        }
    }

    /**
     * This handler does the same as onResponseFailed, so the listener cannot tell an HTTP error
     * from a rejected response.
     */
    @Override
    public void onHttpError(RespCommonModel respCommonModel) {
        TraceUtil.e(TAG, "errCode=" + respCommonModel.getRetCode() + "， errMsg=" + respCommonModel.getRetInfo());
        if(listener!=null){
            listener.onFailure(respCommonModel.getRetCode(), respCommonModel.getRetInfo());
        }
    }
}
