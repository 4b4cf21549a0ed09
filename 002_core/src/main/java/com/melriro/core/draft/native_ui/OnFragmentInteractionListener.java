/*
 * Callbacks a host gives its fragments: adding a fragment into a container with an animation,
 * removing one, checking visibility by tag, and moving to the next action.
 */
package com.melriro.core.draft.native_ui;

import android.support.v4.app.Fragment;

import com.melriro.core.actions.IGoToNextActionResponse;

@Deprecated
public interface OnFragmentInteractionListener{
    public void onAddFragment(Fragment fragment, int container_id, int animation_id, boolean addToStack);
    public void onFragmentRemove();
    public boolean isFragmentVisible(String fragmentTag);
    public void goToNextAction(IGoToNextActionResponse response);
}
