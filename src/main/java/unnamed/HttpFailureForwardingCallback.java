/*
 * Adapts an HTTP callback with no response body to an MSmartCallback. Success calls onComplete
 * with no data; failure first runs the base HttpCallback handling and then calls onError with the
 * converted response.
 */
package unnamed;

import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class HttpFailureForwardingCallback extends HttpCallback<Void> {
   final MSmartUserManagerImpl userManager;
   final MSmartCallback callback;

   public HttpFailureForwardingCallback(MSmartUserManagerImpl impl, MSmartCallback callback) {
      this.userManager = impl;
      this.callback = callback;
   }

   @Override
   public final void onResponseSuccess(HttpResponse<Void> response) {
      this.callback.onComplete();
   }

   @Override
   public final void onResponseFailure(HttpResponse<Void> response) {
      // The base class's failure handling runs before the caller is told, so both happen for every
      // failed response.
      super.onResponseFailure(response);
      this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
   }
}
