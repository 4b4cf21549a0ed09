/*
 * Starts a fixed array of actions once the camera fragment reports that its camera is ready. It
 * first clears any pre-loaded sound. It then hands the camera handler's instruction-finish value
 * to the first InstructionAction in the array. Finally it passes the whole array to the
 * NextActionService singleton and runs it on a new background thread, so the ready callback
 * returns without waiting for the actions.
 */
package com.melriro.core.camera;

import com.melriro.core.BaseAction;
import com.melriro.core.CameraFragment;
import com.melriro.core.CameraOutput;
import com.melriro.core.InstructionAction;
import com.melriro.core.NextActionService;
import com.melriro.core.logs.Logger;

public class OnCameraReadyGenericListener implements OnCameraReadyListener {
    private BaseAction[] actions;

    public OnCameraReadyGenericListener(BaseAction[] actions) {
        this.actions = actions;
    }

    @Override
    public void onCameraReady(final CameraFragment cameraFragment) {
        Logger.d("OnCameraReadyGenericListener", "onCameraReady");
        // A null array makes the callback a no-op: no sound is cleared and nothing runs.
        if (actions != null) {

            if (cameraFragment.getSoundPlayer() != null) {
                cameraFragment.getSoundPlayer().clearPreLoadSound();
            }

            CameraOutput cameraOutput = cameraFragment.getCameraOutput();
            if (cameraOutput != null && cameraOutput.getCameraHandler() != null &&
                    cameraOutput.getCameraHandler().onInstructionFinish() != null) {
                // Only the first InstructionAction found gets the value; the break leaves any
                // later ones unchanged.
                for (BaseAction action : actions) {
                    if (action instanceof InstructionAction) {
                        ((InstructionAction) action).
                                setPlayAfterInstruction(cameraOutput.getCameraHandler().onInstructionFinish());
                        break;
                    }
                }
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    NextActionService.getInstance().setActions(actions);
                    NextActionService.getInstance().executeActions();
                }
            }).start();
        }
    }
}
