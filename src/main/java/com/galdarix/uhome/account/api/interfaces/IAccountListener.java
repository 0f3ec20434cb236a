package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.RespCommonModel;

/**
 * Result of an account call: the payload on success, the server's (or the local check's) answer
 * on failure, or the HTTP failure.
 */
public interface IAccountListener<T> {
    void onResponseSuccess(T data);

    void onResponseFailed(RespCommonModel response);

    void onHttpError(RespCommonModel response);
}
