package com.melriro.core;

import android.content.Context;

/**
 * Runs mobile init for campaignId and reports to the listener.
 */
interface IMobileInitService {
	void runMobileInit(Context context, String campaignId, MobileInitListener mobileInitListener);
}
