/*
 * Builds a multipart POST that sends a campaign id as a text part and expects a
 * SetCampaignResponse. The overridden getHeaders adds the current session id and the user id to
 * the headers from the base request.
 */
package com.melriro.core.config;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.melriro.core.MultiPartRequest;
import com.melriro.core.SessionManager;
import com.melriro.core.SetCampaignResponse;

import java.util.Map;

public class SetCampaignRequest extends MultiPartRequest<SetCampaignResponse> {
	private final String userId;

	public SetCampaignRequest(String baseurl, String campaignId,
			String userId, Response.ErrorListener errorListener,
			Response.Listener<SetCampaignResponse> listener) {
		super(Request.Method.POST, baseurl
				+ "@/copy-glass/setCampaignId",
				errorListener, listener, SetCampaignResponse.class);
		mBuilder.addTextBody("campaignId", campaignId);
		this.userId = userId;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// A new SessionManager is created on each call, so the session id is read when headers are
		// built, not when the request is constructed.
		headers.put("GlassesOn-Session-Id", new SessionManager().getCurrentSessionId());
		headers.put("GlassesOn-User-Id", this.userId);
		return headers;
	}

}
