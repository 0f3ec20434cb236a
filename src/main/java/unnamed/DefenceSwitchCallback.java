/*
 * Handles the reply to a defence switch request. The reply text is parsed with JsonResolverB2B,
 * and the outcome reaches the enabled callback taken from the GatewayVM singleton. Three paths
 * lead there: the resolver says success, the resolver says failure, or an exception is thrown
 * while parsing.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.DefenceSwitch;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Parses the defence switch response as DefenceSwitch and tells GatewayVM's defence callback.
 */
public final class DefenceSwitchCallback implements MSmartDataCallback {
    final GatewaySLKAdapter adapter;
    
    public DefenceSwitchCallback(GatewaySLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // The cast is outside the try, so a non-String payload throws to the caller and is never
        // reported to GatewayVM.
        String string = (String) object;
        try {
        	HttpResultResolver resolverh = new JsonResolverB2B<DefenceSwitch>(DefenceSwitch.class);
			// Only the success flag is read; the parsed DefenceSwitch body is not used.
			resolverh.resolverHttpRespData(string);
			if (resolverh.isSuccess()) {
				// The callback is looked up on GatewayVM each time rather than stored here.
				GatewayVM.getEnabledCallBack(GatewayVM.getInstance()).onComplete();
			} else {
				// A failure is reported through the resolver's error code.
				GatewayVM.getEnabledCallBack(GatewayVM.getInstance()).onError(ErrorCode.createError(resolverh.getErrorCode()));
			}
        } catch (Exception e) {
        	 LogUtils.e(GatewaySLKAdapter.getLogTag(), e.getMessage());
        	 // An exception becomes an Error with code -1 and the exception message.
        	 GatewayVM.getEnabledCallBack(GatewayVM.getInstance()).onError(new Error(-1, e.getMessage()));
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // A transport error is converted from the SDK message and goes to the same GatewayVM
        // callback.
        GatewayVM.getEnabledCallBack(GatewayVM.getInstance()).onError(ErrorCode.createError(msmartErrorMessage));
    }
}
