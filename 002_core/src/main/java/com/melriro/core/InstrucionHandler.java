/*
 * Processes error instructions stage by stage. Each call to handle logs an analytics event, shows
 * the error text, and runs the actions for the current stage with this object as their delegate.
 * Repeating the same instruction type moves on to the next stage, while a new type starts again at
 * stage 0. Completion is reported through the stored OnCompleteListener, either at once or from a
 * sound's completion callback.
 */
package com.melriro.core;

import android.content.Context;
import android.widget.LinearLayout;

import com.melriro.core.config.IInstruction;

/**
 * Handles displaying instructions.
 */
public class InstrucionHandler implements IInstructionAction.IInstructionActionDelegate {
    public static final int STAGE1 = 0;
    private int currentStage = STAGE1;
    /**
     * Previous instruction; handle compares its type with the new one to choose the stage.
     */
    private IInstruction lastInstruction = null;
    private FragmentAnimationManager animationManager;
    private MixPanelBuilder mixPanelBuilder;
    private LinearLayout error_layout;
    private Runnable runnableAfterSoundComplete;
    private Orchestrator2.IOnOrchestratorTaskComplete taskComplete;
    private InstructionHandlerDelegate delegate;
    /**
     * Set by each handle call and read by playSound's callback, so a later handle replaces the
     * listener a pending sound reports to.
     */
    private OnCompleteListener onCompleteListener;
    private GlobalListenerToFragment globalListenerToFragment;


    InstrucionHandler(InstructionHandlerDelegate delegate, MixPanelBuilder mixPanelBuilder, FragmentAnimationManager animationManager, GlobalListenerToFragment globalListenerToFragment, LinearLayout error_layout) {
        this.mixPanelBuilder = mixPanelBuilder;
        this.animationManager = animationManager;
        this.delegate = delegate;
        this.globalListenerToFragment = globalListenerToFragment;
        this.error_layout = error_layout;
    }

    public void handle(IInstruction instruction, OnCompleteListener listener) {
        this.onCompleteListener = listener;
        if (instruction.getType() != null) {
            mixPanelBuilder.trackEvent("pv mobile error " + mixPanelBuilder.getStep() + " verification", instruction.getType() + "", MixpanelEvent.pv, MixpanelCategory.critical);
        }
        delegate.onSetErrorTextView(instruction.getErrorMessage());
        // Repeating the same instruction type advances to the next stage
        if (lastInstruction != null && lastInstruction.getType() != null && instruction.getType() != null && instruction.getType().equals(lastInstruction.getType())) {
            // For example, types A, A, A give stages 0, 1, 2, and then B resets to 0; a null type
            // on either side also resets.
            currentStage++;
        } else {
            currentStage = 0;
        }
        lastInstruction = instruction;
        boolean soundExistsInInstruction = false;

        if (instruction.getActions(currentStage) != null) {
            for (IInstructionAction action : instruction.getActions(currentStage)) {
                action.execute(this);
                // The last SoundAction seen decides the flag; a non-null soundType means
                // completion is left to the sound callback instead of the call below.
                if (action instanceof SoundAction) {
                    soundExistsInInstruction = ((SoundAction) action).soundType != null;
                }
            }
        }
        // With no sound to wait for, completion is signalled right away.
        if (!soundExistsInInstruction) {
            listener.onHandleComplete();
        }
    }


    public ISoundType getSoundForCurrentStage(IInstruction instructionObject) {
        return instructionObject.getSoundType(currentStage);
    }

    @Override
    public void playSound(ISoundType soundType) {
        // The delegate's Activity context is passed to SoundManager; handle must run before this,
        // because onCompleteListener is only set there.
        SoundManager.get().start(soundType, new SoundManager.SoundManagerOnComplete() {
            @Override
            public void onCompleteSound() {
                onCompleteListener.onHandleComplete();
            }
        }, delegate.getActivity());
    }


    @Override
    public void showAnimation(int res, FragmentAnimationManager.IMAGE_MARGINS withMargin) {
        animationManager.start(res, withMargin, 0, true);
    }


    @Override
    public void showAlert(IInstruction lastInstruction) {
    }

    @Override
    public GlobalListenerToFragment getGlobalListenerToFragment() {
        return globalListenerToFragment;
    }


    interface OnCompleteListener {
        void onHandleComplete();


    }

    public interface InstructionHandlerDelegate {
        void onSetErrorTextView(String errorMessage);

        Context getActivity();
    }
}
