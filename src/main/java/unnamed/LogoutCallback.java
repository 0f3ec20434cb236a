/*
 * Clears the login state in SDKContext when the logout request finishes and dispatches internal
 * event 4098 with the text "Logout success". The success and failure handlers do the same reset
 * and dispatch, so the local session ends whatever the server answers. No caller callback is
 * involved.
 */
package unnamed;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpCallback;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class LogoutCallback extends HttpCallback<Void> {
   final MSmartUserManagerImpl userManager;

   public LogoutCallback(MSmartUserManagerImpl impl) {
      this.userManager = impl;
   }

   @Override
   public final void onResponseSuccess(HttpResponse<Void> response) {
      SDKContext.getInstance().setLogined(false);
      SDKContext.getInstance().setUserID(null);
      SDKContext.getInstance().setSessionID(null);
      MSmartEvent event = new MSmartEvent(4098, "Logout success");
      MSmartEventCenter.getInstance().dispatchInternalEvent(event);
   }

   @Override
   public final void onResponseFailure(HttpResponse<Void> response) {
      // The base failure handling runs first, then the same reset and dispatch as on success.
      super.onResponseFailure(response);
      SDKContext.getInstance().setLogined(false);
      SDKContext.getInstance().setUserID(null);
      SDKContext.getInstance().setSessionID(null);
      MSmartEvent event = new MSmartEvent(4098, "Logout success");
      MSmartEventCenter.getInstance().dispatchInternalEvent(event);
   }
}
