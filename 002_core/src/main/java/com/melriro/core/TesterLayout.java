/*
 * Inflates the tester layout with success and fail buttons and an error text field, and lets
 * callers attach a Runnable to each button. isRunningTest reports whether the Espresso test
 * library is on the classpath.
 */
package com.melriro.core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class TesterLayout extends RelativeLayout {

    private final EditText errorTextField;
    private final View rootView;
    private final Button onSuccessButton;
    private final Button onFailButton;

    public TesterLayout(Context context) {
        super(context);
        rootView = inflate(context, R.layout.tester_layout, this);
        onSuccessButton = (Button) rootView.findViewById(R.id.onSuccessButton);
        onFailButton = (Button) rootView.findViewById(R.id.onFailButton);
        errorTextField = (EditText) rootView.findViewById(R.id.errorTextField);

    }

    public void setOnSuccessAction(final Runnable runnable) {
        // A null runnable leaves any earlier click listener in place instead of clearing it.
        if(runnable!=null) {
            onSuccessButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        }
    }
    public void setOnFailAction(final Runnable runnable) {
        if(runnable!=null) {
            onFailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        }
    }

    public synchronized static boolean isRunningTest() {
        // The local starts as null, so the class lookup below runs on every call and nothing is
        // cached between calls.
        AtomicBoolean isRunningTest = null;
        if (null == isRunningTest) {
            boolean istest;
            try {
                // The class only loads when the Espresso test library is packaged with the app, so
                // a successful lookup means an instrumentation test run.
                Class.forName("android.support.test.espresso.Espresso");
                istest = true;
            } catch (ClassNotFoundException e) {
                istest = false;
            }
            isRunningTest = new AtomicBoolean(istest);
        }
        return isRunningTest.get();
    }
}
