/*
 * Volley error listener that reacts by error type and then logs. Errors already built as
 * VolleyExtendError are handled by type: a timeout goes to TimeoutService and the events monitor,
 * no connection opens the offline screen, and a server error logs the raw body. The last two cases
 * are exclusive. Any other VolleyError is wrapped in a fresh VolleyExtendError only to pull out
 * its raw body. It is logged with status "0" and the url given through setUrl.
 */
package com.melriro.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.logs.loggly.exceptions.NetworkLogglyException;
import com.melriro.core.monitoring.EventsMonitoringManager;

public class VolleyErrorListener implements Response.ErrorListener {

    private Context context;
    private String url;

    public VolleyErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error ) {
        String errorMsg="";
        if (error.getMessage()!=null)
            errorMsg=error.getMessage();
        if (error != null && error instanceof VolleyExtendError) {
            VolleyExtendError volleyError = (VolleyExtendError) error;
            // A timeout is checked separately from the INTERNET and SERVER branch below, but since
            // an error has one type, at most one of them applies.
            if (volleyError.getType().equals(VolleyExtendError.VolleyErrorType.TIMEOUT)) {
                Log.i("TIMEOUT ERROR", "TIMEOUT ERROR" + volleyError.getNetworkTimeMs());
                TimeoutService.get().raiseTimeoutError(context,volleyError.getRequestUrl(),volleyError);
                EventsMonitoringManager.get().setNetworkEvent();
            }
            if (volleyError.getType().equals(VolleyExtendError.VolleyErrorType.INTERNET)) {
                NetworkReceiver.getInsatnce().triggerOfflineFragment("No Internet Connection", context);
            } else if (volleyError.getType().equals(VolleyExtendError.VolleyErrorType.SERVER)) {
                Logger.d("Volley Error", volleyError.getServerRawData());
                // Debug builds only: the raw server body is broadcast so a debug receiver in the
                // app can show it.
                if (Preferences.BUILD_DEBUG_FLAVOR) {
                    Intent intent = new Intent();
                    intent.setAction("com.melriro.core.debug.action");
                    intent.putExtra("com.melriro.core.debug.html", volleyError.getServerRawData());
                    // From API 26 only a broadcast aimed at the app reaches its manifest receiver.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }

            // Logged with the type and HTTP status, for example "SERVER HttpCode:500", and the
            // error's own request url, which is "" unless setUrl was called on it.
            Logger.d("VolleyErrorListener",
                    errorMsg,
                    new NetworkLogglyException(
                            volleyError.getRequestUrl(),
                            volleyError.getType().toString() + " HttpCode:" + volleyError.getStatus(),
                            volleyError.fillInStackTrace()));

        } else {

            // setErrorData copies the response body only when a network response exists; otherwise
            // the raw response prints as "null".
            VolleyExtendError volleyRawData = new VolleyExtendError();
            volleyRawData.setErrorData(error);

            Logger.d("VolleyErrorListener",
                    "Error message: [" + errorMsg + "], raw response: [" + volleyRawData.getServerRawData() + "]",
                    new LogglyException(
                            LogglyDomain.NETWORK,
                            "0",
                            this.getUrl(),
                            error.fillInStackTrace()));
        }
    }

    /**
     * Falls back to "" when setUrl was never called, so the log always gets a string.
     */
    public String getUrl() {
        if (url!=null)
            return url;
        return "";
    }

    public VolleyErrorListener setUrl(String url) {
        this.url = url;
        return this;
    }
}
