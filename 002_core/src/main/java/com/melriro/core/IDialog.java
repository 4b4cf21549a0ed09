/*
 * Dialog contract: show the view, write text to a TextView, close via a button, set a finish
 * runnable, and expose the Dialog.
 */
package com.melriro.core;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public interface IDialog {

    void initViewAndShow();

    void showMsgOnBoard(final TextView textView, final String text);

    void closeDialogWithBtn(View view);

    boolean haveActivityWrapper();

    void setOnFinishDialog(Runnable finishDialog);

    Dialog getDialog();
}
