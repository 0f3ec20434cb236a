package com.galdarix.uhome.base.api;

/** Result of starting or stopping one of the SDK's services. */
public interface ICallback {
    void onCallback(ErrorConst result);
}
