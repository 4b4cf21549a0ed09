/*
 * Adapts a single TextView to IHeaderManager: checkInStep writes the given title into it, while
 * fillTextView and initTextView leave their ImageView untouched.
 */
package com.melriro.core.draft.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class HeaderManager implements IHeaderManager {



    TextView textView;


    HeaderManager(TextView textView){
    this.textView=textView;
    }

    @Override
    public void fillTextView(ImageView tv) {

    }

    @Override
    public void initTextView(ImageView tv, int step) {

    }

    @Override
    public void checkInStep(String title) {
        textView.setText(title);
    }
}
