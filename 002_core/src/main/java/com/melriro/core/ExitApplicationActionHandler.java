/*
 * Tracks the action's analytics event when one is set, then calls onExit on the activity, which
 * must implement IApplication or the cast fails.
 */
package com.melriro.core;

import android.app.Activity;

public class ExitApplicationActionHandler implements IActionHandler<ExitApplicationAction>
{
	@Override
	public void handle(Activity activity, ExitApplicationAction nextAction)
	{
		MixPanelBuilder mixpanel = MixPanelBuilder.getInstance(activity);
		if (nextAction.mixpanelEvent!=null){
			mixpanel.trackEvent(nextAction.mixpanelEvent);
		}
		((IApplication) activity).onExit();
	}
}
