/*
 * Issues a GET to baseurl plus "mobile-settings" and parses the reply as a SettingsResponse. On
 * success the reply is persisted through a new SettingsPrefHandler and then afterSettingHandler
 * runs; failures go to errorListener.
 */
package com.melriro.core.config;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melriro.core.BaseRequest;

public class SettingsRequest  extends BaseRequest
{

	public SettingsRequest(String baseurl,
	                       Response.ErrorListener errorListener, String userId, final Runnable afterSettingHandler)
	{
		super(Request.Method.GET, baseurl + "mobile-settings", null, SettingsResponse.class,

				new Response.Listener(){
					@Override
					public void onResponse(Object response) {
						SettingsPrefHandler settingsPrefHandler =
								new SettingsPrefHandler();
						SettingsResponse settingsResponse = (SettingsResponse) response;
						// Stored before the callback runs, so a SettingsPrefHandler created inside
						// the callback reads the fresh values.
						settingsPrefHandler.setSettingsObject(settingsResponse);
						afterSettingHandler.run();
					}
				},
				errorListener,

				userId);
	}

}
