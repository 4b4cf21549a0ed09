/*
 * Instruction action model, built either with the constructor or from server JSON through
 * parseJson, which fills title, sound, image, priority and display flags on top of what BaseAction
 * parses. The getters and setters read and write the same public fields. parseJson does not set
 * playAfterInstruction; it is assigned separately. toString prints only the image and sound paths.
 */
package com.melriro.core;

import com.google.gson.JsonObject;
import com.melriro.core.logs.Logger;

public class InstructionAction extends BaseAction{

    private static final String TAG = InstructionAction.class.getSimpleName() ;
    public String title;
    public GlassesonResourceSound sound;
    public GlassesonResource image;
    public InstructionPriority priority;
    public Runnable playAfterInstruction;
    public boolean alignToLeft;
    public boolean withMargin;
    public boolean shouldDisplayInstructionText;
    /**
     * Defaults to true and stays true unless the constructor or a JSON scaleUpImage value changes
     * it.
     */
    public boolean scaleUpImage = true;


    public InstructionAction(){

    }

    public InstructionAction(String title, GlassesonResourceSound glassesonResourceSound, GlassesonResource image, InstructionPriority priority, boolean withMargin, boolean scaleUpImage) {

        this.title = title;
        this.sound = glassesonResourceSound;
        this.image = image;
        this.priority = priority;
        this.withMargin = withMargin;
        this.scaleUpImage = scaleUpImage;
    }

    @Override
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);
        // The image key must be present; its nested value is read only when both image and its
        // value are non-null JSON.
        if(!jsonObject.get("image").isJsonNull() && !jsonObject.get("image").getAsJsonObject().get("value").isJsonNull())
           this.image = new GlassesonResource(jsonObject.get("image").getAsJsonObject().get("value").getAsString());

        // Errors while parsing title and sound are logged and skipped, leaving the earlier values,
        // but image and the keys after sound are not wrapped and throw to the caller.
        try {
            if(!jsonObject.get("title").isJsonNull())
                this.title = jsonObject.get("title").getAsString();
        }
        catch (Exception e){
            Logger.e(TAG, "parseJson title error",e);
        }

        try {
            if(!jsonObject.get("sound").isJsonNull())
                this.sound = new GlassesonResourceSound(jsonObject.get("sound").getAsJsonObject().get("value").getAsString());
        }
        catch (Exception e){
            Logger.e(TAG, "parseJson sound error",e);
        }

        // alignToLeft must be present, unlike withMargin below, which is also checked for absence.
        if(!jsonObject.get("alignToLeft").isJsonNull())
            this.alignToLeft = jsonObject.get("alignToLeft").getAsBoolean();

        if(jsonObject.get("withMargin") != null && !jsonObject.get("withMargin").isJsonNull())
            this.withMargin = jsonObject.get("withMargin").getAsBoolean();

        // priority is required and must match an InstructionPriority constant name exactly, or
        // valueOf throws IllegalArgumentException.
        this.priority = InstructionPriority.valueOf(jsonObject.get("priority").getAsString()) ;

        if(jsonObject.get("shouldDisplayInstructionText") != null && !jsonObject.get("shouldDisplayInstructionText").isJsonNull())
            this.shouldDisplayInstructionText = jsonObject.get("shouldDisplayInstructionText").getAsBoolean() ;

        if(jsonObject.get("scaleUpImage") != null && ! jsonObject.get("scaleUpImage").isJsonNull())
            this.scaleUpImage = jsonObject.get("scaleUpImage").getAsBoolean();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setPlayAfterInstruction(Runnable playAfterInstruction) {
        this.playAfterInstruction = playAfterInstruction;
    }

    @Override
    public String toString() {
        // A missing sound or image prints as an empty string, not as null.
        String soundStr = sound == null ? "" : sound.getPath();
        String imageStr = image == null ? "" : image.getPath();
        return "InstructionAction {image: " + imageStr +
                ", sound: " + soundStr + "}";
    }
}
