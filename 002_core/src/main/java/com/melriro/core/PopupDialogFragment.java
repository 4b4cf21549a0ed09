/*
 * Shows a two-button exit confirmation built with GlassesAlertBuilder and forwards each press to
 * the host captured on attach; the fragment itself acts on neither answer.
 */
package com.melriro.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to leave the SDK. The host activity must implement OnFragmentInteractionListener and
 * gets the yes or no answer.
 */
public class PopupDialogFragment extends DialogFragment {

    private OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onDialogPositiveClick();

        void onDialogNegativeClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement the interface, so a
        // wrong host fails when the fragment attaches, not at the first button press.
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title, message and labels are literal English strings, not string resources.
        return new GlassesAlertBuilder(getActivity())
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogPositiveClick();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogNegativeClick();
                    }
                })
                .create();
    }
}
