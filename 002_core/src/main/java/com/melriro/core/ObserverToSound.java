/*
 * Observer that, on each notification, posts any pending runnable to the UI handler and then
 * forgets it; a notification with nothing pending only logs.
 */
package com.melriro.core;

import android.os.Handler;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class ObserverToSound implements Observer {
	
	private Handler uiHandler;
	private Runnable nextRunnable;
	
	public ObserverToSound(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	@Override
	public void update(Observable observable, Object data) {
		Log.d("ObserverToSoundSound", "ObserverToSound update");
		if (nextRunnable != null) {
			Log.d("ObserverToSoundSound", "update observer to run next ui runnable");
			uiHandler.post(nextRunnable);
			// Cleared after posting so that a later notification does not run the same runnable
			// again.
			nextRunnable = null;
		}
	}

	public void setNextRunnable(Runnable nextRunnable) {
		this.nextRunnable = nextRunnable;
	}
	
	

}
