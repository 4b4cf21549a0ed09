/*
 * Stops the live camera work and then chains the analyze step's screens. It halts the camera
 * output and clears its handler, stops the vertical observer and the scanner, and tells
 * PdErrorCheckerService the action arrived. It then shows the action's instruction through an
 * InstructionActionHandler that is given a follow-up runnable. That runnable shows the first
 * processing instruction and then a checkmark, whose after-runnable removes the camera fragments
 * and runs nextPageAction through NextActionService. A page-view event is tracked when handle
 * runs.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.sensor.OnSensorManagerListener;

public class StartPdAnalyzeActionHandler implements IActionHandler<StartPdAnalyzeAction> {

    private boolean gotResponse = false;

    @Override
    public void handle(final Activity activity, final StartPdAnalyzeAction action) {

        ((CameraFragment.CameraFragmentInteraction)activity).getCameraFragment().getCameraOutput().halt();
        ((CameraFragment.CameraFragmentInteraction)activity).getCameraFragment().getCameraOutput().setHandler(null);
        ((OnSensorManagerListener)activity).stopVerticalObserver();
        ((CameraFragment.CameraFragmentInteraction)activity).getCameraFragment().onStopScanner();
        PdErrorCheckerService.getInstance().onStartPdAnalyzeActionReceived();
        new InstructionActionHandler(new Runnable() {
            @Override
            public void run() {
                // Requires processingInstructionActions to be non-empty with an InstructionAction
                // first, otherwise the index or the cast throws.
                new InstructionActionHandler().handle(activity, (InstructionAction) action.processingInstructionActions[0]);
                new ShowCheckmarkActionHandler().after(new Runnable() {
                    @Override
                    public void run() {
                        ((IManipulateView)activity).removeCameraFragments();
                        NextActionService.getInstance().setActions(action.nextPageAction);
                        NextActionService.getInstance().executeActions();

                    }
                }).handle(activity, null);

            }
        }).handle(activity, action.instructionAction);
        MixPanelBuilder.getInstance(activity).trackEvent("pv mobile pd analyze instructions", "", MixpanelEvent.pv, MixpanelCategory.serenity);
    }
}
