package com.galdarix.uhome.usdk.api;

/** State of the SDK. */
public enum uSDKState {
    STATE_UNSTART, STATE_STARTING, STATE_STARTED;

    /** The state of this name; STATE_UNSTART for an unknown one. */
    public static uSDKState getInstance(String name) {
        try {
            return valueOf(name);
        } catch (RuntimeException e) {
            return STATE_UNSTART;
        }
    }
}
