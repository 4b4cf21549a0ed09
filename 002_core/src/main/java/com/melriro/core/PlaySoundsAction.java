/*
 * Action carrying an ordered list of sounds to play one after another, read from the "sounds"
 * array of its JSON.
 */
package com.melriro.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class PlaySoundsAction extends BaseAction{
    /**
     * Play sounds one after another
     */

    public PlaySoundsAction() {

    }


    public ArrayList<GlassesonResourceSound> sound_resources =
            new ArrayList<GlassesonResourceSound>();

    /**
     * Each entry's "value" string becomes one sound, in array order and appended to the list, so
     * parsing twice doubles it; without a "sounds" array getAsJsonArray returns null and the loop
     * throws.
     */
    public void parseJson(JsonObject jsonObject) {
        super.parseJson(jsonObject);

        JsonArray soundJsonArray = jsonObject.getAsJsonArray("sounds");
        for (int i = 0; i < soundJsonArray.size(); i++) {
            JsonObject soundobject = soundJsonArray.get(i).getAsJsonObject();
            sound_resources.add(new GlassesonResourceSound(soundobject.get("value").getAsString()));
        }
    }
}
