/*
 * Contract for an on-screen instruction: an error message, a per-code animation resource, a sound
 * and follow-up actions, an error type, and an image margin setting whose setter returns the
 * instruction for chaining.
 */
package com.melriro.core.config;

import com.melriro.core.FragmentAnimationManager;
import com.melriro.core.IGlassesonErrorType;
import com.melriro.core.IInstructionAction;
import com.melriro.core.ISoundType;

import java.util.ArrayList;

public interface IInstruction {
    public String getErrorMessage();
    public int getAnimation(int code);
    public ISoundType getSoundType(int code);
    public ArrayList<IInstructionAction> getActions(int code);
    public IGlassesonErrorType getType();
    FragmentAnimationManager.IMAGE_MARGINS getImageMargin();
    IInstruction setImageMargins(FragmentAnimationManager.IMAGE_MARGINS margins);
}
