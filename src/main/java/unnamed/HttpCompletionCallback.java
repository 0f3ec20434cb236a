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

public final class HttpCompletionCallback extends HttpCallback<Void> {
   final MSmartUserManagerImpl userManager;
   final MSmartCallback callback;

   public HttpCompletionCallback(MSmartUserManagerImpl impl, MSmartCallback callback) {
      this.userManager = impl;
      this.callback = callback;
   }

   @Override
   public final void onResponseSuccess(HttpResponse<Void> response) {
      this.callback.onComplete();
   }

   @Override
   public final void onResponseFailure(HttpResponse<Void> response) {
      // The response's error is converted to the SDK's error-message type before it reaches the
      // caller.
      this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
   }
}
