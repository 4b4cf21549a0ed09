/*
 * Error shown when the phone is not held upright: a fixed message, the hold_phone_straight sound
 * and an animation resource set from outside; several other members return null or 0 or do
 * nothing.
 */
package com.melriro.core;

import com.melriro.core.config.IInstruction;

import java.util.ArrayList;

public class PhoneIsNotVerticalError implements  IGlassesOnErrors {
    /**
     * Stays 0 until setDynamicAnimationResource runs; getAnimation returns it for every stage.
     */
    int animation_res = 0;


    public String getErrorTitle() {
        return null;
    }


    public void setErrorTitle(String errorTitle) {

    }


    public IGlassesonErrorType getType() {
        return GlassesonErrorType.VerticalError;
    }


    public FragmentAnimationManager.IMAGE_MARGINS getImageMargin() {
        return FragmentAnimationManager.IMAGE_MARGINS.WITH_MARGIN;
    }


    public IInstruction setImageMargins(FragmentAnimationManager.IMAGE_MARGINS image_margins) {
        return null;
    }

    @Override
    public void setValue(String glassesonErrorType, String error) {

    }

    public String getErrorMessage() {
        // The <br/> only breaks the line where the text is rendered as HTML.
        return "Hold your phone straight<br/>parallel to the screen";
    }

    public int getAnimation(int stage) {
        return animation_res;
    }

    @Override
    public ISoundType getSoundType(int stage) {
        // A new sound object is built on every call, and stage is ignored.
        return new ISoundType() {
            public String getFilename() {
                return "hold_phone_straight";
            }


            public AnalyticsTrackingCategory getTrackingCategory() {
                return null;
            }
        };
    }


    /**
     * Builds a new list on each call: an animation action with the current resource, then the
     * sound action, in that order; phase is ignored.
     */
    public ArrayList<IInstructionAction> getActions(int phase) {
        return new ArrayList<IInstructionAction>() {{
            add(new AnimationAction(PhoneIsNotVerticalError.this.animation_res));
            add(new SoundAction(getSoundType(0)));
        }};
    }

    public boolean isNoneType() {
        return false;
    }


    public RectFocusArea getFocusArea() {
        return null;
    }


    public float getPhoneDistance() {
        return 0;
    }

    public void setDynamicAnimationResource(int animation_res) {
        this.animation_res = animation_res;
    }


}
