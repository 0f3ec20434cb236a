/*
 * Defers a state update for one device: the device id, a raw Map of state and a data callback are
 * stored, and run forwards them to updateDeviceStateByDeviceID on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

public final class UpdateDeviceStateByIdTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  /**
   * Only the map reference is kept, so entries the caller changes before run executes are the ones
   * sent.
   */
  final Map state;
  final MSmartDataCallback callback;

  public UpdateDeviceStateByIdTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, Map state, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.state = state;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).updateDeviceStateByDeviceID(deviceId, state, callback);
  }
}
