package com.galdarix.uhome.base.core;

/**
 * Settings of the smart-session SDK: where its log goes (null: the Android log).
 */
public class SdkConfig {

    private static final SdkConfig INSTANCE = new SdkConfig();

    private Object logOutput;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public Object getLogOutput() {
        return logOutput;
    }
}
