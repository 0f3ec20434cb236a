/*
 * Async result callback with a typed success value or a failure message.
 */
package com.common.util;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(String errMsg);
}
