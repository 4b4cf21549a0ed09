/*
 * Fetches the start actions of several flows in parallel over Volley and, once every flow has
 * answered, hands the shared flow-to-actions map to NextActionService and notifies the listener.
 * getStartAppActions resets the map and the answer counter and queues one request per flow, giving
 * each request the same map. Both the success and the error callback bump the counter and then
 * check whether the number of answers has reached the number of flows.
 */
package com.melriro.core;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.config.Preferences;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class StartActionsForFlowService {

    /**
     * Number of requests sent by the last getStartAppActions call, used as the target for the
     * answer counter.
     */
    int flowsCount = 0;
    /**
     * Shared by every request of one call and passed whole to NextActionService when all have
     * answered.
     */
    HashMap<String, BaseAction[]> flowToActionsMap;
    /**
     * Atomic because the success and error callbacks both increment it.
     */
    AtomicInteger requestsCounter;
    StartActionsForFlowServiceListener listener;

    public interface StartActionsForFlowServiceListener {
        void actionsForFlowAreReady();
    }

    public void getStartAppActions(final String[] flows, Context context) {
        flowToActionsMap = new HashMap<String, BaseAction[]>();
        requestsCounter = new AtomicInteger(0);
        // With an empty flows array no request is queued, so neither callback runs and the
        // listener is never notified.
        flowsCount = flows.length;
        for (String flow : flows) {
            GetStartActionsForFlowRequest request = new GetStartActionsForFlowRequest(Preferences.getInstance().getBaseUrl(), flow, flowToActionsMap, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestsCounter.incrementAndGet();
                    sendNotificationIfFinished();
                }
            }, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // Failed flows are counted too (and left out of the map), so the listener is
                    // notified once every flow has answered.
                    requestsCounter.incrementAndGet();
                    sendNotificationIfFinished();
                }
            });
            VolleyHelper.getRequestQueue().add(request);
        }
    }

    private void sendNotificationIfFinished() {
        // Equality means the notification happens only on the answer that brings the counter to
        // flowsCount, for example the third answer when there are three flows.
        if (requestsCounter.intValue() == flowsCount) {
            NextActionService.getInstance().setMenuActions(flowToActionsMap);
            listener.actionsForFlowAreReady();
        }
    }

}
