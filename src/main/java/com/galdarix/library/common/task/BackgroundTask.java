package com.galdarix.library.common.task;

/**
 * A task of the SDK's own: the same as SdkAsyncTask, kept under the name the device calls use.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends SdkAsyncTask<Params, Progress, Result> {
}
