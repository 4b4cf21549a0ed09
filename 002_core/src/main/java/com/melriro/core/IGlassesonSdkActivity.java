/*
 * Package-private hook that sets an activity's root view and starts the SDK.
 */
package com.melriro.core;

import android.view.View;

interface IGlassesonSdkActivity {

	void setRootActivityView(View view);

	void startGlassesonSdk();
}
