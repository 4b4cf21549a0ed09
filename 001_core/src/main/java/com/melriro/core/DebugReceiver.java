/*
 * Opens a DialogActivity with the HTML from a debug broadcast. Broadcasts with another action, or
 * with missing or empty HTML, are ignored.
 */
package com.melriro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DebugReceiver extends BroadcastReceiver {

	public static final String DEBUG_RECIEVER_ACTION = "com.melriro.core.debug.action";
	public static final String DEBUG_RECIEVER_HTML = "com.melriro.core.debug.html";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String html_msg = intent.getStringExtra(DEBUG_RECIEVER_HTML);

		// getAction returning null would make this equals call throw, so senders must set the
		// action.
		if (action.equals(DEBUG_RECIEVER_ACTION) && html_msg != null && !html_msg.equals("")) {
			Intent show_dialog_activity = new Intent(context, DialogActivity.class);
			// NEW_TASK is needed because a receiver's context is not an Activity.
			show_dialog_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			show_dialog_activity.putExtra(DebugReceiver.DEBUG_RECIEVER_HTML, html_msg);
			context.startActivity(show_dialog_activity);
		}
	}
}
