/*
 * Declares the two methods the base activity provides: command sending and Context access.
 */
package com.ixrodex.opensdk.base;

import android.content.Context;

import com.ixrodex.opensdk.beans.OperationResult;

public interface BindBaseInterface {

    OperationResult sendCommand(int cmd, int sub_cmd, String content);

    Context getContext();
}
