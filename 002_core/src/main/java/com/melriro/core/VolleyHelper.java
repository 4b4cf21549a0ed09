/*
 * Holds one process-wide Volley request queue. The queue is created lazily by init or
 * getRequestQueue(Context), and later calls with a context reuse it. The no-argument getter
 * assumes one of those ran first and throws IllegalStateException otherwise.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melriro.core.logs.Logger;

public class VolleyHelper {

    private static final String TAG = VolleyHelper.class.getSimpleName();
    private static RequestQueue sRequestQueue;

    /**
     * Private so the class is used only through its static methods.
     */
    private VolleyHelper() {
        Logger.i(TAG,"VolleyHelper");
    }

    public static void init(Context context) {
        Logger.i(TAG,"init");
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context);
        }
    }

    public static RequestQueue getRequestQueue(Context context) {
        Logger.i(TAG,"getRequestQueue");
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context);
        }
        return sRequestQueue;
    }


    public static RequestQueue getRequestQueue() {
        Logger.i(TAG,"getRequestQueue");
        if (sRequestQueue != null) {
            return sRequestQueue;
        }
        else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * The filter accepts every request, so all queued and in-flight requests are cancelled;
     * without a queue this does nothing.
     */
    public static void cancelAll() {
        if (sRequestQueue != null) {
            sRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }


}
