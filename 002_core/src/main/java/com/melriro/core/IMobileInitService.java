package com.melriro.core;

import android.content.Context;

/**
 * Runs mobile init against url and reports to the listener.
 */
interface IMobileInitService {
	void runMobileInit(Context context, String url, MobileInitListener mobileInitListener);
}
