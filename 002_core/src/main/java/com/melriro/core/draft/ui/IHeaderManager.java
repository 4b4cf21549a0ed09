/*
 * Contract: two ImageView operations, one taking a step number, plus a string-based step check.
 */
package com.melriro.core.draft.ui;

import android.widget.ImageView;

public interface IHeaderManager {


    void fillTextView(ImageView tv);

    void initTextView(ImageView tv, int step);

    void checkInStep(String step);
}
