/*
 * Shows a rotating spinner tinted with the style color from the preferences, plus an optional
 * percentage label. When the label is shown, the fragment subscribes to TiltPercentagesService.
 * Progress updates the percent text, and each instruction sets the title and plays its sound
 * through the hosting activity's IPlaySound. The fragment then tells the service when that sound
 * has finished.
 */
package com.melriro.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.core.config.Preferences;
import com.melriro.core.fonts.RobotoTextView;

public class SpinnerFragment extends Fragment {

    private TextView spinnerNumber;
    /**
     * Set in onAttach only when the activity implements IPlaySound; otherwise it stays null.
     */
    private IPlaySound iPlaySound;

    /**
     * The no-arg constructor keeps this true, so a fragment rebuilt through that constructor shows
     * the number.
     */
    private boolean showSpinnerNumber = true;

    public SpinnerFragment() {
    }

    /**
     * The flag lives only in a field, not in the fragment arguments.
     */
    @SuppressLint("ValidFragment")
    public SpinnerFragment(boolean showSpinnerNumber) {
        this.showSpinnerNumber = showSpinnerNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.spinner_fragment, null);
        ImageView spinner = (ImageView) v.findViewById(R.id.spinner);
        final RobotoTextView label = (RobotoTextView) v.findViewById(R.id.processing);

        // The default color comes from resources. A stored style color string such as "#FF0000"
        // replaces it; Color.parseColor throws on text it cannot parse.
        int darkColor = getResources().getColor(R.color.blue_dot);
        String styleTypeColor = Preferences.getInstance().getStyleTypeColor();
        if (null != styleTypeColor) {
            darkColor = Color.parseColor(styleTypeColor);
        }
        spinner.setColorFilter(darkColor);
        label.setTextColor(darkColor);

        // One full turn around the view's center every 1000 ms, at constant speed, repeated
        // without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);


        spinner.startAnimation(rotate);

        Log.i("StartPdAnalyzeAction", "showSpinner onCreateView");
        // The progress listener is registered only in this branch, so without the number the title
        // and sound updates are not received either.
        if(showSpinnerNumber) {
            spinnerNumber = (TextView) v.findViewById(R.id.spinner_percentages);
            spinnerNumber.setTextColor(darkColor);

            TiltPercentagesService.get().setListenToProgress(new TiltPercentagesService.ListenToProgress() {
                @Override
                public void onProgressListener(int progress) {
                    // A progress of 42 shows as "42%".
                    spinnerNumber.setText(progress + "%");
                }

                @Override
                public void onProgressPlayInstruction(InstructionAction instructionAction) {
                    label.setText(instructionAction.getTitle());
                    playProcessingSounds(instructionAction.getSound());
                }
            });
        }

        return v;
    }

    /**
     * Skips a null sound. When a sound is given, the activity must implement IPlaySound, or
     * iPlaySound is null.
     */
    private void playProcessingSounds(GlassesonResourceSound soundResources) {

        if (soundResources != null) {
            iPlaySound.playSound(soundResources, new SoundManager.SoundManagerOnComplete() {
                @Override
                public void onCompleteSound() {
                    // Lets the service know the processing sound has ended.
                    TiltPercentagesService.get().finishPlayingProcessingSound();
                }
            }, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPlaySound) {
            iPlaySound = (IPlaySound) activity;
        }
    }
}
