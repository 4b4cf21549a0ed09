/*
 * Callbacks for starting a service request and for receiving an untyped activity result.
 */
package com.melriro.core;

public interface IGlobalResult {
    public void onStartServiceRequest();

    void onResultFromActivity(Object value);
}
