/*
 * Adapts an HTTP callback with no response body to an MSmartCallback. A successful response calls
 * onComplete with no data, and a failed one calls onError with the response converted by
 * ConvertUtils.getHttpErrorMessage.
 */
package unnamed;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class HttpResultCallback extends HttpCallback<Void> {
   final MSmartUserManagerImpl userManager;
   final MSmartCallback callback;

   public HttpResultCallback(MSmartUserManagerImpl impl, MSmartCallback callback) {
      this.userManager = impl;
      this.callback = callback;
   }

   @Override
   public final void onResponseSuccess(HttpResponse<Void> response) {
      this.callback.onComplete();
   }

   @Override
   public final void onResponseFailure(HttpResponse<Void> response) {
      // The raw response is turned into the SDK's error-message type before it is handed to the
      // caller.
      this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
   }
}
