package unnamed;

import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionGet;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Parses the session query response as AppUserSessionGet. The parsed result is not forwarded
 * anywhere.
 */
public final class GetUserSessionCallback implements MSmartDataCallback {
    final GatewaySLKAdapter adapter;
    
    public GetUserSessionCallback(GatewaySLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // The cast is outside the try block, so a payload that is not a String throws past the
        // catch below.
        String string = (String) object;
        try {
        	HttpResultResolver resolverh = new JsonResolverB2B<AppUserSessionGet>(AppUserSessionGet.class);
			resolverh.resolverHttpRespData(string);
			resolverh.isSuccess();
        } catch (Exception e) {
        	// Only the exception message is logged, so the stack trace is lost.
        	LogUtils.e(GatewaySLKAdapter.getLogTag(), e.getMessage());
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
    }
}
