/*
 * Receives SDK session exceptions, with their token, and business messages as text.
 */
package com.galdarix.uhome.usdk.api.interfaces;

public interface IuSDKManagerListener {
    void onSessionException(String token);

    void onBusinessMessage(String message);
}
