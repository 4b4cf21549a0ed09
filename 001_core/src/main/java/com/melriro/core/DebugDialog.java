/*
 * Dialog that shows an HTML message with a close button. initViewAndShow sets the layout, wires
 * the button, fills the text and then shows the dialog. With have_activity_wrapper true, closing
 * also finishes the context, which must then be an Activity.
 */
package com.melriro.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugDialog extends Dialog implements IDialog {

	public static final boolean HAVE_ACTIVITY_WRAPPER = true;
	public static final boolean NOT_HAVE_ACTIVITY_WRAPPER = false;

	private Context context;
	private final String html_msg;
	private final boolean have_activity_wrapper;

	public DebugDialog(Context context, String html_msg, boolean have_activity_wrapper) {
		super(context);

		this.context = context;
		this.html_msg = html_msg;
		this.have_activity_wrapper = have_activity_wrapper;
	}

	@Override
	public void initViewAndShow() {
		// The content view must be set first, because findViewById returns null before it is set.
		this.setContentView(R.layout.base_dialog);
		closeDialogWithBtn(findViewById(R.id.dialog_button));
		showMsgOnBoard((TextView) findViewById(R.id.dialog_msg), this.html_msg);
		super.show();
	}

	@Override
	public void showMsgOnBoard(TextView dialog_board, String html) {
		dialog_board.setText(Html.fromHtml(parseHtmlException(html)));
	}

	@Override
	public void closeDialogWithBtn(View close_dialog_btn) {
		close_dialog_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
				// The cast throws ClassCastException if the wrapper flag is true but the context
				// is not an Activity.
				if (haveActivityWrapper())
					((Activity) context).finish();
			}
		});
	}

	@Override
	public boolean haveActivityWrapper() {
		return this.have_activity_wrapper;
	}

	@Override
	public void setOnFinishDialog(Runnable runnable) {
	}

	@Override
	public Dialog getDialog() {
		return this;
	}

	/**
	 * Extracts the first group of the HTML_EXCEPTION_REGEX match, or returns the
	 * html unchanged when nothing matches.
	 */
	private String parseHtmlException(String html) {
		if (html == null)
			return "";

		// The pattern comes from a string resource. DOTALL lets "." match line breaks, so a match
		// can span a multi-line message, and m.group(1) needs at least one capture group in that
		// pattern.
		String regex = context.getString(R.string.HTML_EXCEPTION_REGEX);
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(html);
		if (m.find()) {
			return m.group(1);
		}
		return html;
	}
}
