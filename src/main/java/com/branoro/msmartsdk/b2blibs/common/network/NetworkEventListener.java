package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.NetworkInfo;

/**
 * Told when the phone's network connects, drops or changes.
 */
public interface NetworkEventListener {
    void onNetworkConnected(NetworkInfo info);

    void onNetworkDisconnected(NetworkInfo info);

    void onNetworkChanged(NetworkInfo prevInfo, NetworkInfo info);
}
