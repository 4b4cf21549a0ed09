/*
 * A DebugDialog variant that hands the message string straight to the board TextView through
 * setText.
 */
package com.melriro.core;

import android.content.Context;
import android.widget.TextView;

public class NetworkDialog extends DebugDialog {

	public NetworkDialog(Context context, String html_msg,
			boolean have_activity_wrapper) {
		super(context,html_msg,have_activity_wrapper);
	}

	@Override
	public void showMsgOnBoard(TextView tv,String html_msg){
		tv.setText(html_msg);
	}
}
