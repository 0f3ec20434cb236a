// Stand-in for the Callback of the EspTouch wrapper (not served); same shape as com.common.util.Callback.
package com.espressif.iot.esptouch;

public interface Callback<T> extends com.common.util.Callback<T> {
}
