/*
 * Plays an instruction on the camera fragment of the current activity, always on the main thread.
 * handle first chooses the follow-up runnable. It then runs playInstruction at once when already
 * on the main looper's thread, or posts it through runOnUiThread otherwise. playInstruction does
 * nothing while the app is in the background or when the activity has no camera fragment.
 */
package com.melriro.core;

import android.app.Activity;
import android.os.Looper;

import com.melriro.core.logs.Logger;

/**
 * Class to handle InstructionAction and play it on the camera fragment
 */
class InstructionActionHandler implements IActionHandler<InstructionAction>
{

    private static final String TAG = InstructionActionHandler.class.getSimpleName();
    private Runnable playAfterInstruction;


    public InstructionActionHandler()
    {
    }

    public InstructionActionHandler(Runnable playAfterInstruction)
    {
        setPlayAfterInstruction(playAfterInstruction);
    }

    @Override
    public void handle(final Activity activity, final InstructionAction instructionAction)
    {
        // An action's own follow-up replaces the stored one. When the action has none, the value
        // from the constructor or an earlier call stays in use.
        if(instructionAction.playAfterInstruction != null)
            setPlayAfterInstruction(instructionAction.playAfterInstruction);

        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            playInstruction(activity, instructionAction);
        else
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playInstruction(activity, instructionAction);
                }
            });
    }

    private void playInstruction(Activity activity, InstructionAction instructionAction)
    {
        // Instructions that arrive while the app is backgrounded are dropped, not queued for
        // later.
        if(!BackgroundManager.get(activity.getApplication()).isInBackground())
        {
            Logger.i(TAG, "playInstruction " + instructionAction);

            if(activity instanceof CameraFragment.CameraFragmentInteraction &&
                    ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment() != null)
            {
                ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().playInstruction(instructionAction, playAfterInstruction);
            }
         }
    }

    public void setPlayAfterInstruction(Runnable playAfterInstruction)
    {
        this.playAfterInstruction = playAfterInstruction;
    }
}
