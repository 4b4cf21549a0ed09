/*
 * Server result contract: a typed success, a Volley error, frame-queue release and take-picture
 * completion.
 */
package com.melriro.core;

import com.android.volley.VolleyError;

public interface IServerCallback<T> {

    public void onServerGoodResults(T res);

    public void onError(VolleyError res);

    void freeFrameQueue();

    void onFinishTakePic();
}
