/*
 * Callback pair reporting whether the mobile init request succeeded or failed, with its cause.
 */
package com.melriro.core;

public interface MobileInitListener {
    void onMobileInitSuccessful();
    void onMobileInitError(Throwable cause);
}
