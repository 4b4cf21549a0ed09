/*
 * Callback with three outcomes for SDK initialization: success, error or failure.
 */
package com.melriro.core;

public interface ListenerToSdkInitalize {
    void onSuccess();

    void onError();

    void onFailure();
}
