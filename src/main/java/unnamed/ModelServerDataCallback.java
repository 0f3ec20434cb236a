/*
 * Adapts a String HTTP response into MSmartDataCallback calls. A response delivered as a success
 * is still checked with isSuccess. If it passes, the raw body goes to onComplete. If it does not,
 * or if the request fails outright, the code, result code and message are logged and wrapped in an
 * MSmartErrorMessage for onError.
 */
package unnamed;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ModelServerDataCallback extends HttpCallback<String> {

	final ModelServerManager manager;
	final MSmartDataCallback callback;

	public ModelServerDataCallback(ModelServerManager manager, MSmartDataCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onResponseSuccess(HttpResponse<String> response) {
		if (response.isSuccess()) {
			LogUtils.i("ModelServerManager", String.format("return data : %s", response.getRawData()));
			// callback may be null; in that case the response is only logged and then dropped.
			if (callback != null) {
				callback.onComplete(response.getRawData());
			}
		} else {
			LogUtils.e("ModelServerManager", String.format("return error :code =  %s | resultCode = %s | message = %s", response
				.getCode(), response.getResultCode(), response.getMessage()));
			if (callback != null) {
				// Both error paths build the same error shape from code, resultCode and message,
				// so the message alone does not show whether the reply was unsuccessful or the
				// transport failed.
				callback.onError(new MSmartErrorMessage(response.getCode(), response.getResultCode(), response.getMessage(), null));
			}
		}
	}

	@Override
	public void onResponseFailure(HttpResponse<String> response) {
		LogUtils.e("ModelServerManager", String.format("return failed :code =  %s | resultCode = %s | message = %s", response
			.getCode(), response.getResultCode(), response.getMessage()));
		if (callback != null) {
			callback.onError(new MSmartErrorMessage(response.getCode(), response.getResultCode(), response.getMessage(), null));
		}
	}

}
