package com.galdarix.uhome.base.service;

/** Sends a JSON message to the device kernel; returns 0 when it was taken. */
public interface NativeSender {
    int sendCallback(String json);
}
