/*
 * Registry of INetworkListener observers, with an online-status check against a Context and a
 * boolean query.
 */
package com.melriro.core;

import android.content.Context;

public interface INetworkManager {
    void registerNetworkListener(INetworkListener listener);

    void unregisterNetworkListener(INetworkListener listener);

    void checkOnlineStatus(Context context);

    boolean isOnline();
}
