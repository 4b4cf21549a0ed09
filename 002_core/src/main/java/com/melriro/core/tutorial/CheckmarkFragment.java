/*
 * A tutorial fragment whose entire view is a CheckMarkView. When that view signals it has
 * finished, the fragment runs the runnable stored by setRunnableToGifFinish, if there is one. The
 * animateToLeft flag is read only when the view is created.
 */
package com.melriro.core.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melriro.core.CheckMarkView;
import com.melriro.core.FragmentAnimationManager;
import com.melriro.core.TutorialFragment;

public class CheckmarkFragment extends TutorialFragment {

    private RelativeLayout relativeLayout;

    private FragmentAnimationManager animationManager;
    private Runnable runnable;
    private boolean animateToLeft = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper reads runnable at finish time, not at creation, so a runnable set after
        // onCreateView is still used, and a null one is skipped.
        CheckMarkView checkMarkView = new CheckMarkView(getActivity(), new Runnable() {
            @Override
            public void run() {
                if(runnable !=null){
                    runnable.run();
                }
            }
        },animateToLeft);
        return checkMarkView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setRunnableToGifFinish(Runnable runnable) {
        this.runnable = runnable;
    }
    public Runnable getFinishRunnable() {
        return this.runnable;
    }


    /**
     * animationManager is never assigned in this class, so this does nothing unless it is set.
     */
    public void removeAnimation() {
        if (animationManager != null) animationManager.removeLastAnimation();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets the flag to true, which is already its default; it affects only views created after the
     * call.
     */
    public void setMoveAnimationLeft() {
        animateToLeft = true;
    }
}
