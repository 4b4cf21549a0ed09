/*
 * Package-private service that sends a timeout request to a given URL.
 */
package com.melriro.core;

import android.content.Context;

interface IOnTimeoutService {

    void sendOnTimeoutRequest(Context context, String url);
}
