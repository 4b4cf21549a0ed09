/*
 * Holds what an instruction screen shows: a title, an image, a sound, whether the image is scaled
 * up, and whether it is aligned left. The margin choice starts as WITH_MARGIN and is switched by
 * the constructor's withMargin flag. It can be replaced later through setImageMargins, which
 * returns the same object so calls can be chained.
 */
package com.melriro.core.config;

import com.melriro.core.AnimationAction;
import com.melriro.core.FragmentAnimationManager;
import com.melriro.core.FragmentAnimationManager.IMAGE_MARGINS;
import com.melriro.core.GlassesonResource;
import com.melriro.core.GlassesonResourceSound;
import com.melriro.core.IGlassesonErrorType;
import com.melriro.core.IInstructionAction;
import com.melriro.core.ISoundType;
import com.melriro.core.InstructionSoundType;
import com.melriro.core.SoundAction;

import java.util.ArrayList;

public class Instruction implements IInstruction {

    private String instructionMsg;
    private AnimationAction animationAction;
    private SoundAction soundAction;
    private ArrayList<IInstructionAction> actionList;

    /**
     * Default margin; only the five-argument constructor or setImageMargins changes it.
     */
    private IMAGE_MARGINS margins = FragmentAnimationManager.IMAGE_MARGINS.WITH_MARGIN;
    private boolean alignToLeft;
    private String title;
    private GlassesonResource image;
    private GlassesonResourceSound sound;

    private boolean scaleUpImage;
    /**
     * Keeps the constructor flag as given; setImageMargins changes margins but not this field, so
     * the two can disagree.
     */
    private boolean withMargin;

    public Instruction(String title, GlassesonResource image, GlassesonResourceSound sound, boolean withMargin) {
        // Delegates with scaleUpImage set to true, so images scale up unless the five-argument
        // constructor says otherwise.
        this(title, image, sound, withMargin, true);
    }

    public Instruction(String title, GlassesonResource image, GlassesonResourceSound sound, boolean withMargin, boolean scaleUpImage) {
        this.title = title;
        this.image = image;
        this.sound = sound;
        this.withMargin = withMargin;
        // Passing false for withMargin is the only way the constructor switches margins to
        // WITHOUT_MARGIN; true keeps the field default.
        if(!withMargin) {
            this.margins = IMAGE_MARGINS.WITHOUT_MARGIN;
        }
        this.scaleUpImage = scaleUpImage;
    }

    public Instruction(int markers_not_detected, String text, InstructionSoundType calibration) {
    }

    @Override
    public String getErrorMessage() {
        return this.instructionMsg;
    }

    @Override
    public int getAnimation(int code) {
        return animationAction.getResource();
    }

    @Override
    public ISoundType getSoundType(int code) {
        return soundAction.getResource();
    }

    @Override
    public ArrayList<IInstructionAction> getActions(int code) {
        return actionList;
    }

    @Override
    public IGlassesonErrorType getType() {
        return null;
    }

    @Override
    public IMAGE_MARGINS getImageMargin() {
        return margins;
    }

    @Override
    public Instruction setImageMargins(IMAGE_MARGINS margins) {
        this.margins = margins;
        return this;
    }


    public GlassesonResourceSound getSound() {
        return sound;
    }

    public void setSound(GlassesonResourceSound sound) {
        this.sound = sound;
    }

    public GlassesonResource getImage() {
        return image;
    }

    public void setImage(GlassesonResource image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAlignToLeft() {
        return alignToLeft;
    }

    public void setAlignToLeft(boolean alignToLeft) {
        this.alignToLeft = alignToLeft;
    }

    /**
     * Reports the constructor flag; there is no setter, so it is fixed at construction.
     */
    public boolean shouldScaleUpImage() {
        return scaleUpImage;
    }
}
