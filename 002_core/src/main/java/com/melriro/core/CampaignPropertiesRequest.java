/*
 * Posts a multipart request for a campaign's properties, with the campaign id and current user id
 * as text parts, and parses the reply as GetCampaignPropertiesResponse. The url is used as a
 * prefix, so it must end with a slash.
 */
package com.melriro.core;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class CampaignPropertiesRequest extends MultiPartRequest {

    public CampaignPropertiesRequest(String campaignId, String url, Response.ErrorListener errorListener, Response.Listener listener) {
        super(Method.POST, url + "copy-glass/campaign-properties", errorListener, listener, GetCampaignPropertiesResponse.class);
        // Zero retries and zero backoff multiplier: one attempt, limited by the shared timeout.
        setRetryPolicy(new DefaultRetryPolicy(TimeoutService.get().getTimeout(), 0, 0));
        mBuilder.addTextBody("campaign", campaignId);
        mBuilder.addTextBody("userId", UserIdentificationService.getInstance().getCurrentUserId());
    }
}
