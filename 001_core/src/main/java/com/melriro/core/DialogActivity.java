package com.melriro.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that shows a DebugDialog with the HTML extra from its intent and finishes when the
 * dialog is closed.
 */
@SuppressLint("Registered")
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// HAVE_ACTIVITY_WRAPPER makes the close button finish this activity too.
		DebugDialog debugDialog = new DebugDialog(this, this.getIntent().getStringExtra(DebugReceiver.DEBUG_RECIEVER_HTML), DebugDialog.HAVE_ACTIVITY_WRAPPER);
		debugDialog.initViewAndShow();
	}
}
