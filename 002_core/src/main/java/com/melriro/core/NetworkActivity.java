/*
 * Shows a connectivity dialog and starts the activity named in the intent once the device is
 * online. onCreate reads the class name from the "firstActivity" extra and the message from the
 * "com.melriro.core.debug.html" extra, then shows a NetworkDialog. The dialog's button rechecks
 * NetworkReceiver and either launches that activity and finishes, or shows the dialog again.
 */
package com.melriro.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melriro.core.logs.Logger;

@SuppressLint("Registered")
public class NetworkActivity extends Activity {

    private static final String TAG = NetworkActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unknown class name is only logged, which leaves the activity open with no
        // dialog.
        try {
            Class firstActivityClass = Class.forName(getIntent().getStringExtra("firstActivity"));
            NetworkDialog debugDialog = new NetworkDialog(this, getIntent().getStringExtra("com.melriro.core.debug.html"), true, firstActivityClass);
            debugDialog.initViewAndShow();
        }catch (ClassNotFoundException e){
            Logger.e(TAG, "onCreate ClassNotFoundException", e);
        }catch (NullPointerException e){
            Logger.e(TAG, "onCreate NullPointerException", e);
        }
    }


    class NetworkDialog extends DebugDialog {

        private Class<?> firstActivity;

        public NetworkDialog(Context context, String html_msg, boolean have_activity_wrapper, Class  firstActivity) {
            super(context, html_msg, have_activity_wrapper);
            this.firstActivity = firstActivity;
        }


        @Override
        public void showMsgOnBoard(TextView textView, String msg) {
            // The message is set as plain text, so any markup in it appears literally.
            textView.setText(msg);

        }

        @Override
        public void closeDialogWithBtn(View view) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkReceiver.getInsatnce().checkOnlineStatus(getContext());
                    if (NetworkReceiver.getInsatnce().isOnline()){
                        getDialog().dismiss();
                        // The intent carries FLAG_ACTIVITY_NEW_TASK; finish then closes this
                        // activity so it is not left behind.
                        NetworkActivity.this.startActivity(new Intent(NetworkActivity.this, firstActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        NetworkActivity.this.finish();

                    }else {
                        // When offline, the dialog is dismissed and rebuilt so the user can retry.
                        getDialog().dismiss();
                        initViewAndShow();
                    }

                }
            });
        }
    }
}
